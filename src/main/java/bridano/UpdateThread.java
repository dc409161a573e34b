/*
 * Runs the chat screen's captcha display on a separate thread.
 */
package bridano;

final class UpdateThread
        extends Thread
{
    private ChatRosterScreen target;


    public UpdateThread(ChatRosterScreen chat)
    {
        target = chat;
    }


    public final void run()
    {
        target.showCaptcha();
    }
}
