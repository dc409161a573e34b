package bridano;

/** specialization of SocketTransport, used by the bytestream, to handle the SOCKS5 handshake 
 * 
 *
 */
final class Socks5Handshake extends SocketTransport {
    /**
     * Scratch buffer for both requests and replies; 255 bytes caps the domain name length, the two
     * port bytes and the header together.
     */
    private byte[] b;
    public Socks5Handshake() {
        super();
        b=new byte[255];
	} //constructor
    /**
     * Returns 0 on success, -1 on any I/O or connect failure, and -2 when the proxy refuses.
     */
    public final int handshake(String host, String port, String sid, String from, String to) 
    {	
        int res=super.connect(host,port);
        if (res!=0) return -1;
        // Greeting: version 5, one method offered, 0 meaning no authentication.
        b[0]=5; b[1]=1; b[2]=0;
        res=writeBytes(b,0,3);
        if (res<=0) return -1;
        // The reply is version then chosen method, and any method other than 0
        // is refused.
        res=read(b,0,2);
        if (res<=0) return -1;
        if (b[1]!=0) return -2;
        String s;
        int count;
        // CONNECT request, address type 3 (domain name).
        b[0]=5; b[1]=1; b[2]=0; b[3]=3;
        // The domain name is the encoded concatenation of sid, from and to; its length must fit in
        // one byte.
        s=ColorUtil.sha1Hex(sid+from+to);
        b[4]=(byte)s.length();
        for (int i=0; i<s.length(); i++) b[i+5]=(byte)s.charAt(i);
        // Port 0 in two bytes.
        b[5+s.length()]=0;
        b[5+s.length()+1]=0;
        res=writeBytes(b,0,5+s.length()+1+1);
        if (res<=0) return -1;
        // Clears the buffer so stale request bytes cannot be taken for reply fields.
        for (int i=0; i<b.length; i++) b[i]=0;
        res=read(b,0,4);
        if (res<=0) return -1;
        if (b[1]!=0) return -2;
        // Consumes the rest of the bound address by type: 3 or 0 has a length byte, then the name
        // plus 2 port bytes; 1 is 4+2; 4 is 16+2.
        if (b[3]==3 || b[3]==0) {
        	res=read(b,4,1);
            if (res<=0) return -1;
            count=((int)b[4])&0xFF;
            // Rejects a length that would overrun the buffer.
            if (count+2>b.length-5) return -1;
        	res=read(b,5,count+2);
            if (res<=0) return -1;
			} //if
        else if (b[3]==1) {
            res=read(b,4,6);
            if (res<=0) return -1;
			}
        else if (b[3]==4) {
            res=read(b,4,18);
            if (res<=0) return -1;
			}
        return 0;
	} //handshake
} //Socks5Handshake
