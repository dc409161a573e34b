package bridano;

/**
 * One styled range of WrappedText.text, from start for length characters. type and size are the
 * text colours used when the item is focused and when it is not; a range with a handler image is
 * drawn as that image instead of text.
 */
final class TextRange {
    public int start;
    public int length;
    public TextFont style;
    public int type;
    public int size;
    public SpriteImage handler;
    public boolean readOnly;

    public TextRange() {
    }

    public TextRange(int start, int length, TextFont style, int type, int size,
        SpriteImage handler, boolean readOnly) {
        this.start = start;
        this.length = length;
        this.style = style;
        this.type = type;
        this.size = size;
        this.handler = handler;
        this.readOnly = readOnly;
    }

    public final boolean hasHandler() {
        return handler != null;
    }
}
