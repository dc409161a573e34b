package bridano;

/**
 * Holds the text of a command label.
 */
final class SoftKeyAction
{
	public SoftKeyAction()
	{
		// The default label is empty.
		this("", 0, 0);
	}

	/**
	 * Creates a label with the specified text; the other values are not stored.
	 */
	public SoftKeyAction(String text, int command, int commandPosition)
	{
		// command and commandPosition are discarded, and only the text is kept.
		this.text = text;
	}

	/**
	 * Returns the label of the command.
	 */
	public final String getText()
	{
		return text;
	}

	protected String text;
}
