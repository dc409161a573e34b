package bridano;

/** a thread which runs the roster's bytestream initialization
 * 
 *
 */
final class BackgroundRunner extends Thread {
    /**
     * The thread keeps a reference to the screen until handleBytestreamInit returns.
     */
    private ChatRosterScreen so;
    
    public BackgroundRunner(ChatRosterScreen s) {
        so=s;
	} //constructor
    public final void run() {
        so.handleBytestreamInit();
	} //run
} //BackgroundRunner
