package bridano;

/**
 * One styled range of WrappedText.text, from start for length characters. selectedColor and
 * color are the text colours used when the item is focused and when it is not; a range with an
 * image is drawn as that image instead of text.
 */
final class TextRange {
    public int start;
    public int length;
    public TextFont font;
    public int selectedColor;
    public int color;
    public SpriteImage image;
    public boolean readOnly;

    /**
     * Leaves font and image null and every int at 0 until the fields are set.
     */
    public TextRange() {
    }

    public TextRange(int start, int length, TextFont font, int selectedColor, int color,
        SpriteImage image, boolean readOnly) {
        this.start = start;
        this.length = length;
        this.font = font;
        this.selectedColor = selectedColor;
        this.color = color;
        this.image = image;
        this.readOnly = readOnly;
    }

    /**
     * True means the range is drawn as its image rather than as text.
     */
    public final boolean hasImage() {
        return image != null;
    }
}
