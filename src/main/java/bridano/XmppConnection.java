/*
 * Abstract XMPP client connection. connect stores credentials, resolves domain, host and port,
 * then starts a connection thread; runSession, on that thread, opens a socket or HTTP-binding
 * session and calls login. login may fetch an auth token over HTTPS, opens the stream,
 * authenticates (compression, optional registration, SASL or legacy auth, bind and session),
 * fetches the roster, then loops passing each stanza to the subclass's handleStanza. Every step
 * returns an int code, 0 for success, and the first nonzero code ends login and goes to
 * handleError, which maps it to a ChatRosterScreen callback. closeConnection and runSession
 * coordinate through the static connectionLock map.
 */
package bridano;

abstract class XmppConnection
{

    /**
     * Started by connect; closeConnection waits on it and then clears it.
     */
    Thread connectionThread;
    /**
     * Shared by all connections and keyed by thread; an entry only marks the handshake between
     * runSession and closeConnection, and the stored value is never read.
     */
    static ObjectMap connectionLock;
    protected String userName;  // user personal name (before the @)
    protected String password;
    protected boolean useSsl;
    protected boolean useHttpBinding;
    protected String domain;  // mail domain on server side
    protected String host;  // host to physically connect to
    protected String port;
    /**
     * Auth token, filled by requestAuthToken and sent through the X-GOOGLE-TOKEN mechanism.
     */
    protected String token;
    /**
     * Replaced by requestAuthToken when the token service demands a captcha.
     */
    protected String captchaToken;
    protected String captchaText;
    protected boolean registerOnLogin;
    protected SessionApi session;  // active session, either the socket or the HTTP binding one
    protected XmppStream socketSession;  // socket session
    protected BoshSession boshSession;  // HTTP binding session
    protected ChatRosterScreen listener;
    protected int idCounter;
    protected String fullJid;
    protected String bareJid;
    /**
     * When true, login skips fetchRoster.
     */
    protected boolean skipRoster;
    protected int status;
    /**
     * Set by closeConnection; makes sendXml and receiveStanza return -1 and keeps runSession from
     * reporting the resulting error.
     */
    protected boolean closing;
    /**
     * True from the moment the stream opens until a close or a failed send; keeps the read loop in
     * login running and gates sendStanza.
     */
    protected boolean loggedIn;
    protected boolean useCompression;

    /**
     * Called on the connection thread for every stanza read in fetchRoster and in the login loop.
     */
    protected abstract void handleStanza(XmlParser stanza);

    static
    {
        connectionLock = new ObjectMap();
    }


    public XmppConnection(ChatRosterScreen listener)
    {
        fullJid = "";
        bareJid = "";
        userName = "";
        password = "";
        domain = "";
        host = "";
        port = "";
        token = "";
        captchaToken = "";
        captchaText = "";
        this.listener = listener;
        idCounter = 0;
        setStatus(0);
        session = null;
        socketSession = null;
        boshSession = null;
        closing = false;
        loggedIn = false;
    }

    /**
     * Example: user "x@y" with a non-preset account and empty custom fields gives userName "x",
     * domain and host "y", and port 5222, or 5223 when the transport is "SSL socket".
     */
    public final void connect(String account, String user, String password, String token, String transport, String customHost,
            String customPort, String captchaToken, String captchaText, boolean skipRoster, boolean compression)
    {
        this.password = password;
        this.token = token;
        this.captchaToken = captchaToken;
        this.captchaText = captchaText;
        useSsl = false;
        useHttpBinding = false;
        // Transport strings are matched exactly; any other value keeps a plain socket.
        if(transport.equals("SSL socket"))
            useSsl = true;
        else
        if(transport.equals("HTTP binding"))
            useHttpBinding = true;
        int atPos;
        // Without an @, domain and host keep what an earlier call or the constructor left, unless
        // a preset or the custom host below sets them.
        if((atPos = user.indexOf("@")) != -1)
        {
            userName = user.substring(0, atPos);
            domain = user.substring(atPos + 1);
            host = domain;
        } else
        {
            userName = user;
        }
        // Preset account types fix the host; the first preset keeps a domain typed after @ and
        // uses a default only when none was given, while the other presets fix the domain too.
        if(account.equals("Google Talk"))
        {
            if(domain.length() == 0)
                domain = "gmail.com";
            host = "talk.google.com";
        } else
        if(account.equals("Sign in Love-Chat") || account.equals("Register new Love-Chat account"))
        {
            domain = "chatservice.example";
            host = "chatservice.example";
        } else
        if(account.equals("Gizmo Project"))
        {
            domain = "chat.gizmoproject.com";
            host = "chat.gizmoproject.com";
        }
        registerOnLogin = account.equals("Register new Love-Chat account");
        // The port is picked before the custom settings so that a custom port can override it.
        port = useSsl ? "5223" : "5222";
        // Custom host and port apply only outside the first three presets; if the user name gave
        // no domain, the custom host becomes the domain.
        if(!account.equals("Google Talk") && !account.equals("Sign in Love-Chat") && !account.equals("Register new Love-Chat account"))
        {
            if(customHost.length() > 0)
                host = customHost;
            if(customPort.length() > 0)
                port = customPort;
            if(domain.length() == 0)
                domain = customHost;
        }
        this.skipRoster = skipRoster;
        useCompression = compression;
        // Closing first stops the previous thread; closing is then reset because closeConnection
        // leaves it true, which would make every send and receive return -1.
        closeConnection();
        closing = false;
        loggedIn = false;
        setStatus(0);
        connectionThread = new TaskThread(this);
        connectionThread.start();
    }

    // Runs the session on the connection thread and cleans up once it ends.
    public final void runSession()
    {
        // A new session object is made on each run, so a later connect never reuses a closed
        // stream.
        session = !useHttpBinding ? (socketSession = new XmppStream()) : (boshSession = new BoshSession());
        int errorToShow = login();
        // An entry for this thread means closeConnection stopped waiting and moved on; the entry
        // is consumed and cleanup and error reporting are skipped, since a newer connect may
        // already have set the shared fields.
        if(connectionLock.containsKey(DeviceUtil.currentThread()))
        {
            connectionLock.remove(DeviceUtil.currentThread());
            return;
        }
        loggedIn = false;
        listener.onDisconnecting();
        if(session != null)
        {
            session.disconnect();
            session = null;
        }
        if(socketSession != null)
            socketSession = null;
        if(boshSession != null)
            boshSession = null;
        // Errors are reported only when the end was not requested through closeConnection.
        if(errorToShow != 0 && !closing)
            handleError(errorToShow);
        // Marks this thread finished so that a waiting closeConnection sees it.
        connectionLock.put(DeviceUtil.currentThread(), "1");
    }

    /**
     * Ends the stream if logged in, sets closing, aborts any blocking read, then waits up to about
     * 500 ms, in 50 ms steps, for the connection thread to mark itself finished.
     */
    public final void closeConnection()
    {
        if(loggedIn && session != null)
            session.closeStream();
        loggedIn = false;
        closing = true;
        if(session != null)
            session.abortRead();
        if(connectionThread != null)
        {
            // wait briefly for the connection thread to finish
            long time = DeviceUtil.currentTimeMillis();
            while(!connectionLock.containsKey(connectionThread))
            {
                DeviceUtil.sleep(50);
                if((DeviceUtil.currentTimeMillis() - time) > 500)
                    break;
            }

            // If the thread finished, its mark is removed; if not, a mark is left so that the
            // thread, once it ends, returns early from runSession instead of tearing down state.
            if(connectionLock.containsKey(connectionThread))
                connectionLock.remove(connectionThread);
            else
                connectionLock.put(connectionThread, "1");
            connectionThread = null;
        }
    }

    /**
     * -14001, -14002 and -12001 map to their own callbacks, and every other nonzero code,
     * including -1 and -14003, asks the listener to retry; -14002 passes the captcha token
     * requestAuthToken has just stored.
     */
    protected final void handleError(int code)
    {
        switch(code)
        {
        case 0:
            return;

        case -14001:
            listener.onAuthFailed();
            return;

        case -14002:
            listener.onCaptchaRequired(captchaToken);
            return;

        case -12001:
            listener.onConnectFailed();
            return;
        }
        listener.retryConnect();
    }

    protected final int receiveStanza(XmlParser stanza)
    {
        // The caller's parser first takes the state of a new XmlParser, so a reused parser does
        // not start from a previous stanza; with no session or while closing, -1 is returned
        // without reading.
        stanza.copyFrom(new XmlParser());
        return session != null && !closing ? session.nextStanza(stanza) : -1;
    }

    protected final int sendXml(String stanza)
    {
        return session != null && !closing ? session.send(stanza) : -1;
    }

    /**
     * Returns false without sending when not logged in; a failed send clears loggedIn, which also
     * ends the read loop in login, and reports the error.
     */
    public final boolean sendStanza(String payload)
    {
        if(!loggedIn)
            return false;
        int errorToShow;
        if((errorToShow = sendXml(payload)) != 0)
        {
            loggedIn = false;
            handleError(errorToShow);
            return false;
        } else
        {
            return true;
        }
    }

    protected final int login()
    {
        int errorToShow = 0;
        // A token is fetched only for the preset talk host without SSL and with no stored token; a
        // captcha demand returns at once, and any other failure retries against the second token
        // service.
        if(host.equals("talk.google.com") && !useSsl
                && token.length() == 0)
        {
            errorToShow = requestAuthToken(userName + "@" + domain, password, captchaToken, captchaText, true);
            if(errorToShow == -14002)
                return errorToShow;
            if(errorToShow != 0)
            {
                errorToShow = requestAuthToken(userName + "@" + domain, password, captchaToken, captchaText, false);
                if(errorToShow != 0)
                    return errorToShow;
            }
            // A newly fetched token goes to the listener before the stream opens.
            listener.onAuthToken(token);
        }
        errorToShow = session.open(domain, host, port, useSsl);
        if(errorToShow != 0)
            return errorToShow;
        // Set as soon as the stream opens, so closeConnection closes the stream even while
        // authentication is still running.
        loggedIn = true;
        listener.onConnecting();
        errorToShow = authenticate(userName, password, domain, registerOnLogin, token, useCompression);
        if(errorToShow != 0)
            return errorToShow;
        listener.onConnected();
        if(!skipRoster)
        {
            errorToShow = fetchRoster();
            if(errorToShow != 0)
                return errorToShow;
        }
        listener.onLoggedIn();
        XmlParser stanza = new XmlParser();
        // Runs until loggedIn drops through closeConnection or a failed sendStanza; a read error
        // returns its code, and status is reset to 0 after each stanza.
        while(loggedIn)
        {
            errorToShow = receiveStanza(stanza);
            if(errorToShow != 0)
                return errorToShow;
            setStatus(0);
            handleStanza(stanza);
        }

        return 0;
    }

    /**
     * Treats the first stanza after each query as its reply, and each reply goes to handleStanza
     * like any other stanza.
     */
    protected final int fetchRoster()
    {
        XmlParser response = new XmlParser();
        int error;
        if((error = sendXml("<iq xmlns='jabber:client' id='" + nextId() + "' type='get'><query xmlns='jabber:iq:roster'/></iq>")) != 0)
            return error;
        if((error = receiveStanza(response)) != 0)
            return error;
        handleStanza(response);
        // The second query is sent only for the preset talk host.
        if(host.equals("talk.google.com"))
        {
            if((error = sendXml("<iq type='get' id='" + nextId() + "'><query xmlns='google:shared-status'/></iq>")) != 0)
                return error;
            if((error = receiveStanza(response)) != 0)
                return error;
            handleStanza(response);
        }
        return 0;
    }

    protected final int authenticate(String user, String password, String server, boolean register, String token, boolean compress)
    {
        int errorToShow = 0;
        XmlParser response = new XmlParser();
        // Compression is requested only when asked for and offered; if the reply is not
        // "compressed", login continues uncompressed.
        if(compress && session.isCompressionOffered())
        {
            if((errorToShow = sendXml("<compress xmlns='http://jabber.org/protocol/compress'><method>zlib</method></compress>")) != 0)
                return errorToShow;
            if((errorToShow = receiveStanza(response)) != 0)
                return errorToShow;
            if(response.readName().equals("compressed"))
            {
                // Once compression is on, the stream is restarted by hand and must answer with
                // stream:stream and then stream:features, else -1.
                if((errorToShow = session.enableCompression()) != 0)
                    return errorToShow;
                if((errorToShow = sendXml("<stream:stream to='" + server + "' version='1.0' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'>")) != 0)
                    return errorToShow;
                if((errorToShow = receiveStanza(response)) != 0)
                    return errorToShow;
                if(!response.readName().equals("stream:stream"))
                    return -1;
                if((errorToShow = receiveStanza(response)) != 0)
                    return errorToShow;
                if(!response.readName().equals("stream:features"))
                    return -1;
            }
        }
        // Registration runs before authentication, with the same user name and password.
        if (register)
        {
            if((errorToShow = sendXml("<iq type='set' id='" + nextId() + "'><query xmlns='jabber:iq:register'><username>" + ColorUtil.escapeXml(user) + "</username><password>" + ColorUtil.escapeXml(password) + "</password></query></iq>")) != 0)
                return errorToShow;
            if((errorToShow = receiveStanza(response)) != 0)
                return errorToShow;
            // the registration reply is read but its result is not checked
            if(response.readName().equals("iq"))
                response.readAttribute("type").equals("result");
        }
        // Same fixed resource for legacy auth and for bind.
        String resource = "Love-Chat-New";
        
        // -14003 means no known SASL mechanism; legacy auth then runs and the full JID is built
        // locally, so user "Ann" and server "Host" give "ann@host/" plus the resource.
        if ((errorToShow = saslAuthenticate(user, password, server, token)) == -14003)
        {
            if((errorToShow = legacyAuthenticate(user, password, resource, session.getStreamId())) != 0)
                return errorToShow;
            fullJid = (new StringBuffer()).append(user.toLowerCase()).append("@").append(server.toLowerCase()).append("/").append(resource).toString();
            bareJid = bareJidOf(fullJid);
            return 0;
        }
        if (errorToShow != 0)
            return errorToShow;
        // After SASL succeeds the stream restarts, the resource is bound and the server-assigned
        // JID is read; an empty JID fails with -1.
        if ((errorToShow = session.restartStream(server)) != 0)
            return errorToShow;
        if((errorToShow = sendXml((new StringBuffer()).append("<iq type='set' id='").append(nextId()).append("'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><resource>").append(resource).append("</resource></bind></iq>").toString())) != 0)
            return errorToShow;
        if ((errorToShow = receiveStanza(response)) != 0)
            return errorToShow;
        if (!response.readName().equals("iq") || !response.readAttribute("type").equals("result"))
            return -1;
        fullJid = response.findChild("bind").findChild("jid").readText();
        if(fullJid.length() == 0)
            return -1;
        bareJid = bareJidOf(fullJid);
        // Session request; any reply other than an iq result fails with -1.
        if((errorToShow = sendXml((new StringBuffer()).append("<iq to='").append(server).append("' type='set' id='").append(nextId()).append("'><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/></iq>").toString())) != 0)
            return errorToShow;
        if ((errorToShow = receiveStanza(response)) != 0)
            return errorToShow;
        if (!response.readName().equals("iq") || !response.readAttribute("type").equals("result"))
        {
            return -1;
        }
        return 0;
    }

    /**
     * Uses only the first mechanism the session offers, in the order DIGEST-MD5, PLAIN,
     * X-GOOGLE-TOKEN; returns -14001 on a failure reply, -14003 when none is offered, and 0 for
     * any other final reply.
     */
    protected final int saslAuthenticate(String user, String password, String domain, String token)
    {
        XmlParser response = new XmlParser();
        int errorToShow = 0;
        if(session.hasMechanism("DIGEST-MD5"))
        {
            if ((errorToShow = sendXml("<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='DIGEST-MD5'/>")) != 0)
                return errorToShow;
            if((errorToShow = receiveStanza(response)) != 0)
                return errorToShow;
            if(!response.readName().equals("challenge"))
                return -1;
            String challenge;
            // The realm comes from the decoded challenge, with the domain as fallback when it is
            // missing.
            String realm = ColorUtil.extractBetween(challenge = Base64.decodeString(response.readText()), "realm=\"", "\"");
            if(realm.length() == 0)
                realm = domain;
            String nonce = ColorUtil.extractBetween(challenge, "nonce=\"", "\"");
            // 16-character client nonce, digest-uri "xmpp/" plus domain, qop auth and nonce count
            // 00000001, since this single response is the first use of the server nonce.
            String cNonce = ColorUtil.randomString(16);
            String namespace = (new StringBuffer()).append("xmpp/").append(domain).toString();
            String protection = "auth";
            String count = "00000001";
            // The user name is lowercased both in the digest and in the username field, so the two
            // match.
            String responseEncoded = DigestAuth.computeDigestResponse(user.toLowerCase(), realm, password, nonce, cNonce, protection, namespace, count);
            String sasl = (new StringBuffer()).append("username=\"").append(user.toLowerCase()).append("\",realm=\"").append(realm).append("\",nonce=\"").append(nonce).append("\",cnonce=\"").append(cNonce).append("\",nc=").append(count).append(",qop=").append(protection).append(",digest-uri=\"").append(namespace).append("\",response=").append(responseEncoded).append(",charset=utf-8").toString();
            if((errorToShow = sendXml((new StringBuffer()).append("<response xmlns='urn:ietf:params:xml:ns:xmpp-sasl'>").append(Base64.encodeString(sasl)).append("</response>").toString())) != 0)
                return errorToShow;
            if((errorToShow = receiveStanza(response)) != 0)
                return errorToShow;
            // A second challenge carries the server's rspauth; it is answered with an empty
            // response and the next stanza is the final result.
            if(response.readName().equals("challenge"))
            {
                String auth = Base64.decodeString(response.readText());
                ColorUtil.findValue(auth, "rspauth=");
                if((errorToShow = sendXml("<response xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>")) != 0)
                    return errorToShow;
                if((errorToShow = receiveStanza(response)) != 0)
                    return errorToShow;
            }
            if(response.readName().equals("failure"))
                return -14001;
            return 0;
        }
        if(session.hasMechanism("PLAIN"))
        {
            // Empty authorization identity, user and password separated by NUL characters, then
            // Base64-encoded.
            String sasl = (new StringBuffer()).append("\0").append(user).append('\0').append(password).toString();
            if((errorToShow = sendXml((new StringBuffer()).append("<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>").append(Base64.encodeString(sasl)).append("</auth>").toString())) != 0)
                return errorToShow;
            if((errorToShow = receiveStanza(response)) != 0)
                return errorToShow;
            if(response.readName().equals("failure"))
                return -14001;
            return 0;
        }
        if(session.hasMechanism("X-GOOGLE-TOKEN"))
        {
            // Same layout as PLAIN, with the token in place of the password.
            String sasl = (new StringBuffer()).append("\0").append(user).append('\0').append(token).toString();
            if((errorToShow = sendXml((new StringBuffer()).append("<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='X-GOOGLE-TOKEN'>").append(Base64.encodeString(sasl)).append("</auth>").toString())) != 0)
                return errorToShow;
            if ((errorToShow = receiveStanza(response)) != 0)
                return errorToShow;
            if(response.readName().equals("failure"))
                return -14001;
            return 0;
        } else
        {
            return -14003;
        }
    }

    /**
     * Posts the form-encoded address and password to one of two token services chosen by google,
     * adding the captcha token and answer when a captcha token exists.
     */
    protected final int requestAuthToken(String address, String password, String captchaToken, String captchaText, boolean google)
    {
        int errorToShow = 0;
        String authRequest = (new StringBuffer()).append("accountType=HOSTED_OR_GOOGLE&Email=").append(ColorUtil.urlEncode(address)).append("&Passwd=").append(ColorUtil.urlEncode(password)).append("&service=mail&Session=true").toString();
        if(captchaToken.length() > 0)
            authRequest = (new StringBuffer()).append(authRequest).append("&logintoken=").append(ColorUtil.urlEncode(captchaToken)).append("&logincaptcha=").append(ColorUtil.urlEncode(captchaText)).toString();
        String response;
        // A captcha demand with no answer yet stores the new captcha token and gives -14002; with
        // an answer given it gives -14001, as does a bad-authentication error; any other error or
        // a missing Auth= line gives -1; otherwise the token takes the text from Auth= to the next
        // newline.
        if ((response = HttpHelper.request(google ? "https://www.google.com:443/accounts/ClientLogin" : "https://www.chatservice.example:443/ClientLogin.cgi", authRequest, "POST")).indexOf("Error=CaptchaRequired") != -1)
        {
            if (captchaText.length() == 0)
            {
                this.captchaToken = ColorUtil.extractBetween(response, "CaptchaToken=", "\n");
                errorToShow = -14002;
            } else
            {
                errorToShow = -14001;
            }
        } else
        if(response.indexOf("Error=BadAuthentication") != -1)
            errorToShow = -14001;
        else
        if(response.indexOf("Error=") != -1 || response.indexOf("Auth=") == -1)
            errorToShow = -1;
        else
            token = ColorUtil.extractBetween(response, "Auth=", "\n");
        return errorToShow;
    }

    /**
     * Asks which fields the server wants, then sends either a SHA-1 hex digest of the stream id
     * followed by the password, or the plain password; a final reply that is not a result gives
     * -14001.
     */
    protected final int legacyAuthenticate(String user, String password, String resource, String streamId)
    {
        XmlParser response = new XmlParser();
        int errorToShow = 0;
        if((errorToShow = sendXml((new StringBuffer()).append("<iq type='get' id='auth_1'><query xmlns='jabber:iq:auth'><username>").append(ColorUtil.escapeXml(user)).append("</username></query></iq>").toString())) != 0)
            return errorToShow;
        if ((errorToShow = receiveStanza(response)) != 0)
            return errorToShow;
        // The field query must be answered with a result, else -1.
        if (!response.readAttribute("type").equals("result"))
        {
            return -1;
        }
        String digest = response.findChild("query").findChild("digest").toString();
        if (digest.length() > 0)
        {
            digest = ColorUtil.sha1Hex((new StringBuffer()).append(streamId).append(password).toString());
            if((errorToShow = sendXml((new StringBuffer()).append("<iq type='set' id='auth_2'><query xmlns='jabber:iq:auth'><username>").append(ColorUtil.escapeXml(user)).append("</username><digest>").append(digest).append("</digest><resource>").append(ColorUtil.escapeXml(resource)).append("</resource></query></iq>").toString())) != 0)
                return errorToShow;
        } else
        if(((digest = response.findChild("query").findChild("password").toString()).length() > 0 && (errorToShow = sendXml((new StringBuffer()).append("<iq type='set' id='auth_2'><query xmlns='jabber:iq:auth'><username>").append(ColorUtil.escapeXml(user)).append("</username><password>").append(ColorUtil.escapeXml(password)).append("</password><resource>").append(ColorUtil.escapeXml(resource)).append("</resource></query></iq>").toString())) != 0))
            return errorToShow;
        if((errorToShow = receiveStanza(response)) != 0)
            return errorToShow;
        if(!response.readAttribute("type").equals("result"))
            return -14001;
        return 0;
    }

    public final int getStatus()
    {
        return status;
    }

    public final void setStatus(int value)
    {
        status = value;
    }

    /**
     * Strips the resource and lowercases: "Ann@Host/Res" gives "ann@host"; without a slash the
     * whole name is lowercased.
     */
    public static String bareJidOf(String name)
    {
        int slashPos;
        if ((slashPos = name.indexOf("/")) != -1)
        {
            return name.substring(0, slashPos).toLowerCase();
        } else
        {
            return name.toLowerCase();
        }
    }

    public final String getFullJid()
    {
        return fullJid;
    }

    public final String getBareJid()
    {
        return bareJid;
    }

    /**
     * Pre-increments, so the first id is 1; the counter is reset only in the constructor, so ids
     * keep growing across reconnects.
     */
    public final int nextId()
    {
        ++idCounter;
        return idCounter;
    }

    public final boolean isLoggedIn()
    {
        return loggedIn;
    }
}
