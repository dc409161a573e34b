package bridano;

/**
 * An item of a service discovery result: its JID, name and node.
 */
final class Device {
    public String jid;
    public String label;
    // The item's node.
    public String description;

    public Device(String jid, String label, String description) {
        this.jid = jid;
        this.label = label;
        this.description = description;
    }
}
