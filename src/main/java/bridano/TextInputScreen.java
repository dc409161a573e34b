/*
 * TextInputScreen shows an icon bar above an editable text field. Its soft key sends commandId to
 * the navigator, which can then read getText and getTitle. The stored title is not shown; the
 * heading is string 62.
 */
package bridano;

final class TextInputScreen extends TalkScreen {
    private String title;
    private CommandHandler navigator;
    private EditableTextItem textBox;
    private ChoiceBar iconBar;
    private int commandId;

    public TextInputScreen(ScreenSwitcher displayLink, String title, SpriteImage icon, CommandHandler navigator, int commandId) {
        super(displayLink);
        this.title = title;
        this.navigator = navigator;
        this.commandId = commandId;
        setHeading(Strings.get(62));
        setSoftKey(this.commandId, 2, 1);
        this.iconBar = new ChoiceBar(this, icon);
        appendItem(this.iconBar);
        this.textBox = new EditableTextItem(this, "", "");
        this.textBox.setHintText(Strings.get(63));
        appendItem(this.textBox);
        // Index 1 is the text box, since the icon bar was added first at index 0.
        setSelectedItem(1);
    }

    /**
     * Does nothing, replacing whatever the base screen does for this call.
     */
    public final void clearRightKey() {
    }

    public final void handleCommand(int id) {
        if (id == this.commandId) {
            this.navigator.handleCommand(id);
        } else {
            super.handleCommand(id);
        }
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getText() {
        return this.textBox.getString();
    }
}
