/*
 * Runs one HTTP request on a separate thread while the caller waits. prepare stores the URL, body
 * and method and clears the headers, and addHeader adds headers. send starts a WorkerThread for
 * this object and polls the shared results map until an outcome for that thread appears. execute
 * performs the request and stores 0 or -1 under its own thread, while cancel can place -2 first,
 * and execute checks for such an entry between steps and stops.
 */
package bridano;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class Worker {
    private String url;
    private String body;
    private String method;
    private ObjectMap headers = new ObjectMap();
    private String response;
    private Thread thread;
    /**
     * Shared by every Worker and keyed by thread; an entry holds the request's outcome or a
     * cancellation mark.
     */
    private static ObjectMap results = new ObjectMap();
    private boolean success;

    public final int prepare(String url, String body, String method) {
        this.url = url;
        this.body = body;
        this.method = method;
        this.response = "";
        this.headers.clear();
        return 0;
    }

    public final String getResponse() {
        return this.response;
    }

    public final void addHeader(String name, String value) {
        this.headers.put(name, value);
    }

    public final int send() {
        // These fixed headers are set on every send and replace any header of the same name.
        this.addHeader("User-agent", "Nokia6230i/2.0 (03.25) Profile/MIDP-2.0 Configuration/CLDC-1.1");
        this.addHeader("x-wap-profile", "http://nds1.nds.nokia.com/uaprof/N6230ir200.xml");
        int result = -1;
        this.success = false;
        this.thread = new WorkerThread(this);
        this.thread.start();
        // Waits in 100 ms steps with no timeout, returning only once execute or cancel has stored
        // an entry.
        while (!results.containsKey(this.thread)) {
            DeviceUtil.sleep(100);
        }
        if (results.containsKey(this.thread)) {
            result = ((Integer)results.get(this.thread)).intValue();
            // A -2 entry stays in place so the still-running execute sees it at its next check;
            // its -1 then replaces the mark.
            if (result != -2) results.remove(this.thread);
        }
        this.thread = null;
        this.success = result == 0;
        return result;
    }

    /**
     * Must run on the thread send started, because outcomes are stored under the current thread
     * and send waits on that key.
     */
    public final void execute() {
        HttpConnection connection = null;
        InputStream iStream = null;
        OutputStream oStream = null;
        try {
            connection = (HttpConnection)Connector.open(this.url);
            // An entry already present here means the request was cancelled while connecting.
            if (results.containsKey(DeviceUtil.currentThread())) {
                results.put(DeviceUtil.currentThread(), new Integer(-1));
                return;
            }
            connection.setRequestMethod(this.method);
            ObjectList keys = this.headers.keys();
            for (int i = 0; i < keys.size(); ++i) {
                String key = (String)keys.elementAt(i);
                connection.setRequestProperty(key, (String)this.headers.get(key));
            }
            oStream = connection.openOutputStream();
            byte[] content = Utf8Codec.encodeUtf8(this.body);
            oStream.write(content);
            // The byte counters are shared statics updated as data moves.
            SocketTransport.bytesSent += content.length;
            if (results.containsKey(DeviceUtil.currentThread())) {
                results.put(DeviceUtil.currentThread(), new Integer(-1));
                return;
            }
            iStream = connection.openInputStream();
            int bytesRead = 0;
            byte[] data = new byte[4096];
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            // Reads in chunks of up to 4096 bytes until end of stream or cancellation, so a
            // 10000-byte reply needs at least three reads.
            while (!results.containsKey(DeviceUtil.currentThread()) && (bytesRead = iStream.read(data, 0, data.length)) > 0) {
                received.write(data, 0, bytesRead);
                SocketTransport.bytesReceived += bytesRead;
            }
            // Decoding happens only after all bytes have arrived, so multibyte characters split
            // across chunks stay intact.
            this.response = Utf8Codec.decodeUtf8(received.toByteArray());
            if (results.containsKey(DeviceUtil.currentThread())) {
                results.put(DeviceUtil.currentThread(), new Integer(-1));
                return;
            }
            results.put(DeviceUtil.currentThread(), new Integer(0));
            return;
        } catch (Throwable t) {
            // Any exception, including a failed connection or an I/O error, is reported as -1.
            results.put(DeviceUtil.currentThread(), new Integer(-1));
            return;
        } finally {
            // Each close has its own try, so one failure does not skip the others.
            try {
                if (oStream != null) {
                    oStream.close();
                }
            } catch (Throwable throwable) {}
            try {
                if (iStream != null) {
                    iStream.close();
                }
            } catch (Throwable throwable) {}
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Throwable throwable) {}
        }
    }

    public final boolean isSuccess() {
        return this.success;
    }

    public final void cancel() {
        // Only a request still in flight is marked; an outcome already stored is left alone.
        if (this.thread != null && !results.containsKey(this.thread)) {
            results.put(this.thread, new Integer(-2));
        }
    }

    public final void close() {
        // The connection is opened and closed inside execute, so closing a Worker only cancels its
        // current request.
        this.cancel();
    }
}
