package bridano;

/**
 * Operations of the session used by other parts of the program.
 */
interface SessionApi {
    /**
     * Implementations start connecting the session.
     */
    void connect();

    void disconnect();

    int enableCompression();

    boolean isConnected();

    void reconnect();

    /**
     * Reports whether a contact with the given JID is present.
     */
    boolean hasContact(String jid);

    int getContactId(String jid);

    /** Handles one parsed XML element. */
    int handleStanza(XmlParser contactRoot);

    String getStatus();

    int findContact(String needle);

    int open(String jid, String label, String groupName, boolean loaded);
}
