/*
 * Runs a TimerJob built from a listener and id on a java.util.Timer, either once after a delay or
 * repeatedly with a period. Each schedule call cancels any existing timer and creates a new one,
 * since a cancelled Timer accepts no further tasks, so each scheduler has at most one timer.
 */
package bridano;

import java.util.Timer;

final class TaskScheduler {
    private Timer timer;
    private TimerJob scheduledTask;

    public TaskScheduler() {
    }

    public final void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public final void scheduleRepeating(SelectListener handler, int id, int delay, int period) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        scheduledTask = new TimerJob(handler, id);
        timer.schedule(scheduledTask, delay, period);
    }

    public final void scheduleOnce(SelectListener handler, int id, int delay) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        scheduledTask = new TimerJob(handler, id);
        timer.schedule(scheduledTask, delay);
    }

}
