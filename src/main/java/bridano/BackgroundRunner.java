package bridano;

/** a thread which runs the roster's bytestream initialization
 * 
 *
 */
final class BackgroundRunner extends Thread {
    /**
     * The thread keeps a reference to the screen until handleBytestreamInit returns.
     */
    private ChatRosterScreen screen;
    
    public BackgroundRunner(ChatRosterScreen screen) {
        this.screen=screen;
	} //constructor
    public final void run() {
        screen.handleBytestreamInit();
	} //run
} //BackgroundRunner
