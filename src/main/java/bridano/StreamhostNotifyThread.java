package bridano;

/** a thread which runs the roster's handling of a used streamhost:
 * connect to the proxy, then activate the bytestream
 *
 */
final class StreamhostNotifyThread extends Thread {
    private ChatRosterScreen owner;

    public StreamhostNotifyThread(ChatRosterScreen s) {
        owner=s;
	} //constructor
    public final void run() {
        // An exception thrown by the handler ends only this thread, not the one that started it.
        owner.handleStreamhostUsed();
	} //run
} //StreamhostNotifyThread
