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
        // A 3/4-of-height estimate replaces the reported baseline when the global flag is set. For
        // example, a height of 16 gives 12.
        if (AppState.approximateAscent) {
            return font.getHeight() * 3 / 4;
        }
        return font.getBaselinePosition();
    }

    public final int getHeight() {
        return font.getHeight();
    }

    public final int measureSubstring(String text, int from, int to) {
        return font.substringWidth(text, from, to);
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

    public final boolean isSameFont(TextFont other) {
        return font.equals(other.font);
    }

    // Amount to add to width so that it reaches at least 75% of count
    public static int computeSpacing(int count, int width) {
        if (width * 100 / count < 75) {
            int diff = (75 - width * 100 / count) * count / 100;

            if ((width + diff) * 100 / count < 75) {
                diff++;
            }

            return diff;
        }

        return 0;
    }
}
