/*
 * Builds a screen that shows an icon, the contact's author in bold and a fixed caption under a
 * heading, with back and forward soft keys and commands forwarded to the parent handler.
 */
package bridano;

final class FormScreen extends TalkScreen {
    
    private TextLabelItem extraLabel, valueLabel;
    private ChoiceBar iconBar;
    
    public FormScreen(ScreenSwitcher screens, CommandHandler parent, ItemData contact, int back, int forward) {
        super(screens);
        setCommandForwarder(parent);
        setContentAlignment(1);
        setHeading(Strings.get(99));
        setSoftKey(back, 46, 1);
        setSoftKey(forward, 47, 2);
        iconBar = new ChoiceBar(this, LocalText.getIcon(45));
        appendItem(iconBar);
        valueLabel = new TextLabelItem (this,
                contact.author, getBoldTheme(), 1);
        appendItem(valueLabel);
        extraLabel = new TextLabelItem
                (this, Strings.get(100), 1);
        appendItem(extraLabel);
     }
}
