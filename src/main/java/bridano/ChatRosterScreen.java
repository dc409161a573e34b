/*
 * Runs the main roster-and-chat screen of a messaging client and the single connection session
 * behind it. The session is a Formatter built with this screen, and the public on... methods turn
 * its presence, message, room, discovery, file-transfer and gateway-text events into screen
 * updates. Many of those events do not open a screen at once: they store one action number and an
 * XML parameter string through scheduleAction, and the tick of the one-second timer (id 1) later
 * hands them to runPendingAction. Each request that waits for an answer sets its own pending flag
 * and shows the shared progress form; the reply handler acts only while that flag is still set.
 * Contacts are ItemData records shared between the roster list, the chatViews map and both tab
 * strips, so a change to one record shows everywhere it appears.
 */
package bridano;

import javax.microedition.lcdui.Displayable;

/**
 * Works through the fields it inherits from TalkScreen. infoBar and contentList decide which tab
 * strip and which list (roster or chat) are drawn. primaryMenu and secondaryMenu are cleared and
 * refilled by the build...Menu methods before each menu is shown. titleLabel, softKeys and
 * footerLabel take part in every height calculation below.
 */
final class ChatRosterScreen extends TalkScreen {
    /**
     * True only while sendFileData's chunk loop runs. While it is set, the keep-alive tick still
     * sends its ping but leaves the session status at 1, so a slow in-band upload does not make
     * the next tick find status 3 and call retryConnect.
     */
    private boolean sendingFile;
    /**
     * Maps a room's bare JID to its SessionState: the chosen nick, the join time in seconds (0
     * when not joined), own affiliation and role, the occupants keyed by full room JID, and the
     * ItemData that stands for the room in the roster. addRoom creates the entries and nothing
     * here removes them; closeChat only resets them.
     */
    private ObjectMap conferences = new ObjectMap();
    /**
     * Caret position in inputBox, saved by commands 57 and 83 before the smiley or occupant picker
     * takes the screen. Commands 158 and 84 insert at this saved spot.
     */
    private int caretPos;
    /**
     * Text of the chat line copied by command 212. Command 214 pastes it at the caret; while it is
     * empty, 214 breaks out of the switch and does nothing.
     */
    private String copiedText = "";
    /**
     * Set by buildActionsMenu to "nick: " when the focused chat line has the form "<nick> text".
     * Command 226 appends it to the editor and opens the compose box.
     */
    private String replyPrefix = "";
    /**
     * One flag per external IM transport. onLoggedIn clears all four, and onContactUpdated sets
     * one the first time it sees that transport's own roster entry with a level above 0.
     */
    private boolean icqOnline;
    private boolean aimOnline;
    private boolean msnOnline;
    private boolean yahooOnline;
    private TextInputScreen captchaForm;
    /**
     * Assigned near the end of the constructor. relayout stops right after super.relayout() while
     * this is still null, so a relayout that runs before the constructor reaches that assignment
     * does not touch the lists and tab strips.
     */
    private ChatRosterScreen self;
    public SettingsMenu settingsMenu;
    /**
     * Set by suspend, logout (13), exit (14) and disconnect. Once true, retryConnect returns
     * without scheduling a reconnect. After the constructor, no code here sets it back to false.
     */
    private boolean closing;
    /**
     * Connection progress: connect sets 1, onConnecting 2, onConnected 3 and onLoggedIn 4.
     * Failure, retry, logout and disconnect set 0. The one-second tick shows received traffic in
     * the footer only while the value is between 1 and 3.
     */
    private int connectState;
    /**
     * The one connection session. It is built with this screen, and the methods below call it for
     * every network request.
     */
    private Formatter session;
    /**
     * The transport handed to session.connect. It is "TCP socket" or "HTTP binding" in Auto mode,
     * or Settings.connectionType otherwise. It also decides whether bytestream file transfer is
     * offered.
     */
    private String transport = "";
    /**
     * Counts reconnects scheduled by retryConnect and is reset by onConnected. In Auto mode, a
     * nonzero value before any roster has arrived makes connect switch transports.
     */
    private int reconnectCount;
    /**
     * Received-byte total at the moment connect handed over. The footer shows the bytes received
     * since then.
     */
    private int trafficAtConnect;
    /**
     * Label of the selected roster tab (a group or a type name). When empty, updateContact does
     * not filter by group or type.
     */
    private String selectedGroup = "";
    /**
     * The single-line text box shown most recently. The OK command of each box (64, 67, 85, 89,
     * 111, 200, 201, 204) reads this field, so opening another box replaces the text a pending OK
     * would read.
     */
    private LimitedTextBox inputBox;
    /**
     * The forms and screens below are created on demand by handleCommand or runPendingAction. Each
     * field keeps the latest instance so a later command can read its values; for example, 77
     * reads newContactForm and 107 reads fileAcceptForm.
     */
    private AccountEditForm newContactForm;
    private OccupantListScreen contactPicker;
    private ContactListScreen groupForm;
    private ConfigForm presenceForm;
    private DetailsScreen contactInfoForm;
    private VCardForm vcardForm;
    private DataForm roomConfigForm;
    private FileSendScreen fileAcceptForm;
    private FileBrowser fileBrowser;
    private SelectableItem smileyPicker;
    private LoginForm transportLoginForm;
    private FormScreen authRequestForm;
    private AboutScreen aboutForm;
    private MemoryInfoForm trafficForm;
    private ErrorScreen errorForm;
    private AccountEditScreen deleteForm;
    private CostForm balanceForm;
    private ChoiceScreen callRequestForm;
    private RoomForm roomForm;
    private TextEntryScreen infoForm;
    private OptionListScreen statusForm;
    private TextInputForm callbackForm;
    private UpdateScreen updateForm;
    private MenuListScreen linkForm;
    /**
     * Contact chosen by command 7, kept so the confirming command 69 deletes the contact the user
     * confirmed rather than whatever is selected when 69 arrives.
     */
    private ItemData contactToDelete;
    /**
     * Contact whose chat is open, or null while the roster is shown. selectedContact, updateTitle,
     * the menus and the routing of messages and notifications all branch on it.
     */
    private ItemData activeContact;
    /**
     * Contact stored by command 194 for the call that command 197 starts after the cost screen.
     */
    private ItemData callContact;
    /**
     * Contact whose subscription form is open. Command 65 accepts its request and 66 rejects it.
     */
    private ItemData authContact;
    /**
     * Up to nine open chats, stored by buildChatsMenu at the same index as their menu rows.
     * Command 165 maps the focused row back to its contact.
     */
    private ItemData[] hotkeys = new ItemData[9];
    /**
     * Becomes true with the first roster and stays true. While false, onRosterReceived sends the
     * phone-number request to the gateway, and Auto mode may switch transport on a retry. It is
     * also passed to session.connect.
     */
    private boolean rosterReceived;
    /**
     * True from startCall until the gateway reports a connected call's end, a failure or no
     * providers, or the user hangs up with 70. onGatewayMessage matches call texts only while it
     * is set.
     */
    private boolean callInProgress;
    /**
     * Each flag below marks a request that is waiting for its reply. The matching handler acts
     * only while the flag is set and clears it, and the progress form's cancel command (72, 87, 90
     * or 92) clears it too, so a reply that arrives after a cancel is ignored.
     */
    private boolean balanceRequested;
    private boolean vcardRequested;
    private boolean adminListRequested;
    private boolean roomConfigRequested;
    /**
     * Set after the first roster's phone-number request. The next gateway text containing
     * "setmobile" clears it and, for one account type, starts the SIP provider check.
     */
    private boolean setMobileSent;
    private ContactList contactList;
    /**
     * ChatView of activeContact, or null. chatViewFor returns this field for the active contact
     * instead of looking it up in chatViews.
     */
    private ChatView chatView;
    /**
     * Two tab strips. Roster tabs list group or type names; chat tabs list open chats. selectTab
     * switches which one infoBar points at. With mixChatTabs set, both fields hold the same strip.
     */
    private InfoBar rosterTabs;
    private InfoBar chatTabs;
    /**
     * The repeating timers pass their id to onSelect: 1 every second, 2 every two minutes, 3 at
     * the ping interval and 9 every minute. filterTimer fires id 6 once, and updateTimer polls
     * with id 8. suspend cancels every timer except updateTimer.
     */
    private TaskScheduler secondTimer;
    private TaskScheduler idleTimer;
    private TaskScheduler keepAliveTimer;
    private TaskScheduler spareTimer;
    private TaskScheduler filterTimer;
    private TaskScheduler auxTimer;
    private TaskScheduler transportTimer;
    /**
     * Maps each contact that has a chat to its ChatView. The keys are also the source list for
     * chat tabs, the chats menu and font updates.
     */
    private ObjectMap chatViews;
    /**
     * File transfers. Outgoing ones are stored under their random sid and accepted incoming ones
     * under transfer.getName(). The in-band handlers look entries up by the sid attribute of the
     * stanza, while findTransfer and the stream callbacks search the values by iq id.
     */
    private ObjectMap transfers;
    /**
     * Every group name updateContact has seen, each mapped to "1"; the name of a contact with no
     * group is Strings.get(250). It is passed to the add-contact and group forms, and no entry is
     * ever removed.
     */
    private ObjectMap groups;
    /**
     * Maps a notification id to its expiry time in seconds. The one-second tick removes expired
     * entries from the roster and from every chat view.
     */
    private ObjectMap notifications;
    /**
     * Affiliation edits of the open list, keyed by JID with the new affiliation as an Integer.
     * Commands 51 and 89 add to it, command 52 sends it, and action 6 clears it when the next list
     * opens.
     */
    private ObjectMap affiliationChanges;
    /**
     * Which affiliation list (4, 3, 2 or 1) was last requested, and -1 before any request. It sets
     * the list caption and the value that 51 and 89 record.
     */
    private int affiliationMode;
    /**
     * Source of notification ids. It is pre-incremented, so the first id is 1.
     */
    private int notificationCounter;
    /**
     * A single slot of deferred work. -1 means empty; any other value is an action number that
     * runPendingAction handles on the next one-second tick. A second scheduleAction before that
     * tick overwrites the first, so only the latest action runs.
     */
    private int pendingAction;
    private String pendingParams;
    /**
     * Details of the bytestream proxy, filled by onStreamhosts. They are used both to offer a
     * streamhost and to connect through it. Until a proxy answers, jid is empty and
     * onStreamInitResult will not accept bytestreams.
     */
    private ServerAccount proxy;
    /**
     * JID asked for proxies at login. onProxyFound replaces it with a JID that discovery found.
     */
    private String proxyJid;
    /**
     * Parameters for the worker threads, stored under one fixed key per kind of thread. Each
     * handler reads the latest value under its key when it runs.
     */
    private ObjectMap threadParams;
    private ObjectList threads;
    /**
     * Discovery screens. discoServersForm lists servers and discoItemsForm is the items screen
     * shown on top. discoForms holds every items screen opened since the last server choice, and
     * command 146 uses it to step back.
     */
    private HistoryScreen discoServersForm;
    private ServiceListForm discoItemsForm;
    private DataForm registrationForm;
    private DataForm commandForm;
    private DataForm searchForm;
    private DataForm searchResultForm;
    /**
     * Pending flags for discovery, registration, ad-hoc command, search form and search submit.
     * Each is cleared by its reply, its error or its cancel command.
     */
    private boolean discoPending;
    private boolean registerPending;
    private boolean commandPending;
    private boolean searchPending;
    private boolean searchSubmitPending;
    private ObjectList discoForms;
    /**
     * Results of the latest discovery. onDiscoItems and onDiscoInfo fill them, and action 16 reads
     * them when it builds the next items screen. discover clears the info part before each new
     * request.
     */
    private ObjectList discoItems;
    private ObjectList discoInfoList;
    private ObjectMap discoInfoMap;
    /**
     * Node of the entity being browsed. It is passed to executeCommand when the user picks
     * execute.
     */
    private String discoNode;
    /**
     * Node and session id of an ad-hoc command whose status is executing. They are kept so command
     * 105 can submit the next form step to the same command session.
     */
    private String commandNode;
    private String commandSession;
    /**
     * SIP provider records parsed from the gateway reply. sipProviderList is built from this list
     * and rows are added in step with it, so commands 117 and 118 use the list index to find the
     * record.
     */
    private ObjectList sipProviders;
    private SettingsForm sipProviderList;
    private SipAccountForm sipProviderForm;
    private boolean sipProvidersRequested;
    private boolean sipProviderSaving;
    private boolean sipProviderRemoving;
    private boolean gizmoCheckPending;
    /**
     * Dial plan records from the gateway, kept in step with the rows of dialPlanList in the same
     * way as the SIP providers. A plan's timeout field serves as its id.
     */
    private ObjectList dialPlans;
    private DialPlanListScreen dialPlanList;
    private DialPlanForm dialPlanForm;
    private boolean dialPlansRequested;
    private boolean dialPlanSaving;
    private boolean dialPlanRemoving;
    private boolean voipProvidersRequested;
    /**
     * Call-cost lookup. costStage is 0 when idle; stages 1 and 3 wait for destination rates and
     * stage 2 for the caller's own rates. costCommand remembers which command started the lookup
     * and so decides whether the price list (action 22) or the call screen (action 23) opens.
     */
    private PurchaseScreen costDetail;
    private PriceListScreen costForm;
    private int costStage;
    private int costCommand;
    /**
     * Cost text taken from the gateway's call-connected message and shown in the summary when the
     * call ends. It is empty when that message carried no cost.
     */
    private String callCost;
    private String fromNumber;
    private String toNumber;
    /**
     * Rate lists filled from gateway replies as provider and price pairs. For non-phone contacts,
     * toRates holds a single zero-price placeholder entry.
     */
    private ObjectList fromRates;
    private ObjectList toRates;
    private int tickCounter;
    /**
     * Set by requestVibrate. The next one-second tick calls DeviceUtil.showDisplay and clears it.
     */
    private boolean vibratePending;
    /**
     * Phone-number contacts created by commands 200 and 201. They are not in the server roster;
     * findContact searches them last.
     */
    private ObjectList phoneContacts;
    /**
     * Update check. Command 20 starts UpdateThread and the 500 ms timer. showCaptcha stores the
     * fetched text in updateInfo and sets updateReady, and the timer's next tick turns that into
     * the update screen.
     */
    private TaskScheduler updateTimer;
    private Thread updateThread;
    private String updateInfo;
    private boolean updateReady;

    /**
     * Creates every collection and timer, picks the first transport, sizes the roster to the
     * height left over, sets up the tab strips and, on first run with a username set, imports
     * rooms from conferences.txt. It does not connect; connect does that.
     */
    public ChatRosterScreen(ScreenSwitcher switcher) {
        super(switcher);
        secondTimer = new TaskScheduler();
        idleTimer = new TaskScheduler();
        keepAliveTimer = new TaskScheduler();
        spareTimer = new TaskScheduler();
        filterTimer = new TaskScheduler();
        auxTimer = new TaskScheduler();
        transportTimer = new TaskScheduler();
        chatViews = new ObjectMap();
        transfers = new ObjectMap();
        groups = new ObjectMap();
        notifications = new ObjectMap();
        affiliationChanges = new ObjectMap();
        pendingParams = "";
        proxy = new ServerAccount();
        proxyJid = "";
        threadParams = new ObjectMap();
        threads = new ObjectList();
        discoForms = new ObjectList();
        discoItems = new ObjectList();
        discoInfoList = new ObjectList();
        discoInfoMap = new ObjectMap();
        discoNode = "";
        commandNode = "";
        commandSession = "";
        sipProviders = new ObjectList();
        dialPlans = new ObjectList();
        callCost = "";
        fromNumber = "";
        toNumber = "";
        fromRates = new ObjectList();
        toRates = new ObjectList();
        phoneContacts = new ObjectList();
        updateTimer = new TaskScheduler();
        updateInfo = "";
        self = this;
        session = new Formatter(this);
        connectState = 0;
        closing = false;
        tickCounter = 0;
        vibratePending = false;
        contactList = null;
        rosterTabs = null;
        chatTabs = null;
        chatView = null;
        contactToDelete = null;
        activeContact = null;
        callContact = null;
        authContact = null;
        settingsMenu = null;
        inputBox = null;
        newContactForm = null;
        contactPicker = null;
        groupForm = null;
        presenceForm = null;
        contactInfoForm = null;
        vcardForm = null;
        roomConfigForm = null;
        fileAcceptForm = null;
        fileBrowser = null;
        smileyPicker = null;
        transportLoginForm = null;
        authRequestForm = null;
        aboutForm = null;
        trafficForm = null;
        errorForm = null;
        deleteForm = null;
        balanceForm = null;
        callRequestForm = null;
        roomForm = null;
        infoForm = null;
        statusForm = null;
        callbackForm = null;
        updateForm = null;
        linkForm = null;
        reconnectCount = 0;
        trafficAtConnect = 0;
        affiliationMode = -1;
        notificationCounter = 0;
        callInProgress = false;
        balanceRequested = false;
        rosterReceived = false;
        vcardRequested = false;
        adminListRequested = false;
        roomConfigRequested = false;
        setMobileSent = false;
        proxyJid = "proxy65.messenger.example";
        discoItemsForm = null;
        discoServersForm = null;
        registrationForm = null;
        commandForm = null;
        searchForm = null;
        searchResultForm = null;
        discoPending = false;
        registerPending = false;
        commandPending = false;
        searchPending = false;
        searchSubmitPending = false;
        sipProviderList = null;
        sipProviderForm = null;
        sipProvidersRequested = false;
        sipProviderSaving = false;
        sipProviderRemoving = false;
        gizmoCheckPending = false;
        dialPlanList = null;
        dialPlanForm = null;
        dialPlansRequested = false;
        dialPlanSaving = false;
        dialPlanRemoving = false;
        voipProvidersRequested = false;
        costDetail = null;
        costForm = null;
        costStage = 0;
        costCommand = 0;
        pendingAction = -1;
        updateThread = null;
        updateReady = false;
        // Auto-mode history. onConnected lowers lastConnectionTypeCount after a TCP success,
        // raises it after any other success, and clamps it to 0..5. A count of 0, 1 or 2 starts on
        // TCP; 3 to 5 starts on HTTP binding.
        transport = Settings.lastConnectionTypeCount <= 2 ? "TCP socket" : "HTTP binding";
        titleLabel.handleKeyRepeat(0);
        subheadingLabel.handleKeyRepeat(0);
        updateTitle();
        // Ids 1, 2, 3 and 9 come back through onSelect. The ping interval comes from
        // Settings.pingTimeout.
        secondTimer.scheduleRepeating(this, 1, 1000, 1000);
        idleTimer.scheduleRepeating(this, 2, 120000, 120000);
        keepAliveTimer.scheduleRepeating(this, 3, Settings.pingTimeout, Settings.pingTimeout);
        transportTimer.scheduleRepeating(this, 9, 60000, 60000);
        // The roster gets the height left after the title, the soft keys, the tab strip (only when
        // it is visible and exists) and the footer (only when it has text). For example, 320
        // pixels minus a 20-pixel title, 20-pixel soft keys and a 16-pixel strip, with no footer,
        // leaves 264.
        contactList = new ContactList(this, getWidth(),
                getHeight() - titleLabel.getContentHeight() - softKeys.getContentHeight() - (getInfoBarVisible() && infoBar != null ? infoBar.getBarHeight() : 0) - (footerLabel.getText().length() > 0 ? footerLabel.getContentHeight() : 0), 134);
        contentList = contactList;
        contactList.getDetail().putAttr(13, 154);
        contactList.getDetail().putAttr(12, 155);
        // The roster's filter field starts collapsed when gatewayLogin is set and expanded
        // otherwise; onFocusChanged keeps it that way.
        contactList.setExpanded(!Settings.gatewayLogin);
        rosterTabs = new InfoBar(this, getWidth(), ColorUtil.getFont(Settings.defaultFontSize).getHeight());
        // With mixChatTabs, the chat tabs are the same strip as the roster tabs, so open chats
        // appear next to the group entries.
        chatTabs = Settings.mixChatTabs ? rosterTabs : new InfoBar(this, getWidth(), ColorUtil.getFont(Settings.defaultFontSize).getHeight());
        infoBar = rosterTabs;
        // When neither group tabs nor type tabs are enabled, the roster strip gets one fixed entry
        // with no contact and kind 0. onFocusChanged maps kind 0 to the empty group, which shows
        // every contact.
        if (!Settings.showGroups && !Settings.showIMGroups) {
            rosterTabs.addEntry(Strings.get(141), null, null, 0);
        }
        setInfoBarVisible(Settings.showTabs);
        updateCommands();
        // On first run each line of conferences.txt is read as jid;description. Lines with fewer
        // than two fields are skipped, and a later line for the same JID replaces an earlier one.
        // The nick is the local part of the username.
        if (Settings.firstRun && Settings.username.length() > 0) {
            LineReader reader = new LineReader();
            reader.open(DeviceUtil.getPathSeparator() + "conferences.txt");
            String[] line = new String[1];
            while (reader.readLine(line)) {
                ObjectList parts = ColorUtil.split(line[0], ";");
                if (parts.size() >= 2) {
                    Room room = new Room();
                    String jid = (String) parts.elementAt(0);
                    room.name = ColorUtil.getLocalPart(jid);
                    room.host = ColorUtil.getDomain(jid);
                    room.nick = ColorUtil.getLocalPart(Settings.username);
                    room.description = (String) parts.elementAt(1);
                    Settings.rooms.put(jid, room);
                }
            }
            reader.close();
            // On low-memory devices, smileys and extra images are switched off as part of the
            // first-run setup.
            if (AppState.lowMemory) {
                Settings.useSmiles = false;
                Settings.additionalImages = false;
            }
        }
    }

    /**
     * Stops every timer except updateTimer, sets closing so retryConnect will not reconnect, and
     * closes the session.
     */
    public final void suspend() {
        hideProgress();
        secondTimer.cancelTimer();
        idleTimer.cancelTimer();
        keepAliveTimer.cancelTimer();
        transportTimer.cancelTimer();
        spareTimer.cancelTimer();
        filterTimer.cancelTimer();
        auxTimer.cancelTimer();
        closing = true;
        session.closeConnection();
    }

    /**
     * Rebuilds both tab strips after a display setting changes. refreshRoster runs every contact
     * through updateContact, which re-creates the group or type tabs as contacts are shown. Then
     * one chat tab is added back for each open chat. With mixChatTabs on, those chat entries land
     * on the same strip after the roster tabs.
     */
    public final void applySettings() {
        rosterTabs.clearItems();
        chatTabs.clearItems();
        rosterTabs = null;
        chatTabs = null;
        rosterTabs = new InfoBar(this, getWidth(), ColorUtil.getFont(Settings.defaultFontSize).getHeight());
        chatTabs = Settings.mixChatTabs ? rosterTabs : new InfoBar(this, getWidth(), ColorUtil.getFont(Settings.defaultFontSize).getHeight());
        infoBar = rosterTabs;
        if (!Settings.showGroups && !Settings.showIMGroups) {
            rosterTabs.addEntry(Strings.get(141), null, null, 0);
        }
        refreshRoster();
        ObjectList contacts = chatViews.keys();
        for (int n = 0; n < contacts.size(); n++) {
            ItemData contact = (ItemData) contacts.elementAt(n);
            chatTabs.addEntry(contact.author, null, contact, 2);
        }
        rosterTabs.selectItem(0);
    }

    /**
     * The soft keys are always the main menu (130) on one side and the actions menu (216) on the
     * other. 216 only opens a menu when something is selected.
     */
    public final void updateCommands() {
        clearSoftKey(softKeys.getAttr(2));
        clearSoftKey(softKeys.getAttr(3));
        setSoftKey(130, 43, 1);
        setSoftKey(216, 164, 2);
    }

    /**
     * Sets the heading and icon. With a chat open, it shows that contact's name and show level.
     * Otherwise it shows the session's status text, falling back to a fixed text for shows 1 to 5
     * when the text is empty; show 6 always uses its own text. When the tab strip is hidden, the
     * selected group name takes precedence. For example, show 4 with an empty status text and
     * visible tabs displays Strings.get(252).
     */
    private void updateTitle() {
        if (activeContact == null) {
            int state = session.getShow();
            String text = session.getStatusText();
            String shown;
            if (getInfoBarVisible()) {
                if (text.length() == 0) {
                    if (state == 1) {
                        text = Strings.get(251);
                    } else if (state == 4) {
                        text = Strings.get(252);
                    } else if (state == 3) {
                        text = Strings.get(254);
                    } else if (state == 5) {
                        text = Strings.get(255);
                    } else if (state == 2) {
                        text = Strings.get(253);
                    }
                }
                if (state == 6) {
                    text = Strings.get(416);
                }
                shown = text;
            } else {
                shown = selectedGroup.length() > 0 ? selectedGroup : text;
            }
            setHeadingAndIcon(shown, ChatItem.iconForType(state));
            return;
        }
        setHeadingAndIcon(activeContact.author, ChatItem.iconForType(activeContact.level));
    }

    /**
     * Dispatches every command number raised by menus, soft keys, forms and progress dialogs on
     * this screen. Most cases either open a form that reports back here with another number, or
     * read a form opened earlier and send its result through the session. Cases with nothing to
     * act on return, or break out of the switch, which also skips the superclass. Only numbers
     * with no case reach TalkScreen.handleCommand.
     */
    public final void handleCommand(int command) {
        switch (command) {
            case 1:
            case 135:
                // One account type gets the list-style status picker built from the session's
                // status lists, which reports back with 68. Every other account gets the form with
                // show, message and priority, which reports back with 162.
                if (Settings.account.equals("Google Talk")) {
                    statusForm = new OptionListScreen(getDisplayHost(), session.getStatusLists(), this, 68, session.getShow(), session.getStatusText());
                    statusForm.setPendingDisplayable(this);
                    return;
                }
                presenceForm = new ConfigForm(getDisplayHost(), this, 162, session.getShow(), session.getStatusText(), session.getPriority());
                presenceForm.setPendingDisplayable(this);
                return;
            case 2:
            case 134: {
                // Inside a chat the target is the chat view's selected entry; on the roster it is
                // the focused contact. A contact flagged expanded gets the accept/reject form (65,
                // 66) instead of a chat, and those two commands clear the flag.
                ItemData contact = activeContact != null ? chatView.getSelectedEntry() : contactList.getCurrentContact();
                if (contact != null) {
                    if (contact.expanded) {
                        authContact = contact;
                        authRequestForm = new FormScreen(getDisplayHost(), this, contact, 65, 66);
                        authRequestForm.setPendingDisplayable(this);
                        break;
                    }
                    // A known room whose join time is 0 is joined before its chat opens. A room
                    // that was never added through addRoom is opened without joining.
                    if (contact.rank == 1) {
                        String jid = contact.text;
                        if (conferences.containsKey(jid) && ((SessionState) conferences.get(jid)).joinedAt == 0) {
                            joinRoom(jid);
                        }
                    }
                    // Clearing selected and re-running updateContact removes the unread mark from
                    // the contact's roster row.
                    selectTab("", contact);
                    contact.selected = false;
                    updateContact(contact);
                }
                return;
            }
            case 3:
                buildAccountMenu();
                setSecondMenuVisible(true);
                return;
            case 5: {
                // While the occupant picker is on screen, the info is for the picked occupant;
                // otherwise it is for the current contact. The info form returns to whichever
                // screen was showing.
                ItemData contact = contactPicker != null && getDisplayHost().getCurrent() == contactPicker ? contactPicker.getSelectedItem() : selectedContact();
                if (contact != null) {
                    contactInfoForm = new DetailsScreen(getDisplayHost(), contact, this, 143);
                    contactInfoForm.setPendingDisplayable(getDisplayHost().getCurrent());
                }
                return;
            }
            case 6: {
                ItemData contact = selectedContact();
                if (contact != null) {
                    // The box is prefilled with the current display name. OK sends 67, which
                    // renames through the gateway or the server.
                    inputBox = new LimitedTextBox(this, getDisplayHost(), Strings.get(188), contact.author);
                    inputBox.addCommandByKey(67, 6, 4);
                    inputBox.addCommandByKey(60, 4, 2);
                    inputBox.onShown(this);
                }
                return;
            }
            case 7: {
                ItemData contact = selectedContact();
                if (contact != null) {
                    contactToDelete = contact;
                    deleteForm = new AccountEditScreen(getDisplayHost(), this, contact, 69, 60);
                    deleteForm.setPendingDisplayable(this);
                }
                return;
            }
            case 8:
                closeChat(activeContact);
                return;
            case 9:
                // Clears only the open chat's lines. With no chat open, the break skips the
                // superclass and nothing happens.
                if (activeContact != null) {
                    ChatView view = (ChatView) chatViews.get(activeContact);
                    if (view != null) {
                        view.clearItems();
                        view.markDirty();
                    }
                    return;
                }
                break;
            case 10: {
                // Clears every chat view, including chats that are not on screen.
                ObjectList views = chatViews.values();
                for (int n = 0; n < views.size(); n++) {
                    ChatView view = (ChatView) views.elementAt(n);
                    view.clearItems();
                    view.markDirty();
                }
                return;
            }
            case 11:
                settingsMenu = new SettingsMenu(getDisplayHost());
                settingsMenu.setPendingDisplayable(this);
                return;
            case 12:
                System.gc();
                aboutForm = new AboutScreen(getDisplayHost(), this, 61);
                aboutForm.setPendingDisplayable(this);
                return;
            case 13:
                // Logout sets closing and resets connectState before closing the session, so a
                // retryConnect during the close returns without reconnecting.
                closing = true;
                connectState = 0;
                session.closeConnection();
                AppController.showLogin();
                return;
            case 14:
                closing = true;
                session.closeConnection();
                DeviceUtil.exitApp();
                return;
            case 15:
                DeviceUtil.hideDisplay();
                return;
            case 16:
                selectTab(selectedGroup, null);
                return;
            case 17:
                // The progress form's cancel sends 72. onGatewayMessage finds the reply by its
                // balance marker and shows it through action 8.
                showProgress(Strings.get(189), Strings.get(190), 72);
                balanceRequested = true;
                session.sendGatewayBody("service@voipgateway.example", "balance");
                return;
            case 18: {
                ItemData contact = selectedContact();
                if (contact != null) {
                    selectTab("", contact);
                }
                return;
            }
            case 19:
                newContactForm = new AccountEditForm(getDisplayHost(), this, 77, groups);
                newContactForm.setPendingDisplayable(this);
                return;
            case 20:
                // The check time is saved first. The thread reports through showCaptcha, which
                // sets updateReady, and the 500 ms timer (id 8) polls that flag. Cancelling with
                // 140 stops the timer and the progress form, not the thread.
                Settings.lastUpdate = new SentTime().getSeconds();
                Settings.saveSettings();
                showProgress(Strings.get(242), Strings.get(190), 140);
                updateReady = false;
                updateThread = new UpdateThread(this);
                updateThread.start();
                updateTimer.scheduleRepeating(this, 8, 500, 500);
                return;
            case 21: {
                // Each total is the persisted counter plus what the socket has counted since the
                // last accumulateTraffic. For example, 1200 saved bytes and 300 live bytes show
                // 1500.
                int received = Settings.inCounter + SocketTransport.getBytesReceived();
                int sent = Settings.outCounter + SocketTransport.getBytesSent();
                int compressedReceived = Settings.uncompressedInCounter + SocketTransport.getCompressedBytesReceived();
                int compressedSent = Settings.uncompressedOutCounter + SocketTransport.getCompressedBytesSent();
                trafficForm = new MemoryInfoForm(getDisplayHost(), this, 22, 61, Settings.dateCounter, received, sent, compressedReceived,
                        compressedSent, Settings.compression);
                trafficForm.setPendingDisplayable(this);
                return;
            }
            case 22:
                // Resets the live socket counters and the persisted totals, stamps the reset date
                // and time, and puts zeros into the statistics form. trafficForm must be the form
                // opened by command 21.
                SocketTransport.resetCounters();
                Settings.inCounter = 0;
                Settings.outCounter = 0;
                Settings.uncompressedInCounter = 0;
                Settings.uncompressedOutCounter = 0;
                Settings.dateCounter = new SentTime().formatDate() + " " + new SentTime().formatTime();
                Settings.saveSettings();
                trafficForm.setStats(Settings.dateCounter, 0, 0, 0, 0);
                return;
            case 25:
                buildHelpMenu();
                setSecondMenuVisible(true);
                return;
            case 26:
                buildTransportsMenu();
                setSecondMenuVisible(true);
                return;
            case 27:
                // Only the service name comes from the login form; loginTransport reads the
                // username and password from Settings.
                loginTransport(transportLoginForm.getService());
                showThisDisplay();
                return;
            case 29: {
                // Prefills the room form with a fixed room and host and the user's local part as
                // nick. Saving goes through command 81.
                Room room = new Room();
                room.name = "Support-Love-Chat";
                room.host = "conference.jabber.ru";
                room.nick = ColorUtil.getLocalPart(Settings.username);
                roomForm = new RoomForm(getDisplayHost(), room, this, 81);
                roomForm.setPendingDisplayable(this);
                return;
            }
            case 30: {
                ItemData contact = selectedContact();
                if (contact != null) {
                    String jid = contact.text;
                    // Only rooms saved in Settings.rooms can be edited this way; any other
                    // selection does nothing.
                    if (Settings.rooms.containsKey(jid)) {
                        Room room = (Room) Settings.rooms.get(jid);
                        roomForm = new RoomForm(getDisplayHost(), room, this, 81);
                        roomForm.setPendingDisplayable(this);
                    }
                }
                return;
            }
            case 31: {
                ItemData contact = selectedContact();
                if (contact != null) {
                    String jid = contact.text;
                    if (conferences.containsKey(jid)) {
                        SessionState state = (SessionState) conferences.get(jid);
                        // Opens the occupant list of a known room. Its menu command 44 builds the
                        // moderation items for the picked occupant.
                        contactPicker = new OccupantListScreen(getDisplayHost(), jid, state.occupants, this, 44, 82, true);
                        contactPicker.setPendingDisplayable(this);
                    }
                }
                return;
            }
            case 32:
                if (activeContact != null) {
                    // Asks for a new subject for the open chat. OK sends 85, and pasting with 214
                    // is also offered.
                    inputBox = new LimitedTextBox(this, getDisplayHost(), Strings.get(179) + " (" + activeContact.author + ")", "");
                    inputBox.addCommandByKey(85, 176, 4);
                    inputBox.addCommandByKey(60, 4, 2);
                    inputBox.addCommandByKey(214, 499, 8);
                    inputBox.onShown(this);
                    return;
                }
                break;
            case 33: {
                ItemData contact = selectedContact();
                if (contact != null) {
                    // The group picker is built from the known group names and starts from the
                    // contact's current group (its date field). It reports back with 141.
                    groupForm = new ContactListScreen(getDisplayHost(), this, 141, groups, contact.date);
                    groupForm.setPendingDisplayable(this);
                }
                return;
            }
            case 34: {
                // Commands 34 to 43 apply one fixed role or affiliation value to the occupant
                // picked in contactPicker. Roles are set on the occupant's room JID (subject);
                // affiliations also pass the real JID from label. The numeric values go to the
                // session unchanged.
                ItemData occupant = contactPicker.getSelectedItem();
                session.setRole(occupant.subject, 0, "");
                showThisDisplay();
                return;
            }
            case 35: {
                ItemData occupant = contactPicker.getSelectedItem();
                session.setAffiliation(occupant.subject, occupant.label, 1, "");
                showThisDisplay();
                return;
            }
            case 36: {
                ItemData occupant = contactPicker.getSelectedItem();
                session.setRole(occupant.subject, 2, "");
                showThisDisplay();
                return;
            }
            case 37: {
                ItemData occupant = contactPicker.getSelectedItem();
                session.setRole(occupant.subject, 1, "");
                showThisDisplay();
                return;
            }
            case 38: {
                ItemData occupant = contactPicker.getSelectedItem();
                session.setRole(occupant.subject, 3, "");
                showThisDisplay();
                return;
            }
            case 39: {
                ItemData occupant = contactPicker.getSelectedItem();
                session.setRole(occupant.subject, 2, "");
                showThisDisplay();
                return;
            }
            case 40: {
                ItemData occupant = contactPicker.getSelectedItem();
                session.setAffiliation(occupant.subject, occupant.label, 0, "");
                showThisDisplay();
                return;
            }
            case 41: {
                ItemData occupant = contactPicker.getSelectedItem();
                session.setAffiliation(occupant.subject, occupant.label, 2, "");
                showThisDisplay();
                return;
            }
            case 42: {
                ItemData occupant = contactPicker.getSelectedItem();
                session.setAffiliation(occupant.subject, occupant.label, 3, "");
                showThisDisplay();
                return;
            }
            case 43: {
                ItemData occupant = contactPicker.getSelectedItem();
                session.setAffiliation(occupant.subject, occupant.label, 4, "");
                showThisDisplay();
                return;
            }
            case 44:
                // Builds the occupant menu by comparing own rights (state.role, state.affiliation)
                // with the picked occupant's width (affiliation) and height (role), as
                // onRoomPresence sets them. Example: own role 3 and affiliation 3 against an
                // occupant with affiliation 1 and role 1 gives 82, 5, 34, 35, 36, 38, 40 and 41,
                // plus 220. Items 37, 39, 42 and 43 are left out. The room comes from
                // selectedContact, so it must be the open chat or the roster selection.
                contactPicker.getPrimaryMenu().clearItems();
                if (selectedContact() != null && conferences.containsKey(selectedContact().text)) {
                    SessionState state = (SessionState) conferences.get(selectedContact().text);
                    ItemData occupant = contactPicker.getSelectedItem();
                    if (occupant != null) {
                        contactPicker.getPrimaryMenu().addItemById(82, 143, 42);
                        contactPicker.getPrimaryMenu().addItemById(5, 147, 35);
                        if (state.role == 3 && state.affiliation >= occupant.width) {
                            contactPicker.getPrimaryMenu().addItemById(34, 280, 49);
                        }
                        if (state.affiliation >= 3 && state.affiliation >= occupant.width) {
                            contactPicker.getPrimaryMenu().addItemById(35, 281, 50);
                        }
                        if (state.role == 3 && occupant.height == 1) {
                            contactPicker.getPrimaryMenu().addItemById(36, 282, 51);
                        }
                        if (state.role == 3 && occupant.height > 1 && occupant.width < 3 && state.affiliation >= occupant.width) {
                            contactPicker.getPrimaryMenu().addItemById(37, 283, 51);
                        }
                        if (state.affiliation >= 3 && occupant.height < 3) {
                            contactPicker.getPrimaryMenu().addItemById(38, 284, 52);
                        }
                        if (state.affiliation >= 3 && occupant.height == 3 && occupant.width < 3 && state.affiliation >= occupant.width) {
                            contactPicker.getPrimaryMenu().addItemById(39, 285, 52);
                        }
                        if (state.affiliation >= 3 && occupant.width != 0 && state.affiliation >= occupant.width) {
                            contactPicker.getPrimaryMenu().addItemById(40, 289, 53);
                        }
                        if (state.affiliation >= 3 && occupant.width != 2 && state.affiliation >= occupant.width) {
                            contactPicker.getPrimaryMenu().addItemById(41, 286, 54);
                        }
                        if (state.affiliation == 4 && occupant.width != 3 && state.affiliation >= occupant.width) {
                            contactPicker.getPrimaryMenu().addItemById(42, 287, 55);
                        }
                        if (state.affiliation == 4 && occupant.width != 4 && state.affiliation >= occupant.width) {
                            contactPicker.getPrimaryMenu().addItemById(43, 288, 56);
                        }
                    }
                    if (state.affiliation >= 3) {
                        contactPicker.getPrimaryMenu().addItemById(220, 501, true, 57);
                    }
                }
                contactPicker.setMenuVisibleAt(true, 0);
                return;
            case 45: {
                ItemData contact = selectedContact();
                if (contact != null) {
                    // Commands 45 to 48 each ask for one affiliation list of the selected room.
                    // affiliationMode records which list, so action 6 can caption it and commands
                    // 51 and 89 know what value a change means.
                    session.requestAffiliationList(contact.text, 4);
                    adminListRequested = true;
                    affiliationMode = 4;
                    showProgress(Strings.get(294), Strings.get(190), 90);
                }
                return;
            }
            case 46: {
                ItemData contact = selectedContact();
                if (contact != null) {
                    session.requestAffiliationList(contact.text, 3);
                    adminListRequested = true;
                    affiliationMode = 3;
                    showProgress(Strings.get(294), Strings.get(190), 90);
                }
                return;
            }
            case 47: {
                ItemData contact = selectedContact();
                if (contact != null) {
                    session.requestAffiliationList(contact.text, 2);
                    adminListRequested = true;
                    affiliationMode = 2;
                    showProgress(Strings.get(294), Strings.get(190), 90);
                }
                return;
            }
            case 48: {
                ItemData contact = selectedContact();
                if (contact != null) {
                    session.requestAffiliationList(contact.text, 1);
                    adminListRequested = true;
                    affiliationMode = 1;
                    showProgress(Strings.get(294), Strings.get(190), 90);
                }
                return;
            }
            case 49:
                contactPicker.getPrimaryMenu().clearItems();
                // Menu of an affiliation list: add is always present, remove needs a picked entry,
                // and save appears only once a change has been recorded.
                contactPicker.getPrimaryMenu().addItem(50, 170);
                if (contactPicker.getSelectedItem() != null) {
                    contactPicker.getPrimaryMenu().addItem(51, 149);
                }
                if (affiliationChanges.size() > 0) {
                    contactPicker.getPrimaryMenu().addItem(52, 6);
                }
                contactPicker.setMenuVisibleAt(true, 0);
                return;
            case 50:
                // The typed JID comes back through 89 and is added with the current
                // affiliationMode.
                inputBox = new LimitedTextBox(this, getDisplayHost(), "Add JID", "");
                inputBox.addCommandByKey(89, 2, 4);
                inputBox.addCommandByKey(60, 4, 2);
                inputBox.onShown(this);
                return;
            case 51: {
                ItemData occupant = contactPicker.getSelectedItem();
                if (occupant != null) {
                    // Removing someone from a list is recorded as a new affiliation: 2 when
                    // editing list 4 or 3, and 0 when editing list 2 or 1. For example, removing a
                    // JID from list 3 stores it with 2. Command 52 sends every stored change in
                    // one request.
                    contactPicker.removeItem(occupant.text);
                    if (affiliationMode == 4) {
                        occupant.width = 2;
                    } else if (affiliationMode == 3) {
                        occupant.width = 2;
                    } else if (affiliationMode == 2 || affiliationMode == 1) {
                        occupant.width = 0;
                    }
                    affiliationChanges.put(occupant.text, new Integer(occupant.width));
                }
                return;
            }
            case 52:
                if (affiliationChanges.size() > 0) {
                    // The changes are sent for selectedContact, so the room must still be the
                    // selection. The map is cleared only when action 6 opens the next list.
                    session.setAffiliations(selectedContact().text, affiliationChanges);
                }
                showThisDisplay();
                return;
            case 53:
                // The room configuration form is requested in the UI language. The reply arrives
                // through onRoomConfigForm and is shown by action 5.
                session.requestRoomConfig(selectedContact().text, Settings.language);
                roomConfigRequested = true;
                showProgress(Strings.get(294), Strings.get(190), 92);
                return;
            case 56:
                buildChatsMenu();
                setSecondMenuVisible(true);
                return;
            case 57:
                // The caret is read before the picker replaces the current screen; 158 inserts the
                // smiley there.
                caretPos = inputBox.getCaretPosition();
                smileyPicker = new SelectableItem(getDisplayHost(), Strings.get(259), this, 158);
                smileyPicker.setPendingDisplayable(getDisplayHost().getCurrent());
                return;
            case 58:
                // The gateway answer is matched by its text in onGatewayMessage, and action 17
                // then opens the provider list.
                session.sendGatewayBody("service@voipgateway.example", "get_sip_providers");
                sipProvidersRequested = true;
                showProgress(Strings.get(294), Strings.get(190), 114);
                return;
            case 59:
                // Handled like 58: the dial-plan reply is matched in onGatewayMessage and shown by
                // action 19.
                session.sendGatewayBody("service@voipgateway.example", "get_dial_plans");
                dialPlansRequested = true;
                showProgress(Strings.get(294), Strings.get(190), 121);
                return;
            case 60:
            case 61:
                showThisDisplay();
                return;
            case 62: {
                // Rooms and one-to-one chats use different senders. Only the one-to-one path adds
                // the user's own line to the chat view here.
                String text = chatView.getEditor().getString();
                if (text.length() > 0 && activeContact != null) {
                    boolean sent;
                    if (activeContact.rank == 1) {
                        sent = session.sendRoomMessage(activeContact.text, text);
                    } else {
                        sent = session.sendChatMessage(activeContact.text, text);
                        if (sent) {
                            showOwnMessage(activeContact, text);
                        }
                    }
                    // On success the editor is emptied and editing mode follows allowPrivateData.
                    // On failure the text stays, and a progress screen reports the problem; its
                    // cancel (60) returns to this screen.
                    if (sent) {
                        chatView.getEditor().setText("");
                        chatView.setEditing(!Settings.allowPrivateData);
                    } else {
                        showProgress(Strings.get(196), Strings.get(228), 60);
                    }
                }
                // After a send attempt, selection mode is switched off. Editing is forced on again
                // if the editor still holds text, as it does after a failed send.
                if (chatView.isSelecting()) {
                    chatView.setSelecting(false);
                }
                if (chatView.getEditor().getString().length() > 0) {
                    chatView.setEditing(true);
                }
                return;
            }
            case 64:
            case 111: {
                // Both 64 and 111 copy the compose box into the chat editor and, when typing
                // notices are on, send the active state to a one-to-one contact. Only 64 then
                // sends the message by running 62.
                String text = inputBox.getString();
                chatView.getEditor().setText(text);
                if (chatView.getEditor().getString().length() > 0) {
                    chatView.setEditing(true);
                }
                showThisDisplay();
                if (activeContact != null && activeContact.rank != 1 && Settings.sendTyping) {
                    session.sendActive(activeContact.text);
                }
                if (command == 64) {
                    handleCommand(62);
                }
                return;
            }
            case 65: {
                // Accepting clears the pending flag. A contact behind a transport is added through
                // that transport; any other contact gets subscribe and accept in one call.
                ItemData contact = authContact;
                if (contact != null) {
                    contact.expanded = false;
                    updateContact(contact);
                    String gateway = transportOf(contact.text);
                    if (gateway.length() > 0) {
                        session.addGatewayContact(gateway, contact.text);
                    } else {
                        session.sendSubscribeAndAccept(contact.text);
                    }
                }
                showThisDisplay();
                return;
            }
            case 66: {
                // Rejecting sends unsubscribed only to direct contacts; for transport contacts
                // only the local flag is cleared.
                ItemData contact = authContact;
                if (contact != null) {
                    contact.expanded = false;
                    updateContact(contact);
                    if (transportOf(contact.text).length() <= 0) {
                        session.sendUnsubscribed(contact.text);
                    }
                }
                showThisDisplay();
                return;
            }
            case 67: {
                // A rename goes through the transport for transport contacts and directly
                // otherwise, keeping the current group in both cases. The local name changes at
                // once. An empty name does nothing and leaves the box open.
                ItemData contact = selectedContact();
                String name = inputBox.getString();
                if (contact != null && name.length() > 0) {
                    String gateway = transportOf(contact.text);
                    if (gateway.length() > 0) {
                        session.updateGatewayContact(gateway, contact.text, name, contact.date);
                    } else {
                        session.updateContact(contact.text, name, contact.date);
                    }
                    contact.author = name;
                    updateTitle();
                    showThisDisplay();
                }
                return;
            }
            case 68: {
                // A status picked from the list is sent with priority 0. Every room with a join
                // time then gets its join presence again, now carrying the new status.
                int index = statusForm.getSelectedIndex();
                if (index >= 0) {
                    ListItem item = (ListItem) statusForm.getItem(index);
                    session.setPresenceWithPriority(item.getId(), item.getLabel(), 0);
                    ObjectList rooms = conferences.keys();
                    for (int n = 0; n < rooms.size(); n++) {
                        String jid = (String) rooms.elementAt(n);
                        SessionState state = (SessionState) conferences.get(jid);
                        if (state.joinedAt > 0) {
                            session.joinRoom(jid, state.nick);
                        }
                    }
                    updateTitle();
                    showThisDisplay();
                }
                return;
            }
            case 69: {
                // Deleting a room marks it not joined and removes its saved entry. Deleting a
                // contact removes it through its transport or from the server. Either way the row
                // leaves the roster, index 4 makes later updateContact calls skip the record, and
                // the roster tabs are shown again.
                ItemData contact = contactToDelete;
                if (contact != null) {
                    closeChat(contact);
                    if (contact.rank == 1) {
                        String jid = contact.text;
                        if (conferences.containsKey(jid)) {
                            ((SessionState) conferences.get(jid)).joinedAt = 0;
                        }
                        Settings.rooms.remove(jid);
                        Settings.saveSettings();
                    } else {
                        String gateway = transportOf(contact.text);
                        if (gateway.length() > 0) {
                            session.removeGatewayContact(gateway, contact.text);
                        } else {
                            session.removeContact(contact.text);
                        }
                    }
                    contactList.removeContact(contact);
                    contact.index = 4;
                    selectTab(selectedGroup, null);
                    showThisDisplay();
                }
                return;
            }
            case 70:
                callInProgress = false;
                callbackForm.stopAnimation();
                session.sendGatewayBody("service@voipgateway.example", "hangup");
                showThisDisplay();
                return;
            case 71:
                showThisDisplay();
                DeviceUtil.openUrl("http://www.messenger.example/auth.cgi?code=" + balanceForm.getValue());
                return;
            case 72:
                hideProgress();
                balanceRequested = false;
                showThisDisplay();
                return;
            case 73:
                hideProgress();
                costStage = 0;
                showThisDisplay();
                return;
            case 77: {
                // Builds a JID from the chosen account type. The phone types use number@gateway
                // host. For three transport types the address is split into user and domain, a
                // missing domain gets a default for that type, and the result is
                // user%domain@transport host; for example, "alice" with default domain d gives
                // "alice%d@" followed by the transport host. One more transport replaces every @
                // with %. Any other type leaves the JID empty, and then nothing is sent and the
                // form stays open.
                String type = newContactForm.getProtocol();
                String address = newContactForm.getUsername();
                String number = newContactForm.getPhone();
                String name = newContactForm.getName();
                // An empty display name falls back to the number for the two phone types and to
                // the address for the SIP type.
                if (type.equals("Phone number") && name.length() == 0) {
                    name = number;
                } else if (type.equals("Talkster Free Calling") && name.length() == 0) {
                    name = number;
                } else if (type.equals("SIP phone") && name.length() == 0) {
                    name = address;
                }
                String group = newContactForm.getGroup();
                String jid = "";
                if (type.equals("Phone number")) {
                    jid = number + "@" + "voipgateway.example";
                } else if (type.equals("Talkster Free Calling")) {
                    jid = number + "@" + "talkster.voipgateway.example";
                } else if (type.equals("Love-Chat")) {
                    jid = address;
                } else if (type.equals("Google Talk")) {
                    jid = address;
                } else if (type.equals("Jabber")) {
                    jid = address;
                } else if (type.equals("ICQ")) {
                    String user = ColorUtil.getLocalPart(address);
                    String domain = ColorUtil.getDomain(address);
                    if (domain.length() == 0) {
                        domain = "icq.com";
                    }
                    jid = user + "%" + domain + "@" + "icq.transport.messenger.example";
                } else if (type.equals("AOL Instant Messenger")) {
                    String user = ColorUtil.getLocalPart(address);
                    String domain = ColorUtil.getDomain(address);
                    if (domain.length() == 0) {
                        domain = "aim.com";
                    }
                    jid = user + "%" + domain + "@" + "aim.transport.messenger.example";
                } else if (type.equals("Yahoo! Messenger")) {
                    String user = ColorUtil.getLocalPart(address);
                    String domain = ColorUtil.getDomain(address);
                    if (domain.length() == 0) {
                        domain = "yahoo.com";
                    }
                    jid = user + "%" + domain + "@" + "yahoo.transport.messenger.example";
                } else if (type.equals("MSN/Live Messenger")) {
                    jid = ColorUtil.replace(address, "@", "%") + "@" + "msn.transport.messenger.example";
                } else if (type.equals("Gizmo Project")) {
                    jid = ColorUtil.getLocalPart(address) + "@" + "chat.gizmoproject.com";
                } else if (type.equals("SIP phone")) {
                    jid = ColorUtil.replace(address, "@", "%") + "@" + "voipgateway.example";
                }
                // JIDs on a transport get a subscription request through that transport; the group
                // from the form is used only for direct contacts.
                if (jid.length() > 0) {
                    String gateway = transportOf(jid);
                    if (gateway.length() > 0) {
                        session.requestGatewaySubscribe(gateway, jid);
                    } else {
                        session.addContactWithGroup(jid, name, group);
                    }
                    showThisDisplay();
                }
                return;
            }
            case 78:
                // The captcha token travels in the form's title. connect sends the token and the
                // answer once and then clears them. An empty answer drops the cookie and is
                // treated as a failed login.
                Settings.captchaToken = captchaForm.getTitle();
                Settings.captchaText = captchaForm.getText();
                captchaForm.showPendingDisplay();
                if (Settings.captchaText.length() == 0) {
                    Settings.cookie = "";
                    onAuthFailed();
                    return;
                }
                connect();
                return;
            case 81: {
                // Saving stores the room under name@host and adds or refreshes its roster entry.
                // With autoConnect set, it also joins the room and opens its chat at once.
                Room room = roomForm.buildConfig();
                String jid = room.name + "@" + room.host;
                if (jid.length() > 0) {
                    Settings.rooms.put(jid, room);
                    Settings.saveSettings();
                    ItemData roomContact = addRoom(jid, room);
                    if (room.autoConnect) {
                        joinRoom(jid);
                        if (roomContact != null) {
                            selectTab("", roomContact);
                        }
                    }
                }
                showThisDisplay();
                return;
            }
            case 82: {
                // Opens a private chat with the picked occupant and clears its unread mark.
                ItemData occupant = contactPicker.getSelectedItem();
                if (occupant != null) {
                    selectTab("", occupant);
                    occupant.selected = false;
                    updateContact(occupant);
                }
                showThisDisplay();
                return;
            }
            case 83:
                // Occupant picker used to insert a nick. It opens only when the chat is a known
                // room and reports back with 84, which inserts "nick: " at the saved caret and
                // returns to the compose box.
                caretPos = inputBox.getCaretPosition();
                if (activeContact != null) {
                    String jid = activeContact.text;
                    if (conferences.containsKey(jid)) {
                        SessionState state = (SessionState) conferences.get(jid);
                        contactPicker = new OccupantListScreen(getDisplayHost(), jid, state.occupants, this, 84, 84, true);
                        contactPicker.setSoftKey(84, 5, 1);
                        contactPicker.setPendingDisplayable(getDisplayHost().getCurrent());
                    }
                    return;
                }
                break;
            case 84: {
                ItemData occupant = contactPicker.getSelectedItem();
                if (occupant != null) {
                    inputBox.insert(occupant.author + ": ", caretPos);
                }
                contactPicker.showPendingDisplay();
                return;
            }
            case 85: {
                String text = inputBox.getString();
                if (text.length() > 0 && activeContact != null) {
                    // An empty subject, or no open chat, sends nothing and leaves the box open.
                    session.sendRoomSubject(activeContact.text, text);
                    showThisDisplay();
                }
                return;
            }
            case 86:
                if (chatView != null) {
                    // Quotes the focused chat line at the end of the editor, then opens the
                    // compose box (215) with it.
                    int index = chatView.findFocusedIndex();
                    ItemScreen item;
                    if (index >= 0 && index < chatView.getItemCount() && (item = (ItemScreen) chatView.getItem(index)) != null) {
                        chatView.getEditor().insertText(item.getText(), chatView.getEditor().getLength());
                        handleCommand(215);
                    }
                    return;
                }
                break;
            case 87:
                hideProgress();
                vcardRequested = false;
                showThisDisplay();
                return;
            case 88:
                // Asks for the user's own vCard. Action 1 shows the reply in an editable form
                // whose OK is 144.
                session.requestOwnVCard();
                vcardRequested = true;
                showProgress(Strings.get(279), Strings.get(190), 87);
                return;
            case 89: {
                String jid = inputBox.getString();
                // An empty JID does nothing. Otherwise the JID is added to the open list with the
                // current mode, recorded as a change, and the list shown again.
                if (jid.length() > 0) {
                    contactPicker.addItem(jid, affiliationMode);
                    affiliationChanges.put(jid, new Integer(affiliationMode));
                    getDisplayHost().show(contactPicker);
                }
                return;
            }
            case 90:
                hideProgress();
                adminListRequested = false;
                showThisDisplay();
                return;
            case 91:
                session.sendRoomConfig(roomConfigForm.getFormName(), roomConfigForm.toString());
                showThisDisplay();
                return;
            case 92:
                hideProgress();
                roomConfigRequested = false;
                showThisDisplay();
                return;
            case 93: {
                // Adds the user's own server to the saved list of discovery servers before showing
                // it. Picking a server sends 147, which starts browsing it.
                String server = ColorUtil.getDomain(session.getBareJid());
                Settings.discoServers.put(server, "");
                discoServersForm = new HistoryScreen(getDisplayHost(), this, 147);
                discoServersForm.setPendingDisplayable(this);
                return;
            }
            case 94: {
                hideProgress();
                discoPending = false;
                // Cancelling a discovery returns to the items screen on top, or to the server list
                // when no items screen is open.
                MenuListScreen back = discoItemsForm != null ? discoItemsForm : discoServersForm;
                getDisplayHost().show(back);
                return;
            }
            case 95:
                hideProgress();
                registerPending = false;
                getDisplayHost().show(discoItemsForm);
                return;
            case 96:
                // Sends the filled registration form and returns to the items screen without
                // waiting for the answer; errors arrive through onRegistrationError.
                session.setRegistrationFields(registrationForm.getFormName(), registrationForm.toString());
                getDisplayHost().show(discoItemsForm);
                return;
            case 97:
            case 98:
            case 101:
                getDisplayHost().show(discoItemsForm);
                return;
            case 99:
                hideProgress();
                commandPending = false;
                getDisplayHost().show(discoItemsForm);
                return;
            case 100:
                hideProgress();
                searchPending = false;
                getDisplayHost().show(discoItemsForm);
                return;
            case 102:
                // The search form's JID and content go to submitSearch, and results arrive through
                // onSearchResult as action 10.
                submitSearch(searchForm.getFormName(), searchForm.toString());
                return;
            case 103:
                hideProgress();
                searchSubmitPending = false;
                getDisplayHost().show(discoItemsForm);
                return;
            case 104:
                getDisplayHost().show(searchForm);
                return;
            case 105:
                // Submits the next step of an executing ad-hoc command using the node and session
                // saved by action 12.
                executeCommand(commandForm.getFormName(), commandNode, "", commandSession, commandForm.toString());
                return;
            case 106:
                // The file browser starts in the folder used last and reports the picked file back
                // with 109.
                fileBrowser = new FileBrowser(getDisplayHost(), Settings.defaultDir, "", false, this, 109, 176);
                fileBrowser.setPendingDisplayable(this);
                return;
            case 107: {
                // Accepts an incoming offer only while it is still in state 1. The target path is
                // the chosen folder plus the offered name, and that folder becomes the new
                // default. The reply names bytestreams when onFileOffer set flag 1, otherwise
                // in-band transfer when it set flag 0.
                FileTransfer transfer = fileAcceptForm.getTransfer();
                String peer = transfer.getContact().subject;
                String id = transfer.getId();
                String folder = fileAcceptForm.getPath();
                if (peer.length() > 0 && id.length() > 0 && folder.length() > 0) {
                    if (transfer.getState() == 1) {
                        transfer.setUrl(folder + transfer.getPath());
                        transfers.put(transfer.getName(), transfer);
                        transfer.setState(3);
                        if (!folder.equals(Settings.defaultDir)) {
                            Settings.defaultDir = folder;
                            Settings.saveSettings();
                        }
                        String method = "";
                        if (transfer.hasFlag(1)) {
                            method = "http://jabber.org/protocol/bytestreams";
                        } else if (transfer.hasFlag(0)) {
                            method = "http://jabber.org/protocol/ibb";
                        }
                        session.sendStreamInitResult(peer, id, method);
                    }
                    showThisDisplay();
                }
                return;
            }
            case 108: {
                // Declining marks the transfer 6 and tells the sender. When the peer or id is
                // empty, the accept form stays on screen.
                FileTransfer transfer = fileAcceptForm.getTransfer();
                transfer.setState(6);
                String peer = transfer.getContact().subject;
                String id = transfer.getId();
                if (peer.length() > 0 && id.length() > 0) {
                    session.sendDeclined(peer, id);
                    showThisDisplay();
                }
                return;
            }
            case 109: {
                String path = fileBrowser.getSelectedLabel();
                String description = fileBrowser.getSelectedValue();
                // Entries ending in / are folders and are ignored. A new six-character random id
                // keys the transfer. Bytestreams are offered only when not on HTTP binding and not
                // to a room occupant (whose bare JID is a known room); in-band transfer is always
                // offered.
                if (!path.endsWith("/") && path.length() > 1) {
                    String folder = ColorUtil.normalizePath(path);
                    if (!folder.equals(Settings.defaultDir)) {
                        Settings.defaultDir = folder;
                        Settings.saveSettings();
                    }
                    String sid = ColorUtil.randomString(6);
                    FileTransfer transfer = new FileTransfer(sid, selectedContact(), path, description);
                    transfers.put(sid, transfer);
                    transfer.setState(1);
                    ObjectList methods = new ObjectList();
                    if (!transport.equals("HTTP binding") && !conferences.containsKey(Formatter.bareJidOf(transfer.getContact().subject))) {
                        methods.addElement("http://jabber.org/protocol/bytestreams");
                    }
                    methods.addElement("http://jabber.org/protocol/ibb");
                    session.sendFileOffer(transfer.getContact().subject, transfer.generateId(), transfer.getName(), transfer.getPath(), transfer.getSize(), methods);
                    // The transfer appears as an item in the contact's chat. Attribute keys 4, 5
                    // and 9 are set to 148, the value handleCommand uses to open or accept the
                    // focused transfer.
                    ChatView view = chatViewFor(transfer.getContact());
                    if (view != null) {
                        TransferInfoForm item = new TransferInfoForm(view, transfer);
                        item.putAttr(4, 148);
                        item.putAttr(5, 148);
                        item.putAttr(9, 148);
                        view.addItem(item);
                    }
                    getDisplayHost().show(asDisplayable());
                }
                return;
            }
            case 110:
                if (chatView != null) {
                    int index = chatView.findFocusedIndex();
                    ScreenItem item;
                    // Cancels the focused transfer item. State 6 ends the send and receive loops,
                    // which run only while the state is 3, and release is then called on it.
                    if (index >= 0 && (item = chatView.getItem(index)).isKind(10)) {
                        FileTransfer transfer = ((TransferInfoForm) item).getTransfer();
                        transfer.setState(6);
                        transfer.release();
                    }
                    return;
                }
                break;
            case 112:
                showThisDisplay();
                // Cancelling the compose box sends the active state to a one-to-one contact when
                // typing notices are on. Otherwise the break skips the superclass.
                if (activeContact != null && activeContact.rank != 1 && Settings.sendTyping) {
                    session.sendActive(activeContact.text);
                    return;
                }
                break;
            case 113:
                // Puts /me at the front of the compose box; showRoomMessage turns such lines into
                // action text.
                inputBox.insert("/me ", 0);
                return;
            case 114:
                hideProgress();
                sipProvidersRequested = false;
                showThisDisplay();
                return;
            case 115: {
                // Provider list menu: add is always present, while edit and remove need a selected
                // row. Removal sends the provider's accountType as its id.
                FrameBox menu = sipProviderList.getPrimaryMenu();
                menu.clearItems();
                int index = sipProviderList.getSelectedIndex();
                menu.addItemById(61, 1, 49);
                if (index >= 0) {
                    menu.addItemById(117, 356, 50);
                    menu.addItemById(118, 149, 51);
                }
                sipProviderList.setMenuVisibleAt(true, 0);
                return;
            }
            case 116: {
                AccountSettings provider = new AccountSettings();
                sipProviderForm = new SipAccountForm(getDisplayHost(), provider, this, 159);
                sipProviderForm.setPendingDisplayable(sipProviderList);
                return;
            }
            case 117: {
                int index = sipProviderList.getSelectedIndex();
                // Edits a copy of nothing new: the form gets the stored record itself, and command
                // 159 sends it when saved.
                if (index >= 0 && index < sipProviders.size()) {
                    AccountSettings provider = (AccountSettings) sipProviders.elementAt(index);
                    sipProviderForm = new SipAccountForm(getDisplayHost(), provider, this, 159);
                    sipProviderForm.setPendingDisplayable(sipProviderList);
                }
                return;
            }
            case 118: {
                int index = sipProviderList.getSelectedIndex();
                if (index >= 0 && index < sipProviders.size()) {
                    AccountSettings provider = (AccountSettings) sipProviders.elementAt(index);
                    session.sendGatewayBody("service@voipgateway.example", "remove_sip_provider " + provider.accountType);
                    sipProviderRemoving = true;
                    showProgress(Strings.get(294), Strings.get(190), 120);
                }
                return;
            }
            case 119:
                hideProgress();
                sipProviderSaving = false;
                // Cancelling a pending save returns to the provider form; cancelling a pending
                // removal returns to the list.
                getDisplayHost().show(sipProviderForm);
                return;
            case 120:
                hideProgress();
                sipProviderRemoving = false;
                getDisplayHost().show(sipProviderList);
                return;
            case 121:
                hideProgress();
                dialPlansRequested = false;
                showThisDisplay();
                return;
            case 122: {
                // Dial plan menu, built like the provider menu: add always, edit and remove only
                // with a selected row.
                FrameBox menu = dialPlanList.getPrimaryMenu();
                menu.clearItems();
                int index = dialPlanList.getSelectedIndex();
                menu.addItemById(61, 1, 49);
                if (index >= 0) {
                    menu.addItemById(124, 356, 50);
                    menu.addItemById(125, 149, 51);
                }
                dialPlanList.setMenuVisibleAt(true, 0);
                return;
            }
            case 123: {
                ConnectionSettings plan = new ConnectionSettings();
                dialPlanForm = new DialPlanForm(getDisplayHost(), plan, this, 160, 128);
                dialPlanForm.setPendingDisplayable(dialPlanList);
                return;
            }
            case 124: {
                int index = dialPlanList.getSelectedIndex();
                if (index >= 0 && index < dialPlans.size()) {
                    ConnectionSettings plan = (ConnectionSettings) dialPlans.elementAt(index);
                    dialPlanForm = new DialPlanForm(getDisplayHost(), plan, this, 160, 128);
                    dialPlanForm.setPendingDisplayable(dialPlanList);
                }
                return;
            }
            case 125: {
                int index = dialPlanList.getSelectedIndex();
                if (index >= 0) {
                    // A dial plan's timeout field is its id in the remove and set requests.
                    ConnectionSettings plan = (ConnectionSettings) dialPlans.elementAt(index);
                    session.sendGatewayBody("service@voipgateway.example", "remove_dial_plan " + plan.timeout);
                    dialPlanRemoving = true;
                    showProgress(Strings.get(294), Strings.get(190), 127);
                }
                return;
            }
            case 126:
                hideProgress();
                dialPlanSaving = false;
                getDisplayHost().show(dialPlanForm);
                return;
            case 127:
                hideProgress();
                dialPlanRemoving = false;
                getDisplayHost().show(dialPlanList);
                return;
            case 128: {
                // Asks the gateway for providers matching the form's pattern. Action 21 passes the
                // provider names back to the form.
                String provider = dialPlanForm.getPattern();
                session.sendGatewayBody("service@voipgateway.example", "get_voip_providers " + provider);
                voipProvidersRequested = true;
                showProgress(Strings.get(294), Strings.get(190), 129);
                return;
            }
            case 129:
                hideProgress();
                voipProvidersRequested = false;
                getDisplayHost().show(dialPlanForm);
                return;
            case 130:
                // The main menu is rebuilt on every opening, so its items follow the current chat
                // state.
                buildMainMenu();
                setMenuVisibleAt(true, 0);
                return;
            case 136:
                // Commands 136 to 139, 175, 176 and 177 open the login form for one named service.
                // It is not reopened while it is already on screen.
                showTransportLogin("aim", "");
                return;
            case 137:
                showTransportLogin("icq", "");
                return;
            case 138:
                showTransportLogin("msn", "");
                return;
            case 139:
                showTransportLogin("yahoo", "");
                return;
            case 140:
                // Stops polling for the update result; the update thread itself keeps running.
                updateTimer.cancelTimer();
                hideProgress();
                showThisDisplay();
                return;
            case 141: {
                ItemData contact = selectedContact();
                String group;
                // A group change always uses the direct roster update, even for transport
                // contacts. An empty group choice does nothing.
                if (contact != null && (group = groupForm.getSelectedLabel()).length() > 0) {
                    session.updateContact(contact.text, contact.author, group);
                    contact.date = group;
                    updateContact(contact);
                    showThisDisplay();
                }
                return;
            }
            case 143:
                // Asks for the vCard of the JID shown as the info form's title. Action 1 shows it
                // read-only and returns to the info form.
                if (contactInfoForm != null) {
                    session.requestVCard(contactInfoForm.getTitle());
                    vcardRequested = true;
                    showProgress(Strings.get(279), Strings.get(190), 87);
                    return;
                }
                break;
            case 144:
                if (vcardForm != null) {
                    // Sends the vCard built from the form as a raw iq; an error comes back through
                    // onRawIqError.
                    session.sendRawIq(vcardForm.buildVCard());
                    showThisDisplay();
                    return;
                }
                break;
            case 146: {
                // Steps back one discovery level by showing the screen under the current items
                // screen. discoItemsForm points at that screen only if it is one of the stacked
                // items screens; going back to the server list leaves it null.
                Displayable previous = discoItemsForm.getScreen();
                discoItemsForm = null;
                for (int n = discoForms.size() - 1; n >= 0; n--) {
                    if (previous == discoForms.elementAt(n)) {
                        discoItemsForm = (ServiceListForm) previous;
                        break;
                    }
                }
                getDisplayHost().show(previous);
                return;
            }
            case 147: {
                // Picking a server empties the discovery stack and starts browsing from that
                // server's root node.
                String server = discoServersForm.getSelectedLabel();
                if (server.length() > 0) {
                    for (int n = discoForms.size() - 1; n >= 0; n--) {
                        discoForms.removeElementAt(n);
                    }
                    discoItemsForm = null;
                    discover(server, "");
                }
                return;
            }
            case 148:
                if (chatView != null) {
                    int index = chatView.findFocusedIndex();
                    ScreenItem item;
                    if (index >= 0 && (item = chatView.getItem(index)).isKind(10)) {
                        FileTransfer transfer = ((TransferInfoForm) item).getTransfer();
                        // Transfers of type 1, and of type 2 once they reach state 4, are opened
                        // through their file URL. Type 2 in state 1 opens the accept form, whose
                        // commands are 107 and 108. Any other state does nothing.
                        if (transfer.getType() == 1 || transfer.getType() == 2 && transfer.getState() == 4) {
                            DeviceUtil.openUrl("file:///" + transfer.getUrl());
                            break;
                        }
                        if (transfer.getType() == 2 && transfer.getState() == 1) {
                            fileAcceptForm = new FileSendScreen(getDisplayHost(), transfer, Settings.defaultDir, this, 107, 108);
                            fileAcceptForm.setPendingDisplayable(this);
                        }
                    }
                    return;
                }
                break;
            case 149:
            case 215: {
                // Opens the compose box prefilled with the editor's draft. 64 sends, 111 keeps the
                // text without sending and 112 cancels. The smiley picker and paste are added, and
                // rooms also get the nick picker and /me. A composing notice goes to a one-to-one
                // contact when typing notices are on.
                String draft = "";
                if (chatView != null) {
                    draft = chatView.getEditor().getString();
                }
                inputBox = new LimitedTextBox(this, getDisplayHost(), Strings.get(145), draft);
                inputBox.addCommandByKey(64, 176, 4);
                inputBox.addCommandByKey(112, 4, 2);
                inputBox.addCommandByKey(111, 2, 8);
                if (Settings.useSmiles) {
                    inputBox.addCommandByKey(57, 259, 8);
                }
                inputBox.addCommandByKey(214, 499, 8);
                if (chatView != null && activeContact.rank == 1) {
                    inputBox.addCommandByKey(83, 178, 8);
                    inputBox.addCommandLabel(113, "/me", 8);
                }
                if (activeContact != null && activeContact.rank != 1 && Settings.sendTyping) {
                    session.sendComposing(activeContact.text);
                }
                inputBox.onShown(this);
                return;
            }
            case 155:
                // Each edit of the roster filter schedules a refresh 500 ms later through timer id
                // 6, which runs command 206.
                filterTimer.scheduleOnce(this, 6, 500);
                return;
            case 158:
                if (smileyPicker != null) {
                    String smiley = smileyPicker.getSelectedName();
                    if (smiley.length() > 0) {
                        // Example: with text "hi" and the caret at 2, the caret is at the end and
                        // 'i' is not a space, so smiley X is inserted as " X ", giving "hi X ". At
                        // position 0 of "ok", it is inserted as "X ".
                        int pos = caretPos;
                        String text = inputBox.getString();
                        // Pad the inserted smiley with spaces so it doesn't stick to neighbouring words
                        if (pos == 0 && text.length() == 0) {
                            smiley = smiley + " ";
                        } else if (pos == 0 && text.length() > 0) {
                            if (text.charAt(pos) != ' ') {
                                smiley = smiley + " ";
                            }
                        } else if (pos < text.length()) {
                            if (text.charAt(pos) != ' ') {
                                smiley = smiley + " ";
                            }
                            if (text.charAt(pos - 1) != ' ') {
                                smiley = " " + smiley;
                            }
                        } else if (pos == text.length()) {
                            if (text.charAt(pos - 1) != ' ') {
                                smiley = " " + smiley;
                            }
                            smiley = smiley + " ";
                        }
                        inputBox.insert(smiley, pos);
                        smileyPicker.showPendingDisplay();
                    }
                    return;
                }
                break;
            case 159: {
                // Saving replaces the stored record that has the same accountType and sends the
                // fields joined by semicolons. A new provider matches no record here;
                // onGatewayMessage appends it with the id from the gateway's answer.
                AccountSettings provider = sipProviderForm.getSettings();
                for (int n = 0; n < sipProviders.size(); n++) {
                    if (((AccountSettings) sipProviders.elementAt(n)).accountType == provider.accountType) {
                        sipProviders.setElementAt(provider, n);
                    }
                }
                String request = "set_sip_provider " + (provider.username + ";" + provider.password + ";" + provider.port + ";"
                        + provider.proxyHost + ";" + (provider.registerEnabled ? "1" : "0") + ";" + provider.displayName + ";"
                        + (provider.enabled ? "1" : "0") + ";" + provider.accountType + ";");
                session.sendGatewayBody("service@voipgateway.example", request);
                sipProviderSaving = true;
                showProgress(Strings.get(294), Strings.get(190), 119);
                return;
            }
            case 160: {
                // Same as 159 for dial plans, matched and identified by the timeout field.
                ConnectionSettings plan = dialPlanForm.getSettings();
                for (int n = 0; n < dialPlans.size(); n++) {
                    if (((ConnectionSettings) dialPlans.elementAt(n)).timeout == plan.timeout) {
                        dialPlans.setElementAt(plan, n);
                    }
                }
                String request = "set_dial_plan " + (plan.priority + ";" + plan.user + ";" + plan.host + ";"
                        + (plan.useSsl ? "1" : "0") + ";" + plan.retries + ";" + plan.proxy + ";" + plan.timeout + ";");
                session.sendGatewayBody("service@voipgateway.example", request);
                dialPlanSaving = true;
                showProgress(Strings.get(294), Strings.get(190), 126);
                return;
            }
            case 161:
                buildVoipMenu();
                setSecondMenuVisible(true);
                return;
            case 162: {
                // Saves the chosen show and message for the next login and sends presence with
                // priority. Each room with a join time then gets its join presence again so the
                // room sees the new status.
                Settings.lastStatus = presenceForm.getStatus();
                Settings.lastStatusText = presenceForm.getMessage();
                Settings.saveSettings();
                session.setPresenceWithPriority(presenceForm.getStatus(), presenceForm.getMessage(), presenceForm.getPriority());
                ObjectList rooms = conferences.keys();
                for (int n = 0; n < rooms.size(); n++) {
                    String jid = (String) rooms.elementAt(n);
                    SessionState state = (SessionState) conferences.get(jid);
                    if (state.joinedAt > 0) {
                        session.joinRoom(jid, state.nick);
                    }
                }
                updateTitle();
                showThisDisplay();
                return;
            }
            case 164:
                if (discoItemsForm != null) {
                    // A selected item that has a JID is browsed one level deeper. Otherwise its
                    // label decides: register, execute, search or join act on the JID in the
                    // screen's title, and join opens the room form with auto-join off.
                    String jid = discoItemsForm.getSelectedJid();
                    String action = discoItemsForm.getSelectedLabel();
                    if (jid.length() > 0) {
                        discover(jid, discoItemsForm.getSelectedDescription());
                        break;
                    }
                    if (action.equals("register")) {
                        String target = discoItemsForm.getFormTitle();
                        if (target.length() > 0) {
                            requestRegistration(target);
                        }
                        break;
                    }
                    if (action.equals("execute")) {
                        String target = discoItemsForm.getFormTitle();
                        if (target.length() > 0) {
                            executeCommand(target, discoNode, "execute", "", "");
                        }
                        break;
                    }
                    if (action.equals("search")) {
                        String target = discoItemsForm.getFormTitle();
                        if (target.length() > 0) {
                            requestSearch(target);
                        }
                        break;
                    }
                    String target;
                    if (action.equals("join") && (target = discoItemsForm.getFormTitle()).length() > 0) {
                        Room room = new Room();
                        room.name = ColorUtil.getLocalPart(target);
                        room.host = ColorUtil.getDomain(target);
                        room.nick = ColorUtil.getLocalPart(Settings.username);
                        room.autoConnect = false;
                        room.popup = true;
                        roomForm = new RoomForm(getDisplayHost(), room, this, 81);
                        roomForm.setPendingDisplayable(this);
                    }
                    return;
                }
                break;
            case 165: {
                // The focused menu row indexes one of up to nine chats stored by buildChatsMenu.
                int index = secondaryMenu.findFocusedIndex();
                ItemData contact;
                if (index >= 0 && index < 9 && (contact = hotkeys[index]) != null) {
                    selectTab("", contact);
                    contact.selected = false;
                    updateContact(contact);
                }
                return;
            }
            case 166:
                // Both toggles save the setting and rebuild the tabs and roster through
                // applySettings.
                Settings.showOffline = !Settings.showOffline;
                Settings.saveSettings();
                applySettings();
                return;
            case 167:
                Settings.sortStatus = !Settings.sortStatus;
                Settings.saveSettings();
                applySettings();
                return;
            case 173:
                loginTransport(transportLoginForm.getService());
                showThisDisplay();
                return;
            case 175:
                showTransportLogin("ichat", "");
                return;
            case 176:
                showTransportLogin("Jabber", "");
                return;
            case 177:
                showTransportLogin("gtalk", "");
                return;
            case 179:
                selectTab("", callRequestForm.getItem());
                showThisDisplay();
                return;
            case 180:
                SoundNotifier.stopSound();
                showThisDisplay();
                return;
            case 181:
                startCallback(selectedContact());
                return;
            case 182:
                showThisDisplay();
                return;
            case 184:
                if (chatView != null) {
                    int index = chatView.findFocusedIndex();
                    ScreenItem item;
                    ItemList link;
                    // A focused link item with one URL opens it directly. With several URLs, a
                    // chooser opens, and its command 185 opens the picked URL.
                    if (index >= 0 && index < chatView.getItemCount() && (item = chatView.getItem(index)).isKind(32)
                            && (link = (ItemList) item).hasItems()) {
                        ObjectList urls = link.getItems();
                        if (urls.size() == 1) {
                            DeviceUtil.openUrl((String) urls.elementAt(0));
                            break;
                        }
                        if (urls.size() > 1) {
                            linkForm = new MenuListScreen(getDisplayHost(), this, 185);
                            linkForm.setCommandForwarder(this);
                            linkForm.setHeading(Strings.get(461));
                            for (int n = 0; n < urls.size(); n++) {
                                String url = (String) urls.elementAt(n);
                                linkForm.addItem(new MenuItem(url, LocalText.getIcon(32)));
                            }
                            linkForm.setSelectedItem(0);
                            linkForm.setPendingDisplayable(this);
                        }
                    }
                    return;
                }
                break;
            case 185: {
                String url = linkForm.getSelectedLabel();
                if (url.length() > 0) {
                    showThisDisplay();
                    DeviceUtil.openUrl(url);
                }
                return;
            }
            case 187: {
                ItemData contact = selectedContact();
                // Cost query without a call. A phone contact (rank 8) needs only destination
                // rates, stage 3. For any other contact the destination rate is a single
                // zero-price placeholder, and the price list opens at once.
                if (contact != null) {
                    costCommand = command;
                    showProgress(Strings.get(193), Strings.get(190), 73);
                    if (contact.rank == 8) {
                        toNumber = ColorUtil.getLocalPart(contact.text);
                        costStage = 3;
                        fromNumber = "";
                        session.sendGatewayBody("service@voipgateway.example", "COST " + toNumber);
                        break;
                    }
                    toNumber = contact.author;
                    toRates.removeAllElements();
                    toRates.addElement(new NameValuePair("VOIPGATEWAY", "0.0000"));
                    costStage = 0;
                    fromNumber = "";
                    costForm = new PriceListScreen(getDisplayHost(), fromNumber, toNumber, fromRates, toRates);
                    costForm.setPendingDisplayable(this);
                }
                return;
            }
            case 189:
                if (AppState.platformId == 0) {
                    inputBox = new LimitedTextBox(this, getDisplayHost(), Strings.get(13), "", 5);
                } else {
                    inputBox = new LimitedTextBox(this, getDisplayHost(), Strings.get(13), "", 3);
                }
                inputBox.addCommandByKey(201, 2, 4);
                inputBox.addCommandByKey(60, 4, 2);
                inputBox.onShown(this);
                return;
            case 190: {
                ItemData contact = selectedContact();
                // For a phone contact, the part before @ is priced first (stage 1) and the
                // caller's own number afterwards. Other contacts get the zero placeholder and go
                // straight to stage 2. onGatewayMessage reads the replies and schedules action 22
                // when they are done.
                if (contact != null) {
                    costCommand = command;
                    showProgress(Strings.get(193), Strings.get(190), 73);
                    if (contact.rank == 8) {
                        int atPos = contact.text.indexOf("@");
                        toNumber = contact.text.substring(0, atPos);
                        costStage = 1;
                        session.sendGatewayBody("service@voipgateway.example", "COST " + toNumber);
                        break;
                    }
                    toNumber = contact.author;
                    toRates.removeAllElements();
                    toRates.addElement(new NameValuePair("VOIPGATEWAY", "0.0000"));
                    costStage = 2;
                    fromNumber = Settings.phone;
                    session.sendGatewayBody("service@voipgateway.example", "COST " + fromNumber);
                }
                return;
            }
            case 191:
                if (AppState.platformId == 0) {
                    inputBox = new LimitedTextBox(this, getDisplayHost(), Strings.get(13), "", 5);
                } else {
                    inputBox = new LimitedTextBox(this, getDisplayHost(), Strings.get(13), "", 3);
                }
                inputBox.addCommandByKey(200, 146, 4);
                inputBox.addCommandByKey(60, 4, 2);
                inputBox.onShown(this);
                return;
            case 192:
                buildCallMenu();
                setSecondMenuVisible(true);
                return;
            case 193:
                buildPhoneMenu();
                setSecondMenuVisible(true);
                return;
            case 194: {
                ItemData contact = selectedContact();
                // Same lookup as 190, but the contact is stored in callContact and the finished
                // lookup opens the call screen (action 23) instead of the price list.
                if (contact != null) {
                    callContact = contact;
                    showProgress(Strings.get(194), Strings.get(190), 73);
                    costCommand = command;
                    if (contact.rank == 8) {
                        int atPos = contact.text.indexOf("@");
                        toNumber = contact.text.substring(0, atPos);
                        costStage = 1;
                        session.sendGatewayBody("service@voipgateway.example", "COST " + toNumber);
                        break;
                    }
                    toNumber = contact.author;
                    toRates.removeAllElements();
                    toRates.addElement(new NameValuePair("VOIPGATEWAY", "0.0000"));
                    costStage = 2;
                    fromNumber = Settings.phone;
                    session.sendGatewayBody("service@voipgateway.example", "COST " + fromNumber);
                }
                return;
            }
            case 197: {
                // The providers picked on the cost screen go into the callback request; without
                // that screen, both stay empty.
                String fromProvider = "";
                String toProvider = "";
                if (costDetail != null) {
                    fromProvider = costDetail.getOptionValue();
                    toProvider = costDetail.getHeaderValue();
                }
                startCall(callContact, fromProvider, toProvider);
                return;
            }
            case 198: {
                String url = "http://help.example/index.html";
                if (Settings.language.equals("ru")) {
                    url = "http://help.example/index.html";
                }
                DeviceUtil.openUrl(url);
                return;
            }
            case 200: {
                String number = inputBox.getString();
                if (number.length() > 0) {
                    // Every typed number creates a new phone record, kept in phoneContacts, and
                    // starts a callback to it.
                    ItemData phone = new ItemData();
                    phoneContacts.addElement(phone);
                    phone.text = number + "@" + "voipgateway.example";
                    phone.subject = number + "@" + "voipgateway.example";
                    phone.author = number;
                    phone.level = 1;
                    phone.visible = true;
                    phone.rank = 8;
                    startCallback(phone);
                }
                return;
            }
            case 201: {
                String number = inputBox.getString();
                if (number.length() > 0) {
                    // the record that findContact gives the answer to, so that its chat is the one shown
                    ItemData phone = findContact(number + "@" + "voipgateway.example");
                    // An existing record for the number is reused, so dialling the same number
                    // twice opens the same chat.
                    if (phone == null) {
                        phone = new ItemData();
                        phoneContacts.addElement(phone);
                        phone.text = number + "@" + "voipgateway.example";
                        phone.subject = number + "@" + "voipgateway.example";
                        phone.author = number;
                        phone.level = 1;
                        phone.visible = true;
                        phone.rank = 8;
                    }
                    selectTab("", phone);
                    showThisDisplay();
                }
                return;
            }
            case 203: {
                ItemData contact = selectedContact();
                if (contact != null) {
                    String jid = contact.text;
                    if (conferences.containsKey(jid)) {
                        SessionState state = (SessionState) conferences.get(jid);
                        // Prefilled with the current nick in the room; OK sends 204.
                        inputBox = new LimitedTextBox(this, getDisplayHost(), Strings.get(476), state.nick);
                        inputBox.addCommandByKey(204, 6, 4);
                        inputBox.addCommandByKey(60, 4, 2);
                        inputBox.onShown(this);
                    }
                }
                return;
            }
            case 204: {
                ItemData contact = selectedContact();
                if (contact != null) {
                    String jid = contact.text;
                    // The new nick is stored in the room state and announced by sending the join
                    // presence again. The saved room entry gets the nick too.
                    String newNick = inputBox.getString();
                    if (newNick.length() > 0) {
                        if (conferences.containsKey(jid)) {
                            SessionState state = (SessionState) conferences.get(jid);
                            state.nick = newNick;
                            session.joinRoom(jid, state.nick);
                        }
                        if (Settings.rooms.containsKey(jid)) {
                            Room room = (Room) Settings.rooms.get(jid);
                            room.nick = newNick;
                            Settings.rooms.put(jid, room);
                        }
                        showThisDisplay();
                    }
                }
                return;
            }
            case 206:
                // Runs every contact through updateContact with the current filter and group, then
                // clears the list selection.
                refreshRoster();
                setSelectedItem(-1);
                repaint();
                return;
            case 212:
                if (chatView != null) {
                    int index = chatView.findFocusedIndex();
                    ItemScreen item;
                    if (index >= 0 && index < chatView.getItemCount() && (item = (ItemScreen) chatView.getItem(index)) != null) {
                        // Copies the focused chat line's text for command 214.
                        copiedText = item.getText();
                    }
                    return;
                }
                break;
            case 214:
                if (copiedText.length() > 0) {
                    int pos = inputBox.getCaretPosition();
                    inputBox.insert(copiedText, pos);
                    return;
                }
                break;
            case 216:
                if (selectedContact() != null) {
                    // The actions menu opens at position 1 and only when a contact is selected.
                    buildActionsMenu();
                    setMenuVisibleAt(true, 1);
                    return;
                }
                break;
            case 220: {
                String jid = contactPicker.getTitle();
                // The submenu of affiliation lists is offered only when own affiliation in the
                // room named by the picker's title is at least 3.
                if (conferences.containsKey(jid) && ((SessionState) conferences.get(jid)).affiliation >= 3) {
                    contactPicker.getSecondaryMenu().clearItems();
                    contactPicker.getSecondaryMenu().addItemById(45, 290, 49);
                    contactPicker.getSecondaryMenu().addItemById(46, 291, 50);
                    contactPicker.getSecondaryMenu().addItemById(47, 292, 51);
                    contactPicker.getSecondaryMenu().addItemById(48, 293, 52);
                    contactPicker.setSecondMenuVisible(true);
                }
                return;
            }
            case 223:
                buildChatOptionsMenu();
                setSecondMenuVisible(true);
                return;
            case 226:
                // Appends the reply prefix stored by buildActionsMenu and opens the compose box.
                chatView.getEditor().insertText(replyPrefix, chatView.getEditor().getLength());
                handleCommand(215);
                return;
            default:
                super.handleCommand(command);
                break;
        }
    }

    /**
     * Applies the font sizes from Settings to every text part: the default size for titles, soft
     * keys and tabs, the menu size for menus, the roster size for the list and its filter field,
     * and the chat size for every chat view and its editor. It then runs relayout, since line
     * heights may have changed.
     */
    public final void applyTheme() {
        theme = ColorUtil.getFont(Settings.defaultFontSize);
        titleLabel.setFont(ColorUtil.getFont(Settings.defaultFontSize));
        subheadingLabel.setFont(ColorUtil.getFont(Settings.defaultFontSize));
        softKeys.setFont(ColorUtil.getFont(Settings.defaultFontSize));
        primaryMenu.setFont(ColorUtil.getFont(Settings.menuFontSize));
        secondaryMenu.setFont(ColorUtil.getFont(Settings.menuFontSize));
        chatTabs.setFont(ColorUtil.getFont(Settings.defaultFontSize));
        rosterTabs.setFont(ColorUtil.getFont(Settings.defaultFontSize));
        contactList.setFont(ColorUtil.getFont(Settings.rosterFontSize));
        contactList.getDetail().setFont(ColorUtil.getFont(Settings.rosterFontSize));
        ObjectList contacts = chatViews.keys();
        for (int n = 0; n < contacts.size(); n++) {
            ItemData contact = (ItemData) contacts.elementAt(n);
            ChatView view = (ChatView) chatViews.get(contact);
            view.setFont(ColorUtil.getFont(Settings.chatFontSize));
            view.getEditor().setFont(ColorUtil.getFont(Settings.chatFontSize));
        }
        getWidth();
        getHeight();
        relayout();
    }

    /**
     * Handles a new focused entry on the tab strip. A group or type tab selects that roster filter
     * and shows the roster through openChat(null); a chat tab opens that chat. Afterwards the
     * roster's filter field is collapsed when empty (with gatewayLogin) or expanded (without it).
     * Focus on the roster list itself is ignored.
     */
    public final void onFocusChanged(Owner owner) {
        if (owner == contactList) {
            return;
        }
        if (owner == infoBar) {
            int index = infoBar.findFocusedIndex();
            if (index >= 0) {
                ContactItem row = (ContactItem) infoBar.getItem(index);
                ItemData contact = row.getContactData();
                if (contact == null) {
                    // A kind 0 entry (the all-contacts tab) selects the empty group, meaning no
                    // filter; any other group tab selects its getJid value.
                    selectGroup(row.getState() == 0 ? "" : row.getJid());
                }
                openChat(contact);
            }
            if (Settings.gatewayLogin) {
                if (!contactList.isExpanded() || contactList.getDetail().getString().length() != 0) {
                    return;
                }
                contactList.setExpanded(false);
            } else {
                if (contactList.isExpanded()) {
                    return;
                }
                contactList.setExpanded(true);
            }
        }
    }

    /**
     * Changes the filter only when it differs, because a rebuild runs updateContact for every
     * contact.
     */
    private void selectGroup(String group) {
        if (!selectedGroup.equals(group)) {
            selectedGroup = group;
            refreshRoster();
            contactList.selectItem(-1);
        }
    }

    /**
     * Lists at most the first nine open chats, in the order chatViews.keys returns them, and
     * stores each one in hotkeys at the same index.
     */
    private void buildChatsMenu() {
        secondaryMenu.clearItems();
        ObjectList contacts = chatViews.keys();
        for (int n = 0; n < contacts.size() && n < 9; n++) {
            ItemData contact = (ItemData) contacts.elementAt(n);
            hotkeys[n] = contact;
            secondaryMenu.addEntry(165, contact.author, false, 0, false, null);
        }
    }

    /**
     * Callback (181) and cost (190) need a visible contact, cost-and-call (194) needs any
     * selection, and dialling a typed number (191) is always offered.
     */
    private void buildCallMenu() {
        secondaryMenu.clearItems();
        ItemData contact = selectedContact();
        if (contact != null && contact.visible) {
            secondaryMenu.addItemById(181, 469, 53);
        }
        if (contact != null) {
            secondaryMenu.addItemById(194, 468, 54);
        }
        if (contact != null && contact.visible) {
            secondaryMenu.addItemById(190, 465, 55);
        }
        secondaryMenu.addItemById(191, 466, 56);
    }

    /**
     * Opening a chat with the selected contact is offered only for phone contacts (rank 8);
     * dialling a typed number is always offered.
     */
    private void buildPhoneMenu() {
        secondaryMenu.clearItems();
        ItemData contact = selectedContact();
        if (contact != null && contact.rank == 8) {
            secondaryMenu.addItemById(18, 467, 49);
        }
        secondaryMenu.addItemById(189, 464, 50);
    }

    /**
     * Each transport gets icon 1 when its own roster entry exists with a level above 0, and icon 0
     * otherwise. Choosing one opens its login form.
     */
    private void buildTransportsMenu() {
        secondaryMenu.clearItems();
        SpriteImage aimIcon = LocalText.getIcon(0);
        SpriteImage icqIcon = LocalText.getIcon(0);
        SpriteImage msnIcon = LocalText.getIcon(0);
        SpriteImage yahooIcon = LocalText.getIcon(0);
        if (session.getRoster().containsKey("aim.transport.messenger.example")
                && ((ItemData) session.getRoster().get("aim.transport.messenger.example")).level > 0) {
            aimIcon = LocalText.getIcon(1);
        }
        if (session.getRoster().containsKey("icq.transport.messenger.example")
                && ((ItemData) session.getRoster().get("icq.transport.messenger.example")).level > 0) {
            icqIcon = LocalText.getIcon(1);
        }
        if (session.getRoster().containsKey("msn.transport.messenger.example")
                && ((ItemData) session.getRoster().get("msn.transport.messenger.example")).level > 0) {
            msnIcon = LocalText.getIcon(1);
        }
        if (session.getRoster().containsKey("yahoo.transport.messenger.example")
                && ((ItemData) session.getRoster().get("yahoo.transport.messenger.example")).level > 0) {
            yahooIcon = LocalText.getIcon(1);
        }
        secondaryMenu.addEntry(136, Strings.get(440), false, 49, false, aimIcon);
        secondaryMenu.addEntry(137, Strings.get(446), false, 50, false, icqIcon);
        secondaryMenu.addEntry(138, Strings.get(441), false, 51, false, msnIcon);
        secondaryMenu.addEntry(139, Strings.get(442), false, 52, false, yahooIcon);
    }

    /**
     * The offline and sort items show the label for their current setting and flip it through 166
     * and 167.
     */
    private void buildAccountMenu() {
        secondaryMenu.clearItems();
        secondaryMenu.addItemById(17, 159, 50);
        secondaryMenu.addItemById(20, 161, 51);
        secondaryMenu.addItemById(88, 278, 53);
        secondaryMenu.addItemById(93, 296, 54);
        secondaryMenu.addItemById(21, 70, 55);
        secondaryMenu.addItemById(166, Settings.showOffline ? 153 : 152, 56);
        secondaryMenu.addItemById(167, Settings.sortStatus ? 155 : 154, 57);
        secondaryMenu.addItemById(10, 367, 48);
    }

    private void buildHelpMenu() {
        secondaryMenu.clearItems();
        secondaryMenu.addItemById(198, 470, 52);
        secondaryMenu.addItemById(12, 9, 53);
        secondaryMenu.addItemById(11, 44, 54);
        secondaryMenu.addItemById(15, 158, 55);
        secondaryMenu.addItemById(13, 157, 56);
        secondaryMenu.addItemById(14, 45, 57);
    }

    private void buildVoipMenu() {
        secondaryMenu.clearItems();
        secondaryMenu.addItemById(58, 390, 55);
        secondaryMenu.addItemById(59, 406, 56);
    }

    /**
     * Room chats get subject, nick and, for own affiliation 4, room configuration. One-to-one
     * chats, except chats with room occupants, get rename and group. Clearing the chat is always
     * offered. It is reached only from command 223, so activeContact must be set.
     */
    private void buildChatOptionsMenu() {
        secondaryMenu.clearItems();
        ItemData contact = activeContact;
        if (contact.rank == 1) {
            secondaryMenu.addItemById(32, 179, 49);
        }
        if (contact.rank == 1) {
            String jid = contact.text;
            if (conferences.containsKey(jid) && ((SessionState) conferences.get(jid)).affiliation == 4) {
                secondaryMenu.addItemById(53, 295, 50);
            }
        }
        if (contact.rank == 1) {
            secondaryMenu.addItemById(203, 476, 51);
        }
        if (contact.rank != 1 && !conferences.containsKey(Formatter.bareJidOf(contact.text))) {
            secondaryMenu.addItemById(6, 148, 52);
            secondaryMenu.addItemById(33, 247, 53);
        }
        secondaryMenu.addItemById(9, 151, 57);
    }

    /**
     * On the roster it offers actions for the selected contact. Inside a chat it offers send or
     * compose, reply, copy, quote, file items, info, the chat options submenu and close.
     */
    private void buildActionsMenu() {
        primaryMenu.clearItems();
        if (activeContact == null) {
            ItemData contact = contactList.getSelectedContact();
            if (contact != null) {
                if (contact.rank != 1) {
                    primaryMenu.addItemById(5, 147, false, 49);
                }
                if (contact.visible) {
                    primaryMenu.addItemById(181, 146, 50);
                }
                // File sending is offered for ranks 7, 2 and -1, and for rank 6 when the full JID
                // does not contain "/Talk.", and only when the device supports file access.
                if ((contact.rank == 7 || contact.rank == 2 || contact.rank == 6 && contact.subject.indexOf("/Talk.") == -1
                        || contact.rank == -1) && AppState.fileConnectionSupported) {
                    primaryMenu.addItemById(106, 309, 51);
                }
                if (contact.rank != 1 && !conferences.containsKey(Formatter.bareJidOf(contact.text))) {
                    primaryMenu.addItemById(6, 148, 52);
                    primaryMenu.addItemById(33, 247, 53);
                }
                if (contact.rank == 1) {
                    primaryMenu.addItemById(30, 175, 54);
                }
                primaryMenu.addItemById(7, 149, 55);
            }
            return;
        }
        ItemData active = activeContact;
        // The first item is compose when the editor is empty and send when it holds text.
        if (chatView.getEditor().getString().length() == 0) {
            primaryMenu.addItemById(215, 145, 49, true);
        } else {
            primaryMenu.addItemById(62, 176, 49, true);
        }
        int index;
        ItemScreen item;
        String line;
        int end;
        // A focused line of the form "<nick> text" adds a reply item. For example, "<ann> hi"
        // stores "ann: " in replyPrefix for command 226.
        if ((index = chatView.findFocusedIndex()) >= 0 && index < chatView.getItemCount() && (item = (ItemScreen) chatView.getItem(index)) != null
                && (line = item.getText()).startsWith("<") && (end = line.indexOf(">")) != -1) {
            replyPrefix = line.substring(1, end) + ": ";
            primaryMenu.addItemById(226, 511, 50);
        }
        primaryMenu.addItemById(212, 497, 51);
        if (active.rank == 1) {
            primaryMenu.addItemById(31, 177, 54);
        }
        if (chatView.findFocusedIndex() >= 0) {
            primaryMenu.addItemById(86, 180, 56);
        }
        if ((active.rank == 7 || active.rank == 2 || active.rank == 6 && active.subject.indexOf("/Talk.") == -1 || active.rank == -1)
                && AppState.fileConnectionSupported) {
            primaryMenu.addItemById(106, 309, 57);
            int selected;
            ScreenItem selectedItem;
            FileTransfer transfer;
            // Cancel appears only for a focused transfer item in state 1 or 3.
            if ((selected = chatView.findFocusedIndex()) >= 0 && (selectedItem = chatView.getItem(selected)).isKind(10)
                    && (transfer = ((TransferInfoForm) selectedItem).getTransfer()) != null
                    && (transfer.getState() == 1 || transfer.getState() == 3)) {
                primaryMenu.addItemById(110, 342, 48);
            }
        }
        if (active.rank != 1) {
            primaryMenu.addItemById(5, 147, 48);
        }
        primaryMenu.addItemById(223, 503, true, 42);
        primaryMenu.addItemById(8, 150, 35);
    }

    /**
     * Back to the roster is offered only while a chat is open, and the chats submenu only when
     * chatViews is not empty.
     */
    private void buildMainMenu() {
        primaryMenu.clearItems();
        if (activeContact != null) {
            primaryMenu.addItemById(16, 141, 49, true);
        }
        primaryMenu.addItemById(192, 146, true, 50);
        primaryMenu.addItemById(193, 160, true, 51, true);
        primaryMenu.addItemById(135, 108, 52);
        primaryMenu.addItemById(19, 11, 53);
        primaryMenu.addItemById(29, 174, 54, true);
        if (chatViews.size() > 0) {
            primaryMenu.addItemById(56, 382, true, 55);
        }
        primaryMenu.addItemById(26, 111, true, 56);
        primaryMenu.addItemById(161, 447, true, 57);
        primaryMenu.addItemById(3, 139, true, 48);
        primaryMenu.addItemById(25, 165, true, 35);
    }

    /**
     * Timer callback. Id 1 does the per-second housekeeping, id 2 refreshes chat timestamps, id 3
     * is the keep-alive, id 9 probes transports, id 6 refreshes the filtered roster, id 7 switches
     * the chat editor on, and id 8 polls the update check. Other ids go to the superclass.
     */
    public final void onSelect(int timerId) {
        if (timerId == 1) {
            // An entry expires once its time is below the current second. For example, one posted
            // at second 1000 expires at 1015 and is removed at the first tick that reads 1016 or
            // later, from the roster and from every chat view.
            if (notifications.size() > 0) {
                ObjectList ids = notifications.keys();
                int now = new SentTime().getSeconds();
                for (int n = 0; n < ids.size(); n++) {
                    int id = ((Integer) ids.elementAt(n)).intValue();
                    int expiry = ((Integer) notifications.get(new Integer(id))).intValue();
                    if (expiry < now) {
                        contactList.removeExpired(id);
                        ObjectList views = chatViews.values();
                        for (int v = 0; v < views.size(); v++) {
                            ((ChatView) views.elementAt(v)).removeExpired(id);
                        }
                        notifications.remove(new Integer(id));
                    }
                }
            }
            // Runs the action deferred by scheduleAction. Only one is stored, so at most one runs
            // per tick.
            if (pendingAction != -1) {
                runPendingAction();
            }
            // While connecting (states 1 to 3), the footer of this screen and of the progress form
            // shows kilobytes received since connect.
            if (connectState > 0 && connectState < 4) {
                int bytes = Settings.inCounter + SocketTransport.getBytesReceived() - trafficAtConnect;
                String text = ColorUtil.formatKb(bytes) + " kB " + Strings.get(387);
                setFooter(text);
                AppController.form.setFooter(text);
            }
            if (tickCounter != 0) {
                tickCounter = 0;
            }
            if (vibratePending) {
                DeviceUtil.showDisplay();
                vibratePending = false;
            }
            // Changes that only set dirty are drawn at the next tick, so such repaints happen at
            // most once per second.
            if (dirty) {
                dirty = false;
                repaint();
            }
            SoundNotifier.playPending();
            return;
        }
        if (timerId == 2) {
            // A chat whose last sent time is at least 120 seconds old shows that time. Views with
            // a sent time of 0 are skipped.
            int now = new SentTime().getSeconds();
            ObjectList views = chatViews.values();
            for (int n = 0; n < views.size(); n++) {
                ChatView view = (ChatView) views.elementAt(n);
                if (view.getSentTime().getSeconds() > 0 && now - view.getSentTime().getSeconds() >= 120) {
                    view.showSentTime(view.getSentTime());
                }
            }
            return;
        }
        if (timerId == 3) {
            // Keep-alive
            if (session.isLoggedIn()) {
                // Status 0 becomes 1 without a ping. At status 1, pingType 1 sends an XMPP ping
                // and moves the status to 3 unless a file is being sent, while pingType 2 sends a
                // single space. If the status is still 3 at the next tick, retryConnect starts a
                // reconnect.
                int state = session.getStatus();
                if (state != 0) {
                    if (state == 1) {
                        if (Settings.pingType == 1) {
                            if (!sendingFile) {
                                session.setStatus(3);
                            }
                            session.sendStanza("<iq type='get' id='" + session.nextId() + "'><ping xmlns='urn:xmpp:ping'/></iq>");
                            return;
                        }
                        if (Settings.pingType == 2) {
                            session.sendStanza(" ");
                            return;
                        }
                    } else if (state == 3) {
                        retryConnect();
                    }
                    return;
                }
                session.setStatus(1);
            }
        } else if (timerId == 9) {
            // Every minute, each transport with a configured username is sent a presence probe.
            if (session.isLoggedIn()) {
                if (Settings.aimUsername.length() > 0) {
                    session.sendProbe("aim.transport.messenger.example");
                }
                if (Settings.icqUsername.length() > 0) {
                    session.sendProbe("icq.transport.messenger.example");
                }
                if (Settings.msnUsername.length() > 0) {
                    session.sendProbe("msn.transport.messenger.example");
                }
                if (Settings.yahooUsername.length() > 0) {
                    session.sendProbe("yahoo.transport.messenger.example");
                }
            }
        } else if (timerId == 6) {
            // Delayed filter refresh, scheduled by command 155.
            handleCommand(206);
        } else if (timerId == 7) {
            if (chatView != null) {
                chatView.setEditing(true);
                chatView.setSelecting(true);
            }
        } else if (timerId == 8) {
            // The update screen opens only after the thread has stored its result; until then the
            // poll does nothing.
            if (updateReady) {
                updateReady = false;
                updateTimer.cancelTimer();
                hideProgress();
                updateForm = new UpdateScreen(getDisplayHost(), updateInfo, this, 61);
                updateForm.setPendingDisplayable(this);
            }
        } else {
            super.onSelect(timerId);
        }
    }

    /**
     * Starts a connection attempt: it picks the transport, shows which one in both subheadings,
     * and hands the account, cookie and any captcha answer to the session.
     */
    public final void connect() {
        connectState = 1;
        // Example: starting on TCP with no roster yet, the first reconnect uses HTTP binding and
        // the second uses TCP again.
        if (Settings.connectionType.equals("Auto")) {
            // Alternate transports while reconnecting before the roster arrived
            if (!rosterReceived && reconnectCount > 0) {
                transport = transport.equals("HTTP binding") ? "TCP socket" : "HTTP binding";
            }
        } else {
            transport = Settings.connectionType;
        }
        if (transport.equals("TCP socket")) {
            setSubheading(Strings.get(431));
            AppController.form.setSubheading(Strings.get(431));
        } else if (transport.equals("HTTP binding")) {
            setSubheading(Strings.get(432));
            AppController.form.setSubheading(Strings.get(432));
        } else if (transport.equals("SSL socket")) {
            setSubheading(Strings.get(438));
            AppController.form.setSubheading(Strings.get(438));
        }
        session.connect(Settings.account, Settings.username, Settings.password, Settings.cookie, transport, Settings.host, Settings.port, Settings.captchaToken, Settings.captchaText,
                rosterReceived, Settings.compression);
        // The captcha token and answer are cleared after being handed over, so a later reconnect
        // does not send them again.
        trafficAtConnect = Settings.inCounter + SocketTransport.getBytesReceived();
        Settings.captchaToken = "";
        Settings.captchaText = "";
    }

    /**
     * Adds an incoming one-to-one message to the contact's chat view, plays a sound, marks the
     * contact unread and posts a notification when its chat is not on screen, and adds a chat tab
     * if one is missing.
     */
    private void showMessage(ItemData contact, String text) {
        if (contact != null) {
            int width = getWidth();
            String name = contact.author;
            int cut;
            // The sender prefix is the name up to the first space, or, without a space, up to the
            // first @. For example, "Ann Lee" gives "Ann" and "bob@host" gives "bob".
            if ((cut = contact.author.indexOf(" ")) != -1 || (cut = contact.author.indexOf("@")) != -1) {
                name = contact.author.substring(0, cut);
            }
            String prefix;
            // A name measuring at least a third of the screen width is cut to its initial. On a
            // 176-pixel screen the limit is 58, so a name of 58 pixels or more starting with w
            // shows as "W.: ".
            if (theme.measureString(name) < width * 1 / 3) {
                prefix = name + ": ";
            } else {
                prefix = name.substring(0, 1).toUpperCase() + "." + ": ";
            }
            ChatView view = chatViewFor(contact);
            if (view != null) {
                // The scroll argument is true only when the focus is on the last item or beyond.
                view.addMessage(prefix, text, view.findFocusedIndex() >= view.getItemCount() - 1, 0, view.getBoldTheme(), 0, view.getTheme());
                if (activeContact != null && activeContact == contact) {
                    SoundNotifier.playMessageSound(contact.rank);
                } else {
                    SoundNotifier.playAlertSound(contact.rank);
                }
            }
            // A message for a chat other than the open one marks the contact unread and posts a
            // notification in the open chat. With the roster showing, the notification is posted
            // only when this screen is the current display.
            if (activeContact != null && activeContact != contact) {
                contact.selected = true;
                updateContact(contact);
                postNotification(chatView, text, 134, contact);
            } else if (activeContact == null) {
                contact.selected = true;
                updateContact(contact);
                if (getDisplayHost().getCurrent() == this) {
                    postNotification(contactList, text, 134, contact);
                }
            }
            if (chatTabs.indexOf(contact.author, contact) == -1) {
                chatTabs.addEntry(contact.author, null, contact, 2);
            }
        }
    }

    /**
     * Adds the user's own sent line to the contact's chat, always passing true for scrolling.
     */
    private void showOwnMessage(ItemData contact, String text) {
        ChatView view = chatViewFor(contact);
        if (view != null) {
            view.addMessage(Strings.get(197) + ": ", text, true, 6710886, view.getBoldTheme(), 6710886, view.getTheme());
        }
    }

    /**
     * Adds one room message to the room's chat, coloured by whether it is history, an action,
     * addressed to own nick or own. It then plays sounds, marks the room unread and posts
     * notifications according to the room's popup setting.
     */
    private void showRoomMessage(ItemData room, String sender, String body, String stamp, String subject) {
        String text = body;
        if (room != null) {
            boolean action = false;
            String prefix = "";
            if (sender.length() > 0) {
                prefix = "<" + sender + "> ";
            }
            // A /me line becomes "*nick rest" with no prefix; for example, "/me waves" from ann
            // shows "*ann waves". A subject change replaces the text with a sentence naming the
            // new subject.
            if (text.startsWith("/me ")) {
                prefix = "";
                text = "*" + sender + " " + text.substring(4);
                action = true;
            }
            if (subject.length() > 0) {
                prefix = "";
                text = (sender.length() > 0 ? sender + " " + Strings.get(198) : Strings.get(199)) + " " + subject;
                action = true;
            }
            String jid = room.text;
            if (conferences.containsKey(jid)) {
                SessionState state = (SessionState) conferences.get(jid);
                boolean notify = false;
                if (Settings.rooms.containsKey(jid)) {
                    notify = ((Room) Settings.rooms.get(jid)).popup;
                }
                // Nothing is shown or signalled for a room that is not currently joined (join time
                // 0), although its chat tab is still added below.
                if (state.joinedAt > 0) {
                    ChatView view = chatViewFor(room);
                    if (view != null) {
                        boolean scroll = sender.equals(state.nick) || view.findFocusedIndex() >= view.getItemCount() - 1;
                        int color = 0;
                        int time = 0;
                        if (stamp.length() > 0) {
                            time = SentTime.parse(stamp).getSeconds();
                        }
                        // Messages older than the join time (history) are greyed out
                        if (time <= 0 || time > state.joinedAt) {
                            // A stamped line whose time is not after the join time is history. A
                            // line without a stamp counts as live. For example, after joining at
                            // second 5000, a stamp of 4990 is history. Among live lines, actions
                            // and lines addressed to own nick get one colour and own lines
                            // another.
                            if (action || text.startsWith(state.nick + ":")) {
                                color = 4605600;
                            } else if (sender.equals(state.nick)) {
                                color = 6710886;
                            }
                        } else {
                            color = 6710886;
                        }
                        view.addMessage(prefix, text, scroll, color, view.getBoldTheme(), color, view.getTheme());
                    }
                    // Own messages never make a sound or mark the room. For other senders, the
                    // open room always plays the message sound; outside it, sounds and
                    // notifications need the room's popup setting.
                    if (!sender.equals(state.nick)) {
                        if (activeContact != null && activeContact == room) {
                            SoundNotifier.playMessageSound(room.rank);
                        } else if (notify) {
                            SoundNotifier.playAlertSound(room.rank);
                        }
                        if (activeContact != null && activeContact != room) {
                            room.selected = true;
                            updateContact(room);
                            if (notify) {
                                postNotification(chatView, text, 134, room);
                            }
                        } else if (activeContact == null && !sender.equals(state.nick)) {
                            room.selected = true;
                            updateContact(room);
                            if (getDisplayHost().getCurrent() == this && notify) {
                                postNotification(contactList, text, 134, room);
                            }
                        }
                    }
                }
            }
            if (chatTabs.indexOf(room.author, room) == -1) {
                chatTabs.addEntry(room.author, null, room, 2);
            }
        }
    }

    /**
     * Builds one status line for a room occupant change. Kinds 1, 4 and 5 append the detail in
     * parentheses, kind 2 has no detail, and kind 3 needs a detail and produces nothing without
     * one. The line is prefixed with the current time and added only to joined rooms.
     */
    private void showPresenceChange(String roomJid, String nickName, int kind, String detail) {
        String text = "";
        int color = 5939290;
        if (kind == 1) {
            text = nickName + " " + Strings.get(200);
            if (detail.length() > 0) {
                text = text + " (" + detail + ") ";
            }
            color = 5939290;
        } else if (kind == 2) {
            text = nickName + " " + Strings.get(201);
            color = 10526810;
        } else if (kind == 3) {
            if (detail.length() > 0) {
                text = nickName + " " + Strings.get(202) + " " + detail;
                color = 5939290;
            }
        } else if (kind == 4) {
            text = nickName + " " + Strings.get(203);
            if (detail.length() > 0) {
                text = text + " (" + detail + ") ";
            }
            color = 10526810;
        } else if (kind == 5) {
            text = nickName + " " + Strings.get(204);
            if (detail.length() > 0) {
                text = text + " (" + detail + ") ";
            }
            color = 10526810;
        }
        SessionState state;
        if (conferences.containsKey(roomJid) && (state = (SessionState) conferences.get(roomJid)).joinedAt > 0 && text.length() > 0) {
            String line = new SentTime().formatTime() + " " + text;
            ChatView view = chatViewFor(state.contact);
            if (view != null) {
                view.addMessage("", line, view.findFocusedIndex() >= view.getItemCount() - 1, color, view.getTheme(), color, view.getTheme());
            }
        }
    }

    /**
     * Returns the chat view for a contact, creating and registering one in chatViews the first
     * time; it is sized like the roster but with the chat tab strip's height. The editor's
     * attributes are set once per view, tracked by the focused flag, and only while the device
     * reports itself available; otherwise that step is tried again on the next call.
     */
    private ChatView chatViewFor(ItemData contact) {
        ChatView view = null;
        if (contact != null) {
            if (activeContact != null && contact == activeContact) {
                view = chatView;
            } else if (chatViews.containsKey(contact)) {
                view = (ChatView) chatViews.get(contact);
            } else {
                view = new ChatView(this, getWidth(),
                        getHeight() - titleLabel.getContentHeight() - softKeys.getContentHeight() - (getInfoBarVisible() ? chatTabs.getBarHeight() : 0) - (footerLabel.getText().length() > 0 ? footerLabel.getContentHeight() : 0), Settings.chatWordWrap);
                view.focused = false;
                chatViews.put(contact, view);
            }
            if (view != null) {
                view.setSelectionStyle(184);
            }
        }
        if (view != null && !view.focused && DeviceUtil.isAvailable()) {
            view.setEditing(!Settings.allowPrivateData);
            view.getEditor().putAttr(13, 149);
            view.getEditor().putAttr(5, 62);
            if (Settings.sendMessageByFire) {
                view.getEditor().putAttr(4, 62);
            }
            view.focused = true;
        }
        return view;
    }

    /**
     * Switches the screen to a contact's chat, or to the roster when given null, and updates the
     * title.
     */
    private void openChat(ItemData contact) {
        chatView = chatViewFor(contact);
        ItemData previous = activeContact;
        activeContact = contact;
        if ((contact == null || Settings.allowPrivateData && chatView.getEditor().getString().length() <= 0) && contact == null && Settings.gatewayLogin) {
            contactList.getDetail().getString().length();
        }
        // A null contact means the roster, so contentList switches back to it. For a contact, the
        // unread mark is cleared and an empty view gets a hint: one text for rooms, another for
        // online contacts, and a third, without an image, for offline ones.
        if (contact == null) {
            contentList = contactList;
        } else {
            contact.selected = false;
            updateContact(contact);
            if (contact.level > 0) {
                String jid = contact.text;
                if (conferences.containsKey(jid)) {
                    if (chatView.getItemCount() == 0) {
                        chatView.setPrompt(Strings.get(208));
                        chatView.setPromptImage(LocalText.getIcon(30));
                    } else {
                        chatView.setPromptImage(null);
                        chatView.setPrompt("");
                    }
                } else if (chatView.getItemCount() == 0) {
                    chatView.setPrompt(Strings.get(439));
                    chatView.setPromptImage(LocalText.getIcon(30));
                } else {
                    chatView.setPromptImage(null);
                    chatView.setPrompt("");
                }
            } else {
                if (chatView.getItemCount() == 0) {
                    chatView.setPromptImage(null);
                    chatView.setPrompt(Strings.get(210));
                } else {
                    chatView.setPromptImage(null);
                    chatView.setPrompt("");
                }
            }
            contentList = chatView;
            titleLabel.setSubIcon(null);
        }
        updateTitle();
        // Notifications posted for the chat being left are removed from the view now shown, or
        // from the roster when no chat is shown.
        if (notifications.size() > 0 && previous != null) {
            if (chatView == null) {
                contactList.removeEntriesFor(previous);
                return;
            }
            chatView.removeEntriesFor(previous);
        }
    }

    /**
     * Resizes both tab strips, the roster, the open chat and every stored chat view to the height
     * left after the title, soft keys, visible tab strip and footer (when it has text).
     */
    public final void relayout() {
        getWidth();
        getHeight();
        super.relayout();
        if (self == null) {
            return;
        }
        if (rosterTabs != null) {
            rosterTabs.setSize(getWidth(), rosterTabs.getBarHeight());
        }
        if (chatTabs != null) {
            chatTabs.setSize(getWidth(), chatTabs.getBarHeight());
        }
        if (contactList != null) {
            contactList.setSize(getWidth(),
                    getHeight() - titleLabel.getContentHeight() - softKeys.getContentHeight() - (getInfoBarVisible() ? infoBar.getBarHeight() : 0) - (footerLabel.getText().length() > 0 ? footerLabel.getContentHeight() : 0));
        }
        if (chatView != null) {
            chatView.setSize(getWidth(),
                    getHeight() - titleLabel.getContentHeight() - softKeys.getContentHeight() - (getInfoBarVisible() ? infoBar.getBarHeight() : 0) - (footerLabel.getText().length() > 0 ? footerLabel.getContentHeight() : 0));
        }
        ObjectList views = chatViews.values();
        for (int n = 0; n < views.size(); n++) {
            ChatView view = (ChatView) views.elementAt(n);
            if (view != null) {
                view.setSize(getWidth(),
                        getHeight() - titleLabel.getContentHeight() - softKeys.getContentHeight() - (getInfoBarVisible() ? infoBar.getBarHeight() : 0) - (footerLabel.getText().length() > 0 ? footerLabel.getContentHeight() : 0));
            }
        }
    }

    /**
     * Clears the old info results, then asks for info and items of the same JID and node. Only the
     * items reply (or an error) ends the wait and opens the next screen through action 16.
     */
    private void discover(String jid, String node) {
        discoPending = true;
        discoInfoList.removeAllElements();
        discoInfoMap.clear();
        discoNode = node;
        session.requestDiscoInfoNode(jid, node);
        session.requestDiscoItemsNode(jid, node);
        showProgress(Strings.get(294), Strings.get(190), 94);
    }

    private void requestRegistration(String jid) {
        registerPending = true;
        session.requestRegistration(jid);
        showProgress(Strings.get(294), Strings.get(190), 95);
    }

    /**
     * Like discover, each of these three helpers sets its pending flag, sends the request and
     * shows the progress form with the cancel command that clears the flag.
     */
    private void executeCommand(String jid, String node, String action, String sessionId, String form) {
        commandPending = true;
        session.sendCommand(jid, node, action, sessionId, form);
        showProgress(Strings.get(294), Strings.get(190), 99);
    }

    private void requestSearch(String jid) {
        searchPending = true;
        session.requestSearchForm(jid);
        showProgress(Strings.get(294), Strings.get(190), 100);
    }

    private void submitSearch(String jid, String form) {
        searchSubmitPending = true;
        session.submitSearch(jid, form);
        showProgress(Strings.get(294), Strings.get(190), 103);
    }

    /**
     * Login failure. A registration attempt gets its own message. For one account type with a
     * saved cookie, the cookie is dropped and a fresh connect is scheduled instead of showing the
     * error. Everything else returns to the login form with a message through action 2.
     */
    public final void onAuthFailed() {
        connectState = 0;
        String message;
        if (Settings.account.equals("Register new Love-Chat account")) {
            message = Strings.get(211);
        } else {
            if (Settings.account.equals("Google Talk") && Settings.cookie.length() > 0) {
                Settings.cookie = "";
                Settings.saveSettings();
                scheduleAction(25, "");
                return;
            }
            message = Strings.get(212);
        }
        scheduleAction(2, "<param><msg>" + ColorUtil.escapeXml(message) + "</msg></param>");
    }

    /**
     * Reconnects after a lost connection unless closing is set. It counts the attempt, blocks the
     * calling thread for three seconds, then schedules action 25, which calls connect on the next
     * tick.
     */
    public final void retryConnect() {
        connectState = 0;
        if (closing) {
            return;
        }
        reconnectCount++;
        DeviceUtil.sleep(3000);
        scheduleAction(25, "");
    }

    /**
     * Returns to the login form through action 2 with no message text.
     */
    public final void onConnectFailed() {
        connectState = 0;
        scheduleAction(2, "");
    }

    /**
     * The subheading shows this step only before the first roster; later reconnects keep the
     * roster screen unchanged.
     */
    public final void onConnecting() {
        connectState = 2;
        if (!rosterReceived) {
            setSubheading(Strings.get(430));
            AppController.form.setSubheading(Strings.get(430));
        }
    }

    /**
     * After a successful connection, the registration account setting switches to the sign-in
     * account, first run ends, and the Auto-mode history is updated and saved.
     */
    public final void onConnected() {
        connectState = 3;
        if (Settings.account.equals("Register new Love-Chat account")) {
            Settings.account = "Sign in Love-Chat";
        }
        if (Settings.firstRun) {
            Settings.firstRun = false;
        }
        reconnectCount = 0;
        // Example: a count of 2 becomes 1 after a TCP success and 3 after an HTTP binding success;
        // the clamp keeps it within 0..5. A TCP success also changes connectionType from Auto to
        // TCP socket, so later connects skip the Auto logic.
        if (Settings.connectionType.equals("Auto")) {
            Settings.lastConnectionTypeCount += transport.equals("TCP socket") ? -1 : 1;
            if (Settings.lastConnectionTypeCount < 0) {
                Settings.lastConnectionTypeCount = 0;
            }
            if (Settings.lastConnectionTypeCount > 5) {
                Settings.lastConnectionTypeCount = 5;
            }
            if (transport.equals("TCP socket")) {
                Settings.connectionType = "TCP socket";
            }
        }
        Settings.saveSettings();
        if (contactList.getItemCount() == 0) {
            setSubheading(Strings.get(213));
            AppController.form.setSubheading(Strings.get(213));
        }
    }

    /**
     * Runs once the session is logged in. It sends the saved presence, resets the transport flags,
     * restores saved rooms, clears the progress display, asks for the own vCard and starts proxy
     * or service discovery.
     */
    public final void onLoggedIn() {
        connectState = 4;
        session.setPresence(Settings.lastStatus, Settings.lastStatusText);
        updateTitle();
        icqOnline = false;
        aimOnline = false;
        msnOnline = false;
        yahooOnline = false;
        // Each saved room is added to the roster. It is joined when set to auto-join or when it
        // was already joined before this login, as after a reconnect.
        ObjectList rooms = Settings.rooms.values();
        for (int n = 0; n < rooms.size(); n++) {
            Room room = (Room) rooms.elementAt(n);
            String jid = room.name + "@" + room.host;
            addRoom(jid, room);
            boolean join = room.autoConnect;
            if (conferences.containsKey(jid) && ((SessionState) conferences.get(jid)).joinedAt > 0) {
                join = true;
            }
            if (join) {
                joinRoom(jid);
            }
        }
        setSubheading("");
        hideProgress();
        showThisDisplay();
        AppController.form.setSubheading("");
        setFooter("");
        AppController.form.setFooter("");
        session.requestOwnVCard();
        // With a proxy JID known, proxies are asked for directly; otherwise the user's server is
        // asked for its items.
        if (proxyJid.length() > 0) {
            session.requestProxies(proxyJid);
            return;
        }
        session.requestDiscoItems(ColorUtil.getDomain(session.getBareJid()));
    }

    /**
     * Updates every roster contact and adds the gateway service contact if it is missing. The
     * phone-number request goes out only with the first roster.
     */
    public final void onRosterReceived(ObjectMap roster) {
        updateContacts(roster);
        if (!session.getRoster().containsKey("service@voipgateway.example")) {
            session.addContact("service@voipgateway.example", "");
        }
        if (!rosterReceived) {
            session.sendGatewayBody("service@voipgateway.example", "setmobile " + Settings.phone);
            setMobileSent = true;
        }
        rosterReceived = true;
    }

    private void updateContacts(ObjectMap map) {
        ObjectList contacts = map.values();
        for (int n = 0; n < contacts.size(); n++) {
            updateContact((ItemData) contacts.elementAt(n));
        }
    }

    /**
     * Applies the update, then records the first time a transport's own entry is seen online. At
     * most one flag changes per call.
     */
    public final void onContactUpdated(ItemData contact) {
        updateContact(contact);
        if (!icqOnline && contact.level > 0 && contact.text.equals("icq.transport.messenger.example")) {
            icqOnline = true;
            return;
        }
        if (!aimOnline && contact.level > 0 && contact.text.equals("aim.transport.messenger.example")) {
            aimOnline = true;
            return;
        }
        if (!msnOnline && contact.level > 0 && contact.text.equals("msn.transport.messenger.example")) {
            msnOnline = true;
            return;
        }
        if (!yahooOnline && contact.level > 0 && contact.text.equals("yahoo.transport.messenger.example")) {
            yahooOnline = true;
        }
    }

    /**
     * Stores or updates one occupant: show goes in level, status in hint, affiliation in width,
     * role in height and the real JID in label. Own entries also update the room's affiliation and
     * role. Change 2 for an occupant already at level 0, or change 1 for one already above 0, is
     * dropped, so repeated presences do not print duplicate lines. For change 1 the detail shown
     * is the occupant's bare real JID.
     */
    public final void onRoomPresence(String roomJid, String nickName, int show, String status, int affiliation, int role,
            String realJid, int change, String reason) {
        String jid = roomJid + "/" + nickName;
        if (conferences.containsKey(roomJid)) {
            SessionState state = (SessionState) conferences.get(roomJid);
            ItemData occupant;
            if (state.occupants.containsKey(jid)) {
                occupant = (ItemData) state.occupants.get(jid);
                if (change == 2 && occupant.level == 0) {
                    change = 0;
                } else if (change == 1 && occupant.level != 0) {
                    change = 0;
                }
            } else {
                occupant = new ItemData();
            }
            occupant.text = jid;
            occupant.subject = jid;
            occupant.author = nickName;
            occupant.level = show;
            occupant.hint = status;
            occupant.width = affiliation;
            occupant.height = role;
            occupant.label = realJid;
            occupant.index = 4;
            state.occupants.put(jid, occupant);
            if (state.nick.equals(nickName)) {
                state.affiliation = affiliation;
                state.role = role;
            }
            if (change != 0) {
                if (change == 1) {
                    reason = Formatter.bareJidOf(realJid);
                }
                showPresenceChange(roomJid, nickName, change, reason);
            }
        }
    }

    /**
     * Adds, replaces or removes a contact's roster row according to the selected group or type,
     * the text filter and the offline setting, and creates missing tabs. Records with index 4 are
     * skipped.
     */
    private void updateContact(ItemData contact) {
        if (contact.index == 4) {
            return;
        }
        // A contact with no group counts under the default group name, which is also registered in
        // groups.
        String group = contact.date.length() > 0 ? contact.date : Strings.get(250);
        if (!groups.containsKey(group)) {
            groups.put(group, "1");
        }
        int position = contactList.indexOfContact(contact);
        String type = typeName(contact.rank);
        // With no group selected, every contact qualifies. Otherwise it must match the selected
        // type (with type tabs) or the selected group (with group tabs).
        boolean visible = selectedGroup.length() == 0;
        if (Settings.showIMGroups) {
            visible = visible || type.equals(selectedGroup);
        }
        if (Settings.showGroups) {
            visible = visible || group.equals(selectedGroup);
        }
        // A name matches when the filter starts the name or follows a space, dot, underscore or @.
        // For example, "bo" matches "jim bob" but not "jimbo". The JID is then tried: "jimbo@h"
        // still fails, because for filters of three characters or fewer only the start of the JID
        // counts.
        String filter = contactList.getDetail().getString().toLowerCase().trim();
        if (filter.length() > 0) {
            String name = contact.author.toLowerCase();
            boolean matches = name.indexOf(filter) != -1 && (name.startsWith(filter)
                    || name.indexOf(" " + filter) != -1
                    || name.indexOf("." + filter) != -1
                    || name.indexOf("_" + filter) != -1
                    || name.indexOf("@" + filter) != -1);
            String jid;
            if (!matches && !(jid = contact.text.toLowerCase()).equals(name)) {
                matches = jid.indexOf(filter) != -1 && (jid.startsWith(filter) || filter.length() > 3
                        && (jid.indexOf("." + filter) != -1
                        || jid.indexOf("_" + filter) != -1
                        || jid.indexOf("@" + filter) != -1));
            }
            visible = visible && matches;
        }
        boolean shown = false;
        // A listed contact is removed when it is offline and offline contacts are hidden, or when
        // it no longer matches; otherwise its row is replaced. An unlisted contact is added only
        // if it matches and is online or offline contacts are shown.
        if (position >= 0) {
            if (!Settings.showOffline && contact.level <= 0 || !visible) {
                contactList.removeContact(contact);
            } else {
                contactList.replaceContact(contact);
                shown = true;
            }
        } else if (Settings.showOffline || contact.level > 0) {
            if (visible) {
                contactList.addContact(contact);
            }
            shown = true;
        }
        if (activeContact != null && activeContact == contact) {
            updateTitle();
        }
        // A shown contact also creates its type tab and its group tab if they are missing. When
        // the strip then holds exactly one entry, that entry is selected.
        if (shown) {
            if (Settings.showIMGroups && type.length() > 0 && rosterTabs.indexOf(type, null) == -1) {
                rosterTabs.addEntry(type, ChatItem.iconForStatus(contact.rank), null, 1);
                if (rosterTabs.getItemCount() == 1) {
                    rosterTabs.selectItem(0);
                }
            }
            if (Settings.showGroups && rosterTabs.indexOf(group, null) == -1) {
                rosterTabs.addEntry(group, null, null, 1);
                if (rosterTabs.getItemCount() == 1) {
                    rosterTabs.selectItem(0);
                }
            }
        }
        contactList.markDirty();
    }

    /**
     * Routes a room message to its room contact, using the resource part of the sender as the
     * nick. Messages for unknown rooms are dropped.
     */
    public final void onRoomMessage(String from, String body, String stamp, String subject) {
        String roomJid = Formatter.bareJidOf(from);
        if (conferences.containsKey(roomJid)) {
            showRoomMessage(((SessionState) conferences.get(roomJid)).contact, ColorUtil.getResource(from), body, stamp, subject);
            if (Settings.switchToForeground) {
                requestVibrate();
            }
        }
    }

    /**
     * The sender is first mapped back from gateway encoding by normalizeJid. Messages from JIDs
     * that findContact cannot resolve are dropped.
     */
    public final void onChatMessage(String from, String body) {
        ItemData contact;
        if ((contact = findContact(normalizeJid(from))) != null) {
            showMessage(contact, body);
            if (Settings.switchToForeground) {
                requestVibrate();
            }
        }
    }

    /**
     * Requests from the four transport gateways are accepted at once. All others mark the contact
     * and alert the user, who answers with 65 or 66.
     */
    public final void onSubscriptionRequest(ItemData contact) {
        if (!contact.text.equals("icq.transport.messenger.example") && !contact.text.equals("aim.transport.messenger.example")
                && !contact.text.equals("msn.transport.messenger.example")
                && !contact.text.equals("yahoo.transport.messenger.example")) {
            updateContact(contact);
            SoundNotifier.playAlertSound(contact.rank);
            if (Settings.switchToForeground) {
                requestVibrate();
            }
            return;
        }
        contact.expanded = false;
        session.sendSubscribeAndAccept(contact.text);
    }

    /**
     * Typing notices only change the title icon when they come from the open chat's contact.
     */
    public final void onComposing(String jid) {
        String bare = Formatter.bareJidOf(jid);
        if (activeContact != null && activeContact.text.equals(bare)) {
            titleLabel.setSubIcon(LocalText.getIcon(33));
        }
    }

    public final void onComposingStopped(String jid) {
        String bare = Formatter.bareJidOf(jid);
        if (activeContact != null && activeContact.text.equals(bare)) {
            titleLabel.setSubIcon(null);
        }
    }

    /**
     * Folds the socket counters into the saved totals before the connection goes away.
     */
    public final void onDisconnecting() {
        accumulateTraffic();
    }

    /**
     * Known error codes are replaced by localized texts, and the result is shown as a bracketed
     * line in the chat of the sender's bare JID, which findContact resolves to the room.
     */
    public final void onRoomError(String from, String code, String text) {
        String message = text;
        if (code.equals("401")) {
            message = Strings.get(229);
        } else if (code.equals("403")) {
            message = Strings.get(230);
        } else if (code.equals("404")) {
            message = Strings.get(231);
        } else if (code.equals("405")) {
            message = Strings.get(232);
        } else if (code.equals("406")) {
            message = Strings.get(233);
        } else if (code.equals("407")) {
            message = Strings.get(234);
        } else if (code.equals("409")) {
            message = Strings.get(235);
        } else if (code.equals("503")) {
            message = Strings.get(236);
        }
        String line = "[" + Strings.get(339) + (code.length() > 0 ? ": " + code : "") + "] " + message;
        onChatMessage(Formatter.bareJidOf(from), line);
    }

    /**
     * The vCard is shown only if this screen asked for it. Action 1 decides later whether the form
     * is editable.
     */
    public final void onVCard(String jid, XmlParser vcard) {
        if (vcardRequested) {
            hideProgress();
            vcardRequested = false;
            scheduleAction(1, "<param><fjid>" + ColorUtil.escapeXml(jid) + "</fjid><fxml>" + vcard.toString() + "</fxml></param>");
        }
    }

    public final void onVCardError(String jid, XmlParser error) {
        if (vcardRequested) {
            hideProgress();
            vcardRequested = false;
            scheduleAction(4, "<param><fjid>" + ColorUtil.escapeXml(jid) + "</fjid><fxml>" + error.toString() + "</fxml></param>");
        }
    }

    /**
     * Raw iq errors, such as a failed vCard save, are always shown through action 4 with no return
     * screen named.
     */
    public final void onRawIqError(String jid, XmlParser error) {
        scheduleAction(4, "<param><fjid>" + ColorUtil.escapeXml(jid) + "</fjid><fxml>" + error.toString() + "</fxml></param>");
    }

    /**
     * The configuration form is opened by action 5 only while the request is still pending.
     */
    public final void onRoomConfigForm(String jid, XmlParser form) {
        if (roomConfigRequested) {
            hideProgress();
            roomConfigRequested = false;
            scheduleAction(5, "<param><fjid>" + ColorUtil.escapeXml(jid) + "</fjid><fxml>" + form.toString() + "</fxml></param>");
        }
    }

    /**
     * Only a requested affiliation list is shown, through action 6; the progress form stays until
     * action 6 replaces it.
     */
    public final void onRoomAffiliations(String jid, XmlParser list) {
        if (adminListRequested) {
            adminListRequested = false;
            scheduleAction(6, "<param><fjid>" + ColorUtil.escapeXml(jid) + "</fjid><fxml>" + list.toString() + "</fxml></param>");
        }
    }

    /**
     * Handles an incoming file offer. The device must support file access, and the offer needs an
     * id, a usable file name, a nonzero size and a known sender. At least one stream method must
     * also be acceptable: in-band always, bytestreams only outside HTTP binding and not from a
     * room occupant. Otherwise a bad-request reply is sent.
     */
    public final void onFileOffer(String from, String iqId, XmlParser request) {
        String sid = request.readAttribute("id");
        String fileName = baseName(request.findChild("file").readAttribute("name"));
        int size = DeviceUtil.parseInt(request.findChild("file").readAttribute("size"));
        ItemData contact = findContact(from);
        if (!AppState.fileConnectionSupported) {
            session.sendBadRequest(from, iqId);
            return;
        }
        if (sid.length() != 0 && fileName.length() != 0 && size != 0 && contact != null) {
            FileTransfer transfer = new FileTransfer(sid, contact, fileName, size, iqId);
            XmlParser form = request.findChild("feature").findChild("x");
            XmlParser field = new XmlParser();
            while (form.readNextChild(field)) {
                if (field.readAttribute("var").equals("stream-method")) {
                    XmlParser option = new XmlParser();
                    boolean ibb = false;
                    boolean bytestreams = false;
                    while (field.readNextChild(option)) {
                        if (option.findChild("value").readText().equals("http://jabber.org/protocol/ibb")) {
                            ibb = true;
                        } else if (option.findChild("value").readText().equals("http://jabber.org/protocol/bytestreams")
                                && !transport.equals("HTTP binding") && !conferences.containsKey(Formatter.bareJidOf(transfer.getContact().subject))) {
                            bytestreams = true;
                        }
                    }
                    if (ibb || bytestreams) {
                        transfer.setState(1);
                        if (ibb) {
                            transfer.setFlag(0);
                        }
                        if (bytestreams) {
                            transfer.setFlag(1);
                        }
                        ChatView view = chatViewFor(transfer.getContact());
                        if (view != null) {
                            TransferInfoForm item = new TransferInfoForm(view, transfer);
                            item.putAttr(4, 148);
                            item.putAttr(5, 148);
                            item.putAttr(9, 148);
                            view.addItem(item);
                        }
                        // A notice goes into the open chat when another chat is open, or onto the
                        // roster when no chat is open. When the sender's own chat is open, the new
                        // item in the chat is the only sign.
                        if (activeContact != null && activeContact != contact) {
                            contact.selected = true;
                            updateContact(contact);
                            postNotification(chatView, Strings.get(305), 134, contact);
                        } else {
                            if (activeContact != null) {
                                return;
                            }
                            contact.selected = true;
                            updateContact(contact);
                            postNotification(contactList, Strings.get(305), 134, contact);
                        }
                        return;
                    }
                }
            }
            session.sendBadRequest(from, iqId);
            return;
        }
        session.sendBadRequest(from, iqId);
    }

    /**
     * Strips any folder part given with either slash. For example, "a/b\c.txt" gives "c.txt". The
     * names "." and ".." become empty, which makes onFileOffer reject the offer.
     */
    private static String baseName(String name) {
        int cut = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        String base = name.substring(cut + 1);
        if (base.equals(".") || base.equals("..")) {
            return "";
        }
        return base;
    }

    /**
     * Starts receiving a known in-band transfer. If the output cannot be opened, the transfer
     * fails (state 5) and an error is returned; otherwise it moves to state 3 and the open is
     * acknowledged.
     */
    public final void onIbbOpen(String from, String iqId, XmlParser open) {
        String sid = open.readAttribute("sid");
        if (transfers.containsKey(sid)) {
            FileTransfer transfer = (FileTransfer) transfers.get(sid);
            if (transfer.openOutput() != 0) {
                transfer.setState(5);
                transfer.release();
                session.sendError(from, iqId, 5);
                return;
            }
            transfer.setState(3);
            session.sendIqResult(from, iqId);
            return;
        }
        session.sendError(from, iqId, 2);
    }

    /**
     * Chunks are written only while the transfer is in state 3. Progress grows by the decoded byte
     * count, and the chunk is acknowledged only when ack is true. Chunks for unknown or inactive
     * transfers get an error.
     */
    public final void onIbbData(String from, String iqId, XmlParser data, boolean ack) {
        String sid = data.readAttribute("sid");
        String payload = data.readText();
        byte[] bytes = Base64.decodeToBytes(payload);
        int length = bytes.length;
        if (transfers.containsKey(sid) && ((FileTransfer) transfers.get(sid)).getState() == 3) {
            FileTransfer transfer = (FileTransfer) transfers.get(sid);
            transfer.getOutput().writeBytes(bytes, 0, length);
            transfer.setProgress(transfer.getProgress() + length);
            if (ack) {
                session.sendIqResult(from, iqId);
            }
        } else {
            session.sendMessageError(from, iqId, 2);
        }
    }

    /**
     * The transfer is complete only when the bytes received equal the announced size. A transfer
     * still in state 3 with fewer bytes ends as 6, and any other state is left unchanged.
     */
    public final void onIbbClose(String from, String iqId, XmlParser close) {
        String sid = close.readAttribute("sid");
        if (transfers.containsKey(sid)) {
            FileTransfer transfer = (FileTransfer) transfers.get(sid);
            if (transfer.getSize() == transfer.getProgress()) {
                transfer.setState(4);
            } else if (transfer.getState() == 3) {
                transfer.setState(6);
            }
            transfer.release();
            session.sendIqResult(from, iqId);
            return;
        }
        session.sendError(from, iqId, 2);
    }

    /**
     * Finds the outgoing transfer by iq id and follows the method the peer chose. In-band is
     * opened with 2048-byte blocks; bytestreams are offered only when a proxy is known. A reply
     * matching no transfer or method gets an error.
     */
    public final void onStreamInitResult(String from, String iqId, XmlParser response) {
        ObjectList list = transfers.values();
        for (int n = 0; n < list.size(); n++) {
            FileTransfer transfer = (FileTransfer) list.elementAt(n);
            if (!transfer.getId().equals(iqId)) {
                continue;
            }
            XmlParser form = response.findChild("feature").findChild("x");
            XmlParser field = new XmlParser();
            while (form.readNextChild(field)) {
                if (field.readAttribute("var").equals("stream-method")) {
                    if (field.findChild("value").readText().equals("http://jabber.org/protocol/ibb")) {
                        transfer.setState(3);
                        session.sendIbbOpen(transfer.getContact().subject, transfer.generateId(), transfer.getName(), 2048);
                        return;
                    }
                    if (proxy.jid.length() > 0 && field.findChild("value").readText().equals("http://jabber.org/protocol/bytestreams")) {
                        session.sendStreamhostOffer(transfer.getContact().subject, transfer.generateId(), transfer.getName(), proxy.jid, proxy.host, proxy.port, proxy.zeroconf);
                        return;
                    }
                }
            }
            break;
        }
        session.sendError(from, iqId, 2);
    }

    /**
     * A refusal (forbidden, or the text Declined) sets state 2, a remote timeout state 7, and any
     * other error state 5.
     */
    public final void onTransferError(String iqId, XmlParser error) {
        ObjectList list = transfers.values();
        for (int n = 0; n < list.size(); n++) {
            FileTransfer transfer = (FileTransfer) list.elementAt(n);
            if (transfer.getId().equals(iqId)) {
                int status;
                if (error.findChild("forbidden").toString().length() <= 0 && !error.readText().equals("Declined")) {
                    status = error.findChild("remote-server-timeout").toString().length() > 0 ? 7 : 5;
                } else {
                    status = 2;
                }
                transfer.setState(status);
                transfer.release();
            }
        }
    }

    /**
     * The peer accepted the in-band open, so the upload starts on its own thread.
     */
    public final void onIbbOpened(String iqId) {
        ObjectList list = transfers.values();
        for (int n = 0; n < list.size(); n++) {
            FileTransfer transfer = (FileTransfer) list.elementAt(n);
            if (transfer.getId().equals(iqId)) {
                transfer.setState(3);
                startSendThread(transfer);
                return;
            }
        }
    }

    private void startSendThread(FileTransfer transfer) {
        threadParams.put("fileTransferSendThread", "");
        Thread thread = new TransferThread(this, transfer);
        threads.addElement(thread);
        thread.start();
    }

    /**
     * Sends the file in 2048-byte base64 chunks with a one-second pause after each, so a
     * 102400-byte file takes about 50 seconds. The loop stops on a send failure (state 5) or when
     * the state leaves 3 through a cancel. It blocks its thread and must not run on the UI thread.
     */
    public final void sendFileData(FileTransfer transfer) {
        if (transfer.openInput() != 0) {
            transfer.setState(5);
            transfer.release();
            return;
        }
        byte[] buffer = new byte[2048];
        sendingFile = true;
        int read;
        while (transfer.getState() == 3 && (read = transfer.getInput().read(buffer, 0, 2048)) > 0) {
            char[] encoded = Base64.encodeBytesLength(buffer, read);
            if (!session.sendIbbData(transfer.getContact().subject, transfer.generateId(), transfer.getName(), transfer.nextCounter(), new String(encoded))) {
                transfer.setState(5);
                transfer.release();
                sendingFile = false;
                return;
            }
            transfer.setProgress(transfer.getProgress() + read);
            DeviceUtil.sleep(1000);
        }
        sendingFile = false;
        if (transfer.getState() == 3) {
            transfer.setState(4);
        }
        finishSend(transfer);
    }

    private void finishSend(FileTransfer transfer) {
        transfer.release();
        session.sendIbbClose(transfer.getContact().subject, transfer.generateId(), transfer.getName());
    }

    /**
     * Shows the shared progress form in place of this screen. Its cancel sends cancelCommand back
     * here, and that command must clear the matching pending flag.
     */
    private void showProgress(String text, String caption, int cancelCommand) {
        AppController.form.setSubheading(text);
        AppController.form.setText(caption);
        AppController.form.setListener(this, cancelCommand);
        AppController.form.setPendingDisplayable(this);
    }

    private static void hideProgress() {
        AppController.form.stopAnimation();
    }

    /**
     * The open chat's contact, or the roster's selection when no chat is open; it may be null.
     */
    private ItemData selectedContact() {
        return activeContact == null ? contactList.getSelectedContact() : activeContact;
    }

    public final TextSource getInputField() {
        return null;
    }

    /**
     * The right-key action inside a chat returns to the roster tabs; on the roster it does
     * nothing.
     */
    public final void clearRightKey() {
        if (activeContact != null) {
            handleCommand(16);
        }
    }

    /**
     * With no contact, it switches to the roster strip and selects the group's tab, or the first
     * tab for an empty group. With a contact, it switches to the chat strip and selects, or adds,
     * that contact's tab. The strip is resized whenever it changes.
     */
    private void selectTab(String group, ItemData contact) {
        int index;
        if (contact == null) {
            if (infoBar != rosterTabs) {
                infoBar = rosterTabs;
                infoBar.setSize(getWidth(), infoBar.getBarHeight());
            }
            index = group.length() == 0 ? 0 : infoBar.indexOf(group, null);
        } else {
            if (infoBar != chatTabs) {
                infoBar = chatTabs;
                infoBar.setSize(getWidth(), infoBar.getBarHeight());
            }
            if ((index = infoBar.indexOf(contact.author, contact)) == -1) {
                index = chatTabs.addEntry(contact.author, null, contact, 2);
            }
        }
        if (index >= 0) {
            infoBar.selectItem(index);
        }
    }

    /**
     * A change in the content of either tab strip can change its height, so the whole screen is
     * laid out again.
     */
    public final void addContentLength(ScreenItem item, int n) {
        if (item == rosterTabs || item == chatTabs) {
            getWidth();
            getHeight();
            relayout();
        }
    }

    /**
     * Re-runs the server roster and every room's own contact through updateContact.
     */
    private void refreshRoster() {
        updateContacts(session.getRoster());
        ObjectList states = conferences.values();
        for (int n = 0; n < states.size(); n++) {
            SessionState state = (SessionState) states.elementAt(n);
            if (state.contact != null) {
                updateContact(state.contact);
            }
        }
    }

    /**
     * Stores the last streamhost the proxy reported. An attribute that is missing leaves an empty
     * value.
     */
    public final void onStreamhosts(XmlParser streamhost) {
        proxy.jid = streamhost.readAttribute("jid");
        proxy.host = streamhost.readAttribute("host");
        proxy.port = streamhost.readAttribute("port");
        proxy.zeroconf = streamhost.readAttribute("zeroconf");
    }

    public final void onProxyFound(String jid) {
        proxyJid = jid;
        session.requestProxies(jid);
    }

    /**
     * The peer chose a streamhost for an outgoing file. The connect work runs on its own thread,
     * and handleStreamhostUsed reads the parameters back.
     */
    public final void onStreamhostUsed(String jid, String iqId) {
        String params = "<param><jid>" + ColorUtil.escapeXml(jid) + "</jid><iqId>" + ColorUtil.escapeXml(iqId) + "</iqId></param>";
        threadParams.put("onXmppFileTransferStreamhostNotifyThread", params);
        Thread thread = new StreamhostNotifyThread(this);
        threads.addElement(thread);
        thread.start();
    }

    /**
     * Thread body: connects the transfer through the proxy and asks the proxy to activate the
     * stream. A connection failure ends the transfer in state 5.
     */
    public final void handleStreamhostUsed() {
        String params = (String) threadParams.get("onXmppFileTransferStreamhostNotifyThread");
        XmlParser parser = new XmlParser();
        parser.setBuffer(params.toCharArray(), 0, params.length());
        FileTransfer transfer;
        if ((transfer = findTransfer(parser.findChild("iqId").readText())) == null) {
            return;
        }
        String ownJid = session.getFullJid();
        if (transfer.connect(proxy.host, proxy.port, transfer.getName(), ownJid, transfer.getContact().subject) == 0) {
            session.activateStream(proxy.jid, transfer.generateId(), transfer.getName(), transfer.getContact().subject);
            return;
        }
        transfer.setState(5);
        transfer.release();
    }

    /**
     * The proxy activated the stream, and a new thread pushes the file through it in
     * handleProxyActivateResult.
     */
    public final void onStreamActivated(String jid, String iqId) {
        String params = "<param><fjid>" + ColorUtil.escapeXml(jid) + "</fjid><iqId>" + ColorUtil.escapeXml(iqId) + "</iqId></param>";
        threadParams.put("onXmppFileTransferProxyActivateOkThread", params);
        Thread thread = new ProxyActivateRunner(this);
        threads.addElement(thread);
        thread.start();
    }

    /**
     * Thread body: reads the file in 2048-byte blocks and writes them to the bytestream until end
     * of file or until the state leaves 3, then marks success and releases.
     */
    public final void handleProxyActivateResult() {
        String params = (String) threadParams.get("onXmppFileTransferProxyActivateOkThread");
        XmlParser parser = new XmlParser();
        parser.setBuffer(params.toCharArray(), 0, params.length());
        FileTransfer transfer;
        if ((transfer = findTransfer(parser.findChild("iqId").readText())) == null) {
            return;
        }
        if (transfer.openInput() != 0) {
            transfer.setState(5);
            transfer.release();
            return;
        }
        transfer.setState(3);
        int read;
        while (transfer.getState() == 3 && (read = transfer.getInput().read(transfer.getData(), 0, 2048)) > 0) {
            transfer.getHandshake().writeBytes(transfer.getData(), 0, read);
            transfer.setProgress(transfer.getProgress() + read);
        }
        if (transfer.getState() == 3) {
            transfer.setState(4);
        }
        transfer.release();
    }

    /**
     * Linear search by iq id; it returns the first match or null.
     */
    private FileTransfer findTransfer(String iqId) {
        ObjectList list = transfers.values();
        for (int n = 0; n < list.size(); n++) {
            FileTransfer transfer = (FileTransfer) list.elementAt(n);
            if (transfer.getId().equals(iqId)) {
                return transfer;
            }
        }
        return null;
    }

    public final void onStreamhostOffer(String jid, String iqId, XmlParser query) {
        String params = "<param><fjid>" + ColorUtil.escapeXml(jid) + "</fjid><iqId>" + ColorUtil.escapeXml(iqId) + "</iqId><fxml>"
                + query.toString() + "</fxml></param>";
        threadParams.put("onXmppFileTransferInitiateBytestreamThread", params);
        Thread thread = new BackgroundRunner(this);
        threads.addElement(thread);
        thread.start();
    }

    /**
     * Thread body for an incoming bytestream offer. It tries the streamhosts in order and uses the
     * first that connects, then tells the sender which host was used. It reads until the announced
     * size: a read of -1 ends early, and 0 waits 100 ms. When no host connects the transfer fails,
     * and an unknown sid gets a different error.
     */
    public final void handleBytestreamInit() {
        String params = (String) threadParams.get("onXmppFileTransferInitiateBytestreamThread");
        XmlParser parser = new XmlParser();
        parser.setBuffer(params.toCharArray(), 0, params.length());
        String from = parser.findChild("fjid").readText();
        String iqId = parser.findChild("iqId").readText();
        XmlParser query = new XmlParser();
        parser.findChild("fxml").readNextChild(query);
        String sid = query.readAttribute("sid");
        if (transfers.containsKey(sid)) {
            FileTransfer transfer = (FileTransfer) transfers.get(sid);
            XmlParser host = new XmlParser();
            while (query.readNextChild(host)) {
                if (host.readName().equals("streamhost")) {
                    String hostJid = host.readAttribute("jid");
                    String address = host.readAttribute("host");
                    String port = host.readAttribute("port");
                    host.readAttribute("zeroconf");
                    String ownJid = session.getFullJid();
                    if (transfer.connect(address, port, transfer.getName(), transfer.getContact().subject, ownJid) == 0) {
                        session.sendStreamhostUsed(from, iqId, hostJid);
                        transfer.setState(3);
                        if (transfer.openOutput() != 0) {
                            transfer.setState(5);
                            transfer.release();
                            session.sendError(from, iqId, 5);
                            return;
                        }
                        while (transfer.getState() == 3 && transfer.getProgress() < transfer.getSize()) {
                            int read;
                            if ((read = transfer.getHandshake().read(transfer.getData(), 0, 2048)) > 0) {
                                transfer.getOutput().writeBytes(transfer.getData(), 0, read);
                                transfer.setProgress(transfer.getProgress() + read);
                                continue;
                            }
                            if (read < 0) {
                                break;
                            }
                            if (read == 0) {
                                DeviceUtil.sleep(100);
                            }
                        }
                        if (transfer.getState() == 3) {
                            transfer.setState(4);
                        }
                        transfer.release();
                        return;
                    }
                }
            }
            transfer.setState(5);
            transfer.release();
            session.sendError(from, iqId, 9);
            return;
        }
        session.sendError(from, iqId, 8);
    }

    /**
     * Acknowledges the incoming session request and answers it with a redirect to the user's phone
     * number from Settings.
     */
    public final void onSession(XmlParser request) {
        String id = request.readAttribute("id");
        String from = request.readAttribute("from");
        request.readAttribute("to");
        String sessionId = request.findChild("session").readAttribute("id");
        session.sendIqResult(from, id);
        session.sendSessionRedirect(sessionId, from, Settings.phone);
    }

    /**
     * Saves the login token so later connects can send it as the cookie.
     */
    public final void onAuthToken(String token) {
        Settings.cookie = token;
        Settings.saveSettings();
    }

    /**
     * Reads the gateway's free-text replies in a fixed order, and the first matching branch wins.
     * Each branch is tied to a pending flag where one exists: call progress, balance, cost rates,
     * SIP providers, dial plans, provider lists, the phone-number confirmation and the provider
     * check. After those come the transport messages for not registered, wrong login, blocked user
     * and already connected.
     */
    public final void onGatewayMessage(String body, String from) {
        if (callInProgress && body.indexOf("Now talking") != -1) {
            callCost = ColorUtil.extractBetween(body, "Cost = ", "*");
            callbackForm.stopAnimation();
            callbackForm.setInputText(Strings.get(214));
            return;
        }
        if (callInProgress && body.indexOf("Charged time") != -1) {
            callInProgress = false;
            callbackForm.stopAnimation();
            String seconds = ColorUtil.extractBetween(body, "Charged time: ", " secs");
            callbackForm.setInputText(Strings.get(215) + "\n"
                    + (callCost.length() > 0 ? Strings.get(216) + ": " + callCost + " " + Strings.get(217) + "\n" : "")
                    + Strings.get(218) + ": " + seconds + " " + Strings.get(219) + ".");
            return;
        }
        if (callInProgress && (body.indexOf("Authentication failed:") != -1 || body.indexOf("Please, buy more credits") != -1)) {
            callInProgress = false;
            callbackForm.stopAnimation();
            callbackForm.setInputText(Strings.get(220));
            callbackForm.addCancelCommand();
            return;
        }
        if (callInProgress && body.indexOf("No providers found") != -1) {
            callInProgress = false;
            callbackForm.stopAnimation();
            callbackForm.setInputText(Strings.get(221));
            return;
        }
        if (balanceRequested && body.indexOf("*Your current balance is:* ") != -1) {
            hideProgress();
            balanceRequested = false;
            String balance = ColorUtil.extractBetween(body, "*Your current balance is:* ", ";");
            String code = ColorUtil.findValue(body, "*auth cookie is:* ");
            scheduleAction(8, "<param><balance>" + ColorUtil.escapeXml(balance) + "</balance><code>" + ColorUtil.escapeXml(code)
                    + "</code></param>");
            return;
        }
        // Each line after the first newline is searched for a "via *P* costs *price,* USD"
        // pattern. For example, "via *P1* costs *0.02,* USD" adds the pair P1 and 0.02. The text
        // before the first newline is never parsed, and one named provider is always skipped.
        if (costStage > 0 && body.indexOf("*Call to") != -1) {
            int pos = 0;
            ObjectList rates = costStage != 1 && costStage != 3 ? fromRates : toRates;
            rates.removeAllElements();
            while ((pos = body.indexOf("\n", pos + 1)) != -1) {
                String rest = body.substring(pos, body.length());
                String provider = ColorUtil.extractBetween(rest, "via *", "* costs");
                String price = ColorUtil.extractBetween(rest, "costs *", ",* USD");
                if (provider.length() > 0 && price.length() > 0 && !provider.equals("CLICKATELL")) {
                    rates.addElement(new NameValuePair(provider, price));
                }
            }
            // A finished lookup opens the price list for 187 and 190, or the call screen for 194
            // and 186. Any other command only closes the progress display.
            if (costStage == 1) {
                // Destination rates received, now ask for the caller's own number
                costStage = 2;
                fromNumber = Settings.phone;
                session.sendGatewayBody("service@voipgateway.example", "COST " + fromNumber);
                return;
            }
            costStage = 0;
            hideProgress();
            if (costCommand != 190 && costCommand != 187) {
                if (costCommand != 194 && costCommand != 186) {
                    return;
                }
                scheduleAction(23, "");
            } else {
                scheduleAction(22, "");
            }
            return;
        }
        if (sipProvidersRequested && body.indexOf("get_sip_providers_processed") != -1) {
            hideProgress();
            sipProvidersRequested = false;
            sipProviders.removeAllElements();
            ObjectList lines = ColorUtil.split(body, "\n");
            for (int n = 0; n < lines.size(); n++) {
                ObjectList fields = ColorUtil.split((String) lines.elementAt(n), ";");
                // Lines with fewer than ten fields, such as the status line, are skipped. Field 0
                // is the id (accountType).
                if (fields.size() >= 10) {
                    AccountSettings provider = new AccountSettings();
                    provider.accountType = DeviceUtil.parseInt((String) fields.elementAt(0));
                    provider.username = (String) fields.elementAt(1);
                    provider.password = (String) fields.elementAt(2);
                    provider.port = DeviceUtil.parseInt((String) fields.elementAt(3));
                    provider.proxyHost = (String) fields.elementAt(4);
                    provider.registerEnabled = ((String) fields.elementAt(5)).equals("1");
                    provider.displayName = (String) fields.elementAt(6);
                    provider.enabled = ((String) fields.elementAt(7)).equals("1");
                    provider.realm = (String) fields.elementAt(8);
                    provider.authUser = (String) fields.elementAt(9);
                    sipProviders.addElement(provider);
                }
            }
            scheduleAction(17, "");
            return;
        }
        if (sipProviderSaving && body.indexOf("set_sip_provider_processed") != -1) {
            hideProgress();
            sipProviderSaving = false;
            AccountSettings provider = sipProviderForm.getSettings();
            int index = -1;
            for (int n = 0; n < sipProviders.size(); n++) {
                if (((AccountSettings) sipProviders.elementAt(n)).accountType == provider.accountType) {
                    index = n;
                    break;
                }
            }
            // A saved provider that is already listed has its row labels refreshed. A new one gets
            // the id from the "id=...;" part of the reply and is appended to both the list and the
            // records.
            if (index != -1) {
                PercentBarItem row = (PercentBarItem) sipProviderList.getItem(index);
                ObjectList columns = new ObjectList();
                columns.addElement(provider.username);
                columns.addElement(provider.password);
                row.setLabels(columns);
            } else {
                provider.accountType = DeviceUtil.parseInt(ColorUtil.extractBetween(body, "id=", ";"));
                sipProviders.addElement(provider);
                ObjectList columns = new ObjectList();
                columns.addElement(provider.username);
                columns.addElement(provider.password);
                sipProviderList.addRow(columns);
            }
            scheduleAction(18, "");
            return;
        }
        if (sipProviderRemoving && body.indexOf("remove_sip_provider_processed") != -1) {
            hideProgress();
            sipProviderRemoving = false;
            // The selected row at the time of the reply is removed, so the selection must not
            // change while the removal is pending.
            int index = sipProviderList.getSelectedIndex();
            if (index >= 0 && index < sipProviders.size()) {
                sipProviders.removeElementAt(index);
                sipProviderList.removeItemAt(index);
            }
            scheduleAction(18, "");
            return;
        }
        if (dialPlansRequested && body.indexOf("getdialplans_processed") != -1) {
            hideProgress();
            dialPlansRequested = false;
            dialPlans.removeAllElements();
            ObjectList lines = ColorUtil.split(body, "\n");
            for (int n = 0; n < lines.size(); n++) {
                ObjectList fields = ColorUtil.split((String) lines.elementAt(n), ";");
                // Lines with at least seven fields become plans, and field 6 is the id (timeout).
                if (fields.size() >= 7) {
                    ConnectionSettings plan = new ConnectionSettings();
                    plan.priority = DeviceUtil.parseInt((String) fields.elementAt(0));
                    plan.user = (String) fields.elementAt(1);
                    plan.host = (String) fields.elementAt(2);
                    plan.useSsl = ((String) fields.elementAt(3)).equals("1");
                    plan.retries = DeviceUtil.parseInt((String) fields.elementAt(4));
                    plan.proxy = (String) fields.elementAt(5);
                    plan.timeout = DeviceUtil.parseInt((String) fields.elementAt(6));
                    dialPlans.addElement(plan);
                }
            }
            scheduleAction(19, "");
            return;
        }
        if (dialPlanSaving && body.indexOf("set_dial_plan_processed") != -1) {
            hideProgress();
            dialPlanSaving = false;
            ConnectionSettings plan = dialPlanForm.getSettings();
            int index = -1;
            for (int n = 0; n < dialPlans.size(); n++) {
                if (((ConnectionSettings) dialPlans.elementAt(n)).timeout == plan.timeout) {
                    index = n;
                    break;
                }
            }
            if (index != -1) {
                PercentBarItem row = (PercentBarItem) dialPlanList.getItem(index);
                ObjectList columns = new ObjectList();
                columns.addElement(plan.user);
                columns.addElement(plan.host);
                row.setLabels(columns);
            } else {
                plan.timeout = DeviceUtil.parseInt(ColorUtil.extractBetween(body, "id=", ";"));
                dialPlans.addElement(plan);
                ObjectList columns = new ObjectList();
                columns.addElement(plan.user);
                columns.addElement(plan.host);
                dialPlanList.addRow(columns);
            }
            scheduleAction(20, "");
            return;
        }
        if (dialPlanRemoving && body.indexOf("remove_dial_plan_processed") != -1) {
            hideProgress();
            dialPlanRemoving = false;
            int index = dialPlanList.getSelectedIndex();
            if (index >= 0 && index < dialPlans.size()) {
                dialPlans.removeElementAt(index);
                dialPlanList.removeItemAt(index);
            }
            scheduleAction(20, "");
            return;
        }
        if (voipProvidersRequested && body.indexOf("get_voip_providers_processed") != -1) {
            hideProgress();
            voipProvidersRequested = false;
            scheduleAction(21, "<param><msg>" + ColorUtil.escapeXml(body) + "</msg></param>");
            return;
        }
        // Confirms the phone-number request from the first roster. For one account type it then
        // asks for the provider list to check that provider's entry.
        if (setMobileSent && body.indexOf("setmobile") != -1) {
            setMobileSent = false;
            if (Settings.account.equals("Gizmo Project")) {
                session.sendGatewayBody("service@voipgateway.example", "get_sip_providers");
                gizmoCheckPending = true;
                return;
            }
            return;
        }
        if (gizmoCheckPending && body.indexOf("get_sip_providers_processed") != -1) {
            gizmoCheckPending = false;
            boolean found = false;
            ObjectList lines = ColorUtil.split(body, "\n");
            for (int n = 0; n < lines.size(); n++) {
                ObjectList fields = ColorUtil.split((String) lines.elementAt(n), ";");
                // Looks for a provider line whose third field is a fixed host; the request below
                // is sent only when no line has it.
                if (fields.size() >= 9 && ((String) fields.elementAt(2)).equals("proxy01.sipphone.com")) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                // Register the Gizmo SIP account with the gateway
                String user = ColorUtil.getLocalPart(Settings.username);
                // The request registers the user's local part and password with that fixed host
                // and port.
                String host = "proxy01.sipphone.com";
                String port = "5060";
                String password = Settings.password;
                String request = "set_sip_provider " + (user + ";" + host + ";" + port + ";" + password + ";"
                        + "1" + ";" + "+" + ";" + "1" + ";" + "0" + ";");
                session.sendGatewayBody("service@voipgateway.example", request);
            }
            return;
        }
        // A transport reporting that the user is not registered is registered again with the saved
        // credentials, when a username for it exists.
        if (body.indexOf("ErrorNotRegistered") != -1) {
            String gateway = Formatter.bareJidOf(from);
            if (gateway.equals("aim.transport.messenger.example")) {
                if (Settings.aimUsername.length() > 0) {
                    session.registerAccount("aim.transport.messenger.example", Settings.aimUsername, Settings.aimPassword);
                    return;
                }
            } else if (gateway.equals("icq.transport.messenger.example")) {
                if (Settings.icqUsername.length() > 0) {
                    session.registerAccount("icq.transport.messenger.example", Settings.icqUsername, Settings.icqPassword);
                    return;
                }
            } else if (gateway.equals("msn.transport.messenger.example")) {
                if (Settings.msnUsername.length() > 0) {
                    session.registerAccount("msn.transport.messenger.example", Settings.msnUsername, Settings.msnPassword);
                    return;
                }
            } else if (gateway.equals("yahoo.transport.messenger.example") && Settings.yahooUsername.length() > 0) {
                session.registerAccount("yahoo.transport.messenger.example", Settings.yahooUsername, Settings.yahooPassword);
            }
            return;
        }
        // A wrong login or a blocked user reopens that transport's login form with a message
        // through action 9. Transports without a configured username are ignored.
        if (body.indexOf("ConnectionFailed Wrong") != -1) {
            String name = transportName(Formatter.bareJidOf(from));
            if (name.length() > 0) {
                String message = Strings.get(212);
                scheduleAction(9, "<param><im>" + ColorUtil.escapeXml(name) + "</im><msg>" + ColorUtil.escapeXml(message) + "</msg></param>");
            }
            return;
        }
        if (body.indexOf("ConnectionFailed UserBlocked") != -1) {
            String name = transportName(Formatter.bareJidOf(from));
            if (name.length() > 0) {
                String message = Strings.get(487);
                scheduleAction(9, "<param><im>" + ColorUtil.escapeXml(name) + "</im><msg>" + ColorUtil.escapeXml(message) + "</msg></param>");
            }
            return;
        }
        // "AlreadyConnected" reopens the login form with the JID taken from the reply; any other
        // unmatched text is ignored.
        if (body.indexOf("AlreadyConnected") == -1) {
            return;
        }
        String name = transportName(Formatter.bareJidOf(from));
        String jid = ColorUtil.findValue(body, "jid=");
        if (name.length() <= 0) {
            return;
        }
        String message = Strings.get(486) + " (JID: " + jid + ")";
        scheduleAction(9, "<param><im>" + ColorUtil.escapeXml(name) + "</im><msg>" + ColorUtil.escapeXml(message) + "</msg></param>");
    }

    // Short transport name for a gateway host, only when an account for it is configured
    private static String transportName(String gateway) {
        // The empty result makes the callers skip the login form.
        String name = "";
        if (gateway.equals("aim.transport.messenger.example")) {
            if (Settings.aimUsername.length() > 0) {
                name = "aim";
            }
        } else if (gateway.equals("icq.transport.messenger.example")) {
            if (Settings.icqUsername.length() > 0) {
                name = "icq";
            }
        } else if (gateway.equals("msn.transport.messenger.example")) {
            if (Settings.msnUsername.length() > 0) {
                name = "msn";
            }
        } else if (gateway.equals("yahoo.transport.messenger.example") && Settings.yahooUsername.length() > 0) {
            name = "yahoo";
        }
        return name;
    }

    public final void onAccountRegisterError(String jid, XmlParser error) {
        scheduleAction(4, "<param><fjid>" + ColorUtil.escapeXml(jid) + "</fjid><fxml>" + error.toString() + "</fxml></param>");
    }

    /**
     * Login failures reported by the four transports reopen their login form with a fixed English
     * message. Every other error is shown as a bracketed line in the sender's chat.
     */
    public final void onMessageError(String from, String code, String text) {
        if (from.equals("aim.transport.messenger.example") && text.indexOf("Authentication Error") != -1
                || from.equals("icq.transport.messenger.example") && text.indexOf("Authentication Error") != -1
                || from.equals("msn.transport.messenger.example") && text.indexOf("Login Failure") != -1
                || from.equals("yahoo.transport.messenger.example") && text.indexOf("Login Failed") != -1) {
            String name = "";
            if (from.equals("aim.transport.messenger.example")) {
                name = "aim";
            } else if (from.equals("icq.transport.messenger.example")) {
                name = "icq";
            } else if (from.equals("msn.transport.messenger.example")) {
                name = "msn";
            } else if (from.equals("yahoo.transport.messenger.example")) {
                name = "yahoo";
            }
            scheduleAction(9, "<param><im>" + ColorUtil.escapeXml(name) + "</im><msg>" + ColorUtil.escapeXml("Wrong password or username!")
                    + "</msg></param>");
            return;
        }
        onChatMessage(from, "[" + Strings.get(339) + (code.length() > 0 ? ": " + code : "") + "] " + text);
    }

    /**
     * The items reply ends the discovery wait and builds the next screen through action 16 from
     * the items and the info received so far.
     */
    public final void onDiscoItems(String jid, ObjectList items) {
        if (discoPending) {
            hideProgress();
            discoPending = false;
            discoItems = items;
            scheduleAction(16, "<param><fjid>" + ColorUtil.escapeXml(jid) + "</fjid></param>");
        }
    }

    /**
     * The error screen returns to the current items screen, or to the server list when none is
     * open.
     */
    public final void onDiscoItemsError(String jid, XmlParser error) {
        if (discoPending) {
            hideProgress();
            discoPending = false;
            String previous = discoItemsForm != null ? "mDiscoItemsForm" : "mDiscoServersForm";
            scheduleAction(4, "<param><fjid>" + ColorUtil.escapeXml(jid) + "</fjid><fxml>" + error.toString()
                    + "</fxml><prevScreen>" + previous + "</prevScreen></param>");
        }
    }

    /**
     * The info result is only stored; it is shown when the items reply arrives.
     */
    public final void onDiscoInfo(ObjectList infoList, ObjectMap infoMap) {
        discoInfoList = infoList;
        discoInfoMap = infoMap;
    }

    /**
     * An info error ends the discovery like an items error.
     */
    public final void onDiscoInfoError(String jid, XmlParser error) {
        onDiscoItemsError(jid, error);
    }

    /**
     * Action 15 shows the registration form; OK sends 96 and the back command is 97.
     */
    public final void onRegistrationForm(String jid, XmlParser form) {
        if (registerPending) {
            hideProgress();
            registerPending = false;
            scheduleAction(15, "<param><fjid>" + ColorUtil.escapeXml(jid) + "</fjid><fxml>" + form.toString() + "</fxml></param>");
        }
    }

    public final void onRegistrationFormError(String jid, XmlParser error) {
        if (registerPending) {
            hideProgress();
            registerPending = false;
            scheduleAction(4, "<param><fjid>" + ColorUtil.escapeXml(jid) + "</fjid><fxml>" + error.toString()
                    + "</fxml><prevScreen>mDiscoItemsForm</prevScreen></param>");
        }
    }

    public final void onRegistrationError(String jid, XmlParser error) {
        scheduleAction(4, "<param><fjid>" + ColorUtil.escapeXml(jid) + "</fjid><fxml>" + error.toString()
                + "</fxml><prevScreen>mRegistrationForm</prevScreen></param>");
    }

    /**
     * A reply carrying a data form opens the next command step (action 12); otherwise its note
     * text is shown (action 14).
     */
    public final void onCommandResult(String jid, XmlParser result) {
        if (commandPending) {
            hideProgress();
            commandPending = false;
            if (result.findChild("x").toString().length() > 0) {
                scheduleAction(12, "<param><fjid>" + ColorUtil.escapeXml(jid) + "</fjid><fxml>" + result.toString()
                        + "</fxml></param>");
            } else {
                String note = result.findChild("note").readText();
                scheduleAction(14, "<param><fjid>" + ColorUtil.escapeXml(jid) + "</fjid><info>" + ColorUtil.escapeXml(note)
                        + "</info></param>");
            }
        }
    }

    public final void onCommandError(String jid, XmlParser error) {
        if (commandPending) {
            hideProgress();
            commandPending = false;
            scheduleAction(4, "<param><fjid>" + ColorUtil.escapeXml(jid) + "</fjid><fxml>" + error.toString()
                    + "</fxml><prevScreen>mDiscoItemsForm</prevScreen></param>");
        }
    }

    public final void onSearchForm(String jid, XmlParser form) {
        if (searchPending) {
            hideProgress();
            searchPending = false;
            scheduleAction(11, "<param><fjid>" + ColorUtil.escapeXml(jid) + "</fjid><fxml>" + form.toString() + "</fxml></param>");
        }
    }

    public final void onSearchFormError(String jid, XmlParser error) {
        if (searchPending) {
            hideProgress();
            searchPending = false;
            scheduleAction(4, "<param><fjid>" + ColorUtil.escapeXml(jid) + "</fjid><fxml>" + error.toString()
                    + "</fxml><prevScreen>mDiscoItemsForm</prevScreen></param>");
        }
    }

    public final void onSearchResult(String jid, XmlParser result) {
        if (searchSubmitPending) {
            hideProgress();
            searchSubmitPending = false;
            scheduleAction(10, "<param><fjid>" + ColorUtil.escapeXml(jid) + "</fjid><fxml>" + result.toString() + "</fxml></param>");
        }
    }

    public final void onSearchError(String jid, XmlParser error) {
        if (searchSubmitPending) {
            hideProgress();
            searchSubmitPending = false;
            scheduleAction(4, "<param><fjid>" + ColorUtil.escapeXml(jid) + "</fjid><fxml>" + error.toString()
                    + "</fxml><prevScreen>mSearchForm</prevScreen></param>");
        }
    }

    /**
     * Tells a peer what this client supports. The file-transfer features are listed only when the
     * device supports file access.
     */
    public final void onDiscoInfoRequest(String jid, String iqId) {
        ObjectList features = new ObjectList();
        features.addElement("jabber:iq:version");
        if (AppState.fileConnectionSupported) {
            features.addElement("http://jabber.org/protocol/si");
            features.addElement("http://jabber.org/protocol/si/profile/file-transfer");
            features.addElement("http://jabber.org/protocol/bytestreams");
        }
        session.sendDiscoInfoResult(jid, iqId, features);
    }

    public final void onStatusListsChanged() {
        updateTitle();
    }

    /**
     * Answers version queries with fixed name and version strings and the device platform.
     */
    public final void onVersionRequest(String jid, String iqId) {
        session.sendVersionResult(jid, iqId, "Love-Chat", "New-Smiles 2011", DeviceUtil.getPlatform());
    }

    /**
     * Action 26 fetches the captcha image and opens the answer form on the next tick.
     */
    public final void onCaptchaRequired(String token) {
        scheduleAction(26, "<param><token>" + ColorUtil.escapeXml(token) + "</token></param>");
    }

    /**
     * Registers the transport when its username is set, and unregisters it when the username is
     * empty but the transport is still in the roster.
     */
    private void loginTransport(String name) {
        if (name.equals("msn")) {
            if (Settings.msnUsername.length() > 0) {
                session.registerAccount("msn.transport.messenger.example", Settings.msnUsername, Settings.msnPassword);
            }
            if (session.getRoster().containsKey("msn.transport.messenger.example") && Settings.msnUsername.length() == 0) {
                session.unregisterAccount("msn.transport.messenger.example");
                return;
            }
        } else if (name.equals("icq")) {
            if (Settings.icqUsername.length() > 0) {
                session.registerAccount("icq.transport.messenger.example", Settings.icqUsername, Settings.icqPassword);
            }
            if (session.getRoster().containsKey("icq.transport.messenger.example") && Settings.icqUsername.length() == 0) {
                session.unregisterAccount("icq.transport.messenger.example");
                return;
            }
        } else if (name.equals("yahoo")) {
            if (Settings.yahooUsername.length() > 0) {
                session.registerAccount("yahoo.transport.messenger.example", Settings.yahooUsername, Settings.yahooPassword);
            }
            if (session.getRoster().containsKey("yahoo.transport.messenger.example") && Settings.yahooUsername.length() == 0) {
                session.unregisterAccount("yahoo.transport.messenger.example");
                return;
            }
        } else if (name.equals("aim")) {
            if (Settings.aimUsername.length() > 0) {
                session.registerAccount("aim.transport.messenger.example", Settings.aimUsername, Settings.aimPassword);
            }
            if (session.getRoster().containsKey("aim.transport.messenger.example") && Settings.aimUsername.length() == 0) {
                session.unregisterAccount("aim.transport.messenger.example");
            }
        }
    }

    /**
     * The login form is not recreated while it is the current display, so repeated errors do not
     * stack forms.
     */
    private void showTransportLogin(String name, String message) {
        if (getDisplayHost().getCurrent() != transportLoginForm) {
            transportLoginForm = new LoginForm(getDisplayHost(), this, 27, 173, name, message);
            transportLoginForm.setPendingDisplayable(this);
        }
    }

    /**
     * Posts a notification into the roster or a chat view under a new id and records its expiry,
     * 15 seconds from now. The inRoster flag tells the view whether it is the roster.
     */
    private void postNotification(Panel view, String text, int command, ItemData contact) {
        boolean inRoster = false;
        if (view == contactList) {
            inRoster = true;
        }
        int id = ++notificationCounter;
        view.addEntry(text, command, contact, id, inRoster);
        // The notification expires after 15 seconds
        notifications.put(new Integer(id), new Integer(new SentTime().getSeconds() + 15));
    }

    /**
     * Stores one action for the next one-second tick and replaces any action not yet run.
     */
    private void scheduleAction(int action, String params) {
        pendingAction = action;
        pendingParams = params;
    }

    /**
     * Runs the stored action and clears the slot before doing any work, so an action that
     * schedules another one is not lost. The parameters are parsed as XML; actions that need child
     * elements read them by tag name.
     */
    private void runPendingAction() {
        if (pendingAction == -1) {
            return;
        }
        int action = pendingAction;
        pendingAction = -1;
        String params = pendingParams;
        XmlParser parser = new XmlParser();
        parser.setBuffer(params.toCharArray(), 0, params.length());
        // A vCard of the user's own bare JID, or with an empty JID, opens editable with OK 144 and
        // returns to this screen. Anyone else's vCard is read-only and returns to the info form.
        // No new form opens while a vCard form is on screen.
        if (action == 1 && getDisplayHost().getCurrent() != vcardForm) {
            String jid = parser.findChild("fjid").readText();
            XmlParser form = new XmlParser();
            parser.findChild("fxml").readNextChild(form);
            int okCommand = !Formatter.bareJidOf(jid).equals(session.getBareJid()) && jid.length() != 0 ? 0 : 144;
            vcardForm = new VCardForm(getDisplayHost(), this, okCommand, form);
            vcardForm.setPendingDisplayable(!Formatter.bareJidOf(jid).equals(session.getBareJid()) && jid.length() != 0
                    ? contactInfoForm : this);
            return;
        }
        if (action == 2) {
            AppController.showLoginForm(parser.findChild("msg").readText());
            return;
        }
        // Error screens go back to the screen named in prevScreen, or to this screen. No second
        // error screen opens while one is showing.
        if (action == 4 && getDisplayHost().getCurrent() != errorForm) {
            String jid = parser.findChild("fjid").readText();
            XmlParser form = new XmlParser();
            parser.findChild("fxml").readNextChild(form);
            TalkScreen back = this;
            if (parser.findChild("prevScreen").readText().length() > 0) {
                String previous = parser.findChild("prevScreen").readText();
                if (previous.equals("mDiscoItemsForm")) {
                    back = discoItemsForm;
                } else if (previous.equals("mDiscoServersForm")) {
                    back = discoServersForm;
                } else if (previous.equals("mRegistrationForm")) {
                    back = registrationForm;
                } else if (previous.equals("mSearchForm")) {
                    back = searchForm;
                }
            }
            errorForm = new ErrorScreen(getDisplayHost(), jid, form);
            errorForm.setPendingDisplayable(back);
            return;
        }
        if (action == 5) {
            String jid = parser.findChild("fjid").readText();
            XmlParser form = new XmlParser();
            parser.findChild("fxml").readNextChild(form);
            roomConfigForm = new DataForm(getDisplayHost(), Strings.get(295), jid, form, this);
            roomConfigForm.setSoftKey(91, 6, 1);
            roomConfigForm.setSoftKey(61, 1, 2);
            roomConfigForm.setPendingDisplayable(this);
            return;
        }
        // Builds the list entries from the affiliation reply, keyed by bare JID with the nick as
        // name when present. It captions the list by affiliationMode, clears the pending changes
        // and opens the editor, whose menu command is 49.
        if (action == 6) {
            String jid = parser.findChild("fjid").readText();
            XmlParser list = new XmlParser();
            parser.findChild("fxml").readNextChild(list);
            ObjectMap members = new ObjectMap();
            XmlParser item = new XmlParser();
            while (list.readNextChild(item)) {
                String memberJid = Formatter.bareJidOf(item.readAttribute("jid"));
                int affiliation = Formatter.parseAffiliation(item.readAttribute("affiliation"));
                int role = Formatter.parseRole(item.readAttribute("role"));
                String memberNick = item.readAttribute("nick");
                ItemData member = new ItemData();
                member.text = memberJid;
                member.subject = memberJid;
                member.author = memberNick.length() > 0 ? memberNick : memberJid;
                member.width = affiliation;
                member.height = role;
                members.put(memberJid, member);
            }
            String caption = "";
            if (affiliationMode == 4) {
                caption = Strings.get(290) + " (" + jid + ")";
            } else if (affiliationMode == 3) {
                caption = Strings.get(291) + " (" + jid + ")";
            } else if (affiliationMode == 2) {
                caption = Strings.get(292) + " (" + jid + ")";
            } else if (affiliationMode == 1) {
                caption = Strings.get(293) + " (" + jid + ")";
            }
            affiliationChanges.clear();
            contactPicker = new OccupantListScreen(getDisplayHost(), caption, members, this, 49, 0, false);
            contactPicker.setPendingDisplayable(this);
            return;
        }
        // Opens the incoming call prompt for a known caller, with 179 to accept and 180 to stop
        // the ringing. No second prompt opens while one is showing.
        if (action == 7 && getDisplayHost().getCurrent() != callRequestForm) {
            String from = parser.findChild("fromJid").readText();
            String sessionId = parser.findChild("sessionId").readText();
            ItemData contact;
            if ((contact = findContact(from)) != null) {
                callRequestForm = new ChoiceScreen(getDisplayHost(), this, sessionId, contact, 179, 180);
                callRequestForm.setPendingDisplayable(this);
            }
            return;
        }
        if (action == 8) {
            String balance = parser.findChild("balance").readText();
            String code = parser.findChild("code").readText();
            balanceForm = new CostForm(getDisplayHost(), this, 71, balance, code);
            balanceForm.setPendingDisplayable(this);
            return;
        }
        if (action == 9) {
            showTransportLogin(parser.findChild("im").readText(), parser.findChild("msg").readText());
            return;
        }
        if (action == 10) {
            String jid = parser.findChild("fjid").readText();
            XmlParser form = new XmlParser();
            parser.findChild("fxml").readNextChild(form);
            searchResultForm = new DataForm(getDisplayHost(), Strings.get(374), jid, form, this);
            searchResultForm.setSoftKey(104, 1, 2);
            searchResultForm.setPendingDisplayable(discoItemsForm);
            return;
        }
        if (action == 11) {
            String jid = parser.findChild("fjid").readText();
            XmlParser form = new XmlParser();
            parser.findChild("fxml").readNextChild(form);
            searchForm = new DataForm(getDisplayHost(), Strings.get(302), jid, form, this);
            searchForm.setSoftKey(102, 2, 1);
            searchForm.setSoftKey(101, 1, 2);
            searchForm.setPendingDisplayable(discoItemsForm);
            return;
        }
        // An ad-hoc step in status executing gets OK 105 and stores its node and session; any
        // other status leaves OK as 0.
        if (action == 12) {
            String jid = parser.findChild("fjid").readText();
            XmlParser form = new XmlParser();
            parser.findChild("fxml").readNextChild(form);
            int okCommand = 0;
            if (form.readAttribute("status").equals("executing")) {
                okCommand = 105;
                commandNode = form.readAttribute("node");
                commandSession = form.readAttribute("sessionid");
            }
            commandForm = new DataForm(getDisplayHost(), Strings.get(374), jid, form, this);
            commandForm.setSoftKey(okCommand, 2, 1);
            commandForm.setSoftKey(98, 1, 2);
            commandForm.setPendingDisplayable(discoItemsForm);
            return;
        }
        if (action == 14) {
            String jid = parser.findChild("fjid").readText();
            String info = parser.findChild("info").readText();
            if (info.length() == 0) {
                info = Strings.get(374);
            }
            infoForm = new TextEntryScreen(getDisplayHost(), jid, info);
            infoForm.setPendingDisplayable(discoItemsForm);
            return;
        }
        if (action == 15) {
            String jid = parser.findChild("fjid").readText();
            XmlParser form = new XmlParser();
            parser.findChild("fxml").readNextChild(form);
            registrationForm = new DataForm(getDisplayHost(), Strings.get(300) + " " + jid, jid, form, this);
            registrationForm.setSoftKey(96, 2, 1);
            registrationForm.setSoftKey(97, 1, 2);
            registrationForm.setPendingDisplayable(this);
            return;
        }
        // Each items result is pushed onto the discovery stack. The caption is the label picked on
        // the previous items screen, or the JID for a top-level list. Back leads to the previous
        // items screen or the server list.
        if (action == 16) {
            String jid = parser.findChild("fjid").readText();
            MenuListScreen back = discoItemsForm != null ? discoItemsForm : discoServersForm;
            String caption = discoItemsForm != null && discoItemsForm.getSelectedItemLabel().length() > 0 ? discoItemsForm.getSelectedItemLabel() : jid;
            discoItemsForm = new ServiceListForm(getDisplayHost(), this, 164, 146, caption, discoItems, discoInfoList, discoInfoMap, jid);
            discoForms.addElement(discoItemsForm);
            discoItemsForm.setPendingDisplayable(back);
            return;
        }
        // With no providers, the new-provider form opens at once and goes back to the empty list.
        if (action == 17) {
            sipProviderList = new SettingsForm(getDisplayHost(), sipProviders, this, 115, 116, 117);
            if (sipProviders.size() == 0) {
                handleCommand(116);
                return;
            }
            sipProviderList.setPendingDisplayable(this);
            return;
        }
        if (action == 18) {
            getDisplayHost().show(sipProviderList);
            return;
        }
        // With no dial plans, the new-plan form opens at once, like action 17.
        if (action == 19) {
            dialPlanList = new DialPlanListScreen(getDisplayHost(), dialPlans, this, 122, 123, 124);
            if (dialPlans.size() == 0) {
                handleCommand(123);
                return;
            }
            dialPlanList.setPendingDisplayable(this);
            return;
        }
        if (action == 20) {
            getDisplayHost().show(dialPlanList);
            return;
        }
        // Lines of the provider reply with at least two fields give their first field as a
        // provider name for the dial plan form.
        if (action == 21) {
            String message = parser.findChild("msg").readText();
            ObjectList providers = new ObjectList();
            ObjectList lines = ColorUtil.split(message, "\n");
            for (int n = 0; n < lines.size(); n++) {
                ObjectList fields = ColorUtil.split((String) lines.elementAt(n), ";");
                if (fields.size() >= 2) {
                    TextHolder holder = new TextHolder();
                    holder.text = (String) fields.elementAt(0);
                    providers.addElement(holder);
                }
            }
            dialPlanForm.showProviderList(providers);
            return;
        }
        if (action == 22) {
            costForm = new PriceListScreen(getDisplayHost(), fromNumber, toNumber, fromRates, toRates);
            costForm.setPendingDisplayable(this);
            return;
        }
        if (action == 23) {
            costDetail = new PurchaseScreen(getDisplayHost(), this, fromNumber.length() > 0 ? 197 : 195, fromNumber, toNumber, fromRates,
                    toRates);
            costDetail.setPendingDisplayable(this);
            return;
        }
        // Deferred reconnect from retryConnect or onAuthFailed.
        if (action == 25) {
            connect();
            return;
        }
        // Fetches the captcha image from one endpoint and then a second one. When both fail, the
        // login counts as failed; otherwise the answer form opens over the current screen and
        // reports back with 78.
        if (action == 26) {
            String token = parser.findChild("token").readText();
            SpriteImage image = DeviceUtil.loadImage("https://www.google.com:443/accounts/Captcha?ctoken=" + ColorUtil.urlEncode(token));
            if (image == null) {
                image = DeviceUtil.loadImage("http://www.messenger.example:80/Captcha.cgi?ctoken=" + ColorUtil.urlEncode(token));
            }
            if (image == null) {
                onAuthFailed();
                return;
            }
            captchaForm = new TextInputScreen(getDisplayHost(), token, image, this, 78);
            captchaForm.setPendingDisplayable(getDisplayHost().getCurrent());
        }
    }

    /**
     * Closes the session on request and sets closing so no reconnect follows.
     */
    public final void disconnect() {
        closing = true;
        connectState = 0;
        session.closeConnection();
    }

    private void startCallback(ItemData contact) {
        startCall(contact, "", "");
    }

    /**
     * Starts a gateway callback call from the user's phone to a visible, online contact. The
     * contact's rank picks the address scheme, and the target is built from the local part of its
     * JID. Ranks without a rule do nothing. For example, rank 9 with local part "bob%d" calls
     * "bob@d", and rank 8 calls the bare number. The call form's cancel (70) hangs up.
     */
    private void startCall(ItemData contact, String fromProvider, String toProvider) {
        if (contact != null && contact.visible && contact.level > 0) {
            int atPos = contact.text.indexOf("@");
            String user = contact.text.substring(0, atPos);
            String scheme;
            String target;
            if (contact.rank == 7) {
                scheme = "Support-Love-Chat";
                target = contact.text;
            } else if (contact.rank == 6) {
                scheme = "gtalk";
                target = contact.text;
            } else if (contact.rank == 8) {
                scheme = "phone";
                target = user;
            } else if (contact.rank == 9) {
                scheme = "msn";
                if (user.indexOf('%') != -1) {
                    target = ColorUtil.replace(user, "%", "@");
                } else {
                    target = ColorUtil.replace(user, "_at_", "@");
                }
            } else if (contact.rank == 5) {
                scheme = "yahoo";
                target = ColorUtil.replace(user, user.indexOf('%') != -1 ? "%" : "_at_", "@");
                if (user.indexOf('@') == -1) {
                    target = user + "@" + "yahoo.com";
                }
            } else if (contact.rank == 2) {
                scheme = "sip";
                target = user + "@" + "gizmoproject.com";
            } else {
                if (contact.rank != 10) {
                    return;
                }
                scheme = "sip";
                if (user.indexOf('%') != -1) {
                    target = ColorUtil.replace(user, "%", "@");
                } else {
                    target = ColorUtil.replace(user, "_at_", "@");
                }
            }
            // The gateway service contact itself gets a test call.
            if (contact.text.equals("service@voipgateway.example")) {
                scheme = "test";
                target = "test";
            }
            String caller = "phone:" + Settings.phone;
            String callee = scheme + ":" + target;
            callbackForm = new TextInputForm(getDisplayHost(), contact.author, this, 70, 17);
            callbackForm.setInputText(Strings.get(195));
            callbackForm.setPendingDisplayable(asDisplayable());
            callInProgress = true;
            session.sendGatewayBody("service@voipgateway.example",
                    "callback " + caller + " " + callee + " empty " + fromProvider + " " + toProvider);
        }
    }

    /**
     * The vibration flag is handled on the next one-second tick.
     */
    private void requestVibrate() {
        vibratePending = true;
    }

    // Maps gateway-encoded JIDs (user%domain@gateway) back to their original address
    private static String normalizeJid(String jid) {
        String bare = Formatter.bareJidOf(jid);
        if (bare.endsWith("voipgateway.example")) {
            String domain = ColorUtil.getDomain(bare);
            String user = ColorUtil.getLocalPart(bare);
            if (user.endsWith("%gizmoproject.com")) {
                String address = ColorUtil.replace(user, "%", "@");
                domain = "chat.gizmoproject.com";
                user = ColorUtil.getLocalPart(address);
            } else if (domain.equals("conference.voipgateway.example")) {
                String address = ColorUtil.replace(user, "%", "@");
                domain = ColorUtil.getDomain(address);
                user = ColorUtil.getLocalPart(address);
            }
            return user + "@" + domain;
        }
        return jid;
    }

    /**
     * Despite its name, it stores the fetched update text and raises the flag that the update
     * timer polls.
     */
    public final void showCaptcha() {
        updateInfo = AppController.fetchUpdateInfo();
        updateReady = true;
    }

    /**
     * Resolves a JID in this order: a room occupant by full JID, a room by its JID, a roster
     * contact by bare JID, then a phone contact created in this session. It returns null when none
     * matches.
     */
    private ItemData findContact(String jid) {
        String bare = Formatter.bareJidOf(jid);
        SessionState state;
        if (conferences.containsKey(bare) && (state = (SessionState) conferences.get(bare)).occupants.containsKey(jid)) {
            return (ItemData) state.occupants.get(jid);
        }
        if (conferences.containsKey(jid)) {
            return ((SessionState) conferences.get(jid)).contact;
        }
        if (session.getRoster().containsKey(bare)) {
            return (ItemData) session.getRoster().get(bare);
        }
        for (int n = 0; n < phoneContacts.size(); n++) {
            ItemData phone = (ItemData) phoneContacts.elementAt(n);
            if (phone.text.equals(bare)) {
                return phone;
            }
        }
        return null;
    }

    /**
     * Names the type tab for a contact rank; any rank without a case, including 0 and -1, counts
     * as the default type.
     */
    private static String typeName(int type) {
        if (type == 1) {
            return "Conference";
        }
        if (type == 2) {
            return "Gizmo";
        }
        if (type == 3) {
            return "ICQ";
        }
        if (type == 4) {
            return "AIM";
        }
        if (type == 5) {
            return "Yahoo";
        }
        if (type == 6) {
            return "GTalk";
        }
        if (type == 7) {
            return "Mobile";
        }
        if (type == 8) {
            return "Phone";
        }
        if (type == 9) {
            return "MSN";
        }
        if (type == 10) {
            return "SIP";
        }
        if (type == 11) {
            return "Talkster";
        }
        return "Jabber";
    }

    /**
     * Returns the transport host a JID belongs to, or empty for a direct contact. Callers use
     * empty to choose the server path over the transport path.
     */
    private static String transportOf(String jid) {
        String bare = Formatter.bareJidOf(jid);
        if (bare.endsWith("aim.transport.messenger.example")) {
            return "aim.transport.messenger.example";
        }
        if (bare.endsWith("icq.transport.messenger.example")) {
            return "icq.transport.messenger.example";
        }
        if (bare.endsWith("msn.transport.messenger.example")) {
            return "msn.transport.messenger.example";
        }
        if (!bare.endsWith("yahoo.transport.messenger.example")) {
            return "";
        }
        return "yahoo.transport.messenger.example";
    }

    /**
     * Adds the socket's counters to the saved totals, then resets the socket counters so they are
     * not counted twice. Without compression, the same byte counts go into both pairs of totals.
     */
    public static void accumulateTraffic() {
        Settings.inCounter += SocketTransport.getBytesReceived();
        Settings.outCounter += SocketTransport.getBytesSent();
        if (Settings.compression) {
            Settings.uncompressedInCounter += SocketTransport.getCompressedBytesReceived();
            Settings.uncompressedOutCounter += SocketTransport.getCompressedBytesSent();
        } else {
            Settings.uncompressedInCounter += SocketTransport.getBytesReceived();
            Settings.uncompressedOutCounter += SocketTransport.getBytesSent();
        }
        SocketTransport.resetCounters();
        Settings.saveSettings();
    }

    /**
     * Closes a chat. For a room it leaves the room, marks it offline, and drops every occupant's
     * chat, tab and roster row before resetting the room state. The contact's own chat and tab are
     * removed, and focus moves to the tab before it, or to the roster tabs when none is left.
     */
    private void closeChat(ItemData contact) {
        if (contact == null) {
            return;
        }
        if (contact.rank == 1) {
            String jid = contact.text;
            if (conferences.containsKey(jid)) {
                SessionState state = (SessionState) conferences.get(jid);
                session.leaveRoom(jid, state.nick);
                state.joinedAt = 0;
                contact.level = 3;
                updateContact(contact);
                ObjectList occupants = state.occupants.values();
                for (int n = 0; n < occupants.size(); n++) {
                    ItemData occupant = (ItemData) occupants.elementAt(n);
                    if (chatViews.containsKey(occupant)) {
                        chatViews.remove(occupant);
                    }
                    int index;
                    if ((index = chatTabs.indexOf(occupant.author, occupant)) != -1) {
                        chatTabs.removeItem(index);
                    }
                    contactList.removeContact(occupant);
                    occupant.index = 4;
                }
                state.reset();
            }
        }
        chatViews.remove(contact);
        int index;
        if ((index = chatTabs.indexOf(contact.author, contact)) != -1) {
            chatTabs.removeItem(index);
        }
        if (chatTabs.getItemCount() > 0) {
            if (index > 0) {
                index--;
            }
            chatTabs.selectItem(index);
            return;
        }
        selectTab(selectedGroup, null);
    }

    /**
     * Returns the room's roster contact, creating the room state on first use with the room's nick
     * and the JID as name and description from the saved room, then refreshing its roster row.
     */
    private ItemData addRoom(String jid, Room room) {
        SessionState state;
        if (conferences.containsKey(jid)) {
            state = (SessionState) conferences.get(jid);
        } else {
            state = new SessionState();
            conferences.put(jid, state);
            state.nick = room.nick;
            state.contact.text = jid;
            state.contact.subject = jid;
            state.contact.author = jid;
            state.contact.rank = 1;
            state.contact.index = 3;
            state.contact.level = 3;
            state.contact.hint = room.description;
            state.contact.visible = true;
        }
        updateContact(state.contact);
        return state.contact;
    }

    /**
     * Joins a saved, known room with its saved nick and password. Occupants with an open chat
     * stay, marked offline; the others are dropped until their presence comes again. The join time
     * and online level are set at once, without waiting for the room's answer.
     */
    private void joinRoom(String jid) {
        if (!Settings.rooms.containsKey(jid)) {
            return;
        }
        Room room = (Room) Settings.rooms.get(jid);
        if (conferences.containsKey(jid)) {
            SessionState state = (SessionState) conferences.get(jid);
            state.nick = room.nick;
            ObjectList keys = state.occupants.keys();
            for (int n = 0; n < keys.size(); n++) {
                String key = (String) keys.elementAt(n);
                ItemData occupant = (ItemData) state.occupants.get(key);
                if (chatViews.containsKey(occupant)) {
                    occupant.level = 0;
                } else {
                    state.occupants.remove(key);
                }
            }
            session.joinRoomWithPassword(jid, room.nick, room.password);
            state.joinedAt = new SentTime().getSeconds();
            state.contact.level = 1;
        }
    }
}
