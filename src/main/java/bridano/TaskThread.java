package bridano;

final class TaskThread extends Thread
{
	public TaskThread(XmppConnection task)
	{
		this.task = task;
	}

	/**
	 * Runs the connection's task on this thread.
	 */
	public final void run()
	{
		// Starting this thread only disconnects the connection, off the caller's thread.
		task.disconnect();
	}

	// The connection whose task is run.
	private XmppConnection task;
}
