package bridano;

/**
 * Process-wide settings held in static fields. Defaults are set in the static block, loadSettings
 * overwrites them from the stored record, and saveSettings writes them all back as one XML
 * element.
 */
final class Settings {
    public static ObjectMap rooms;
    public static ObjectMap discoServers;
    
    public static int volumePopup;
    public static int volumeChat;

    public static boolean vibratePopup;
    public static boolean vibrateChat;
    
    public static int defaultFontSize;
    public static int rosterFontSize;
    public static int chatFontSize;
    public static int menuFontSize;

    public static int lastUpdate;
    public static String username;
    public static String password;
    public static String phone;
    public static String account;
    public static String cookie;
    public static boolean showOffline;
    public static boolean sortStatus;
    public static String lastStatusText1;
    public static String lastStatusText2;
    public static String connectionType;
    public static String host;
    public static String port;
    public static String autoReconnect;
    public static int inCounter;
    public static int outCounter;
    public static String dateCounter;

    public static boolean mixChatTabs;
    public static String language;
    public static boolean chatWordWrap;
    public static boolean showGroups;
    public static boolean showIMGroups;

    public static String defaultDir;
    public static int input;
    public static boolean swapButtons;
    public static int switchCaseKey;
    public static int menuEditKey;
    public static int spaceKey;
    public static boolean keypadNavigation;

    public static boolean firstRun;
    public static boolean cursorBlinking;
    public static boolean useSmiles;
    public static boolean keyTraverse;
    public static boolean inlineT9Input;

    public static int pingTimeout;
    public static int pingType;

    public static boolean allowPrivateData;
    public static boolean sendTyping;
    public static boolean pageScroll;
    public static boolean compression;
    public static int uncompressedInCounter;
    public static int uncompressedOutCounter;
    public static boolean showTabs;
    public static boolean showTabContacts;
    public static boolean showStatusMessages;
    public static boolean showBackground;
    public static boolean additionalImages;
    public static int lastStatus;
    public static String lastStatusText;
    public static int lastConnectionTypeCount;
    
    public static String msnUsername;
    public static String msnPassword;
    public static String icqUsername;
    public static String icqPassword;
    public static String yahooUsername;
    public static String yahooPassword;
    public static String aimUsername;
    public static String aimPassword;
    
    public static String codec;
    public static int speexMode;
    public static int accessPoint;
    public static int volumeIncomeCallRing;
    public static boolean syslogDebug;
    public static int numberOfLinesInEdit;
    public static boolean sendMessageByFire;
    public static boolean callBeginEndNotification;
    public static boolean gatewayLogin;
    public static boolean switchToForeground;
    public static String version;
    public static boolean chatTextAlignRight;
    public static boolean invisible;

    static {
        rooms = new ObjectMap();
        discoServers = new ObjectMap();

        volumePopup = 60;
        volumeChat = 0;
        vibratePopup = false;
        vibrateChat = true;
        defaultFontSize = 8;
        rosterFontSize = 8;
        chatFontSize = 8;
        menuFontSize = 8;
        lastUpdate = 0;
        username = "";
        password = "";
        phone = "";
        account = "";
        cookie = "";
        showOffline = false;
        sortStatus = true;
        lastStatusText1 = "";
        lastStatusText2 = "";
        connectionType = "Auto";
        host = "";
        port = "";
        autoReconnect = "default";
        inCounter = 0;
        outCounter = 0;
        dateCounter = "";
        mixChatTabs = true;
        language = "en";
        chatWordWrap = true;
        showGroups = false;
        showIMGroups = false;
        defaultDir = "";
        input = 1;
        swapButtons = false;
        switchCaseKey = 35;
        menuEditKey = 42;
        spaceKey = 48;
        keypadNavigation = false;

        firstRun = true;
        cursorBlinking = true;
        useSmiles = true;
        keyTraverse = false;
        inlineT9Input = false;

        pingTimeout = 100000;
        pingType = 2;

        allowPrivateData = true;
        sendTyping = false;
        pageScroll = true;
        compression = false;
        uncompressedInCounter = 0;
        uncompressedOutCounter = 0;
        showTabs = true;
        showTabContacts = true;
        showStatusMessages = true;
        showBackground = false;
        additionalImages = true;
        lastStatus = 1;
        lastStatusText = "";
        lastConnectionTypeCount = 0;
        msnUsername = "";
        msnPassword = "";
        icqUsername = "";
        icqPassword = "";
        yahooUsername = "";
        yahooPassword = "";
        aimUsername = "";
        aimPassword = "";
        codec = "speex";
        speexMode = 0;
        accessPoint = -2;
        volumeIncomeCallRing = 80;
        syslogDebug = false;
        numberOfLinesInEdit = 1;
        sendMessageByFire = true;
        callBeginEndNotification = true;
        gatewayLogin = true;
        switchToForeground = false;
        version = "New-Smiles";
        chatTextAlignRight = false;
        invisible = false;
    }


    /**
     * Builds one <settings> element. Scalar settings become attributes, and the rooms and disco
     * servers become child lists. The whole thing is stored under the record name "settings".
     * Every attribute name here must match the name loadSettings reads; a renamed key is silently
     * dropped on the next load and its field falls back to the default.
     */
    public static void saveSettings() {
        StringBuffer data = new StringBuffer();
        // Attribute values are wrapped in single quotes. Strings go through XmlEscaper so that a
        // quote or angle bracket inside a value cannot end the attribute early. Numbers and the
        // yes/no flags are written unescaped.
        data.append("<settings ");
        data.append(" username='" + XmlEscaper.escape(username)+ "'");
        data.append(" password='" + XmlEscaper.escape(password) + "'");
        data.append(" phone='" + XmlEscaper.escape(phone) + "'");
        data.append(" cookie='" + XmlEscaper.escape(cookie) + "'");

        // Booleans are stored as "yes" or "no". On load, any other non-empty text reads as false.
        data.append(" show_offline='" + (showOffline?"yes":"no") + "'");
        data.append(" account='" + XmlEscaper.escape(account) + "'");
        data.append(" last_update='" + lastUpdate + "'");
        data.append(" volumePopup='" + volumePopup + "'");
        data.append(" volumeChat='" + volumeChat + "'");
        data.append(" vibrateChat='" + (vibrateChat?"yes":"no") + "'");
        data.append(" vibratePopup='" + (vibratePopup?"yes":"no") + "'");
        data.append(" defaultFontSize='" + defaultFontSize + "'");
        data.append(" rosterFontSize='" + rosterFontSize + "'");
        data.append(" chatFontSize='" + chatFontSize + "'");
        data.append(" menuFontSize='" + menuFontSize + "'");

        data.append(" connection_type='" + XmlEscaper.escape(connectionType) + "'");
        data.append(" host='" + XmlEscaper.escape(host) + "'");
        data.append(" port='" + XmlEscaper.escape(port) + "'");
        data.append(" autoreconnect='" + XmlEscaper.escape(autoReconnect) + "'");

        data.append(" sortStatus='" + (sortStatus ? "yes" : "no") + "'");

        data.append(" inCounter='" + inCounter + "'");
        data.append(" outCounter='" + outCounter + "'");
        data.append(" dateCounter='" + XmlEscaper.escape(dateCounter) + "'");
        data.append(" mixChatTabs='" + (mixChatTabs ? "yes" : "no") + "'");
        data.append(" language='" + XmlEscaper.escape(language) + "'");
        data.append(" chatWordWrap='" + (chatWordWrap ? "yes" : "no") + "'");
        data.append(" showGroups='" + (showGroups ? "yes" : "no") + "'");
        data.append(" showIMGroups='" + (showIMGroups ? "yes" : "no") + "'");

        data.append(" defaultDir='" + XmlEscaper.escape(defaultDir) + "'");
        data.append(" input='" + input + "'");
        data.append(" swapButtons='" + (swapButtons ? "yes" : "no") + "'");
        data.append(" switchCaseKey='" + switchCaseKey + "'");
        data.append(" menuEditKey='" + menuEditKey + "'");
        data.append(" spaceKey='" + spaceKey + "'");
        data.append(" keypadNavigation='" + (keypadNavigation ? "yes" : "no") + "'");

        // This key name is kept exactly as written because loadSettings looks up the same literal.
        // If it changes, stored files lose the flag and firstRun goes back to its default of true.
        data.append(" firstRun30016='" + (firstRun ? "yes" : "no") + "'");
        data.append(" cursorBlinking='" + (cursorBlinking ? "yes" : "no") + "'");
        data.append(" useSmiles='" + (useSmiles ? "yes" : "no") + "'");

        data.append(" keyTraverse='" + (keyTraverse ? "yes" : "no") + "'");
        data.append(" inlineT9Input='" + (inlineT9Input ? "yes" : "no") + "'");

        data.append(" pingTimeout='" + pingTimeout + "'");
        data.append(" pingType='" + pingType + "'");

        data.append(" sendTyping='" + (sendTyping ? "yes" : "no") + "'");
        data.append(" pageScroll='" + (pageScroll ? "yes" : "no") + "'");
        data.append(" compression='" + (compression ? "yes" : "no") + "'");
        data.append(" uncompressedInCounter='" + uncompressedInCounter + "'");
        data.append(" uncompressedOutCounter='" + uncompressedOutCounter + "'");

        data.append(" showTabs='" + (showTabs ? "yes" : "no") + "'");
        data.append(" showTabContacts='" + (showTabContacts ? "yes" : "no") + "'");
        data.append(" showStatusMessages='" + (showStatusMessages ? "yes" : "no") + "'");
        data.append(" showBackground='" + (showBackground ? "yes" : "no") + "'");
        data.append(" additionalImages='" + (additionalImages ? "yes" : "no") + "'");
        data.append(" lastConnectionTypeCount='" + lastConnectionTypeCount + "'");

        data.append(" msnUsername='" + XmlEscaper.escape(msnUsername) + "'");
        data.append(" msnPassword='" + XmlEscaper.escape(msnPassword) + "'");
        data.append(" icqUsername='" + XmlEscaper.escape(icqUsername) + "'");
        data.append(" icqPassword='" + XmlEscaper.escape(icqPassword) + "'");
        data.append(" yahooUsername='" + XmlEscaper.escape(yahooUsername) + "'");
        data.append(" yahooPassword='" + XmlEscaper.escape(yahooPassword) + "'");
        data.append(" aimUsername='" + XmlEscaper.escape(aimUsername) + "'");
        data.append(" aimPassword='" + XmlEscaper.escape(aimPassword) + "'");
        data.append(" codec='" + XmlEscaper.escape(codec) + "'");
        data.append(" speexMode='" + speexMode + "'");
        data.append(" accessPoint='" + accessPoint + "'");
        data.append(" volumeIncomeCallRing='" + volumeIncomeCallRing + "'");
        data.append(" syslogDebug='" + (syslogDebug ? "yes" : "no") + "'");
        data.append(" numberOfLinesInEdit='" + numberOfLinesInEdit + "'");
        data.append(" sendMessageByFire='" + (sendMessageByFire ? "yes" : "no") + "'");
        data.append(" callBeginEndNotification='" + (callBeginEndNotification ? "yes" : "no") + "'");
        data.append(" switchToForeground='" + (switchToForeground ? "yes" : "no") + "'");
        data.append(" chatTextAlignRight='" + (chatTextAlignRight ? "yes" : "no") + "'");
        data.append(" invisible='" + (invisible ? "yes" : "no") + "'");

        data.append(" lastStatus='" + lastStatus + "'");
        data.append(" lastStatusText='" + XmlEscaper.escape(lastStatusText) + "'");
        // The literal is written here, not the version field. Whatever loadSettings read into
        // version is therefore replaced by this text on the next save.
        data.append(" version='" + XmlEscaper.escape("New-Smiles") + "'");

        data.append(" >");



        data.append("<rooms>");
        // Only the Room values are written. The map key is not stored, and loadSettings rebuilds
        // it as name + "@" + host.
        ObjectList keys = rooms.values();
        for (int x = 0; x < keys.size(); x++) {
            Room room = (Room)keys.elementAt(x);
            data.append("<item " + "room='" + XmlEscaper.escape(room.name) + "' host='" + XmlEscaper.escape(room.host) + "' nick='" + XmlEscaper.escape(room.nick) + "' ");
            data.append(" connect='" + (room.autoConnect?"yes":"no") + "' ");
            data.append(" popup='" + (room.popup?"yes":"no") + "' ");
            data.append(" password='" + XmlEscaper.escape(room.password) + "' ");
            data.append("/>");
        }
        data.append("</rooms>");


        data.append("<disco-servers>");
        // Only the map keys are written. The values put in by loadSettings are empty strings and
        // carry no data.
        ObjectList keys2 = discoServers.keys();
        for (int x = 0; x < keys2.size(); x++) {
            String host = (String)keys2.elementAt(x);
            data.append("<item " + "host='" + XmlEscaper.escape(host) + "'" + "/>");
        }
        data.append("</disco-servers>");

        data.append("</settings>");
        // Always saves under "settings", never under the fallback name that loadSettings also
        // checks. Once saved, the fallback record is no longer read.
        DeviceUtil.saveRecord("settings", TextCodec.encode(data.toString()));
    }


    /**
     * Reads the stored record and overwrites the statics. Most optional attributes are applied
     * only when non-empty, so missing ones keep their current values. The credential, host and
     * port fields and lastStatusText are always assigned from whatever getAttribute returns, with
     * no fallback to the default.
     */
    public static void loadSettings() {

        // fall back to the alternate record name when "settings" is missing
        byte[] temp = DeviceUtil.loadRecord("settings");
        if (temp == null) {
            temp = DeviceUtil.loadRecord("settings_gizmo");
            if (temp == null) {
                // With no record under either name, nothing is changed and all fields keep their
                // current values, including the rooms and disco server maps.
                return;
            }
        }
        String data = TextCodec.decode(temp);

        char[] chars = data.toCharArray();

        // The parser spans the whole decoded text. The getAttribute calls below read attributes of
        // the root <settings> element.
        XmlParser settings = new XmlParser(chars, 0, chars.length);


        username = settings.getAttribute("username");
        password = settings.getAttribute("password");
        phone = settings.getAttribute("phone");
        cookie = settings.getAttribute("cookie");

        if (settings.getAttribute("show_offline").length() > 0) {
            showOffline = settings.getAttribute("show_offline").equals("yes");
        }
        account = settings.getAttribute("account");

        // Assigned without an emptiness check, so a record with no version attribute replaces the
        // default.
        version = settings.getAttribute( "version");
        if (settings.getAttribute( "vibratePopup").length() > 0) {
            vibratePopup = settings.getAttribute( "vibratePopup").equals("yes");
        }
        if (settings.getAttribute("volumePopup").length() > 0) {
          volumePopup = DeviceUtil.parseInt(settings.getAttribute("volumePopup"));
        }
        if (settings.getAttribute( "vibrateChat").length() > 0) {
            vibrateChat = settings.getAttribute( "vibrateChat").equals("yes");
        }
        if (settings.getAttribute("volumeChat").length() > 0) {
          volumeChat = DeviceUtil.parseInt(settings.getAttribute("volumeChat"));
        }
        if (settings.getAttribute("defaultFontSize").length() > 0) {
            defaultFontSize = DeviceUtil.parseInt(settings.getAttribute("defaultFontSize"));
        }
        if (settings.getAttribute("rosterFontSize").length() > 0) {
            rosterFontSize = DeviceUtil.parseInt(settings.getAttribute("rosterFontSize"));
        }
        if (settings.getAttribute("chatFontSize").length() > 0) {
            chatFontSize = DeviceUtil.parseInt(settings.getAttribute("chatFontSize"));
        }
        if (settings.getAttribute("menuFontSize").length() > 0) {
            menuFontSize = DeviceUtil.parseInt(settings.getAttribute("menuFontSize"));
        }



        if (settings.getAttribute("connection_type").length() > 0) {
            connectionType = settings.getAttribute("connection_type");
        }
        // Host and port are taken as read, so an absent attribute replaces the default rather than
        // keeping it.
        host = settings.getAttribute("host");
        port = settings.getAttribute( "port");
        if (settings.getAttribute("autoreconnect").length() > 0) {
            autoReconnect = settings.getAttribute("autoreconnect");
        }

        if (settings.getAttribute("sortStatus").length() > 0) {
            sortStatus = settings.getAttribute("sortStatus").equals("yes");
        }

        // Reset before reading, so a repeated load with no counter attribute cannot keep the
        // previous session's value.
        inCounter = 0;
        if (settings.getAttribute("inCounter").length() > 0) {
            inCounter = DeviceUtil.parseInt(settings.getAttribute("inCounter"));
        }

        outCounter = 0;
        if (settings.getAttribute("outCounter").length() > 0) {
            outCounter = DeviceUtil.parseInt(settings.getAttribute("outCounter"));
        }
        // With no stored date, the current date and time are used, marking when counting started.
        dateCounter = settings.getAttribute( "dateCounter").length() > 0 ? settings.getAttribute( "dateCounter")
                : new SentTime().dateString() + " " + new SentTime().timeString();

        if (settings.getAttribute("mixChatTabs").length() > 0) {
            mixChatTabs = settings.getAttribute("mixChatTabs").equals("yes");
        }

        if (settings.getAttribute("language").length() > 0) {
            language = settings.getAttribute("language");
        }

        if (settings.getAttribute("chatWordWrap").length() > 0) {
            chatWordWrap = settings.getAttribute("chatWordWrap").equals("yes");
        }

        if (settings.getAttribute("showGroups").length() > 0) {
            showGroups = settings.getAttribute("showGroups").equals("yes");
        }

        if (settings.getAttribute("showIMGroups").length() > 0) {
            showIMGroups = settings.getAttribute("showIMGroups").equals("yes");
        }

        if (settings.getAttribute("defaultDir").length() > 0) {
            defaultDir = settings.getAttribute("defaultDir");
        }

        if (settings.getAttribute("input").length() > 0) {
            input = DeviceUtil.parseInt(settings.getAttribute("input"));
        }
        if (settings.getAttribute("swapButtons").length() > 0) {
            swapButtons = settings.getAttribute("swapButtons").equals("yes");
        }
        if (settings.getAttribute("switchCaseKey").length() > 0) {
            switchCaseKey = DeviceUtil.parseInt(settings.getAttribute("switchCaseKey"));
        }
        if (settings.getAttribute("menuEditKey").length() > 0) {
            menuEditKey = DeviceUtil.parseInt(settings.getAttribute("menuEditKey"));
        }
        if (settings.getAttribute("spaceKey").length() > 0) {
            spaceKey = DeviceUtil.parseInt(settings.getAttribute("spaceKey"));
        }
        if (settings.getAttribute("keypadNavigation").length() > 0) {
            keypadNavigation = settings.getAttribute("keypadNavigation").equals("yes");
        }

        if (settings.getAttribute("firstRun30016").length() > 0) {
            firstRun = settings.getAttribute("firstRun30016").equals("yes");
        }
        if (settings.getAttribute("cursorBlinking").length() > 0) {
            cursorBlinking = settings.getAttribute("cursorBlinking").equals("yes");
        }
        if (settings.getAttribute("useSmiles").length() > 0) {
            useSmiles = settings.getAttribute("useSmiles").equals("yes");
        }
        if (settings.getAttribute("keyTraverse").length() > 0) {
            keyTraverse = settings.getAttribute("keyTraverse").equals("yes");
        }
        if (settings.getAttribute("inlineT9Input").length() > 0) {
            inlineT9Input = settings.getAttribute("inlineT9Input").equals("yes");
        }
        if (settings.getAttribute("pingType").length() > 0) {
            pingType = DeviceUtil.parseInt(settings.getAttribute("pingType"));
        }
        if (settings.getAttribute("pingTimeout").length() > 0) {
            pingTimeout = DeviceUtil.parseInt(settings.getAttribute( "pingTimeout"));
        }

        if (settings.getAttribute("sendTyping").length() > 0) {
            sendTyping = settings.getAttribute("sendTyping").equals("yes");
        }
        if (settings.getAttribute("pageScroll").length() > 0) {
            pageScroll = settings.getAttribute("pageScroll").equals("yes");
        }
        if (settings.getAttribute("compression").length() > 0) {
            compression = settings.getAttribute("compression").equals("yes");
        }
        // uncompressed counters default to the plain traffic counters
        uncompressedInCounter = inCounter;
        if (settings.getAttribute("uncompressedInCounter").length() > 0) {
            uncompressedInCounter = DeviceUtil.parseInt(settings.getAttribute("uncompressedInCounter"));
        }
        uncompressedOutCounter = outCounter;
        if (settings.getAttribute("uncompressedOutCounter").length() > 0) {
            uncompressedOutCounter = DeviceUtil.parseInt(settings.getAttribute("uncompressedOutCounter"));
        }

        if (settings.getAttribute("showTabs").length() > 0) {
            showTabs = settings.getAttribute("showTabs").equals("yes");
        }

        if (settings.getAttribute("showTabContacts").length() > 0) {
            showTabContacts = settings.getAttribute("showTabContacts").equals("yes");
        }

        if (settings.getAttribute("showStatusMessages").length() > 0) {
            showStatusMessages = settings.getAttribute("showStatusMessages").equals("yes");
        }

        if (settings.getAttribute("showBackground").length() > 0) {
            showBackground = settings.getAttribute("showBackground").equals("yes");
        }

        if (settings.getAttribute("additionalImages").length() > 0) {
            additionalImages = settings.getAttribute("additionalImages").equals("yes");
        }

        if (settings.getAttribute("lastConnectionTypeCount").length() > 0) {
            lastConnectionTypeCount = DeviceUtil.parseInt(settings.getAttribute("lastConnectionTypeCount"));
        }

        // The gateway credentials are assigned unconditionally, like username and password above.
        msnUsername = settings.getAttribute("msnUsername");
        msnPassword = settings.getAttribute("msnPassword");
        icqUsername = settings.getAttribute("icqUsername");
        icqPassword = settings.getAttribute("icqPassword");
        yahooUsername = settings.getAttribute("yahooUsername");
        yahooPassword = settings.getAttribute("yahooPassword");
        aimUsername = settings.getAttribute("aimUsername");
        aimPassword = settings.getAttribute("aimPassword");
        if (settings.getAttribute("codec").length() > 0) {
            codec = settings.getAttribute("codec");
        }
        if (settings.getAttribute("speexMode").length() > 0) {
            speexMode = DeviceUtil.parseInt(settings.getAttribute("speexMode"));
        }
        if (settings.getAttribute("accessPoint").length() > 0) {
            accessPoint = DeviceUtil.parseInt(settings.getAttribute("accessPoint"));
        }
        if (settings.getAttribute("volumeIncomeCallRing").length() > 0) {
            volumeIncomeCallRing = DeviceUtil.parseInt(settings.getAttribute("volumeIncomeCallRing"));
        }
        if (settings.getAttribute("syslogDebug").length() > 0) {
            syslogDebug = settings.getAttribute("syslogDebug").equals("yes");
        }
        if (settings.getAttribute("numberOfLinesInEdit").length() > 0) {
            numberOfLinesInEdit = DeviceUtil.parseInt(settings.getAttribute("numberOfLinesInEdit"));
        }
        if (settings.getAttribute("sendMessageByFire").length() > 0) {
            sendMessageByFire = settings.getAttribute("sendMessageByFire").equals("yes");
        }
        if (settings.getAttribute("callBeginEndNotification").length() > 0) {
            callBeginEndNotification = settings.getAttribute("callBeginEndNotification").equals("yes");
        }
        if (settings.getAttribute("switchToForeground").length() > 0) {
            switchToForeground = settings.getAttribute("switchToForeground").equals("yes");
        }
        if (settings.getAttribute("chatTextAlignRight").length() > 0) {
            chatTextAlignRight = settings.getAttribute("chatTextAlignRight").equals("yes");
        }
        if (settings.getAttribute("invisible").length() > 0) {
            invisible = settings.getAttribute("invisible").equals("yes");
        }
        if (settings.getAttribute("lastStatus").length() > 0) {
            lastStatus = DeviceUtil.parseInt(settings.getAttribute("lastStatus"));
        }
        lastStatusText = settings.getAttribute("lastStatusText");


        // Cleared first so that loading twice does not merge old rooms with the stored ones.
        rooms.clear();
        XmlParser room = settings.getChild("rooms");
        // An absent or empty <rooms> child leaves the map empty.
        if (room.toString().length() > 0) {
            XmlParser child = new XmlParser();
            while (room.nextChild(child)) {
                Room r = new Room();
                r.name = child.getAttribute("room");
                r.host = child.getAttribute("host");
                r.nick = child.getAttribute("nick");
                // Any value other than "yes", including a missing attribute, turns autoConnect and
                // popup off.
                r.autoConnect = child.getAttribute("connect").equals("yes");
                r.popup = child.getAttribute("popup").equals("yes");
                r.password = child.getAttribute("password");
                // Rooms are keyed by name@host. A later item with the same name and host replaces
                // an earlier one.
                String key = r.name + "@" + r.host;
                if (key.length() > 0) {
                    rooms.put(key, r);
                }
            }
        }

        // Cleared for the same reason as rooms.
        discoServers.clear();
        XmlParser host = settings.getChild("disco-servers");
        if (host.toString().length() > 0) {
            XmlParser child = new XmlParser();
            while (host.nextChild(child)) {
                String hostname = child.getAttribute("host");
                // Items without a host are skipped. Duplicate hosts collapse into one key, and the
                // value is an empty placeholder because only the keys are ever saved.
                if (hostname.length() > 0) {
                    discoServers.put(hostname, "");
                }
            }
        }

    }

}
