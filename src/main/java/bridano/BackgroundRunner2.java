package bridano;

/**
 * Thread that runs the roster screen's proxy activation handling
 */
final class  BackgroundRunner2 extends Thread
{
  private ChatRosterScreen target;

  public BackgroundRunner2(ChatRosterScreen target)
    {
      this.target = target;
    }

  /**
   * Runs handleProxyActivateResult on its own thread instead of the caller's.
   */
  public final void run()
    {
      target.handleProxyActivateResult();
    }
}
