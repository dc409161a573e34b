package bridano;

/**
 * Counting lock built on wait/notify: callers after the first one
 * wait until release() notifies them.
 */
final class PlaybackLock
{
	private int count = 0;

	/**
	 * Acquires the lock. Blocks if another caller holds the lock.
	 */
	public final synchronized void acquire()
	{
		// count includes the holder and every waiter. Only the caller that raises it to 1 proceeds
		// without waiting.
		count++;
		if (count > 1)
		{
			try
			{
				// An interrupt is swallowed, so the caller continues as if it had been notified.
				wait();
			}
			catch (Throwable exception)
			{
			}
		}
	}

	/**
	 * Releases the lock and notifies a waiting thread.
	 */
	public final synchronized void release()
	{
		if (count > 0)
		{
			count--;
			try
			{
				// notify wakes at most one waiting caller.
				notify();
			}
			catch (Throwable exception)
			{
			}
		}
	}
}
