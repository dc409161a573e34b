package bridano;

/** a thread which runs the roster's handling of a used streamhost:
 * connect to the proxy, then activate the bytestream
 *
 */
final class StreamhostNotifyThread extends Thread {
    private ChatRosterScreen so;

    public StreamhostNotifyThread(ChatRosterScreen s) {
        so=s;
	} //constructor
    public final void run() {
        so.handleStreamhostUsed();
	} //run
} //StreamhostNotifyThread
