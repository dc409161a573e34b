package bridano;

/**
 * Thread that runs the roster screen's proxy activation handling
 */
final class  ProxyActivateRunner extends Thread
{
  private ChatRosterScreen target;

  public ProxyActivateRunner(ChatRosterScreen target)
    {
      this.target = target;
    }

  /**
   * Runs handleProxyActivateResult on its own thread instead of the caller's.
   */
  public final void run()
    {
      // An exception thrown by the handler ends only this thread, not the one that started it.
      target.handleProxyActivateResult();
    }
}
