package bridano;

import java.util.TimerTask;

final class TimerJob extends TimerTask
{
	/*
	   Task that executes in a later time on a timer thread.
	*/
	public TimerJob(SelectListener listener, int id)
	{
		this.listener = listener;
		this.id = id;
	}
	
	/**
	 * Any Throwable from the listener is swallowed. An exception escaping a TimerTask would end
	 * the Timer's thread and cancel its other tasks.
	 */
	public final void run()
	{
		try
		{
			if (listener != null)
			{
				listener.onSelect(id);
			}
		}
		catch (Throwable t)
		{
		}
	}

	// The object that is notified.
	private SelectListener listener;
	// An ID as specified by the client.
	private int id;
}
