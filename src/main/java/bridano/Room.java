package bridano;

/**
 * A conference room as stored in Settings.rooms (keyed by name@host).
 */
final class Room {
    /**
     * Every string field here starts as an empty string rather than null.
     */
    public String name = "";
    public String host = "";
    public String nick = "";
    // Shown as the status text of the room's roster entry; not saved.
    public String description = "";
    // Joined when the roster arrives.
    public boolean autoConnect;
    // Messages in this room raise the popup notification.
    public boolean popup;
    public String password = "";
}
