/*
 * Keeps the client's user preferences and saved credentials in public static fields, gives them
 * defaults in a static block, and persists them as one XML string in a device record. saveSettings
 * writes each field as a single-quoted attribute of a settings element, adds rooms and
 * disco-servers child lists, encodes the text as UTF-8 and stores it under the record name
 * "settings". loadSettings reads that record back, or a second record name, parses it with
 * XmlParser and overwrites the fields. Callers read and change the fields directly, and a change
 * is kept in the record only after saveSettings runs.
 */
package bridano;

/**
 * Every member is static, so one set of settings is shared by every caller in the running program.
 */
final class Settings {
    /**
     * Keyed by the room name, an "@" and the host, as loadSettings builds the key. saveSettings
     * writes only the values, so the key is rebuilt on each load.
     */
    public static ObjectMap rooms;
    /**
     * Used as a set of host names: loadSettings stores an empty string as each value and
     * saveSettings writes only the keys.
     */
    public static ObjectMap discoServers;
    
    /**
     * Stored and reloaded as plain integers, with no range check in this class.
     */
    public static int volumePopup;
    public static int volumeChat;

    public static boolean vibratePopup;
    public static boolean vibrateChat;
    
    public static int defaultFontSize;
    public static int rosterFontSize;
    public static int chatFontSize;
    public static int menuFontSize;

    /**
     * Saved under the attribute name last_update. Most other fields use their own name as the
     * attribute name.
     */
    public static int lastUpdate;
    public static String username;
    public static String password;
    public static String phone;
    public static String account;
    public static String cookie;
    /**
     * Saved under the attribute name show_offline.
     */
    public static boolean showOffline;
    public static boolean sortStatus;
    public static String captchaToken;
    public static String captchaText;
    /**
     * Saved as connection_type. On load an empty value keeps the current value, which is "Auto" by
     * default.
     */
    public static String connectionType;
    public static String host;
    public static String port;
    /**
     * Saved under the lower-case attribute name autoreconnect.
     */
    public static String autoReconnect;
    /**
     * Traffic counters that are persisted with the rest of the settings. loadSettings sets them to
     * 0 before reading, so a record without them yields 0.
     */
    public static int inCounter;
    public static int outCounter;
    /**
     * When the record has no dateCounter, loadSettings fills it with the current date and time.
     */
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

    /**
     * Saved under the attribute name firstRun30016, not firstRun.
     */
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
    /**
     * When their attributes are absent, loadSettings copies these from inCounter and outCounter.
     */
    public static int uncompressedInCounter;
    public static int uncompressedOutCounter;
    public static boolean showTabs;
    public static boolean showTabContacts;
    public static boolean showStatusMessages;
    public static boolean showBackground;
    public static boolean additionalImages;
    /**
     * lastStatus is read only when its attribute is non-empty, but lastStatusText is assigned on
     * every load.
     */
    public static int lastStatus;
    public static String lastStatusText;
    public static int lastConnectionTypeCount;
    
    /**
     * These gateway credentials are assigned on every load without an emptiness check, so their
     * empty defaults do not survive a load.
     */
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
    /**
     * saveSettings writes the literal "New-Smiles" rather than this field, so a loaded value is
     * written back as that literal.
     */
    public static String version;
    public static boolean chatTextAlignRight;
    public static boolean invisible;

    static {
        // Runs once when the class is first used. These are the values a field keeps when
        // loadSettings finds no record or skips an empty attribute.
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
        // String fields start as empty strings rather than null.
        username = "";
        password = "";
        phone = "";
        account = "";
        cookie = "";
        showOffline = false;
        sortStatus = true;
        captchaToken = "";
        captchaText = "";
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
     * Builds the whole record in one StringBuffer and stores it with a single saveRecord call
     * under the name "settings". The settings start tag carries every scalar field, and the two
     * lists follow as child elements.
     */
    public static void saveSettings() {
        StringBuffer data = new StringBuffer();
        // Attribute values are wrapped in single quotes. Strings go through ColorUtil.escapeXml so that a
        // quote or angle bracket inside a value cannot end the attribute early. Numbers and the
        // yes/no flags are written unescaped.
        data.append("<settings ");
        data.append(" username='" + ColorUtil.escapeXml(username)+ "'");
        data.append(" password='" + ColorUtil.escapeXml(password) + "'");
        data.append(" phone='" + ColorUtil.escapeXml(phone) + "'");
        data.append(" cookie='" + ColorUtil.escapeXml(cookie) + "'");

        // Booleans become yes or no. loadSettings treats only yes as true, so both spellings must
        // stay in step.
        data.append(" show_offline='" + (showOffline?"yes":"no") + "'");
        data.append(" account='" + ColorUtil.escapeXml(account) + "'");
        // Integers are appended as decimal text by string concatenation; for example,
        // accessPoint's default of -2 is written as '-2'.
        data.append(" last_update='" + lastUpdate + "'");
        data.append(" volumePopup='" + volumePopup + "'");
        data.append(" volumeChat='" + volumeChat + "'");
        data.append(" vibrateChat='" + (vibrateChat?"yes":"no") + "'");
        data.append(" vibratePopup='" + (vibratePopup?"yes":"no") + "'");
        data.append(" defaultFontSize='" + defaultFontSize + "'");
        data.append(" rosterFontSize='" + rosterFontSize + "'");
        data.append(" chatFontSize='" + chatFontSize + "'");
        data.append(" menuFontSize='" + menuFontSize + "'");

        data.append(" connection_type='" + ColorUtil.escapeXml(connectionType) + "'");
        data.append(" host='" + ColorUtil.escapeXml(host) + "'");
        data.append(" port='" + ColorUtil.escapeXml(port) + "'");
        data.append(" autoreconnect='" + ColorUtil.escapeXml(autoReconnect) + "'");

        data.append(" sortStatus='" + (sortStatus ? "yes" : "no") + "'");

        data.append(" inCounter='" + inCounter + "'");
        data.append(" outCounter='" + outCounter + "'");
        data.append(" dateCounter='" + ColorUtil.escapeXml(dateCounter) + "'");
        data.append(" mixChatTabs='" + (mixChatTabs ? "yes" : "no") + "'");
        data.append(" language='" + ColorUtil.escapeXml(language) + "'");
        data.append(" chatWordWrap='" + (chatWordWrap ? "yes" : "no") + "'");
        data.append(" showGroups='" + (showGroups ? "yes" : "no") + "'");
        data.append(" showIMGroups='" + (showIMGroups ? "yes" : "no") + "'");

        data.append(" defaultDir='" + ColorUtil.escapeXml(defaultDir) + "'");
        data.append(" input='" + input + "'");
        data.append(" swapButtons='" + (swapButtons ? "yes" : "no") + "'");
        data.append(" switchCaseKey='" + switchCaseKey + "'");
        data.append(" menuEditKey='" + menuEditKey + "'");
        data.append(" spaceKey='" + spaceKey + "'");
        data.append(" keypadNavigation='" + (keypadNavigation ? "yes" : "no") + "'");

        // This attribute name must match the one read in loadSettings. If it does not, the flag
        // falls back to its default of true on every start.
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

        data.append(" msnUsername='" + ColorUtil.escapeXml(msnUsername) + "'");
        data.append(" msnPassword='" + ColorUtil.escapeXml(msnPassword) + "'");
        data.append(" icqUsername='" + ColorUtil.escapeXml(icqUsername) + "'");
        data.append(" icqPassword='" + ColorUtil.escapeXml(icqPassword) + "'");
        data.append(" yahooUsername='" + ColorUtil.escapeXml(yahooUsername) + "'");
        data.append(" yahooPassword='" + ColorUtil.escapeXml(yahooPassword) + "'");
        data.append(" aimUsername='" + ColorUtil.escapeXml(aimUsername) + "'");
        data.append(" aimPassword='" + ColorUtil.escapeXml(aimPassword) + "'");
        data.append(" codec='" + ColorUtil.escapeXml(codec) + "'");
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
        data.append(" lastStatusText='" + ColorUtil.escapeXml(lastStatusText) + "'");
        // The constant is written here, not the version field.
        data.append(" version='" + ColorUtil.escapeXml("New-Smiles") + "'");

        // Closes the settings start tag. The rooms and disco-servers elements are nested inside
        // it.
        data.append(" >");



        data.append("<rooms>");
        // Only the values are written. The map key is rebuilt from name and host when the record
        // is loaded.
        ObjectList roomList = rooms.values();
        for (int x = 0; x < roomList.size(); x++) {
            Room room = (Room)roomList.elementAt(x);
            // Each room becomes one self-closing item element. Its string attributes are escaped
            // like the top-level ones.
            data.append("<item " + "room='" + ColorUtil.escapeXml(room.name) + "' host='" + ColorUtil.escapeXml(room.host) + "' nick='" + ColorUtil.escapeXml(room.nick) + "' ");
            // connect and popup use the same yes or no encoding as the top-level flags.
            data.append(" connect='" + (room.autoConnect?"yes":"no") + "' ");
            data.append(" popup='" + (room.popup?"yes":"no") + "' ");
            data.append(" password='" + ColorUtil.escapeXml(room.password) + "' ");
            data.append("/>");
        }
        data.append("</rooms>");


        data.append("<disco-servers>");
        // Only the keys are needed because the map values carry nothing.
        ObjectList hostList = discoServers.keys();
        for (int x = 0; x < hostList.size(); x++) {
            String host = (String)hostList.elementAt(x);
            data.append("<item " + "host='" + ColorUtil.escapeXml(host) + "'" + "/>");
        }
        data.append("</disco-servers>");

        // The root element is closed after both lists, so the whole record is a single element.
        data.append("</settings>");
        // UTF-8 encoding lets non-ASCII text in names and messages survive byte storage.
        // loadSettings decodes with the matching call.
        DeviceUtil.saveRecord("settings", Utf8Codec.encodeUtf8(data.toString()));
    }


    /**
     * Returns with every field unchanged when neither record exists. Otherwise it overwrites
     * fields from the parsed attributes. Most fields keep their current value when their attribute
     * is empty or absent, but some strings are assigned on every load. The room and disco-server
     * maps are then cleared and rebuilt from the child lists.
     */
    public static void loadSettings() {

        // fall back to the alternate record name when "settings" is missing
        byte[] temp = DeviceUtil.loadRecord("settings");
        if (temp == null) {
            temp = DeviceUtil.loadRecord("settings_gizmo");
            if (temp == null) {
                return;
            }
        }
        // Reverses the encodeUtf8 step in saveSettings.
        String data = Utf8Codec.decodeUtf8(temp);

        char[] chars = data.toCharArray();

        // The parser is given the whole decoded text, from index 0 for chars.length characters.
        XmlParser settings = new XmlParser(chars, 0, chars.length);


        // These strings are assigned without a length check. They take whatever readAttribute
        // returns even when the attribute is missing, instead of keeping their defaults.
        username = settings.readAttribute("username");
        password = settings.readAttribute("password");
        phone = settings.readAttribute("phone");
        cookie = settings.readAttribute("cookie");

        // This pattern is used for most fields: the attribute is read once to test that it is
        // non-empty and again to take its value. A record lacking the attribute therefore leaves
        // the field as it was.
        if (settings.readAttribute("show_offline").length() > 0) {
            // Any non-empty value other than yes gives false; for example, a stored 'true' loads
            // as false.
            showOffline = settings.readAttribute("show_offline").equals("yes");
        }
        account = settings.readAttribute("account");
        if (settings.readAttribute("last_update").length() > 0) {
            // Parses the decimal text that saveSettings wrote from the int field.
            lastUpdate = DeviceUtil.parseInt(settings.readAttribute("last_update"));
        }

        // Assigned without a check, unlike most fields below.
        version = settings.readAttribute( "version");
        if (settings.readAttribute( "vibratePopup").length() > 0) {
            vibratePopup = settings.readAttribute( "vibratePopup").equals("yes");
        }
        if (settings.readAttribute("volumePopup").length() > 0) {
          volumePopup = DeviceUtil.parseInt(settings.readAttribute("volumePopup"));
        }
        if (settings.readAttribute( "vibrateChat").length() > 0) {
            vibrateChat = settings.readAttribute( "vibrateChat").equals("yes");
        }
        if (settings.readAttribute("volumeChat").length() > 0) {
          volumeChat = DeviceUtil.parseInt(settings.readAttribute("volumeChat"));
        }
        if (settings.readAttribute("defaultFontSize").length() > 0) {
            defaultFontSize = DeviceUtil.parseInt(settings.readAttribute("defaultFontSize"));
        }
        if (settings.readAttribute("rosterFontSize").length() > 0) {
            rosterFontSize = DeviceUtil.parseInt(settings.readAttribute("rosterFontSize"));
        }
        if (settings.readAttribute("chatFontSize").length() > 0) {
            chatFontSize = DeviceUtil.parseInt(settings.readAttribute("chatFontSize"));
        }
        if (settings.readAttribute("menuFontSize").length() > 0) {
            menuFontSize = DeviceUtil.parseInt(settings.readAttribute("menuFontSize"));
        }



        // Without this guard an empty attribute would replace the "Auto" default with an empty
        // string.
        if (settings.readAttribute("connection_type").length() > 0) {
            connectionType = settings.readAttribute("connection_type");
        }
        // host and port are taken as stored, even when empty.
        host = settings.readAttribute("host");
        port = settings.readAttribute( "port");
        if (settings.readAttribute("autoreconnect").length() > 0) {
            autoReconnect = settings.readAttribute("autoreconnect");
        }

        if (settings.readAttribute("sortStatus").length() > 0) {
            sortStatus = settings.readAttribute("sortStatus").equals("yes");
        }

        // Reset first so that an absent attribute gives 0 rather than a count left over from an
        // earlier load or from use since start.
        inCounter = 0;
        if (settings.readAttribute("inCounter").length() > 0) {
            inCounter = DeviceUtil.parseInt(settings.readAttribute("inCounter"));
        }

        outCounter = 0;
        if (settings.readAttribute("outCounter").length() > 0) {
            outCounter = DeviceUtil.parseInt(settings.readAttribute("outCounter"));
        }
        // With no stored value, the result is the current date, a space, and the current time,
        // each taken from a new SentTime.
        dateCounter = settings.readAttribute( "dateCounter").length() > 0 ? settings.readAttribute( "dateCounter")
                : new SentTime().formatDate() + " " + new SentTime().formatTime();

        if (settings.readAttribute("mixChatTabs").length() > 0) {
            mixChatTabs = settings.readAttribute("mixChatTabs").equals("yes");
        }

        if (settings.readAttribute("language").length() > 0) {
            language = settings.readAttribute("language");
        }

        if (settings.readAttribute("chatWordWrap").length() > 0) {
            chatWordWrap = settings.readAttribute("chatWordWrap").equals("yes");
        }

        if (settings.readAttribute("showGroups").length() > 0) {
            showGroups = settings.readAttribute("showGroups").equals("yes");
        }

        if (settings.readAttribute("showIMGroups").length() > 0) {
            showIMGroups = settings.readAttribute("showIMGroups").equals("yes");
        }

        if (settings.readAttribute("defaultDir").length() > 0) {
            defaultDir = settings.readAttribute("defaultDir");
        }

        if (settings.readAttribute("input").length() > 0) {
            input = DeviceUtil.parseInt(settings.readAttribute("input"));
        }
        if (settings.readAttribute("swapButtons").length() > 0) {
            swapButtons = settings.readAttribute("swapButtons").equals("yes");
        }
        if (settings.readAttribute("switchCaseKey").length() > 0) {
            switchCaseKey = DeviceUtil.parseInt(settings.readAttribute("switchCaseKey"));
        }
        if (settings.readAttribute("menuEditKey").length() > 0) {
            menuEditKey = DeviceUtil.parseInt(settings.readAttribute("menuEditKey"));
        }
        if (settings.readAttribute("spaceKey").length() > 0) {
            spaceKey = DeviceUtil.parseInt(settings.readAttribute("spaceKey"));
        }
        if (settings.readAttribute("keypadNavigation").length() > 0) {
            keypadNavigation = settings.readAttribute("keypadNavigation").equals("yes");
        }

        // Reads the same odd attribute name that saveSettings writes for firstRun.
        if (settings.readAttribute("firstRun30016").length() > 0) {
            firstRun = settings.readAttribute("firstRun30016").equals("yes");
        }
        if (settings.readAttribute("cursorBlinking").length() > 0) {
            cursorBlinking = settings.readAttribute("cursorBlinking").equals("yes");
        }
        if (settings.readAttribute("useSmiles").length() > 0) {
            useSmiles = settings.readAttribute("useSmiles").equals("yes");
        }
        if (settings.readAttribute("keyTraverse").length() > 0) {
            keyTraverse = settings.readAttribute("keyTraverse").equals("yes");
        }
        if (settings.readAttribute("inlineT9Input").length() > 0) {
            inlineT9Input = settings.readAttribute("inlineT9Input").equals("yes");
        }
        if (settings.readAttribute("pingType").length() > 0) {
            pingType = DeviceUtil.parseInt(settings.readAttribute("pingType"));
        }
        if (settings.readAttribute("pingTimeout").length() > 0) {
            pingTimeout = DeviceUtil.parseInt(settings.readAttribute( "pingTimeout"));
        }

        if (settings.readAttribute("sendTyping").length() > 0) {
            sendTyping = settings.readAttribute("sendTyping").equals("yes");
        }
        if (settings.readAttribute("pageScroll").length() > 0) {
            pageScroll = settings.readAttribute("pageScroll").equals("yes");
        }
        if (settings.readAttribute("compression").length() > 0) {
            // Only the flag is restored here.
            compression = settings.readAttribute("compression").equals("yes");
        }
        // uncompressed counters default to the plain traffic counters
        uncompressedInCounter = inCounter;
        // This must come after inCounter is read. For example, a record with inCounter='500' and
        // no uncompressedInCounter gives uncompressedInCounter 500.
        if (settings.readAttribute("uncompressedInCounter").length() > 0) {
            uncompressedInCounter = DeviceUtil.parseInt(settings.readAttribute("uncompressedInCounter"));
        }
        // Same fallback as above, using the outCounter value just loaded.
        uncompressedOutCounter = outCounter;
        if (settings.readAttribute("uncompressedOutCounter").length() > 0) {
            uncompressedOutCounter = DeviceUtil.parseInt(settings.readAttribute("uncompressedOutCounter"));
        }

        if (settings.readAttribute("showTabs").length() > 0) {
            showTabs = settings.readAttribute("showTabs").equals("yes");
        }

        if (settings.readAttribute("showTabContacts").length() > 0) {
            showTabContacts = settings.readAttribute("showTabContacts").equals("yes");
        }

        if (settings.readAttribute("showStatusMessages").length() > 0) {
            showStatusMessages = settings.readAttribute("showStatusMessages").equals("yes");
        }

        if (settings.readAttribute("showBackground").length() > 0) {
            showBackground = settings.readAttribute("showBackground").equals("yes");
        }

        if (settings.readAttribute("additionalImages").length() > 0) {
            additionalImages = settings.readAttribute("additionalImages").equals("yes");
        }

        if (settings.readAttribute("lastConnectionTypeCount").length() > 0) {
            lastConnectionTypeCount = DeviceUtil.parseInt(settings.readAttribute("lastConnectionTypeCount"));
        }

        // Each gateway username and password is assigned directly, even when empty.
        msnUsername = settings.readAttribute("msnUsername");
        msnPassword = settings.readAttribute("msnPassword");
        icqUsername = settings.readAttribute("icqUsername");
        icqPassword = settings.readAttribute("icqPassword");
        yahooUsername = settings.readAttribute("yahooUsername");
        yahooPassword = settings.readAttribute("yahooPassword");
        aimUsername = settings.readAttribute("aimUsername");
        aimPassword = settings.readAttribute("aimPassword");
        // An empty codec attribute keeps the "speex" default.
        if (settings.readAttribute("codec").length() > 0) {
            codec = settings.readAttribute("codec");
        }
        if (settings.readAttribute("speexMode").length() > 0) {
            speexMode = DeviceUtil.parseInt(settings.readAttribute("speexMode"));
        }
        // The guard keeps the default of -2 when the attribute is missing.
        if (settings.readAttribute("accessPoint").length() > 0) {
            accessPoint = DeviceUtil.parseInt(settings.readAttribute("accessPoint"));
        }
        if (settings.readAttribute("volumeIncomeCallRing").length() > 0) {
            volumeIncomeCallRing = DeviceUtil.parseInt(settings.readAttribute("volumeIncomeCallRing"));
        }
        if (settings.readAttribute("syslogDebug").length() > 0) {
            syslogDebug = settings.readAttribute("syslogDebug").equals("yes");
        }
        if (settings.readAttribute("numberOfLinesInEdit").length() > 0) {
            numberOfLinesInEdit = DeviceUtil.parseInt(settings.readAttribute("numberOfLinesInEdit"));
        }
        if (settings.readAttribute("sendMessageByFire").length() > 0) {
            sendMessageByFire = settings.readAttribute("sendMessageByFire").equals("yes");
        }
        if (settings.readAttribute("callBeginEndNotification").length() > 0) {
            callBeginEndNotification = settings.readAttribute("callBeginEndNotification").equals("yes");
        }
        if (settings.readAttribute("switchToForeground").length() > 0) {
            switchToForeground = settings.readAttribute("switchToForeground").equals("yes");
        }
        if (settings.readAttribute("chatTextAlignRight").length() > 0) {
            chatTextAlignRight = settings.readAttribute("chatTextAlignRight").equals("yes");
        }
        if (settings.readAttribute("invisible").length() > 0) {
            invisible = settings.readAttribute("invisible").equals("yes");
        }
        if (settings.readAttribute("lastStatus").length() > 0) {
            lastStatus = DeviceUtil.parseInt(settings.readAttribute("lastStatus"));
        }
        // Assigned without a check, unlike lastStatus just above.
        lastStatusText = settings.readAttribute("lastStatusText");


        // Cleared first so that rooms absent from the record do not survive a reload.
        rooms.clear();
        XmlParser roomsElement = settings.findChild("rooms");
        // An empty text for the found child is taken to mean the record has no rooms element, and
        // the loop is skipped.
        if (roomsElement.toString().length() > 0) {
            // One child parser is reused for every item, and the loop ends when readNextChild
            // returns false.
            XmlParser child = new XmlParser();
            while (roomsElement.readNextChild(child)) {
                Room room = new Room();
                room.name = child.readAttribute("room");
                room.host = child.readAttribute("host");
                room.nick = child.readAttribute("nick");
                // connect and popup have no emptiness check, so a missing attribute gives false
                // rather than keeping any default in Room.
                room.autoConnect = child.readAttribute("connect").equals("yes");
                room.popup = child.readAttribute("popup").equals("yes");
                room.password = child.readAttribute("password");
                // For example, room "lobby" on host "muc" gets the key "lobby@muc".
                String key = room.name + "@" + room.host;
                if (key.length() > 0) {
                    rooms.put(key, room);
                }
            }
        }

        // Cleared for the same reason as rooms, so only hosts in the record remain.
        discoServers.clear();
        XmlParser serversElement = settings.findChild("disco-servers");
        if (serversElement.toString().length() > 0) {
            XmlParser child = new XmlParser();
            while (serversElement.readNextChild(child)) {
                String hostname = child.readAttribute("host");
                // Items with an empty host attribute are skipped, so no empty key enters the map.
                if (hostname.length() > 0) {
                    // The value is an empty string because only the keys are used and saved.
                    discoServers.put(hostname, "");
                }
            }
        }

    }

}
