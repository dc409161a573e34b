/*
 * Wraps a MIDP Font and passes through its metrics and string widths. The no-argument constructor
 * asks for face, style and size 0, which MIDP defines as system face, plain style and medium size.
 */
package bridano;

import javax.microedition.lcdui.Font;

final class TextFont {
    public Font font;

    public TextFont() {
        this(0, 0, 0);
    }

    public TextFont(int face, int style, int size) {
        font = Font.getFont(face, style, size);
    }

    public final int getAscent() {
        // When the app-wide flag is set, ascent is approximated as 3/4 of the line height instead
        // of the font's reported baseline. Example: height 16 gives 12.
        if (AppState.approximateAscent) {
            return font.getHeight() * 3 / 4;
        }
        return font.getBaselinePosition();
    }

    public final int getHeight() {
        return font.getHeight();
    }

    public final int measureSubstring(String text, int offset, int length) {
        return font.substringWidth(text, offset, length);
    }

    public final int measureString(String text) {
        return font.stringWidth(text);
    }

    public final int getFace() {
        return font.getFace();
    }

    public final int getSize() {
        return font.getSize();
    }

    public final int getStyle() {
        return font.getStyle();
    }

    /**
     * Two wrappers match when their underlying Font objects are equal.
     */
    public final boolean isSameFont(TextFont other) {
        return font.equals(other.font);
    }

    // Amount to add to ascent so that it reaches at least 75% of height
    public static int computeSpacing(int height, int ascent) {
        // Integer percentages truncate, so the first difference can fall short by one pixel, which
        // the next check adds back. Example: height 13, ascent 8: 61% gives diff 1, 9 is 69%, so
        // diff becomes 2.
        if (ascent * 100 / height < 75) {
            int diff = (75 - ascent * 100 / height) * height / 100;

            if ((ascent + diff) * 100 / height < 75) {
                diff++;
            }

            return diff;
        }

        return 0;
    }
}
