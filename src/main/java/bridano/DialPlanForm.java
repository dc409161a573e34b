package bridano;

final class DialPlanForm extends TalkScreen {
    private ChoiceScreen2 accountList = null;
    private CommandHandler owner;
    private int returnCode;
    private int backCode;
    private EditableTextItem portField;
    private EditableTextItem hostField;
    private EditableTextItem timeoutField;
    private EditableTextItem resourceField;
    private InfoPopup useSslItem;
    private ConnectionSettings settings;
    private OptionSelector passwordField;

    public DialPlanForm(ScreenSwitcher host, ConnectionSettings settings, CommandHandler owner, int returnCode, int backCode) {
        super(host);
        this.setHeading(Strings.get(398));
        this.settings = settings;
        this.owner = owner;
        this.returnCode = returnCode;
        this.backCode = backCode;
        this.setSoftKey(255, 1, 2);
        this.setSoftKey(254, 6, 1);
        this.portField = new EditableTextItem(this, Strings.get(399), new StringBuffer().append("").append(settings.priority).toString(), 5);
        this.appendItem(this.portField);
        this.hostField = new EditableTextItem(this, Strings.get(400), settings.user, 3);
        this.hostField.putAttr(12, 251);
        this.appendItem(this.hostField);
        this.passwordField = new OptionSelector(this, Strings.get(401));
        this.passwordField.setValue(settings.host);
        this.passwordField.putAttr(1, 253);
        this.appendItem(this.passwordField);
        this.useSslItem = new InfoPopup(this, Strings.get(395), settings.useSsl);
        this.appendItem(this.useSslItem);
        this.timeoutField = new EditableTextItem(this, Strings.get(402), new StringBuffer().append("").append(settings.retries).toString(), 5);
        this.appendItem(this.timeoutField);
        this.resourceField = new EditableTextItem(this, Strings.get(403), settings.proxy, 3);
        this.appendItem(this.resourceField);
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
            if ((value = DeviceUtil.parseInt(this.portField.getString())) >= 1 && value <= 999) {
                if (this.passwordField.getValue().length() == 0) {
                    this.passwordField.setFieldColor(0xFF0000);
                    this.passwordField.setFieldText(Strings.get(405));
                    return;
                }
                this.settings.priority = value;
                this.settings.user = this.hostField.getString();
                this.settings.host = this.passwordField.getValue();
                this.settings.useSsl = this.useSslItem.isSelected();
                this.settings.retries = DeviceUtil.parseInt(this.timeoutField.getString());
                this.settings.proxy = this.resourceField.getString();
                this.owner.handleCommand(this.returnCode);
                return;
            }
            this.portField.setHintColor(0xFF0000);
            this.portField.setHintText(Strings.get(404));
            return;
        }
        if (command == 253) {
            this.owner.handleCommand(this.backCode);
            return;
        }
        if (command == 252) {
            this.passwordField.setValue(this.accountList.getSelectedValue());
            this.getDisplayHost().show(this.asDisplayable());
            this.accountList = null;
            return;
        }
        if (command == 251) {
            this.passwordField.setValue("");
            return;
        }
        super.handleCommand(command);
    }

    public final String getHost() {
        return this.hostField.getString();
    }

    public final ConnectionSettings getSettings() {
        return this.settings;
    }

    public final void showServerList(ObjectList servers) {
        this.hostField.getString();
        ChoiceScreen2 list = new ChoiceScreen2(this.getDisplayHost());
        list.setListener(this, 252);
        list.setHeading(Strings.get(401));
        for (int i = 0; i < servers.size(); ++i) {
            String value = ((TextHolder)servers.elementAt(i)).text;
            list.addItem(new MenuItem(value));
            if (value.equals(this.passwordField.getValue())) {
                list.setSelectedItem(i);
            }
        }
        this.accountList = list;
        this.accountList.setPendingDisplayable(this.asDisplayable());
    }
}
