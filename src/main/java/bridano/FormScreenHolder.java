package bridano;

import javax.microedition.lcdui.Displayable;

/**
 * Form showing a single text item, with an optional command that is
 * passed on to a listener.
 */
final class FormScreenHolder extends Form
{
	/**
	 * Text item shown in the form.
	 */
	private TextLabelItem input;
	
	private CommandHandler listener;
	private int commandCode;
	
	/**
	 * Creates the form.
	 * @param parentScreen Parent screen switcher for navigation.
	 * @param title Form title text.
	 * @param inputText Initial text of the text item.
	 * @param callback Handler for the command.
	 * @param submitCode Command code that triggers the callback. Pass 0 to skip
	 */
	public FormScreenHolder(ScreenSwitcher parentScreen,String title,String inputText,CommandHandler callback,int submitCode)
	{
		super(parentScreen);
		setContentAlignment(1);
		contentList.setFocusable(true);
		listener = callback;
		setHeading(title);
		titleLabel.handleKeyRepeat(0);
		commandCode = submitCode;
		// A code of 0 installs no soft key. handleCommand still compares against the stored 0.
		if (commandCode != 0)
		{
			setSoftKey(commandCode, 4, 2);
		}
		input = new TextLabelItem(this,inputText,1,false);
		appendItem(input);
		setSelectedItem(0);
	}
	
	public final void setText(String content)
	{
		input.setText(content);
	}
	
	public final void setListener(CommandHandler listener,int submitCode)
	{
		setListenerWithMode(listener, submitCode, 4);
	}
	
	/**
	 * Registers a specific command listener, command code, and command type.
	 */
	public final void setListenerWithMode(CommandHandler listenerRef,int cmdCode,int cmdType)
	{
		listener = listenerRef;
		commandCode = cmdCode;
		// Unlike the constructor, this installs the soft key even when cmdCode is 0.
		setSoftKey(commandCode, cmdType, 2);
	}
	
	public final void handleCommand(int commandId)
	{
		if (commandId == commandCode)
		{
			// The animation stops before the listener runs, whether or not a listener is set.
			stopAnimation();
			if (listener != null)
			{
				listener.handleCommand(commandId);
			}
		}
		else
		{
			super.handleCommand(commandId);
		}
	}
	
	/**
	 * Shows the form and animates the text item with icons 49 to 52.
	 */
	public final void setPendingDisplayable(Displayable nextDisplay)
	{
		// The image shows frame 49 at once, then cycles icons 49-52 with 200 passed as the
		// animation interval.
		super.setPendingDisplayable(nextDisplay);
		ObjectList frames;
		frames = new ObjectList();
		frames.addElement(LocalText.getIcon(49));
		frames.addElement(LocalText.getIcon(50));
		frames.addElement(LocalText.getIcon(51));
		frames.addElement(LocalText.getIcon(52));
		showFrame(LocalText.getIcon(49));
		startAnimation(frames,200);
	}
}
