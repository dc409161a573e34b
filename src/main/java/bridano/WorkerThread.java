/*
 * Runs the given Worker's execute method on its own thread once started.
 */
package bridano;

final class WorkerThread extends Thread {

    private Worker worker;

    public WorkerThread(Worker job) {
        worker = job;
    }

    public final void run() {
        worker.execute();
    }

}
