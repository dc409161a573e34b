package bridano;

/**
 * A saved presence of one resource: its full JID, show, status and the time in seconds.
 */
final class KeyValue {
    /**
     * Both strings default to "" and both ints to 0.
     */
    public String jid = "";

    public int show = 0;

    public String status = "";

    public int time = 0;
}
