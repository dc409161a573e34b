package bridano;

/**
 * Small form with a heading, an animated icon and two text items that
 * reports its accept and cancel commands back to the caller.
 */
final class TextInputForm
extends Form {
    /** Listener notified about user choices. */
    private CommandHandler callback;

    /** Command id used to accept. */
    private int acceptKey;

    /** Command id used to cancel. */
    private int cancelKey;

    /** Text item updated through {@link #setInputText(String)}. */
    private TextLabelItem nameField;

    /** Second text item below the first one. */
    private TextLabelItem valueField;

    /**
     * Creates the form, including its text items and the accept command,
     * and wires the callback.
     */
    public TextInputForm(ScreenSwitcher ui, String account, CommandHandler listener, int okKey, int cancelKey) {
        super(ui);
        // setContentAlignment(1) is called before any items are added.
        setContentAlignment(1);
        contentList.setFocusable(true);
        this.callback = listener;
        this.setHeading(new StringBuffer().append(Strings.get(55)).append(" ").append(account).toString());
        titleLabel.handleKeyRepeat(0);
        this.acceptKey = okKey;
        this.cancelKey = cancelKey;
        // The accept command is added as a soft key; cancel is added only through
        // addCancelCommand().
        this.setSoftKey(this.acceptKey, 474, 2);
        ObjectList frames;
        (frames = new ObjectList()).addElement(LocalText.getIcon(40));
        frames.addElement(LocalText.getIcon(41));
        frames.addElement(LocalText.getIcon(42));
        frames.addElement(LocalText.getIcon(43));
        this.showFrame(LocalText.getIcon(40));
        // The four LocalText images are animated with 400 passed as the interval.
        this.startAnimation(frames, 400);
        this.nameField = new TextLabelItem(this, "", this.getBoldTheme(), 1);
        this.nameField.setShowFrame(false);
        this.appendItem(this.nameField);
        this.valueField = new TextLabelItem(this, "", 1);
        this.valueField.setShowFrame(false);
        this.appendItem(this.valueField);
    }

    /**
     * Reports the accept or cancel command to the listener; the accept
     * command also dismisses the form first.
     */
    public final void handleCommand(int commandId) {
        if (commandId == this.acceptKey) {
            // The form is dismissed before the listener runs, so the listener may show another
            // screen.
            this.stopAnimation();
            this.callback.handleCommand(commandId);
        } else if (commandId == this.cancelKey) {
            // Cancel leaves the form open; the listener decides whether to dismiss it.
            this.callback.handleCommand(commandId);
        } else {
            // Commands that are neither accept nor cancel go to the base form.
            super.handleCommand(commandId);
        }

    }

    /**
     * Replaces the text of the first text item.
     */
    public final void setInputText(String text) {
        this.nameField.setText(text);
        this.repaint();
    }

    /**
     * Adds the cancel command as a soft key.
     */
    public final void addCancelCommand() {
        this.setSoftKey(this.cancelKey, 159, 1);
    }
}
