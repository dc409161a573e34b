/*
 * LimitedTextBox is an LCDUI TextBox that maps each Command it creates to an integer id and
 * reports that id to a CommandHandler. It also keeps the text within the box's maximum size by
 * cutting strings on set and on insert.
 */
package bridano;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

final class LimitedTextBox extends TextBox implements CommandListener, TextSource {
    private ObjectMap commands;
    private CommandHandler listener;
    private ScreenSwitcher display;

    public LimitedTextBox(CommandHandler listener, ScreenSwitcher displayHolder, String title, String content) {
        this(listener, displayHolder, title, content, 0);
    }

    public LimitedTextBox(CommandHandler listener, ScreenSwitcher displayHolder, String title, String content, int constraints) {
        // Created with a capacity of 500. It then asks for 4096, and if that call throws, the
        // error is ignored and 500 stays in place.
        super(title, "", 500, constraints);
        this.commands = new ObjectMap();
        try {
            setMaxSize(4096);
        } catch (Throwable e) {
        }
        // The text is set after the capacity is settled, so it is cut to the final maximum size.
        setString(content);
        this.listener = listener;
        this.display = displayHolder;
        setCommandListener(this);
    }

    public final void onShown(Displayable previous) {
        this.display.show(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Commands not added through this class have no id and are ignored.
        if (this.commands.containsKey(command)) {
            this.listener.handleCommand(((Integer) this.commands.get(command)).intValue());
        }
    }

    public final void addCommandByKey(int cmdId, int labelKey, int commandType) {
        addCommandLabel(cmdId, Strings.get(labelKey), commandType);
    }

    public final void addCommandLabel(int cmdId, String label, int commandType) {
        // The command's priority is always 0.
        Command newCommand = new Command(label, commandType, 0);
        // The map is keyed by the Command instance. Each call makes a new Command, so one id can
        // be bound to several commands.
        this.commands.put(newCommand, new Integer(cmdId));
        super.addCommand(newCommand);
    }

    public final void setString(String text) {
        int max = getMaxSize();
        if (text.length() > max) {
            // Text longer than the maximum is cut. For example, 600 characters with a maximum of
            // 500 keeps the first 500.
            text = text.substring(0, max);
        }
        super.setString(text);
    }

    public final String getString() {
        return super.getString();
    }

    public final int getCaretPosition() {
        return super.getCaretPosition();
    }

    public final void insert(String text, int pos) {
        String current = getString();
        // The position is clamped to the range from 0 to the current length.
        if (pos < 0) {
            pos = 0;
        }
        if (pos > current.length()) {
            pos = current.length();
        }
        // The inserted text is cut to the space left. For example, maximum 500 and size 495 turns
        // "hello world" into "hello".
        int spaceLeft = getMaxSize() - size();
        if (text.length() > spaceLeft) {
            text = text.substring(0, spaceLeft);
        }
        super.insert(text, pos);
    }
}
