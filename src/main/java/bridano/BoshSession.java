/*
 * Carries an XMPP stream over HTTP by wrapping stanzas in BOSH-style body elements and posting
 * them to a fixed gateway URL. open creates the session and records its sid and SASL mechanisms.
 * After that, the element reader pulls bytes through read, which either hands out buffered server
 * XML or, when none is buffered, posts an empty body as a poll and buffers the reply. Stanzas sent
 * on the constructing thread are posted at once, while other threads queue them in pending for run
 * to post on its own transport. sendLock guards outgoing, pendingLock guards pending, and
 * buildBody is synchronized because both threads advance the request id.
 */
package bridano;

final class BoshSession extends Thread implements ByteSource, SessionApi {
    /**
     * Used by open, by read's polls and by synchronous sends from the owner thread; disconnect
     * closes it and sets it to null.
     */
    private Worker sendTransport;
    /**
     * Created and cleared by run, so it is non-null only while the background loop is alive;
     * disconnect waits on it.
     */
    private Worker pollTransport;
    private PlaybackLock sendLock = new PlaybackLock();
    private PlaybackLock pendingLock = new PlaybackLock();
    /**
     * Server XML waiting to be handed to the stream reader through read.
     */
    private String outgoing = "";
    /**
     * Stanzas queued by non-owner threads, or the terminate marker, waiting for run to post them.
     */
    private String pending = "";
    private Utf8Reader decoder = new Utf8Reader();
    private ElementReader streamReader = new ElementReader();
    private ObjectMap saslMechanisms = new ObjectMap();
    private String sessionId = "";
    private boolean terminated = false;
    private boolean closing = false;
    private boolean failed = false;
    /**
     * Each body built by buildBody gets the next id, so successive requests carry consecutive ids.
     */
    private long requestId;
    /**
     * Only sends made on this thread are posted synchronously.
     */
    private Thread ownerThread;

    public BoshSession() {
        this.sendTransport = new Worker();
        this.pollTransport = null;
        this.ownerThread = DeviceUtil.currentThread();
        this.start();
    }

    public final int open(String target, String host, String port, boolean secure) {
        // Chains the sources: this session feeds the UTF-8 decoder, which feeds the element reader
        // used by nextStanza.
        this.decoder.setSource(this);
        this.streamReader.setSource(this.decoder);
        // The first body uses this random id as it is, and buildBody increments from there.
        this.requestId = ColorUtil.randomDigits(6);
        int error;
        // parseXml is false so the whole response, including the body wrapper and its sid
        // attribute, is buffered and read below as the first element.
        if ((error = this.post(new StringBuffer().append("<body to='").append(target).append("' hold='1' wait='").append(15).append("' rid='").append(this.requestId).append("' xml:lang='en' route='xmpp:").append(host).append(":").append(port).append("' xmlns='http://jabber.org/protocol/httpbind'/>").toString(), false)) != 0) {
            return error;
        }
        XmlParser response = new XmlParser();
        if ((error = this.nextStanza(response)) != 0) {
            return error;
        }
        // A response that is not a body element, or one without a sid, is reported as -1.
        if (!response.readName().equals("body")) {
            return -1;
        }
        this.sessionId = response.readAttribute("sid");
        if (this.sessionId.length() == 0) {
            return -1;
        }
        // When the body carries a features element, the text of each child of its mechanisms
        // element is recorded; otherwise a single default mechanism is chosen by host name.
        if (response.findChild("xn0:features").readName().equals("xn0:features")) {
            XmlParser features = response.findChild("xn0:features").findChild("mechanisms");
            XmlParser item = new XmlParser();
            while (features.readNextChild(item)) {
                this.saslMechanisms.put(item.readText(), "1");
            }
        } else {
            this.saslMechanisms.put(host.equals("talk.google.com") ? "X-GOOGLE-TOKEN" : "DIGEST-MD5", "1");
        }
        return 0;
    }

    public final void closeStream() {
        this.pendingLock.acquire();
        // The marker replaces whatever is pending rather than appending to it, and run turns it
        // into a terminate body.
        this.pending = "@TERMINATE@";
        this.pendingLock.release();
    }

    public final void disconnect() {
        // closing makes read and nextStanza return -1 at once, and terminated stops sends and lets
        // run exit after pending drains.
        this.closing = true;
        this.terminated = true;
        if (this.sendTransport != null) {
            this.sendTransport.close();
            this.sendTransport = null;
        }
        // Waits in 100 ms steps for run to clear pollTransport, gives up after about 500 ms, and
        // then cancels its request.
        long deadline = DeviceUtil.currentTimeMillis();
        while (this.pollTransport != null) {
            DeviceUtil.sleep(100);
            if (DeviceUtil.currentTimeMillis() - deadline > 500L) {
                break;
            }
        }
        if (this.pollTransport != null) {
            this.pollTransport.cancel();
        }
    }

    public final boolean hasMechanism(String mechanism) {
        return this.saslMechanisms.containsKey(mechanism);
    }

    public final String getStreamId() {
        return this.sessionId;
    }

    /**
     * Copies at most length bytes of UTF-8 from outgoing into bytes at offset. When nothing is
     * buffered it posts an empty body as a poll and loops until data arrives, the session closes
     * or a request fails.
     */
    public final int read(byte[] bytes, int offset, int length) {
        int bytesRead = -1;
        while (true) {
            if (this.closing || this.failed) {
                return -1;
            }
            this.sendLock.acquire();
            if (this.outgoing.length() > 0) {
                // Takes up to length characters and scales the count down while the encoding is
                // too long. Example: eight two-byte characters with length 8 give 16 bytes, so
                // count becomes 8*8/16 = 4 and the 8 bytes fit.
                int count = this.outgoing.length() < length ? this.outgoing.length() : length;
                byte[] data = Utf8Codec.encodeUtf8(this.outgoing.substring(0, count));
                while (data.length > length) data = Utf8Codec.encodeUtf8(this.outgoing.substring(0, count = count * length / data.length));
                bytesRead = data.length;
                System.arraycopy(data, 0, bytes, offset, bytesRead);
                // Only the characters actually copied are removed, and the next call returns the
                // rest.
                this.outgoing = this.outgoing.substring(count);
            }
            this.sendLock.release();
            if (bytesRead > 0) break;
            String body = this.wrapBody("");
            int status;
            if ((status = this.sendTransport.prepare("http://gateway.example:80/httpb", body, "POST")) != 0) {
                this.failed = true;
                return status;
            }
            this.sendTransport.addHeader("Content-type", "text/xml; charset=utf-8");
            int error;
            if ((error = this.sendTransport.send()) != 0) {
                this.failed = true;
                return error;
            }
            // An unsuccessful status marks the session failed, but its response is still buffered.
            this.failed = !this.sendTransport.isSuccess();
            this.onResponse(this.sendTransport.getResponse());
        }
        return bytesRead;
    }

    public final int nextStanza(XmlParser element) {
        // Clears element first, so callers get an empty element whenever -1 is returned.
        element.copyFrom(new XmlParser());
        if (!this.closing && !this.streamReader.isEndOfInput() && !this.failed) {
            if (!this.streamReader.readElement(element)) {
                return -1;
            }
            return 0;
        }
        return -1;
    }

    public final int send(String data) {
        if (!this.terminated && !this.failed) {
            int error;
            // On the owner thread the stanza is posted now and its error returned. Other threads
            // only queue it, so their failures show up later through failed.
            if (DeviceUtil.currentThread() == this.ownerThread) {
                if ((error = this.sendBlocking(this.wrapBody(data))) != 0) {
                    return error;
                }
            } else {
                this.pendingLock.acquire();
                this.pending = new StringBuffer().append(this.pending).append(data).toString();
                this.pendingLock.release();
            }
            return 0;
        }
        return -1;
    }

    private String wrapBody(String content) {
        return this.buildBody(content, "");
    }

    /**
     * Synchronized because the owner thread and run both advance requestId; attrs goes inside the
     * opening tag, as with type='terminate'.
     */
    private synchronized String buildBody(String content, String attrs) {
        ++this.requestId;
        return new StringBuffer().append("<body rid='").append(this.requestId).append("' sid='").append(this.sessionId).append("' xmlns='http://jabber.org/protocol/httpbind' ").append(attrs).append(">").append(content).append("</body>").toString();
    }

/**
 * Polls pending every 250 ms and posts its whole content as one body. It keeps looping after
 * terminated is set until pending is empty, so a queued terminate body is still sent.
 */
public final void run() {
    this.pollTransport = new Worker();

    do {
        // Read pending data
        this.pendingLock.acquire();
        String data = this.pending;
        this.pending = "";
        this.pendingLock.release();

        if (data.length() > 0) {
            String payload;

            // Any text queued after the marker is discarded with it.
            if (data.startsWith("@TERMINATE@")) {
                payload = this.buildBody(
                        "<presence type='unavailable' xmlns='jabber:client'/>",
                        "type='terminate'");
            } else {
                payload = this.wrapBody(data);
            }

            // Prepare HTTP POST
            int status = this.pollTransport.prepare(
                    "http://gateway.example:80/httpb",
                    payload,
                    "POST");

            if (status != 0) {
                this.failed = true;
                // continue jumps to the loop condition, so the loop keeps running and the taken
                // data is not sent again.
                continue;
            }

            this.pollTransport.addHeader("Content-type", "text/xml; charset=utf-8");

            // Send request
            int sendStatus = this.pollTransport.send();
            if (sendStatus != 0) {
                this.failed = true;
            } else {
                this.failed = !this.pollTransport.isSuccess();
                // Replies on this transport are buffered for read in the same way as poll replies.
                this.onResponse(this.pollTransport.getResponse());
            }

        } else {
            DeviceUtil.sleep(250);
        }

    } while (!this.terminated || this.pending.length() > 0);

    this.pollTransport.close();
    this.pollTransport = null;
}

    private void onResponse(String data) {
        this.appendResponse(data, true);
    }

    /**
     * With parseXml, the body wrapper is dropped and its child elements are serialized and joined,
     * so the stream reader sees only stanzas.
     */
    private void appendResponse(String data, boolean parseXml) {
        String payload = data;
        if (parseXml) {
            String joined = "";
            XmlParser parser = new XmlParser(payload.toCharArray(), 0, payload.length());
            XmlParser child = new XmlParser();
            while (parser.readNextChild(child)) {
                joined = new StringBuffer().append(joined).append(child.toString()).toString();
            }
            payload = joined;
        }
        this.sendLock.acquire();
        this.outgoing = new StringBuffer().append(this.outgoing).append(payload).toString();
        this.sendLock.release();
    }

    @Override
    public final void abortRead() {
        // A read blocked in its poll gets the cancellation code back and marks the session failed.
        this.sendTransport.cancel();
    }

    public final int restartStream(String data) {
        return 0;
    }

    private int sendBlocking(String xml) {
        return this.post(xml, true);
    }

    /**
     * Returns -1 once the session is terminated or failed, the transport's error code if prepare
     * or send fails, or -1 on an unsuccessful status.
     */
    private int post(String xml, boolean parseXml) {
        if (!this.terminated && !this.failed) {
            int error;
            if ((error = this.sendTransport.prepare("http://gateway.example:80/httpb", xml, "POST")) != 0) {
                this.failed = true;
                return error;
            }
            this.sendTransport.addHeader("Content-type", "text/xml; charset=utf-8");
            if ((error = this.sendTransport.send()) != 0) {
                this.failed = true;
                return error;
            }
            this.failed = !this.sendTransport.isSuccess();
            this.appendResponse(this.sendTransport.getResponse(), parseXml);
            if (this.failed) {
                return -1;
            }
            return 0;
        }
        return -1;
    }

    @Override
    public final int enableCompression() {
        // Compression is never available here: this always returns -1 and isCompressionOffered
        // always returns false.
        return -1;
    }

    @Override
    public final boolean isCompressionOffered() {
        return false;
    }
}
