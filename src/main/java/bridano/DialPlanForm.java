/*
 * Edits one ConnectionSettings object. The constructor copies its priority, user, host, SSL flag,
 * retries and proxy into form items, and the save command writes them back only after validation,
 * then reports returnCode to the owner. The host is picked from a separate list screen built by
 * showProviderList and read back when that screen reports command 252.
 */
package bridano;

final class DialPlanForm extends TalkScreen {
    private MenuListScreen providerList = null;
    private CommandHandler owner;
    private int returnCode;
    private int backCode;
    private EditableTextItem priorityField;
    private EditableTextItem patternField;
    private EditableTextItem stripField;
    private EditableTextItem prefixField;
    private InfoPopup enabledItem;
    private ConnectionSettings settings;
    private OptionSelector providerField;

    public DialPlanForm(ScreenSwitcher host, ConnectionSettings settings, CommandHandler owner, int returnCode, int backCode) {
        super(host);
        this.setHeading(Strings.get(398));
        this.settings = settings;
        this.owner = owner;
        this.returnCode = returnCode;
        this.backCode = backCode;
        this.setSoftKey(255, 1, 2);
        this.setSoftKey(254, 6, 1);
        // Numeric settings are shown as text and parsed back on save.
        this.priorityField = new EditableTextItem(this, Strings.get(399), new StringBuffer().append("").append(settings.priority).toString(), 5);
        this.appendItem(this.priorityField);
        this.patternField = new EditableTextItem(this, Strings.get(400), settings.user, 3);
        this.patternField.putAttr(12, 251);
        this.appendItem(this.patternField);
        this.providerField = new OptionSelector(this, Strings.get(401));
        this.providerField.setValue(settings.host);
        this.providerField.putAttr(1, 253);
        this.appendItem(this.providerField);
        this.enabledItem = new InfoPopup(this, Strings.get(395), settings.useSsl);
        this.appendItem(this.enabledItem);
        this.stripField = new EditableTextItem(this, Strings.get(402), new StringBuffer().append("").append(settings.retries).toString(), 5);
        this.appendItem(this.stripField);
        this.prefixField = new EditableTextItem(this, Strings.get(403), settings.proxy, 3);
        this.appendItem(this.prefixField);
        this.setSelectedItem(0);
    }

    @Override
    public final void handleCommand(int command) {
        if (command == 255) {
            this.showPendingDisplay();
            return;
        }
        if (command == 254) {
            int value;
            // Priority must parse to 1..999, so 0 or 1000 puts the red hint on the priority field.
            // A valid priority with an empty provider marks the provider field red instead.
            if ((value = DeviceUtil.parseInt(this.priorityField.getString())) >= 1 && value <= 999) {
                if (this.providerField.getValue().length() == 0) {
                    this.providerField.setFieldColor(0xFF0000);
                    this.providerField.setFieldText(Strings.get(405));
                    return;
                }
                // Settings change only once both checks pass, so a rejected save leaves them
                // untouched.
                this.settings.priority = value;
                this.settings.user = this.patternField.getString();
                this.settings.host = this.providerField.getValue();
                this.settings.useSsl = this.enabledItem.isSelected();
                // Retries is parsed without a range check.
                this.settings.retries = DeviceUtil.parseInt(this.stripField.getString());
                this.settings.proxy = this.prefixField.getString();
                this.owner.handleCommand(this.returnCode);
                return;
            }
            this.priorityField.setHintColor(0xFF0000);
            this.priorityField.setHintText(Strings.get(404));
            return;
        }
        if (command == 253) {
            this.owner.handleCommand(this.backCode);
            return;
        }
        if (command == 252) {
            // Requires showProviderList to have run first; the list is dropped once the form is
            // shown again.
            this.providerField.setValue(this.providerList.getSelectedValue());
            this.getDisplayHost().show(this.asDisplayable());
            this.providerList = null;
            return;
        }
        if (command == 251) {
            // Clearing the provider makes the next save fail the provider check.
            this.providerField.setValue("");
            return;
        }
        super.handleCommand(command);
    }

    public final String getPattern() {
        return this.patternField.getString();
    }

    public final ConnectionSettings getSettings() {
        return this.settings;
    }

    /**
     * Lists the text of each TextHolder in providers, preselects the entry equal to the current
     * provider, and sends the selection back to this form as command 252.
     */
    public final void showProviderList(ObjectList providers) {
        this.patternField.getString();
        MenuListScreen list = new MenuListScreen(this.getDisplayHost());
        list.setListener(this, 252);
        list.setHeading(Strings.get(401));
        for (int i = 0; i < providers.size(); ++i) {
            String value = ((TextHolder)providers.elementAt(i)).text;
            list.addItem(new MenuItem(value));
            if (value.equals(this.providerField.getValue())) {
                list.setSelectedItem(i);
            }
        }
        this.providerList = list;
        this.providerList.setPendingDisplayable(this.asDisplayable());
    }
}
