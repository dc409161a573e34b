package bridano;

/**
 * A sound waiting in the SoundPlayer queue.
 */
final class PlayRequest {
    public String path;
    public int volume;
    // Plays left; the request leaves the queue when this reaches 0.
    public int repeats;
    // Pause in ms before each play.
    public int delay;

    /**
     * Values are stored as given; nothing here checks their ranges.
     */
    public PlayRequest(String path, int volume, int repeats, int delay) {
        this.path = path;
        this.volume = volume;
        this.repeats = repeats;
        this.delay = delay;
    }
}
