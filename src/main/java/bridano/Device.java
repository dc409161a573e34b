package bridano;

/**
 * An item of a service discovery result: its JID, name and node.
 */
final class Device {
    public String jid;
    public String label;
    public String node;

    /**
     * Stores the three values as given. All fields stay public and writable.
     */
    public Device(String jid, String label, String node) {
        this.jid = jid;
        this.label = label;
        this.node = node;
    }
}
