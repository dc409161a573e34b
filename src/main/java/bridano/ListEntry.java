package bridano;

final class ListEntry {
    public String label;
    public boolean enabled;
    public boolean readOnly;
    public int type;
    public int size;
    public TextFont style;
    public SpriteImage handler;

    /**
     * A default entry has an empty label, is disabled and is writable, and it has no handler.
     */
    public ListEntry() {
        label = "";
        enabled = false;
        readOnly = false;
        style = new TextFont();
    } 

    public ListEntry(String aText, TextFont aFont, int aType, int id) {
        this(aText, aFont, aType, id, null, false);
    }

    public ListEntry(String aText, TextFont aFont, int aType, int id,
        SpriteImage aImageHandler, boolean readOnly) {
        style = aFont;
        label = aText;
        type = aType;
        // The id argument is stored in the size field.
        size = id;
        handler = aImageHandler;
        // Entries always start disabled, whatever was passed in.
        enabled = false;
        this.readOnly = readOnly;
    } 
    
    public final boolean hasHandler() {
        if (handler != null) return true;
        return false;
    }

}
