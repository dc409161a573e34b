package bridano;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

import com.jcraft.jzlib.JZlib;
import com.jcraft.jzlib.InflaterStream;
import com.jcraft.jzlib.ZOutputStream;

/** wrapper around a network connection to write to or read from
 * 
 *
 */
public class SocketTransport implements ByteSource,FileSink {
    private SocketConnection connection;
    private OutputStream out;
    private InputStream in;
    private boolean breakOnRead;
    private boolean compressed;
    private boolean secure;
    private PlaybackLock lock=new PlaybackLock();
    /**
     * Process-wide traffic counters shared by every connection; they are updated without
     * synchronisation.
     */
    public static int bytesReceived,bytesSent,compressedBytesReceived,compressedBytesSent;
    public final int connect(String host, String port) {
        return openConnection(host,port,false);
	}
    /**
     * Returns 0, -11002 when network access is denied, -11001 on I/O failure, or -1 otherwise.
     */
    public final int openConnection(String host, String port, boolean ssl) {
        //make a connection to the given host and port
        int res=-1;
    	try {
            connection=(SocketConnection)Connector.open((ssl?"ssl://":"socket://")+host+":"+port);
            connection.setSocketOption(SocketConnection.KEEPALIVE,1);
            out=connection.openOutputStream();
            in=connection.openInputStream();
        	res=0;
            breakOnRead=false;
            compressed=false;
            secure=ssl;
			} //try
    	catch (SecurityException e) {res=-11002;} //no trusted network access
    	catch (IOException e) {res=-11001;} //connection failed
    	catch (Throwable e) {res=-1;} //try
        return res;
	} //openConnection
    /**
     * Reads, polling available() every 100 ms; it returns bytes read, a
     * negative error, or 0 when aborted by abortRead.
     */
    public final int read(byte[] b, int offset, int length) {
        //reads up to length bytes, waiting until data arrives or the read is aborted
        int res=0;
    	try {
            if (in==null) return -1;
    		while (res==0 && !breakOnRead) {
                int av=in.available();
                // available() == -1 is taken as a closed connection.
                if (av==-1) {res=-11001; continue;} //connection closed
                // SSL sockets report 0 until a read decrypts a record, so they read blocking
                else if (av<=0 && !secure) {Thread.sleep(100); continue;}
                if (av>length || secure) av=length;
                res=in.read(b,offset,av);
                if (res>0) {
                    if (compressed) compressedBytesReceived+=res;
                    else bytesReceived+=res;
                    }
				} //while
    		} //try
    	catch (SecurityException e) {res=-11002;} //no trusted network access
    	catch (IOException e) {res=-11001;} //connection closed
    	catch (Throwable e) {res=-1;} //try
        return res;
	} //read
    public final int writeBytes(byte[] b, int offset, int length) {
        int res=-1;
    	try {
            if (out==null) return -1;
            // Serialises writers; the lock is released when write or flush throws too.
            lock.acquire();
            try {
                out.write(b,offset,length);
                out.flush();
                } finally {lock.release();} //try
            if (compressed) compressedBytesSent+=length;
            else bytesSent+=length;
            res=length;
			} //try
    	catch (SecurityException e) {res=-11002;} //no trusted network access
    	catch (IOException e) {res=-11001;} //connection closed
    	catch (Throwable e) {res=-1;} //try
        return res;
	} //writeBytes
    public final void close() {
    	try {if (in!=null) in.close();} catch (Throwable e) {} //try 
    	try {if (out!=null) out.close();} catch (Throwable e) {} //try
    	try {if (connection!=null) connection.close();} catch (Throwable e) {} //try
        in=null;
        out=null;
        connection=null;
	} //close
    public final void abortRead() {
        breakOnRead=true;
	} //abortRead
    public static int getBytesReceived() {
    	return bytesReceived;
	} //getBytesReceived
    public static int getBytesSent() {
    	return bytesSent;
	} //getBytesSent
    public static int getCompressedBytesReceived() {
    	return compressedBytesReceived;
	} //getCompressedBytesReceived
    public static int getCompressedBytesSent() {
    	return compressedBytesSent;
	} //getCompressedBytesSent
    public static void resetCounters() {
        bytesReceived=0;
        bytesSent=0;
        compressedBytesReceived=0;
        compressedBytesSent=0;
	} //resetCounters
    /**
     * Wraps the existing streams; after this, bytes are counted as compressed. Z_SYNC_FLUSH makes
     * each flush send complete stanzas.
     */
    public final int enableCompression() {
        if (out==null || in==null) return -1;
    	try {
            in=new InflaterStream(in);
            out=new ZOutputStream(out,JZlib.Z_DEFAULT_COMPRESSION);
            ((ZOutputStream)out).setFlushMode(JZlib.Z_SYNC_FLUSH);
            compressed=true;
			} //try
    	catch (Throwable th) {return -1;} //try
    	return 0;
	} //enableCompression
} //SocketTransport
