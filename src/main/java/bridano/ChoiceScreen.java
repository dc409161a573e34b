/*
 * Confirmation screen that shows an icon, a heading and the item's author; its two soft-key
 * commands go to the parent handler and any other command goes to the base screen.
 */
package bridano;

final class ChoiceScreen extends TalkScreen {
    private ItemData item;

    private TextLabelItem header;
    private ChoiceBar iconBar;

    private CommandHandler parent;
    private int cmdA, cmdB;

    public ChoiceScreen(ScreenSwitcher screens, CommandHandler parent, String sessionId, ItemData item,
                          int cmdA, int cmdB) {
        super(screens);
        setContentAlignment(1);
        this.parent = parent;
        this.item = item;
        setHeading(Strings.get(82));
        iconBar = new ChoiceBar(this, LocalText.getIcon(40));
        appendItem(iconBar);
        setSoftKey(cmdA, 168, 1);
        setSoftKey(cmdB, 308, 2);
        header = new TextLabelItem (this, Strings.get(82) + "\n \n" + item.author, getBoldTheme(), 1);
        appendItem(header);
        // handleCommand tests both stored ids together, so the order they are kept in does not
        // change routing.
        this.cmdA = cmdB;
        this.cmdB = cmdA;
     }

    public final void handleCommand(int cmd)
    {
        if (cmd == cmdA || cmd == cmdB) {
            parent.handleCommand(cmd);
        } else {
            super.handleCommand(cmd);
        }
    }

    public final ItemData getItem() {
        return item;
    }
}
