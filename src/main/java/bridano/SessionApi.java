package bridano;

/**
 * Operations of the session used by other parts of the program.
 */
interface SessionApi {
    /**
     * Implementations send unavailable presence and end the stream.
     */
    void closeStream();

    void disconnect();

    int enableCompression();

    boolean isCompressionOffered();

    void abortRead();

    /**
     * Reports whether the server offered the given SASL mechanism.
     */
    boolean hasMechanism(String mechanism);

    int send(String xml);

    /** Reads the next stanza into the given parser. */
    int nextStanza(XmlParser stanza);

    String getStreamId();

    int restartStream(String domain);

    int open(String server, String host, String port, boolean secure);
}
