/*
 * Form for editing a room. It fills four text fields and two boxes from a Room, checks the
 * required fields when the caller's command arrives, and lets buildConfig make a new Room from the
 * current field values. The caller picks the command id, hears of it through the listener and then
 * reads the values back.
 */
package bridano;

final class RoomForm extends TalkScreen {
    private int command;
    private CommandHandler listener;
    private EditableTextItem nameField;
    private EditableTextItem hostField;
    private EditableTextItem nickField;
    private EditableTextItem passwordField;
    private InfoPopup autoConnectItem;
    private InfoPopup popupItem;

    public RoomForm(ScreenSwitcher aShell, Room room,
    CommandHandler aListener, int aCommand) {
        super(aShell);
        
        setHeading(Strings.get(76));
        listener = aListener;
        command = aCommand;

        // The caller's command is bound as one soft key and 255 as the other; handleCommand
        // answers 255 with showPendingDisplay.
        setSoftKey(command, 6, 1);
        setSoftKey(255, 4, 2);
        nameField = new EditableTextItem(this, Strings.get(77), room.name);
        hostField = new EditableTextItem(this, Strings.get(78), room.host);
        nickField = new EditableTextItem(this, Strings.get(79), room.nick);
        // The password field; 65536 is passed as its mode argument.
        passwordField = new EditableTextItem(this, Strings.get(114), room.password, 65536);
        autoConnectItem = new InfoPopup(this, Strings.get(80), room.autoConnect);
        popupItem = new InfoPopup(this, Strings.get(81), room.popup);
        
        appendItem(nameField);
        appendItem(hostField);
        appendItem(nickField);
        appendItem(passwordField);
        appendItem(autoConnectItem);
        appendItem(popupItem);
    } 

    public final void handleCommand(int command) {

        // The empty-field checks put up a red hint on the first empty field and keep the form up;
        // the listener is called only when every field is filled in.
        if (command == this.command) {
            if (nameField.getString().length() == 0) {
                nameField.setHintColor(0xFF0000);
                nameField.setHintText("Enter room name!");
            } 
            else if (hostField.getString().length() == 0) {
                hostField.setHintColor(0xFF0000);
                hostField.setHintText("Enter host name!");
            } 
            else if (nickField.getString().length() == 0) {
                nickField.setHintColor(0xFF0000);
                nickField.setHintText("Enter your nick!");
            } 
            else
                listener.handleCommand(command);
        } 
        else if (command == 255) {
            showPendingDisplay();
        } 
        else
            super.handleCommand(command);
    } 
    
    public final Room buildConfig() {
        Room room = new Room();
        // The room name is stored lower-cased; the other text fields are taken as typed.
        room.name = nameField.getString().toLowerCase();
        room.host = hostField.getString();
        room.nick = nickField.getString();
        room.popup = popupItem.isSelected();
        room.autoConnect = autoConnectItem.isSelected();
        room.password = passwordField.getString();
        return room;
    } 
}
