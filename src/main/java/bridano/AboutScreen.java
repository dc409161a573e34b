/*
 * Builds an about screen from two text labels, a fixed credits block and a device block with the
 * platform name and total and free memory, both appended in that order.
 */
package bridano;

/**
 * An about screen with credits and memory information.
 */ 
final class AboutScreen extends TalkScreen
{
	/*
	   Creates the screen.
	 */
	
	public AboutScreen(ScreenSwitcher switcher, CommandHandler listener, int closeCommand)
	{
		super(switcher);
		setCommandForwarder(listener);
		setContentPageScroll(true);
		setContentAlignment(1);
		setHeading(Strings.get(9));
		setSoftKey(closeCommand, 1, 2);
		String message = "";
		message += "Sample Messenger \n";
		message += "Java edition\n";
		message += "\u00a9 2011, EXAMPLE GROUP.\n";
		message += "All Rights Reserved\n";
		message += " http://www.app.example\r\n\r\n";
		message += " \n";
		message += "Thanks to:\n";
		message += "John Doe - Springfield (owner)\r\n";
		message += "Jane Roe - Riverton (admin)\r\n";
		message += " ";
		message += " ";
		message += " ";
		message += "Helper Agent - Robot Translation\r\n\r\n";
		message += " ";
		message += "helpdesk@conference.example\r\n";
		message += " ";
		creditsText = new TextLabelItem(this, message, 1, false);
		appendItem(creditsText);
		String info = "";
		info += " " + "\n";
		info += DeviceUtil.getPlatform() + "\n";
		// Memory is read once here and is not refreshed later; integer division by 1024 truncates,
		// so 2,097,151 bytes shows as 2047 KB.
		info += Strings.get(370) + " " + (DeviceUtil.getTotalMemory() / 1024L) + " KB" + "\n";
		info += Strings.get(369) + " " + (DeviceUtil.getFreeMemory() / 1024L) + " KB" + "\n";
		infoText = new TextLabelItem(this, info, 1, false);
		appendItem(infoText);
		// Index 0 is the credits label, the first item appended.
		setSelectedItem(0);
	}

	private TextLabelItem creditsText;
	private TextLabelItem infoText;
}
