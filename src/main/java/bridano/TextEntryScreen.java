package bridano;

/**
 * Screen showing a heading and a single text item, with one soft key.
 */
final class TextEntryScreen
extends TalkScreen {
    /** Text item holding the initial value. */
    private TextLabelItem input;

    /**
     * Creates the screen. {@code prompt} becomes the screen heading;
     * {@code initialValue} is shown in the text item.
     *
     * @param ui the screen switcher
     * @param prompt heading text
     * @param initialValue text shown in the item
     */
    public TextEntryScreen(ScreenSwitcher ui, String prompt, String initialValue) {
        super(ui);
        this.setContentAlignment(1);
        this.setHeading(prompt);
        // Soft key 255 is the only command this screen handles itself.
        this.setSoftKey(255, 1, 2);
        this.input = new TextLabelItem(this, initialValue, 1);
        this.appendItem(this.input);
    }

    /**
     * Handles command 255 itself and passes every other command to the base
     * screen.
     */
    public final void handleCommand(int commandId) {
        if (commandId == 255) {
            // Command 255 shows the pending display and does not reach the base handler.
            this.showPendingDisplay();
            return;
        }
        super.handleCommand(commandId);
    }
}
