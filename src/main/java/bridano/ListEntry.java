/*
 * Holds the text, colours, font and optional image of one list row.
 */
package bridano;

final class ListEntry {
    public String label;
    public boolean enabled;
    public boolean readOnly;
    public int selectedColor;
    public int color;
    public TextFont font;
    public SpriteImage image;

    /**
     * A default entry has an empty label, is disabled and is writable, and it has no image.
     */
    public ListEntry() {
        label = "";
        enabled = false;
        readOnly = false;
        font = new TextFont();
    } 

    public ListEntry(String aText, TextFont aFont, int aSelectedColor, int aColor) {
        this(aText, aFont, aSelectedColor, aColor, null, false);
    }

    /**
     * Every entry starts disabled. readOnly and the image come from the arguments, and the shorter
     * constructor passes false and null for them.
     */
    public ListEntry(String aText, TextFont aFont, int aSelectedColor, int aColor,
        SpriteImage aImage, boolean readOnly) {
        font = aFont;
        label = aText;
        selectedColor = aSelectedColor;
        color = aColor;
        image = aImage;
        enabled = false;
        this.readOnly = readOnly;
    } 
    
    public final boolean hasImage() {
        if (image != null) return true;
        return false;
    }

}
