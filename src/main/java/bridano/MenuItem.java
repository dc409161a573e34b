package bridano;

/**
 * One entry of a MenuListScreen list: a key (label), the shown text (value) and an icon. A
 * checkable entry is shown as a checkbox row instead; checked holds its state.
 */
final class MenuItem {
    /**
     * label is the key MenuListScreen searches by and checks for "..." and ">...".
     */
    public String label;
    public String value;
    public SpriteImage icon;
    public boolean isCheckable;
    public boolean checked;

    /** The text is both key and shown text. */
    public MenuItem(String text) {
        this(text, text, (SpriteImage) null);
    }

    public MenuItem(String text, SpriteImage icon) {
        this(text, text, icon);
    }

    public MenuItem(String key, String text) {
        this(key, text, (SpriteImage) null);
    }

    public MenuItem(String key, String text, SpriteImage icon) {
        label = key;
        value = text;
        this.icon = icon;
    }

    public MenuItem(String key, String text, boolean checked) {
        this(key, text, (SpriteImage) null);
        // Only this constructor makes a checkable item, and that item never has an icon.
        isCheckable = true;
        this.checked = checked;
    }
}
