package bridano;

final class TaskThread extends Thread
{
	public TaskThread(XmppConnection connection)
	{
		this.connection = connection;
	}

	/**
	 * Runs the connection's task on this thread.
	 */
	public final void run()
	{
		// Starting this thread runs the connection's session, off the caller's thread.
		connection.runSession();
	}

	// The connection whose task is run.
	private XmppConnection connection;
}
