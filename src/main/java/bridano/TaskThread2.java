/*
 * Runs AppController.checkUpdates once, on its own thread.
 */
package bridano;

final class TaskThread2 extends Thread {
    @Override
    public final void run() {
        AppController.checkUpdates();
    }
}
