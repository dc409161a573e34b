/*
 * Connects to a proxy and runs the SOCKS5 no-authentication greeting and CONNECT request for a
 * bytestream, leaving the socket ready for data. handshake returns 0 on success, -1 on a connect,
 * write or read failure or an oversized reply, and -2 when the proxy refuses the method or the
 * request.
 */
package bridano;

/** specialization of SocketTransport, used by the bytestream, to handle the SOCKS5 handshake 
 * 
 *
 */
final class Socks5Handshake extends SocketTransport {
    private byte[] buffer;
    public Socks5Handshake() {
        super();
        buffer=new byte[255];
	} //constructor
    public final int handshake(String host, String port, String sid, String from, String to) 
    {	
        int res=super.connect(host,port);
        if (res!=0) return -1;
        buffer[0]=5; buffer[1]=1; buffer[2]=0;
        res=writeBytes(buffer,0,3);
        if (res<=0) return -1;
        // The reply is version then chosen method, and any method other than 0
        // is refused.
        res=read(buffer,0,2);
        if (res<=0) return -1;
        if (buffer[1]!=0) return -2;
        String address;
        int count;
        // CONNECT with a domain-name address: the name is the SHA-1 hex of sid+from+to,
        // length-prefixed, then a zero port, so an n-character name makes 5+n+2 bytes.
        buffer[0]=5; buffer[1]=1; buffer[2]=0; buffer[3]=3;
        address=ColorUtil.sha1Hex(sid+from+to);
        buffer[4]=(byte)address.length();
        for (int i=0; i<address.length(); i++) buffer[i+5]=(byte)address.charAt(i);
        buffer[5+address.length()]=0;
        buffer[5+address.length()+1]=0;
        res=writeBytes(buffer,0,5+address.length()+1+1);
        if (res<=0) return -1;
        for (int i=0; i<buffer.length; i++) buffer[i]=0;
        res=read(buffer,0,4);
        if (res<=0) return -1;
        if (buffer[1]!=0) return -2;
        // The bound address is consumed by its type byte: a length-prefixed name plus 2 port
        // bytes, 4+2 bytes for IPv4, or 16+2 for IPv6; its contents are not used.
        if (buffer[3]==3 || buffer[3]==0) {
        	res=read(buffer,4,1);
            if (res<=0) return -1;
            count=buffer[4]&0xFF;
            if (count+2>buffer.length-5) return -1;
        	res=read(buffer,5,count+2);
            if (res<=0) return -1;
			} //if
        else if (buffer[3]==1) {
            res=read(buffer,4,6);
            if (res<=0) return -1;
			}
        else if (buffer[3]==4) {
            res=read(buffer,4,18);
            if (res<=0) return -1;
			}
        return 0;
	} //handshake
} //Socks5Handshake
