/*
 * Exercises SocketTransport over loopback sockets. In the first test, two transports connect to
 * one ServerSocket, and pipe threads copy each accepted socket's input into the other. Whatever
 * one transport writes therefore arrives at the other, and both compressed directions and the
 * static byte counters can be checked. The second test resets the connection from the server side
 * and checks that a later write on another thread returns within two seconds instead of hanging.
 * The third test feeds jzlib's InflaterStream through a pipe that stays empty until the read has
 * started.
 */
package bridano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class SocketTransportTest {

    /** Copies one accepted socket into the other, so two clients talk to each other. */
    private static void pipe(final Socket from, final Socket to) {
        // The loop ends at end of stream, and any exception ends it silently, which is how the
        // thread stops once the sockets are closed.
        Thread t = new Thread() {
            public void run() {
                try {
                    InputStream in = from.getInputStream();
                    OutputStream out = to.getOutputStream();
                    byte[] b = new byte[1024];
                    for (int n; (n = in.read(b)) > 0;) out.write(b, 0, n);
                } catch (Exception e) {
                }
            }
        };
        // Made a daemon so a copier still blocked in read cannot keep the JVM running after the
        // test.
        t.setDaemon(true);
        t.start();
    }

    private static void send(SocketTransport t, String text) throws Exception {
        byte[] b = text.getBytes("UTF-8");
        // writeBytes must report the whole buffer as written, measured in UTF-8 bytes, not
        // characters.
        assertEquals(b.length, t.writeBytes(b, 0, b.length));
    }

    private static String receive(SocketTransport t, int length) throws Exception {
        byte[] b = new byte[length];
        // A read may return fewer bytes than asked for, so reading repeats until length bytes
        // arrive. Requiring n > 0 makes end of stream or an error fail the test instead of looping
        // forever.
        for (int got = 0; got < length;) {
            int n = t.read(b, got, length - got);
            assertTrue(n > 0);
            got += n;
        }
        return new String(b, "UTF-8");
    }

    @Test
    public void compressedTextGoesBothWaysAndIsCounted() throws Exception {
        // Port 0 lets the system choose a free port. The backlog of 2 covers the two transports,
        // and the server listens only on the loopback address.
        ServerSocket server = new ServerSocket(0, 2, java.net.InetAddress.getByName("127.0.0.1"));
        String port = String.valueOf(server.getLocalPort());
        SocketTransport a = new SocketTransport(), b = new SocketTransport();
        // Each connect is followed at once by accept, so sa is the server side of a and sb the
        // server side of b.
        assertEquals(0, a.connect("127.0.0.1", port));
        Socket sa = server.accept();
        assertEquals(0, b.connect("127.0.0.1", port));
        Socket sb = server.accept();
        pipe(sa, sb);
        pipe(sb, sa);
        // The counters are static and shared, so they are reset just before compression is
        // switched on, and the totals below cover only this test's traffic.
        SocketTransport.resetCounters();
        assertEquals(0, a.enableCompression());
        assertEquals(0, b.enableCompression());

        send(a, "<message><body>hello</body></message>");
        // 37 is the UTF-8 byte length of the message: 9 for <message>, 6 for <body>, 5 for hello,
        // 7 for </body> and 10 for </message>.
        assertEquals("<message><body>hello</body></message>", receive(b, 37));
        StringBuffer big = new StringBuffer();
        for (int i = 0; big.length() < 3000; i++) big.append("<item jid='user").append(i).append("@example.org'/>");
        send(b, big.toString());
        assertEquals(big.toString(), receive(a, big.length()));

        // Both compressed counters equal the plain payload, 37 plus big.length(), because the text
        // is ASCII and has one byte per character. getBytesReceived counts fewer bytes than the
        // large text alone, which shows it measures the deflated traffic.
        assertEquals(37 + big.length(), SocketTransport.getCompressedBytesSent());
        assertEquals(37 + big.length(), SocketTransport.getCompressedBytesReceived());
        assertTrue(SocketTransport.getBytesReceived() > 0);
        assertTrue(SocketTransport.getBytesReceived() < big.length());
        a.close();
        b.close();
        sa.close();
        sb.close();
        server.close();
    }

    @Test
    public void aFailedWriteLeavesTheNextWriterFree() throws Exception {
        // A backlog of 1 is enough for the single transport.
        ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        SocketTransport t = new SocketTransport();
        assertEquals(0, t.connect("127.0.0.1", String.valueOf(server.getLocalPort())));
        // the peer resets the connection: a write soon fails
        Socket peer = server.accept();
        // Linger on with a timeout of 0 makes close reset the connection, so the transport's
        // writes start to fail.
        peer.setSoLinger(true, 0);
        peer.close();
        byte[] b = new byte[1024];
        // Writes up to 100 times, 20 ms apart, and stops at the first result that is not positive,
        // that is, the first failed write.
        for (int i = 0; i < 100 && t.writeBytes(b, 0, b.length) > 0; i++) Thread.sleep(20);
        // The next write runs on its own thread, so a write that blocks shows up as a thread still
        // alive after the two-second join, not as a hung test.
        Thread next = new Thread(() -> t.writeBytes(b, 0, b.length));
        next.start();
        next.join(2000);
        assertTrue(!next.isAlive());
        t.close();
        server.close();
    }

    @Test
    public void aSingleByteReadOfCompressedInputWaitsForItsByte() throws Exception {
        // Z_SYNC_FLUSH makes flush emit a complete deflate block, so the inflater can return "hi"
        // without the stream ever being finished.
        java.io.ByteArrayOutputStream packed = new java.io.ByteArrayOutputStream();
        com.jcraft.jzlib.ZOutputStream z = new com.jcraft.jzlib.ZOutputStream(packed, com.jcraft.jzlib.JZlib.Z_DEFAULT_COMPRESSION);
        z.setFlushMode(com.jcraft.jzlib.JZlib.Z_SYNC_FLUSH);
        z.write("hi".getBytes("UTF-8"));
        z.flush();
        java.io.PipedOutputStream out = new java.io.PipedOutputStream();
        InputStream in = new com.jcraft.jzlib.InflaterStream(new java.io.PipedInputStream(out));
        // the compressed bytes come after the read has begun
        new Thread(() -> {
            // The 300 ms sleep ensures the first read begins on an empty pipe.
            try {
                Thread.sleep(300);
                out.write(packed.toByteArray());
            } catch (Exception e) {
            }
        }).start();
        // The read must block until the byte arrives and return 'h', not 0 or -1, when no input
        // has come in yet.
        assertEquals('h', in.read());
        assertEquals('i', in.read());
    }
}
