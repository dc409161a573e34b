package bridano;

/** container for strings, contents and the connection reference to an XMPP server stream
 * 
 *
 */
final class XmppStream implements SessionApi {
    //streams
    private SocketTransport socket;
    /**
     * decoder decodes socket bytes and stanzaReader parses stanzas from that decoded text.
     */
    private Utf8Reader decoder;
    private ElementReader stanzaReader;
    //properties
    private ObjectMap mechanisms;
    private String streamId;
    //state
    private boolean closed;
    private boolean compressionEnabled;
    public XmppStream() {
        super();
        socket=new SocketTransport();
        decoder=new Utf8Reader();
        stanzaReader=new ElementReader();
        mechanisms=new ObjectMap();
        streamId="";
        closed=false;
        compressionEnabled=false;
	}
    /**
     * Opens the socket, starts the stream, then reads the stream header and the features (SASL
     * mechanisms, zlib compression).
     */
    public final int open(String server, String host, String port, boolean secure) {
        //returns 0 on success or an error code on failure.
        //make the connection to the server
        closed=false;
        int res=socket.openConnection(host,port,secure);
        if (res!=0) return res;
        decoder.setSource(socket);
        decoder.setOffset(0);
        stanzaReader.setSource(decoder);
        //open an XML stream
        res=send("<stream:stream to='"+server+"' version='1.0' xmlns='jabber:client'"+
                " xmlns:stream='http://etherx.jabber.org/streams'>");
        if (res!=0) return res;
        XmlParser xml=new XmlParser();
        res=nextStanza(xml);
        if (res!=0) return res;
        String tagName=xml.readName();
        // The first stanza must be the stream header and the second the features; anything else
        // fails with -1.
        if (!tagName.equals("stream:stream")) return -1;
        streamId=xml.readAttribute("id");
        res=nextStanza(xml);
        if (res!=0) return res;
        tagName=xml.readName();
        if (!tagName.equals("stream:features")) return -1;
        XmlParser subElement=xml.findChild("mechanisms");
        XmlParser child=new XmlParser();
        while (subElement.readNextChild(child)) mechanisms.put(child.readText(),"1");
        //look for stream compression capability
        subElement=xml.findChild("compression");
        String s=subElement.readAttribute("xmlns");
        // Compression counts only under this namespace with "zlib" listed; isCompressionOffered reports the
        // result.
        if (s.equals("http://jabber.org/features/compress")) {
            child=new XmlParser();
            while (subElement.readNextChild(child)) {
                s=child.readText();
                if (s.equals("zlib")) {compressionEnabled=true; break;}
            	} //while
			} //if
        return 0;
	} //open
    /**
     * Sends unavailable presence and closes the stream; the socket itself stays open until
     * disconnect.
     */
    public final void closeStream() 
    {	
        send("<presence type='unavailable'/></stream:stream>");
	} //closeStream
    public final void disconnect() 
    {	
        closed=true;
        socket.close();
	} //disconnect
    public final boolean hasMechanism(String mechanism) {
        //returns true if the given SASL mechanism was offered by the server
        return mechanisms.containsKey(mechanism);
	}
    public final String getStreamId() 
    {	
    	return streamId;
	} //getStreamId
    public final int nextStanza(XmlParser x) {
        // The parser is cleared first, so on failure the caller sees an empty element and never
        // the previous stanza.
        x.copyFrom(new XmlParser()); //clear
        if (closed || stanzaReader.isEndOfInput()) return -1;
        if (stanzaReader.readElement(x)) return 0;
        return -1;
	} //nextStanza
    /**
     * Writes raw text; returns 0 on success or the negative socket error, and -1 after disconnect.
     */
    public final int send(String s) {
        if (closed) return -1;
        byte[] b=Utf8Codec.encodeUtf8(s);
        int res=socket.writeBytes(b,0,b.length);
        if (res<0) return res;
        return 0;
	} //send
    public final void abortRead() {
        //unblocks a pending read on the socket
        socket.abortRead();
	} //abortRead
    /**
     * Restarts the stream on the same socket, as needed after compression or authentication,
     * expecting a header and then features.
     */
    public final int restartStream(String destination) {
        //returns 0 on success or an error code on failure
        String request="<stream:stream to='"+destination+"' version='1.0' xmlns='jabber:client'"+
                " xmlns:stream='http://etherx.jabber.org/streams'>";
        XmlParser xml=new XmlParser();
        int res=send(request);
        if (res!=0) return res;
        res=nextStanza(xml);
        if (res!=0) return res;
        String tagName=xml.readName();
        if (!tagName.equals("stream:stream")) return -1;
        res=nextStanza(xml);
        if (res!=0) return res;
        tagName=xml.readName();
        if (!tagName.equals("stream:features")) return -1;
        return 0;
	} //restartStream
    /**
     * Switches the socket to zlib; it must be called exactly at the stream restart point, since
     * both directions change at once.
     */
    public final int enableCompression() {
    	return socket.enableCompression();
	} //enableCompression
    public final boolean isCompressionOffered() 
    {	
    	return compressionEnabled;
	} //isCompressionOffered
} //XmppStream
