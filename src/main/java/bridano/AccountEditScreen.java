/*
 * Builds a fixed dialog about one contact: a heading, two soft keys bound to the caller's command
 * ids, an icon bar, the contact's author in bold and a message line, with all commands forwarded
 * to the given handler.
 */
package bridano;

final class AccountEditScreen extends TalkScreen
{

    private TextLabelItem messageLabel;
    private TextLabelItem contactLabel;
    private ChoiceBar iconBar;

    public AccountEditScreen(ScreenSwitcher host, CommandHandler listener, ItemData contact, int deleteCommandId, int cancelCommandId)
    {
        super(host);
        setCommandForwarder(listener);
        setContentAlignment(1);
        setHeading(Strings.get(74));
        setSoftKey(deleteCommandId, 46, 1);
        setSoftKey(cancelCommandId, 47, 2);
        appendItem(iconBar = new ChoiceBar(this, LocalText.getIcon(44)));
        contactLabel = new TextLabelItem(this, contact.author, getBoldTheme(), 1);
        appendItem(contactLabel);
        appendItem(messageLabel = new TextLabelItem(this, Strings.get(75), 1));
    }
}
