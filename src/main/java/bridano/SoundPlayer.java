package bridano;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays a small queue of sound files in a background thread.
 */
final class SoundPlayer
extends Thread {

    /** Monitor guarding the request queue. */
    private PlaybackLock lock;

    /** Set when the worker loop should exit. */
    private boolean stopped;

    /** Currently active playback object. */
    private Player player;

    /** Listener notifying when playback has ended. */
    private PlayerEndListener listener;

    /** Queued playback requests. */
    private ObjectList queue = new ObjectList();

    /**
     * Initializes the player and starts its worker thread immediately.
     */
    public SoundPlayer() {
        // The lock must exist before start(), since run() takes it at once on the new thread.
        lock = new PlaybackLock();
        start();
    }

    /**
     * Continuously pulls queued playback requests and plays them.
     */
    public final void run() {
        while (!stopped) {
            // Queue reads and writes happen only while holding the lock; enqueue() runs on other
            // threads.
            lock.acquire();

            if (queue.size() == 0) {
                lock.release();
                // An empty queue is polled every 2000 ms, so a new request can wait up to two
                // seconds to play.
                DeviceUtil.sleep(2000);
                continue;
            }

            PlayRequest request;
            request = (PlayRequest)queue.elementAt(0);
            // A request stays at the head until its repeats are used up; a count of 0 or 1 plays
            // it once.
            request.repeats--;
            if (request.repeats <= 0) {
                queue.removeElementAt(0);
            }

            // The lock is released before sleeping and playing, so enqueue() never waits on
            // playback.
            lock.release();

            if (request.delay != 0) {
                DeviceUtil.sleep(request.delay);
            }
            // Playback is started but not awaited; the next request can replace player while the
            // previous one still sounds.
            playFile(request.path, request.volume);
        }
    }

    /**
     * Adds a file to the playback queue, optionally stopping the current
     * playback and clearing the queue first.
     */
    public final void enqueue(String path, int volume, boolean stop, int count, int delay) {
        if (stop) {
            // Stopping happens before the lock is taken, so the current sound ends even while the
            // worker holds the lock.
            stopPlayback();
        }

        lock.acquire();

        if (stop) {
            queue.removeAllElements();
        }

        queue.addElement(new PlayRequest(path, volume, count, delay));

        lock.release();

    }

    /**
     * Plays a single bundled sound file at the requested volume.
     */
    private void playFile(String path, int volume) {
        try {
            String mimeType = null;

            // Only the file suffix picks the MIME type; any other suffix is ignored silently.
            if (path.endsWith("mid")) {
                mimeType = "audio/midi";
            } else if (path.endsWith("mp3")) {
                mimeType = "audio/mp3";
            } else if (path.endsWith("wav")) {
                mimeType = "audio/x-wav";
            } else {
                return;
            }

            player = Manager.createPlayer(
                getClass().getResourceAsStream(path), mimeType
            );

            // One listener is created lazily and reused for every player.
            if (listener == null) {
                listener = new PlayerEndListener(this);
            }

            player.addPlayerListener(listener);
            player.realize();

            VolumeControl volumeControl;
            volumeControl = (VolumeControl)player.getControl("VolumeControl");
            if (volumeControl != null) {
                volumeControl.setLevel(volume);
            }

            player.prefetch();
            player.start();
        } catch (Throwable ignore) {
        }
    }

    /**
     * Stops and closes the current playback object, if any.
     */
    public final void stopPlayback() {
        try {
            // The listener is detached first, so closing does not fire another end-of-media
            // callback.
            if ((player != null) && (listener != null)) {
                player.removePlayerListener(listener);
            }
        } catch (Throwable ignore) {
        }

        try {
            if (player != null) {
                player.close();
            }
        } catch (Throwable ignore) {
        }

        // Cleared even if close() threw, so the next stop does not touch a dead player.
        player = null;
    }

    /**
     * Reports whether the current device supports WAV playback.
     */
    public static boolean isWavSupported() {
        try {
            String supported[] = Manager.getSupportedProtocols("audio/x-wav");
            if ((supported != null) && (supported.length > 0)) {
                return true;
            }
        } catch (Throwable ignore) {
        }

        return false;
    }
}
