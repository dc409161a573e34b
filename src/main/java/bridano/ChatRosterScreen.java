package bridano;

import javax.microedition.lcdui.Displayable;

final class ChatRosterScreen extends TalkScreen {
    private boolean sendingFile;
    private ObjectMap conferences = new ObjectMap();
    private int caretPos;
    private String quotedPart = "";
    private String nick = "";
    private boolean icqOnline;
    private boolean aimOnline;
    private boolean msnOnline;
    private boolean yahooOnline;
    private TextInputScreen captchaForm;
    private ChatRosterScreen self;
    public SettingsMenu settingsMenu;
    private boolean closing;
    private int connectState;
    private Formatter session;
    private String transport = "";
    private int reconnectCount;
    private int trafficAtConnect;
    private String title = "";
    private LimitedTextBox inputBox;
    private NewContactForm newContactForm;
    private ContactPicker contactPicker;
    private ContactGroupForm groupForm;
    private GoogleTalkLogin loginForm;
    private DetailsScreen inviteForm;
    private FileRequestScreen requestForm;
    private DataForm dataForm;
    private FileSendForm fileAcceptForm;
    private FileBrowser fileBrowser;
    private NickPicker nickPicker;
    private LoginForm transportLoginForm;
    private FormScreen entryForm;
    private AboutScreen aboutForm;
    private MemoryInfoForm memoryForm;
    private DiscoResultForm discoResultForm;
    private VcardForm vcardForm;
    private CostForm balanceForm;
    private ChoiceScreen callRequestForm;
    private RoomForm roomForm;
    private RegisterForm infoForm;
    private OptionListScreen statusForm;
    private CallbackForm callbackForm;
    private UpdateScreen updateForm;
    private ChoiceScreen2 linkForm;
    private ItemData contactToDelete;
    private ItemData activeContact;
    private ItemData callContact;
    private ItemData authContact;
    private ItemData[] hotkeys = new ItemData[9];
    private boolean rosterReceived;
    private boolean callInProgress;
    private boolean balanceRequested;
    private boolean vcardRequested;
    private boolean adminListRequested;
    private boolean roomConfigRequested;
    private boolean setMobileSent;
    private ContactList contactList;
    private ChatView chatView;
    private InfoBar rosterTabs;
    private InfoBar chatTabs;
    private TaskScheduler secondTimer;
    private TaskScheduler idleTimer;
    private TaskScheduler keepAliveTimer;
    private TaskScheduler spareTimer;
    private TaskScheduler filterTimer;
    private TaskScheduler auxTimer;
    private TaskScheduler transportTimer;
    private ObjectMap chatViews;
    private ObjectMap transfers;
    private ObjectMap groups;
    private ObjectMap notifications;
    private ObjectMap affiliationChanges;
    private int affiliationMode;
    private int notificationCounter;
    private int pendingAction;
    private String pendingParams;
    private ProxyInfo proxy;
    private String proxyJid;
    private ObjectMap threadParams;
    private ObjectList threads;
    private HistoryScreen discoServersForm;
    private DiscoItemsForm discoItemsForm;
    private DataForm registrationForm;
    private DataForm commandForm;
    private DataForm searchForm;
    private DataForm searchResultForm;
    private boolean discoPending;
    private boolean registerPending;
    private boolean commandPending;
    private boolean searchPending;
    private boolean searchSubmitPending;
    private ObjectList discoForms;
    private ObjectList discoItems;
    private ObjectList discoInfoList;
    private ObjectMap discoInfoMap;
    private String discoNode;
    private String commandNode;
    private String commandSession;
    private ObjectList sipProviders;
    private ProviderList sipProviderList;
    private ProviderForm sipProviderForm;
    private boolean sipProvidersRequested;
    private boolean sipProviderSaving;
    private boolean sipProviderRemoving;
    private boolean gizmoCheckPending;
    private ObjectList dialPlans;
    private ProviderList2 dialPlanList;
    private ProviderForm2 dialPlanForm;
    private boolean dialPlansRequested;
    private boolean dialPlanSaving;
    private boolean dialPlanRemoving;
    private boolean voipProvidersRequested;
    private CostDetail costDetail;
    private CostForm2 costForm;
    private int costStage;
    private int costCommand;
    private String callCost;
    private String fromNumber;
    private String toNumber;
    private ObjectList fromRates;
    private ObjectList toRates;
    private int tickCounter;
    private boolean vibratePending;
    private ObjectList phoneContacts;
    private TaskScheduler updateTimer;
    private Thread updateThread;
    private String updateInfo;
    private boolean updateReady;

    public ChatRosterScreen(ScreenSwitcher switcher) {
        super(switcher);
        new TaskScheduler();
        secondTimer = new TaskScheduler();
        idleTimer = new TaskScheduler();
        keepAliveTimer = new TaskScheduler();
        spareTimer = new TaskScheduler();
        filterTimer = new TaskScheduler();
        auxTimer = new TaskScheduler();
        new TaskScheduler();
        transportTimer = new TaskScheduler();
        chatViews = new ObjectMap();
        transfers = new ObjectMap();
        groups = new ObjectMap();
        notifications = new ObjectMap();
        affiliationChanges = new ObjectMap();
        pendingParams = "";
        proxy = new ProxyInfo();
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
        loginForm = null;
        inviteForm = null;
        requestForm = null;
        dataForm = null;
        fileAcceptForm = null;
        fileBrowser = null;
        nickPicker = null;
        transportLoginForm = null;
        entryForm = null;
        aboutForm = null;
        memoryForm = null;
        discoResultForm = null;
        vcardForm = null;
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
        transport = Config.ah <= 2 ? "TCP socket" : "HTTP binding";
        i.d(0);
        l.d(0);
        updateTitle();
        secondTimer.a(this, 1, 1000, 1000);
        idleTimer.a(this, 2, 120000, 120000);
        keepAliveTimer.a(this, 3, Config.S, Config.S);
        transportTimer.a(this, 9, 60000, 60000);
        contactList = new ContactList(this, getWidth(),
                getHeight() - i.b() - h.b() - (w() && f != null ? f.a() : 0) - (m.a().length() > 0 ? m.b() : 0), 134);
        g = contactList;
        contactList.E().e(13, 154);
        contactList.E().e(12, 155);
        contactList.d(!Config.ay_2);
        rosterTabs = new InfoBar(this, getWidth(), Util.d(Config.g).b());
        chatTabs = Config.B ? rosterTabs : new InfoBar(this, getWidth(), Util.d(Config.g).b());
        f = rosterTabs;
        if (!Config.E && !Config.F) {
            rosterTabs.a(Strings.a(141), null, null, 0);
        }
        c(Config.aa);
        d();
        if (Config.N && Config.l.length() > 0) {
            ConferenceReader reader = new ConferenceReader();
            reader.a(DeviceUtil.b() + "conferences.txt");
            String[] line = new String[1];
            while (reader.a(line)) {
                ObjectList parts = Util.b(line[0], ";");
                if (parts.size() >= 2) {
                    Room room = new Room();
                    String jid = (String) parts.elementAt(0);
                    room.a = Util.b(jid);
                    room.b = Util.c(jid);
                    room.c = Util.b(Config.l);
                    room.d = (String) parts.elementAt(1);
                    Config.a.a(jid, room);
                }
            }
            reader.a();
            if (AppState.j) {
                Config.P = false;
                Config.ae = false;
            }
        }
    }

    public final void b() {
        hideProgress();
        secondTimer.a();
        idleTimer.a();
        keepAliveTimer.a();
        transportTimer.a();
        spareTimer.a();
        filterTimer.a();
        auxTimer.a();
        closing = true;
        session.h();
    }

    public final void c() {
        rosterTabs.c();
        chatTabs.c();
        if (rosterTabs != chatTabs) {
        }
        rosterTabs = null;
        chatTabs = null;
        rosterTabs = new InfoBar(this, getWidth(), Util.d(Config.g).b());
        chatTabs = Config.B ? rosterTabs : new InfoBar(this, getWidth(), Util.d(Config.g).b());
        f = rosterTabs;
        if (!Config.E && !Config.F) {
            rosterTabs.a(Strings.a(141), null, null, 0);
        }
        refreshRoster();
        ObjectList contacts = chatViews.b();
        for (int n = 0; n < contacts.size(); n++) {
            ItemData contact = (ItemData) contacts.elementAt(n);
            chatTabs.a(contact.c, null, contact, 2);
        }
        rosterTabs.n(0);
    }

    public final void d() {
        c(h.h(2));
        c(h.h(3));
        a(130, 43, 1);
        a(216, 164, 2);
    }

    private void updateTitle() {
        if (activeContact == null) {
            int state = session.b();
            String text = session.c();
            String shown;
            if (w()) {
                if (text.length() == 0) {
                    if (state == 1) {
                        text = Strings.a(251);
                    } else if (state == 4) {
                        text = Strings.a(252);
                    } else if (state == 3) {
                        text = Strings.a(254);
                    } else if (state == 5) {
                        text = Strings.a(255);
                    } else if (state == 2) {
                        text = Strings.a(253);
                    }
                }
                if (state == 6) {
                    text = Strings.a(416);
                }
                shown = text;
            } else {
                shown = title.length() > 0 ? title : text;
            }
            a(shown, ChatItem.iconForType(state));
            return;
        }
        a(activeContact.c, ChatItem.iconForType(activeContact.g));
    }

    public final void a(int command) {
        switch (command) {
            case 1:
            case 135:
                if (Config.o.equals("Google Talk")) {
                    statusForm = new OptionListScreen(v(), session.e(), this, 68, session.b(), session.c());
                    statusForm.a((Displayable) this);
                    return;
                }
                loginForm = new GoogleTalkLogin(v(), this, 162, session.b(), session.c(), session.d());
                loginForm.a((Displayable) this);
                return;
            case 2:
            case 134: {
                ItemData contact = activeContact != null ? chatView.a() : contactList.D();
                if (contact != null) {
                    if (contact.n) {
                        authContact = contact;
                        entryForm = new FormScreen(v(), this, contact, 65, 66);
                        entryForm.a((Displayable) this);
                        break;
                    }
                    if (contact.e == 1) {
                        String jid = contact.a;
                        if (conferences.c(jid) && ((SessionState) conferences.a(jid)).c == 0) {
                            joinRoom(jid);
                        }
                    }
                    selectTab("", contact);
                    contact.m = false;
                    updateContact(contact);
                }
                return;
            }
            case 3:
                buildAccountMenu();
                b(true);
                return;
            case 5: {
                ItemData contact = contactPicker != null && v().a() == contactPicker ? contactPicker.b() : selectedContact();
                if (contact != null) {
                    inviteForm = new DetailsScreen(v(), contact, this, 143);
                    inviteForm.a(v().a());
                }
                return;
            }
            case 6: {
                ItemData contact = selectedContact();
                if (contact != null) {
                    inputBox = new LimitedTextBox(this, v(), Strings.a(188), contact.c);
                    inputBox.a(67, 6, 4);
                    inputBox.a(60, 4, 2);
                    inputBox.a(this);
                }
                return;
            }
            case 7: {
                ItemData contact = selectedContact();
                if (contact != null) {
                    contactToDelete = contact;
                    vcardForm = new VcardForm(v(), this, contact, 69, 60);
                    vcardForm.a((Displayable) this);
                }
                return;
            }
            case 8:
                closeChat(activeContact);
                return;
            case 9:
                if (activeContact != null) {
                    ChatView view = (ChatView) chatViews.a(activeContact);
                    if (view != null) {
                        view.c();
                        view.y();
                    }
                    return;
                }
                break;
            case 10: {
                ObjectList views = chatViews.c();
                for (int n = 0; n < views.size(); n++) {
                    ChatView view = (ChatView) views.elementAt(n);
                    view.c();
                    view.y();
                }
                return;
            }
            case 11:
                settingsMenu = new SettingsMenu(v());
                settingsMenu.a((Displayable) this);
                return;
            case 12:
                System.gc();
                aboutForm = new AboutScreen(v(), this, 61);
                aboutForm.a((Displayable) this);
                return;
            case 13:
                closing = true;
                connectState = 0;
                session.h();
                AppController.b();
                return;
            case 14:
                closing = true;
                session.h();
                DeviceUtil.a();
                return;
            case 15:
                DeviceUtil.f();
                return;
            case 16:
                selectTab(title, (ItemData) null);
                return;
            case 17:
                showProgress(Strings.a(189), Strings.a(190), 72);
                balanceRequested = true;
                session.m("service@voipgateway.example", "balance");
                return;
            case 18: {
                ItemData contact = selectedContact();
                if (contact != null) {
                    selectTab("", contact);
                }
                return;
            }
            case 19:
                newContactForm = new NewContactForm(v(), this, 77, groups);
                newContactForm.a((Displayable) this);
                return;
            case 20:
                Config.k = new DateFormatter().a();
                Config.a();
                showProgress(Strings.a(242), Strings.a(190), 140);
                updateReady = false;
                updateThread = new ConnectThread(this);
                updateThread.start();
                updateTimer.a(this, 8, 500, 500);
                return;
            case 21: {
                int received = Config.y + TrafficCounter.getBytesReceived();
                int sent = Config.z + TrafficCounter.getBytesSent();
                int compressedReceived = Config.Y + TrafficCounter.getCompressedBytesReceived();
                int compressedSent = Config.Z + TrafficCounter.getCompressedBytesSent();
                memoryForm = new MemoryInfoForm(v(), this, 22, 61, Config.A, received, sent, compressedReceived,
                        compressedSent, Config.X);
                memoryForm.a((Displayable) this);
                return;
            }
            case 22:
                TrafficCounter.resetCounters();
                Config.y = 0;
                Config.z = 0;
                Config.Y = 0;
                Config.Z = 0;
                Config.A = new DateFormatter().c() + " " + new DateFormatter().b();
                Config.a();
                memoryForm.a(Config.A, 0, 0, 0, 0);
                return;
            case 25:
                buildHelpMenu();
                b(true);
                return;
            case 26:
                buildTransportsMenu();
                b(true);
                return;
            case 27:
                loginTransport(transportLoginForm.b());
                A();
                return;
            case 29: {
                Room room = new Room();
                room.a = "Support-Love-Chat";
                room.b = "conference.jabber.ru";
                room.c = Util.b(Config.l);
                roomForm = new RoomForm(v(), room, this, 81);
                roomForm.a((Displayable) this);
                return;
            }
            case 30: {
                ItemData contact = selectedContact();
                if (contact != null) {
                    String jid = contact.a;
                    if (Config.a.c(jid)) {
                        Room room = (Room) Config.a.a(jid);
                        roomForm = new RoomForm(v(), room, this, 81);
                        roomForm.a((Displayable) this);
                    }
                }
                return;
            }
            case 31: {
                ItemData contact = selectedContact();
                if (contact != null) {
                    String jid = contact.a;
                    if (conferences.c(jid)) {
                        SessionState state = (SessionState) conferences.a(jid);
                        contactPicker = new ContactPicker(v(), jid, state.b, this, 44, 82, true);
                        contactPicker.a((Displayable) this);
                    }
                }
                return;
            }
            case 32:
                if (activeContact != null) {
                    inputBox = new LimitedTextBox(this, v(), Strings.a(179) + " (" + activeContact.c + ")", "");
                    inputBox.a(85, 176, 4);
                    inputBox.a(60, 4, 2);
                    inputBox.a(214, 499, 8);
                    inputBox.a(this);
                    return;
                }
                break;
            case 33: {
                ItemData contact = selectedContact();
                if (contact != null) {
                    groupForm = new ContactGroupForm(v(), this, 141, groups, contact.d);
                    groupForm.a((Displayable) this);
                }
                return;
            }
            case 34: {
                ItemData occupant = contactPicker.b();
                session.a(occupant.f, 0, "");
                A();
                return;
            }
            case 35: {
                ItemData occupant = contactPicker.b();
                session.a(occupant.f, occupant.l, 1, "");
                A();
                return;
            }
            case 36: {
                ItemData occupant = contactPicker.b();
                session.a(occupant.f, 2, "");
                A();
                return;
            }
            case 37: {
                ItemData occupant = contactPicker.b();
                session.a(occupant.f, 1, "");
                A();
                return;
            }
            case 38: {
                ItemData occupant = contactPicker.b();
                session.a(occupant.f, 3, "");
                A();
                return;
            }
            case 39: {
                ItemData occupant = contactPicker.b();
                session.a(occupant.f, 2, "");
                A();
                return;
            }
            case 40: {
                ItemData occupant = contactPicker.b();
                session.a(occupant.f, occupant.l, 0, "");
                A();
                return;
            }
            case 41: {
                ItemData occupant = contactPicker.b();
                session.a(occupant.f, occupant.l, 2, "");
                A();
                return;
            }
            case 42: {
                ItemData occupant = contactPicker.b();
                session.a(occupant.f, occupant.l, 3, "");
                A();
                return;
            }
            case 43: {
                ItemData occupant = contactPicker.b();
                session.a(occupant.f, occupant.l, 4, "");
                A();
                return;
            }
            case 44:
                contactPicker.E().c();
                if (selectedContact() != null && conferences.c(selectedContact().a)) {
                    SessionState state = (SessionState) conferences.a(selectedContact().a);
                    ItemData occupant = contactPicker.b();
                    if (occupant != null) {
                        contactPicker.E().a(82, 143, 42);
                        contactPicker.E().a(5, 147, 35);
                        if (state.e == 3 && state.d >= occupant.j) {
                            contactPicker.E().a(34, 280, 49);
                        }
                        if (state.d >= 3 && state.d >= occupant.j) {
                            contactPicker.E().a(35, 281, 50);
                        }
                        if (state.e == 3 && occupant.k == 1) {
                            contactPicker.E().a(36, 282, 51);
                        }
                        if (state.e == 3 && occupant.k > 1 && occupant.j < 3 && state.d >= occupant.j) {
                            contactPicker.E().a(37, 283, 51);
                        }
                        if (state.d >= 3 && occupant.k < 3) {
                            contactPicker.E().a(38, 284, 52);
                        }
                        if (state.d >= 3 && occupant.k == 3 && occupant.j < 3 && state.d >= occupant.j) {
                            contactPicker.E().a(39, 285, 52);
                        }
                        if (state.d >= 3 && occupant.j != 0 && state.d >= occupant.j) {
                            contactPicker.E().a(40, 289, 53);
                        }
                        if (state.d >= 3 && occupant.j != 2 && state.d >= occupant.j) {
                            contactPicker.E().a(41, 286, 54);
                        }
                        if (state.d == 4 && occupant.j != 3 && state.d >= occupant.j) {
                            contactPicker.E().a(42, 287, 55);
                        }
                        if (state.d == 4 && occupant.j != 4 && state.d >= occupant.j) {
                            contactPicker.E().a(43, 288, 56);
                        }
                    }
                    if (state.d >= 3) {
                        contactPicker.E().a(220, 501, true, 57);
                    }
                }
                contactPicker.a(true, 0);
                return;
            case 45: {
                ItemData contact = selectedContact();
                if (contact != null) {
                    session.a(contact.a, 4);
                    adminListRequested = true;
                    affiliationMode = 4;
                    showProgress(Strings.a(294), Strings.a(190), 90);
                }
                return;
            }
            case 46: {
                ItemData contact = selectedContact();
                if (contact != null) {
                    session.a(contact.a, 3);
                    adminListRequested = true;
                    affiliationMode = 3;
                    showProgress(Strings.a(294), Strings.a(190), 90);
                }
                return;
            }
            case 47: {
                ItemData contact = selectedContact();
                if (contact != null) {
                    session.a(contact.a, 2);
                    adminListRequested = true;
                    affiliationMode = 2;
                    showProgress(Strings.a(294), Strings.a(190), 90);
                }
                return;
            }
            case 48: {
                ItemData contact = selectedContact();
                if (contact != null) {
                    session.a(contact.a, 1);
                    adminListRequested = true;
                    affiliationMode = 1;
                    showProgress(Strings.a(294), Strings.a(190), 90);
                }
                return;
            }
            case 49:
                contactPicker.E().c();
                contactPicker.E().f(50, 170);
                if (contactPicker.b() != null) {
                    contactPicker.E().f(51, 149);
                }
                if (affiliationChanges.d() > 0) {
                    contactPicker.E().f(52, 6);
                }
                contactPicker.a(true, 0);
                return;
            case 50:
                inputBox = new LimitedTextBox(this, v(), "Add JID", "");
                inputBox.a(89, 2, 4);
                inputBox.a(60, 4, 2);
                inputBox.a(this);
                return;
            case 51: {
                ItemData occupant = contactPicker.b();
                if (occupant != null) {
                    contactPicker.a(occupant.a);
                    if (affiliationMode == 4) {
                        occupant.j = 2;
                    } else if (affiliationMode == 3) {
                        occupant.j = 2;
                    } else if (affiliationMode == 2 || affiliationMode == 1) {
                        occupant.j = 0;
                    }
                    affiliationChanges.a(occupant.a, new Integer(occupant.j));
                }
                return;
            }
            case 52:
                if (affiliationChanges.d() > 0) {
                    session.a(selectedContact().a, affiliationChanges);
                }
                A();
                return;
            case 53:
                session.h(selectedContact().a, Config.C);
                roomConfigRequested = true;
                showProgress(Strings.a(294), Strings.a(190), 92);
                return;
            case 56:
                buildChatsMenu();
                b(true);
                return;
            case 57:
                caretPos = inputBox.getCaretPosition();
                nickPicker = new NickPicker(v(), Strings.a(259), this, 158);
                nickPicker.a(v().a());
                return;
            case 58:
                session.m("service@voipgateway.example", "get_sip_providers");
                sipProvidersRequested = true;
                showProgress(Strings.a(294), Strings.a(190), 114);
                return;
            case 59:
                session.m("service@voipgateway.example", "get_dial_plans");
                dialPlansRequested = true;
                showProgress(Strings.a(294), Strings.a(190), 121);
                return;
            case 60:
            case 61:
                A();
                return;
            case 62: {
                String text = chatView.E().getString();
                if (text.length() > 0 && activeContact != null) {
                    boolean sent;
                    if (activeContact.e == 1) {
                        sent = session.f(activeContact.a, text);
                    } else {
                        sent = session.b(activeContact.a, text);
                        if (sent) {
                            showOwnMessage(activeContact, text);
                        }
                    }
                    if (sent) {
                        chatView.E().a("");
                        chatView.d(!Config.U);
                    } else {
                        showProgress(Strings.a(196), Strings.a(228), 60);
                    }
                }
                if (chatView.F()) {
                    chatView.e(false);
                }
                if (chatView.E().getString().length() > 0) {
                    chatView.d(true);
                }
                return;
            }
            case 64:
            case 111: {
                String text = inputBox.getString();
                chatView.E().a(text);
                if (chatView.E().getString().length() > 0) {
                    chatView.d(true);
                }
                A();
                if (activeContact != null && activeContact.e != 1 && Config.V) {
                    session.h(activeContact.a);
                }
                if (command == 64) {
                    a(62);
                }
                return;
            }
            case 65: {
                ItemData contact = authContact;
                if (contact != null) {
                    contact.n = false;
                    updateContact(contact);
                    String gateway = transportOf(contact.a);
                    if (gateway.length() > 0) {
                        session.s(gateway, contact.a);
                    } else {
                        session.e(contact.a);
                    }
                }
                A();
                return;
            }
            case 66: {
                ItemData contact = authContact;
                if (contact != null) {
                    contact.n = false;
                    updateContact(contact);
                    if (transportOf(contact.a).length() <= 0) {
                        session.d(contact.a);
                    }
                }
                A();
                return;
            }
            case 67: {
                ItemData contact = selectedContact();
                String name = inputBox.getString();
                if (contact != null && name.length() > 0) {
                    String gateway = transportOf(contact.a);
                    if (gateway.length() > 0) {
                        session.b(gateway, contact.a, name, contact.d);
                    } else {
                        session.b(contact.a, name, contact.d);
                    }
                    contact.c = name;
                    updateTitle();
                    A();
                }
                return;
            }
            case 68: {
                int index = statusForm.s();
                if (index >= 0) {
                    ListItem item = (ListItem) statusForm.i(index);
                    session.a(item.a(), item.f(), 0);
                    ObjectList rooms = conferences.b();
                    for (int n = 0; n < rooms.size(); n++) {
                        String jid = (String) rooms.elementAt(n);
                        SessionState state = (SessionState) conferences.a(jid);
                        if (state.c > 0) {
                            session.d(jid, state.a);
                        }
                    }
                    updateTitle();
                    A();
                }
                return;
            }
            case 69: {
                ItemData contact = contactToDelete;
                if (contact != null) {
                    closeChat(contact);
                    if (contact.e == 1) {
                        String jid = contact.a;
                        if (conferences.c(jid)) {
                            ((SessionState) conferences.a(jid)).c = 0;
                        }
                        Config.a.b(jid);
                        Config.a();
                    } else {
                        String gateway = transportOf(contact.a);
                        if (gateway.length() > 0) {
                            session.r(gateway, contact.a);
                        } else {
                            session.f(contact.a);
                        }
                    }
                    contactList.d(contact);
                    contact.b = 4;
                    selectTab(title, (ItemData) null);
                    A();
                }
                return;
            }
            case 70:
                callInProgress = false;
                callbackForm.b();
                session.m("service@voipgateway.example", "hangup");
                A();
                return;
            case 71:
                A();
                DeviceUtil.b("http://www.messenger.example/auth.cgi?code=" + balanceForm.b());
                return;
            case 72:
                hideProgress();
                balanceRequested = false;
                A();
                return;
            case 73:
                hideProgress();
                costStage = 0;
                A();
                return;
            case 77: {
                String type = newContactForm.b();
                String address = newContactForm.c();
                String number = newContactForm.d();
                String name = newContactForm.F();
                if (type.equals("Phone number") && name.length() == 0) {
                    name = number;
                } else if (type.equals("Talkster Free Calling") && name.length() == 0) {
                    name = number;
                } else if (type.equals("SIP phone") && name.length() == 0) {
                    name = address;
                }
                String group = newContactForm.G();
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
                    String user = Util.b(address);
                    String domain = Util.c(address);
                    if (domain.length() == 0) {
                        domain = "icq.com";
                    }
                    jid = user + "%" + domain + "@" + "icq.transport.messenger.example";
                } else if (type.equals("AOL Instant Messenger")) {
                    String user = Util.b(address);
                    String domain = Util.c(address);
                    if (domain.length() == 0) {
                        domain = "aim.com";
                    }
                    jid = user + "%" + domain + "@" + "aim.transport.messenger.example";
                } else if (type.equals("Yahoo! Messenger")) {
                    String user = Util.b(address);
                    String domain = Util.c(address);
                    if (domain.length() == 0) {
                        domain = "yahoo.com";
                    }
                    jid = user + "%" + domain + "@" + "yahoo.transport.messenger.example";
                } else if (type.equals("MSN/Live Messenger")) {
                    jid = Util.a(address, "@", "%") + "@" + "msn.transport.messenger.example";
                } else if (type.equals("Gizmo Project")) {
                    jid = Util.b(address) + "@" + "chat.gizmoproject.com";
                } else if (type.equals("SIP phone")) {
                    jid = Util.a(address, "@", "%") + "@" + "voipgateway.example";
                }
                if (jid.length() > 0) {
                    String gateway = transportOf(jid);
                    if (gateway.length() > 0) {
                        session.t(gateway, jid);
                    } else {
                        session.a(jid, name, group);
                    }
                    A();
                }
                return;
            }
            case 78:
                Config.s = captchaForm.b();
                Config.t = captchaForm.c();
                captchaForm.f();
                if (Config.t.length() == 0) {
                    Config.p = "";
                    G();
                    return;
                }
                F();
                return;
            case 81: {
                Room room = roomForm.b();
                String jid = room.a + "@" + room.b;
                if (jid.length() > 0) {
                    Config.a.a(jid, room);
                    Config.a();
                    ItemData roomContact = addRoom(jid, room);
                    if (room.e) {
                        joinRoom(jid);
                        if (roomContact != null) {
                            selectTab("", roomContact);
                        }
                    }
                }
                A();
                return;
            }
            case 82: {
                ItemData occupant = contactPicker.b();
                if (occupant != null) {
                    selectTab("", occupant);
                    occupant.m = false;
                    updateContact(occupant);
                }
                A();
                return;
            }
            case 83:
                caretPos = inputBox.getCaretPosition();
                if (activeContact != null) {
                    String jid = activeContact.a;
                    if (conferences.c(jid)) {
                        SessionState state = (SessionState) conferences.a(jid);
                        contactPicker = new ContactPicker(v(), jid, state.b, this, 84, 84, true);
                        contactPicker.a(84, 5, 1);
                        contactPicker.a(v().a());
                    }
                    return;
                }
                break;
            case 84: {
                ItemData occupant = contactPicker.b();
                if (occupant != null) {
                    inputBox.insert(occupant.c + ": ", caretPos);
                }
                contactPicker.f();
                return;
            }
            case 85: {
                String text = inputBox.getString();
                if (text.length() > 0 && activeContact != null) {
                    session.g(activeContact.a, text);
                    A();
                }
                return;
            }
            case 86:
                if (chatView != null) {
                    int index = chatView.f();
                    ChoiceItem item;
                    if (index >= 0 && index < chatView.e() && (item = (ChoiceItem) chatView.m(index)) != null) {
                        chatView.E().a(item.c(), chatView.E().c());
                        a(215);
                    }
                    return;
                }
                break;
            case 87:
                hideProgress();
                vcardRequested = false;
                A();
                return;
            case 88:
                session.f();
                vcardRequested = true;
                showProgress(Strings.a(279), Strings.a(190), 87);
                return;
            case 89: {
                String jid = inputBox.getString();
                if (jid.length() > 0) {
                    contactPicker.a(jid, affiliationMode);
                    affiliationChanges.a(jid, new Integer(affiliationMode));
                    v().a(contactPicker);
                }
                return;
            }
            case 90:
                hideProgress();
                adminListRequested = false;
                A();
                return;
            case 91:
                session.i(dataForm.b(), dataForm.toString());
                A();
                return;
            case 92:
                hideProgress();
                roomConfigRequested = false;
                A();
                return;
            case 93: {
                String server = Util.c(session.m());
                Config.b.a(server, "");
                discoServersForm = new HistoryScreen(v(), this, 147);
                discoServersForm.a((Displayable) this);
                return;
            }
            case 94: {
                hideProgress();
                discoPending = false;
                ChoiceScreen2 back = discoItemsForm != null ? discoItemsForm : discoServersForm;
                v().a(back);
                return;
            }
            case 95:
                hideProgress();
                registerPending = false;
                v().a(discoItemsForm);
                return;
            case 96:
                session.p(registrationForm.b(), registrationForm.toString());
                v().a(discoItemsForm);
                return;
            case 97:
            case 98:
            case 101:
                v().a(discoItemsForm);
                return;
            case 99:
                hideProgress();
                commandPending = false;
                v().a(discoItemsForm);
                return;
            case 100:
                hideProgress();
                searchPending = false;
                v().a(discoItemsForm);
                return;
            case 102:
                submitSearch(searchForm.b(), searchForm.toString());
                return;
            case 103:
                hideProgress();
                searchSubmitPending = false;
                v().a(discoItemsForm);
                return;
            case 104:
                v().a(searchForm);
                return;
            case 105:
                executeCommand(commandForm.b(), commandNode, "", commandSession, commandForm.toString());
                return;
            case 106:
                fileBrowser = new FileBrowser(v(), Config.G, "", false, this, 109, 176);
                fileBrowser.a((Displayable) this);
                return;
            case 107: {
                Transfer transfer = fileAcceptForm.c();
                String peer = transfer.i().f;
                String id = transfer.e();
                String folder = fileAcceptForm.b();
                if (peer.length() > 0 && id.length() > 0 && folder.length() > 0) {
                    if (transfer.b() == 1) {
                        transfer.a(folder + transfer.g());
                        transfers.a(transfer.f(), transfer);
                        transfer.a(3);
                        if (!folder.equals(Config.G)) {
                            Config.G = folder;
                            Config.a();
                        }
                        String method = "";
                        if (transfer.d(1)) {
                            method = "http://jabber.org/protocol/bytestreams";
                        } else if (transfer.d(0)) {
                            method = "http://jabber.org/protocol/ibb";
                        }
                        session.d(peer, id, method);
                    }
                    A();
                }
                return;
            }
            case 108: {
                Transfer transfer = fileAcceptForm.c();
                transfer.a(6);
                String peer = transfer.i().f;
                String id = transfer.e();
                if (peer.length() > 0 && id.length() > 0) {
                    session.k(peer, id);
                    A();
                }
                return;
            }
            case 109: {
                String path = fileBrowser.d();
                String description = fileBrowser.c();
                if (!path.endsWith("/") && path.length() > 1) {
                    String folder = Util.r(path);
                    if (!folder.equals(Config.G)) {
                        Config.G = folder;
                        Config.a();
                    }
                    String sid = Util.a(6);
                    Transfer transfer = new Transfer(sid, selectedContact(), path, description);
                    transfers.a(sid, transfer);
                    transfer.a(1);
                    ObjectList methods = new ObjectList();
                    if (!transport.equals("HTTP binding") && !conferences.c(Formatter.r(transfer.i().f))) {
                        methods.addElement("http://jabber.org/protocol/bytestreams");
                    }
                    methods.addElement("http://jabber.org/protocol/ibb");
                    session.a(transfer.i().f, transfer.r(), transfer.f(), transfer.g(), transfer.h(), methods);
                    ChatView view = chatViewFor(transfer.i());
                    if (view != null) {
                        TransferInfoForm item = new TransferInfoForm(view, transfer);
                        item.e(4, 148);
                        item.e(5, 148);
                        item.e(9, 148);
                        view.b(item);
                    }
                    v().a(C());
                }
                return;
            }
            case 110:
                if (chatView != null) {
                    int index = chatView.f();
                    ScreenItem item;
                    if (index >= 0 && (item = chatView.m(index)).g(10)) {
                        Transfer transfer = ((TransferInfoForm) item).a();
                        transfer.a(6);
                        session.l(transfer.i().f, transfer.r());
                    }
                    return;
                }
                break;
            case 112:
                A();
                if (activeContact != null && activeContact.e != 1 && Config.V) {
                    session.h(activeContact.a);
                    return;
                }
                break;
            case 113:
                inputBox.insert("/me ", 0);
                return;
            case 114:
                hideProgress();
                sipProvidersRequested = false;
                A();
                return;
            case 115: {
                FrameBox menu = sipProviderList.E();
                menu.c();
                int index = sipProviderList.s();
                menu.a(61, 1, 49);
                if (index >= 0) {
                    menu.a(117, 356, 50);
                    menu.a(118, 149, 51);
                }
                sipProviderList.a(true, 0);
                return;
            }
            case 116: {
                AccountSettings provider = new AccountSettings();
                sipProviderForm = new ProviderForm(v(), provider, this, 159);
                sipProviderForm.a((Displayable) sipProviderList);
                return;
            }
            case 117: {
                int index = sipProviderList.s();
                if (index >= 0 && index < sipProviders.size()) {
                    AccountSettings provider = (AccountSettings) sipProviders.elementAt(index);
                    sipProviderForm = new ProviderForm(v(), provider, this, 159);
                    sipProviderForm.a((Displayable) sipProviderList);
                }
                return;
            }
            case 118: {
                int index = sipProviderList.s();
                if (index >= 0 && index < sipProviders.size()) {
                    AccountSettings provider = (AccountSettings) sipProviders.elementAt(index);
                    session.m("service@voipgateway.example", "remove_sip_provider " + provider.a);
                    sipProviderRemoving = true;
                    showProgress(Strings.a(294), Strings.a(190), 120);
                }
                return;
            }
            case 119:
                hideProgress();
                sipProviderSaving = false;
                v().a(sipProviderForm);
                return;
            case 120:
                hideProgress();
                sipProviderRemoving = false;
                v().a(sipProviderList);
                return;
            case 121:
                hideProgress();
                dialPlansRequested = false;
                A();
                return;
            case 122: {
                FrameBox menu = dialPlanList.E();
                menu.c();
                int index = dialPlanList.s();
                menu.a(61, 1, 49);
                if (index >= 0) {
                    menu.a(124, 356, 50);
                    menu.a(125, 149, 51);
                }
                dialPlanList.a(true, 0);
                return;
            }
            case 123: {
                ConnectionSettings plan = new ConnectionSettings();
                dialPlanForm = new ProviderForm2(v(), plan, this, 160, 128);
                dialPlanForm.a((Displayable) dialPlanList);
                return;
            }
            case 124: {
                int index = dialPlanList.s();
                if (index >= 0 && index < dialPlans.size()) {
                    ConnectionSettings plan = (ConnectionSettings) dialPlans.elementAt(index);
                    dialPlanForm = new ProviderForm2(v(), plan, this, 160, 128);
                    dialPlanForm.a((Displayable) dialPlanList);
                }
                return;
            }
            case 125: {
                int index = dialPlanList.s();
                if (index >= 0) {
                    ConnectionSettings plan = (ConnectionSettings) dialPlans.elementAt(index);
                    session.m("service@voipgateway.example", "remove_dial_plan " + plan.g);
                    dialPlanRemoving = true;
                    showProgress(Strings.a(294), Strings.a(190), 127);
                }
                return;
            }
            case 126:
                hideProgress();
                dialPlanSaving = false;
                v().a(dialPlanForm);
                return;
            case 127:
                hideProgress();
                dialPlanRemoving = false;
                v().a(dialPlanList);
                return;
            case 128: {
                String provider = dialPlanForm.b();
                session.m("service@voipgateway.example", "get_voip_providers " + provider);
                voipProvidersRequested = true;
                showProgress(Strings.a(294), Strings.a(190), 129);
                return;
            }
            case 129:
                hideProgress();
                voipProvidersRequested = false;
                v().a(dialPlanForm);
                return;
            case 130:
                buildMainMenu();
                a(true, 0);
                return;
            case 136:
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
                updateTimer.a();
                hideProgress();
                A();
                return;
            case 141: {
                ItemData contact = selectedContact();
                String group;
                if (contact != null && (group = groupForm.d()).length() > 0) {
                    session.b(contact.a, contact.c, group);
                    contact.d = group;
                    updateContact(contact);
                    A();
                }
                return;
            }
            case 143:
                if (inviteForm != null) {
                    session.i(inviteForm.b());
                    vcardRequested = true;
                    showProgress(Strings.a(279), Strings.a(190), 87);
                    return;
                }
                break;
            case 144:
                if (requestForm != null) {
                    session.j(requestForm.b());
                    A();
                    return;
                }
                break;
            case 146: {
                Displayable previous = discoItemsForm.I();
                discoItemsForm = null;
                for (int n = discoForms.size() - 1; n >= 0; n--) {
                    if (previous == (Displayable) discoForms.elementAt(n)) {
                        discoItemsForm = (DiscoItemsForm) previous;
                        break;
                    }
                }
                v().a(previous);
                return;
            }
            case 147: {
                String server = discoServersForm.d();
                if (server.length() > 0) {
                    for (int n = discoForms.size() - 1; n >= 0; n--) {
                        discoForms.elementAt(n);
                        discoForms.removeElementAt(n);
                    }
                    discoItemsForm = null;
                    discover(server, "");
                }
                return;
            }
            case 148:
                if (chatView != null) {
                    int index = chatView.f();
                    ScreenItem item;
                    if (index >= 0 && (item = chatView.m(index)).g(10)) {
                        Transfer transfer = ((TransferInfoForm) item).a();
                        if (transfer.a() == 1 || transfer.a() == 2 && transfer.b() == 4) {
                            DeviceUtil.b("file:///" + transfer.j());
                            break;
                        }
                        if (transfer.a() == 2 && transfer.b() == 1) {
                            fileAcceptForm = new FileSendForm(v(), transfer, Config.G, this, 107, 108);
                            fileAcceptForm.a((Displayable) this);
                        }
                    }
                    return;
                }
                break;
            case 149:
            case 215: {
                String draft = "";
                if (chatView != null) {
                    draft = chatView.E().getString();
                }
                inputBox = new LimitedTextBox(this, v(), Strings.a(145), draft);
                inputBox.a(64, 176, 4);
                inputBox.a(112, 4, 2);
                inputBox.a(111, 2, 8);
                if (Config.P) {
                    inputBox.a(57, 259, 8);
                }
                inputBox.a(214, 499, 8);
                if (chatView != null && activeContact.e == 1) {
                    inputBox.a(83, 178, 8);
                    inputBox.a(113, "/me", 8);
                }
                if (activeContact != null && activeContact.e != 1 && Config.V) {
                    session.g(activeContact.a);
                }
                inputBox.a(this);
                return;
            }
            case 155:
                filterTimer.a(this, 6, 500);
                return;
            case 158:
                if (nickPicker != null) {
                    String name = nickPicker.d();
                    if (name.length() > 0) {
                        int pos = caretPos;
                        String text = inputBox.getString();
                        // Pad the inserted nick with spaces so it doesn't stick to neighbouring words
                        if (pos == 0 && text.length() == 0) {
                            name = name + " ";
                        } else if (pos == 0 && text.length() > 0) {
                            if (text.charAt(pos) != ' ') {
                                name = name + " ";
                            }
                        } else if (pos < text.length()) {
                            if (text.charAt(pos) != ' ') {
                                name = name + " ";
                            }
                            if (text.charAt(pos - 1) != ' ') {
                                name = " " + name;
                            }
                        } else if (pos == text.length()) {
                            if (text.charAt(pos - 1) != ' ') {
                                name = " " + name;
                            }
                            name = name + " ";
                        }
                        inputBox.insert(name, pos);
                        nickPicker.f();
                    }
                    return;
                }
                break;
            case 159: {
                AccountSettings provider = sipProviderForm.b();
                for (int n = 0; n < sipProviders.size(); n++) {
                    if (((AccountSettings) sipProviders.elementAt(n)).a == provider.a) {
                        sipProviders.setElementAt(provider, n);
                    }
                }
                String request = "set_sip_provider " + Util.q(provider.b + ";" + provider.c + ";" + provider.d + ";"
                        + provider.e + ";" + (provider.f ? "1" : "0") + ";" + provider.g + ";"
                        + (provider.h ? "1" : "0") + ";" + provider.a + ";");
                session.m("service@voipgateway.example", request);
                sipProviderSaving = true;
                showProgress(Strings.a(294), Strings.a(190), 119);
                return;
            }
            case 160: {
                ConnectionSettings plan = dialPlanForm.c();
                for (int n = 0; n < dialPlans.size(); n++) {
                    if (((ConnectionSettings) dialPlans.elementAt(n)).g == plan.g) {
                        dialPlans.setElementAt(plan, n);
                    }
                }
                String request = "set_dial_plan " + Util.q(plan.a + ";" + plan.c + ";" + plan.b + ";"
                        + (plan.d ? "1" : "0") + ";" + plan.e + ";" + plan.f + ";" + plan.g + ";");
                session.m("service@voipgateway.example", request);
                dialPlanSaving = true;
                showProgress(Strings.a(294), Strings.a(190), 126);
                return;
            }
            case 161:
                buildVoipMenu();
                b(true);
                return;
            case 162: {
                Config.af = loginForm.b();
                Config.ag = loginForm.c();
                Config.a();
                session.a(loginForm.b(), loginForm.c(), loginForm.d());
                ObjectList rooms = conferences.b();
                for (int n = 0; n < rooms.size(); n++) {
                    String jid = (String) rooms.elementAt(n);
                    SessionState state = (SessionState) conferences.a(jid);
                    if (state.c > 0) {
                        session.d(jid, state.a);
                    }
                }
                updateTitle();
                A();
                return;
            }
            case 164:
                if (discoItemsForm != null) {
                    String jid = discoItemsForm.F();
                    String action = discoItemsForm.d();
                    if (jid.length() > 0) {
                        discover(jid, discoItemsForm.H());
                        break;
                    }
                    if (action.equals("register")) {
                        String target = discoItemsForm.J();
                        if (target.length() > 0) {
                            requestRegistration(target);
                        }
                        break;
                    }
                    if (action.equals("execute")) {
                        String target = discoItemsForm.J();
                        if (target.length() > 0) {
                            executeCommand(target, discoNode, "execute", "", "");
                        }
                        break;
                    }
                    if (action.equals("search")) {
                        String target = discoItemsForm.J();
                        if (target.length() > 0) {
                            requestSearch(target);
                        }
                        break;
                    }
                    String target;
                    if (action.equals("join") && (target = discoItemsForm.J()).length() > 0) {
                        Room room = new Room();
                        room.a = Util.b(target);
                        room.b = Util.c(target);
                        room.c = Util.b(Config.l);
                        room.e = false;
                        room.f = true;
                        roomForm = new RoomForm(v(), room, this, 81);
                        roomForm.a((Displayable) this);
                    }
                    return;
                }
                break;
            case 165: {
                int index = k.f();
                ItemData contact;
                if (index >= 0 && index < 9 && (contact = hotkeys[index]) != null) {
                    selectTab("", contact);
                    contact.m = false;
                    updateContact(contact);
                }
                return;
            }
            case 166:
                Config.q = !Config.q;
                Config.a();
                c();
                return;
            case 167:
                Config.r = !Config.r;
                Config.a();
                c();
                return;
            case 173:
                loginTransport(transportLoginForm.b());
                A();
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
                selectTab("", callRequestForm.b());
                A();
                return;
            case 180:
                Notifier.b();
                A();
                return;
            case 181:
                startCallback(selectedContact());
                return;
            case 182:
                A();
                return;
            case 184:
                if (chatView != null) {
                    int index = chatView.f();
                    ScreenItem item;
                    LinkItem link;
                    if (index >= 0 && index < chatView.e() && (item = chatView.m(index)).g(32)
                            && (link = (LinkItem) item).a()) {
                        ObjectList urls = link.f();
                        if (urls.size() == 1) {
                            DeviceUtil.b((String) urls.elementAt(0));
                            break;
                        }
                        if (urls.size() > 1) {
                            linkForm = new ChoiceScreen2(v(), this, 185);
                            linkForm.a((SelectionListener) this);
                            linkForm.c(Strings.a(461));
                            for (int n = 0; n < urls.size(); n++) {
                                String url = (String) urls.elementAt(n);
                                linkForm.a(new MenuItem(url, LocalText.a(32)));
                            }
                            linkForm.j(0);
                            linkForm.a((Displayable) this);
                        }
                    }
                    return;
                }
                break;
            case 185: {
                String url = linkForm.d();
                if (url.length() > 0) {
                    A();
                    DeviceUtil.b(url);
                }
                return;
            }
            case 187: {
                ItemData contact = selectedContact();
                if (contact != null) {
                    costCommand = command;
                    showProgress(Strings.a(193), Strings.a(190), 73);
                    if (contact.e == 8) {
                        toNumber = Util.b(contact.a);
                        costStage = 3;
                        fromNumber = "";
                        session.m("service@voipgateway.example", "COST " + toNumber);
                        break;
                    }
                    toNumber = contact.c;
                    toRates.removeAllElements();
                    toRates.addElement(new NameValuePair("VOIPGATEWAY", "0.0000"));
                    costStage = 0;
                    fromNumber = "";
                    costForm = new CostForm2(v(), fromNumber, toNumber, fromRates, toRates);
                    costForm.a((Displayable) this);
                }
                return;
            }
            case 189:
                if (AppState.c == 0) {
                    inputBox = new LimitedTextBox(this, v(), Strings.a(13), "", 5);
                } else {
                    inputBox = new LimitedTextBox(this, v(), Strings.a(13), "", 3);
                }
                inputBox.a(201, 2, 4);
                inputBox.a(60, 4, 2);
                inputBox.a(this);
                return;
            case 190: {
                ItemData contact = selectedContact();
                if (contact != null) {
                    costCommand = command;
                    showProgress(Strings.a(193), Strings.a(190), 73);
                    if (contact.e == 8) {
                        int atPos = contact.a.indexOf("@");
                        toNumber = contact.a.substring(0, atPos);
                        costStage = 1;
                        session.m("service@voipgateway.example", "COST " + toNumber);
                        break;
                    }
                    toNumber = contact.c;
                    toRates.removeAllElements();
                    toRates.addElement(new NameValuePair("VOIPGATEWAY", "0.0000"));
                    costStage = 2;
                    fromNumber = Config.n;
                    session.m("service@voipgateway.example", "COST " + fromNumber);
                }
                return;
            }
            case 191:
                if (AppState.c == 0) {
                    inputBox = new LimitedTextBox(this, v(), Strings.a(13), "", 5);
                } else {
                    inputBox = new LimitedTextBox(this, v(), Strings.a(13), "", 3);
                }
                inputBox.a(200, 146, 4);
                inputBox.a(60, 4, 2);
                inputBox.a(this);
                return;
            case 192:
                buildCallMenu();
                b(true);
                return;
            case 193:
                buildPhoneMenu();
                b(true);
                return;
            case 194: {
                ItemData contact = selectedContact();
                if (contact != null) {
                    callContact = contact;
                    showProgress(Strings.a(194), Strings.a(190), 73);
                    costCommand = command;
                    if (contact.e == 8) {
                        int atPos = contact.a.indexOf("@");
                        toNumber = contact.a.substring(0, atPos);
                        costStage = 1;
                        session.m("service@voipgateway.example", "COST " + toNumber);
                        break;
                    }
                    toNumber = contact.c;
                    toRates.removeAllElements();
                    toRates.addElement(new NameValuePair("VOIPGATEWAY", "0.0000"));
                    costStage = 2;
                    fromNumber = Config.n;
                    session.m("service@voipgateway.example", "COST " + fromNumber);
                }
                return;
            }
            case 197: {
                String fromProvider = "";
                String toProvider = "";
                if (costDetail != null) {
                    fromProvider = costDetail.b();
                    toProvider = costDetail.c();
                }
                startCall(callContact, fromProvider, toProvider);
                return;
            }
            case 198: {
                String url = "http://help.example/index.html";
                if (Config.C.equals("ru")) {
                    url = "http://help.example/index.html";
                }
                DeviceUtil.b(url);
                return;
            }
            case 200: {
                String number = inputBox.getString();
                if (number.length() > 0) {
                    ItemData phone = new ItemData();
                    phoneContacts.addElement(phone);
                    phone.a = number + "@" + "voipgateway.example";
                    phone.f = number + "@" + "voipgateway.example";
                    phone.c = number;
                    phone.g = 1;
                    phone.i = true;
                    phone.e = 8;
                    startCallback(phone);
                }
                return;
            }
            case 201: {
                String number = inputBox.getString();
                if (number.length() > 0) {
                    ItemData phone = new ItemData();
                    phoneContacts.addElement(phone);
                    phone.a = number + "@" + "voipgateway.example";
                    phone.f = number + "@" + "voipgateway.example";
                    phone.c = number;
                    phone.g = 1;
                    phone.i = true;
                    phone.e = 8;
                    selectTab("", phone);
                    A();
                }
                return;
            }
            case 203: {
                ItemData contact = selectedContact();
                if (contact != null) {
                    String jid = contact.a;
                    if (conferences.c(jid)) {
                        SessionState state = (SessionState) conferences.a(jid);
                        inputBox = new LimitedTextBox(this, v(), Strings.a(476), state.a);
                        inputBox.a(204, 6, 4);
                        inputBox.a(60, 4, 2);
                        inputBox.a(this);
                    }
                }
                return;
            }
            case 204: {
                ItemData contact = selectedContact();
                if (contact != null) {
                    String jid = contact.a;
                    String newNick = inputBox.getString();
                    if (newNick.length() > 0) {
                        if (conferences.c(jid)) {
                            SessionState state = (SessionState) conferences.a(jid);
                            state.a = newNick;
                            session.d(jid, state.a);
                        }
                        if (Config.a.c(jid)) {
                            Room room = (Room) Config.a.a(jid);
                            room.c = newNick;
                            Config.a.a(jid, room);
                        }
                        A();
                    }
                }
                return;
            }
            case 206:
                refreshRoster();
                j(-1);
                repaint();
                return;
            case 212:
                if (chatView != null) {
                    int index = chatView.f();
                    ChoiceItem item;
                    if (index >= 0 && index < chatView.e() && (item = (ChoiceItem) chatView.m(index)) != null) {
                        quotedPart = item.c();
                    }
                    return;
                }
                break;
            case 214:
                if (quotedPart.length() > 0) {
                    int pos = inputBox.getCaretPosition();
                    inputBox.getString();
                    inputBox.insert(quotedPart, pos);
                    return;
                }
                break;
            case 216:
                if (selectedContact() != null) {
                    buildActionsMenu();
                    a(true, 1);
                    return;
                }
                break;
            case 220: {
                String jid = contactPicker.c();
                if (conferences.c(jid) && ((SessionState) conferences.a(jid)).d >= 3) {
                    contactPicker.D().c();
                    contactPicker.D().a(45, 290, 49);
                    contactPicker.D().a(46, 291, 50);
                    contactPicker.D().a(47, 292, 51);
                    contactPicker.D().a(48, 293, 52);
                    contactPicker.b(true);
                }
                return;
            }
            case 223:
                buildChatOptionsMenu();
                b(true);
                return;
            case 226:
                chatView.E().a(nick, chatView.E().c());
                a(215);
                return;
            default:
                super.a(command);
                break;
        }
    }

    public final void g() {
        A = Util.d(Config.g);
        this.i.a(Util.d(Config.g));
        l.a(Util.d(Config.g));
        h.a(Util.d(Config.g));
        primaryMenu.a(Util.d(Config.j));
        k.a(Util.d(Config.j));
        chatTabs.a(Util.d(Config.g));
        rosterTabs.a(Util.d(Config.g));
        contactList.a(Util.d(Config.h));
        contactList.E().a(Util.d(Config.h));
        ObjectList contacts = chatViews.b();
        for (int n = 0; n < contacts.size(); n++) {
            ItemData contact = (ItemData) contacts.elementAt(n);
            ChatView view = (ChatView) chatViews.a(contact);
            view.a(Util.d(Config.i));
            view.E().a(Util.d(Config.i));
        }
        getWidth();
        getHeight();
        e();
    }

    public final void a(Owner owner) {
        if (owner == contactList) {
            return;
        }
        if (owner == f) {
            int index = f.f();
            if (index >= 0) {
                ChoiceItemRow row = (ChoiceItemRow) f.m(index);
                ItemData contact = row.e();
                if (contact == null) {
                    selectGroup(row.f() == 0 ? "" : row.c());
                }
                openChat(contact);
            }
            if (Config.ay_2) {
                if (!contactList.F() || contactList.E().getString().length() != 0) {
                    return;
                }
                contactList.d(false);
            } else {
                if (contactList.F()) {
                    return;
                }
                contactList.d(true);
            }
        }
    }

    private void selectGroup(String group) {
        if (!title.equals(group)) {
            title = group;
            refreshRoster();
            contactList.n(-1);
        }
    }

    private void buildChatsMenu() {
        k.c();
        ObjectList contacts = chatViews.b();
        for (int n = 0; n < contacts.size() && n < 9; n++) {
            ItemData contact = (ItemData) contacts.elementAt(n);
            hotkeys[n] = contact;
            k.a(165, contact.c, false, 0, false, null);
        }
    }

    private void buildCallMenu() {
        k.c();
        ItemData contact = selectedContact();
        if (contact != null && contact.i) {
            k.a(181, 469, 53);
        }
        if (contact != null) {
            k.a(194, 468, 54);
        }
        if (contact != null && contact.i) {
            k.a(190, 465, 55);
        }
        k.a(191, 466, 56);
    }

    private void buildPhoneMenu() {
        k.c();
        ItemData contact = selectedContact();
        if (contact != null && contact.e == 8) {
            k.a(18, 467, 49);
        }
        k.a(189, 464, 50);
    }

    private void buildTransportsMenu() {
        k.c();
        Icon aimIcon = LocalText.a(0);
        Icon icqIcon = LocalText.a(0);
        Icon msnIcon = LocalText.a(0);
        Icon yahooIcon = LocalText.a(0);
        if (session.a().c("aim.transport.messenger.example")
                && ((ItemData) session.a().a("aim.transport.messenger.example")).g > 0) {
            aimIcon = LocalText.a(1);
        }
        if (session.a().c("icq.transport.messenger.example")
                && ((ItemData) session.a().a("icq.transport.messenger.example")).g > 0) {
            icqIcon = LocalText.a(1);
        }
        if (session.a().c("msn.transport.messenger.example")
                && ((ItemData) session.a().a("msn.transport.messenger.example")).g > 0) {
            msnIcon = LocalText.a(1);
        }
        if (session.a().c("yahoo.transport.messenger.example")
                && ((ItemData) session.a().a("yahoo.transport.messenger.example")).g > 0) {
            yahooIcon = LocalText.a(1);
        }
        k.a(136, Strings.a(440), false, 49, false, aimIcon);
        k.a(137, Strings.a(446), false, 50, false, icqIcon);
        k.a(138, Strings.a(441), false, 51, false, msnIcon);
        k.a(139, Strings.a(442), false, 52, false, yahooIcon);
    }

    private void buildAccountMenu() {
        k.c();
        k.a(17, 159, 50);
        k.a(20, 161, 51);
        k.a(88, 278, 53);
        k.a(93, 296, 54);
        k.a(21, 70, 55);
        k.a(166, Config.q ? 153 : 152, 56);
        k.a(167, Config.r ? 155 : 154, 57);
        k.a(10, 367, 48);
    }

    private void buildHelpMenu() {
        k.c();
        k.a(198, 470, 52);
        k.a(12, 9, 53);
        k.a(11, 44, 54);
        k.a(15, 158, 55);
        k.a(13, 157, 56);
        k.a(14, 45, 57);
    }

    private void buildVoipMenu() {
        k.c();
        k.a(58, 390, 55);
        k.a(59, 406, 56);
    }

    private void buildChatOptionsMenu() {
        k.c();
        ItemData contact = activeContact;
        if (contact.e == 1) {
            k.a(32, 179, 49);
        }
        if (contact.e == 1) {
            String jid = contact.a;
            if (conferences.c(jid) && ((SessionState) conferences.a(jid)).d == 4) {
                k.a(53, 295, 50);
            }
        }
        if (contact.e == 1) {
            k.a(203, 476, 51);
        }
        if (contact.e != 1 && !conferences.c(Formatter.r(contact.a))) {
            k.a(6, 148, 52);
            k.a(33, 247, 53);
        }
        k.a(9, 151, 57);
    }

    private void buildActionsMenu() {
        primaryMenu.c();
        if (activeContact == null) {
            ItemData contact = contactList.a();
            if (contact != null) {
                if (contact.e != 1) {
                    primaryMenu.a(5, 147, false, 49);
                }
                if (contact.i) {
                    primaryMenu.a(181, 146, 50);
                }
                if ((contact.e == 7 || contact.e == 2 || contact.e == 6 && contact.f.indexOf("/Talk.") == -1
                        || contact.e == -1) && AppState.d) {
                    primaryMenu.a(106, 309, 51);
                }
                if (contact.e != 1 && !conferences.c(Formatter.r(contact.a))) {
                    primaryMenu.a(6, 148, 52);
                    primaryMenu.a(33, 247, 53);
                }
                if (contact.e == 1) {
                    primaryMenu.a(30, 175, 54);
                }
                primaryMenu.a(7, 149, 55);
            }
            return;
        }
        ItemData active = activeContact;
        if (chatView.E().getString().length() == 0) {
            primaryMenu.a(215, 145, 49, true);
        } else {
            primaryMenu.a(62, 176, 49, true);
        }
        int index;
        ChoiceItem item;
        String line;
        int end;
        if ((index = chatView.f()) >= 0 && index < chatView.e() && (item = (ChoiceItem) chatView.m(index)) != null
                && (line = item.c()).startsWith("<") && (end = line.indexOf(">")) != -1) {
            nick = line.substring(1, end) + ": ";
            primaryMenu.a(226, 511, 50);
        }
        primaryMenu.a(212, 497, 51);
        if (active.e == 1) {
            primaryMenu.a(31, 177, 54);
        }
        if (chatView.f() >= 0) {
            primaryMenu.a(86, 180, 56);
        }
        if ((active.e == 7 || active.e == 2 || active.e == 6 && active.f.indexOf("/Talk.") == -1 || active.e == -1)
                && AppState.d) {
            primaryMenu.a(106, 309, 57);
            int selected;
            ScreenItem selectedItem;
            Transfer transfer;
            if ((selected = chatView.f()) >= 0 && (selectedItem = chatView.m(selected)).g(10)
                    && (transfer = ((TransferInfoForm) selectedItem).a()) != null
                    && (transfer.b() == 1 || transfer.b() == 3)) {
                primaryMenu.a(110, 342, 48);
            }
        }
        if (active.e != 1) {
            primaryMenu.a(5, 147, 48);
        }
        primaryMenu.a(223, 503, true, 42);
        primaryMenu.a(8, 150, 35);
    }

    private void buildMainMenu() {
        primaryMenu.c();
        contactList.a();
        if (activeContact != null) {
            primaryMenu.a(16, 141, 49, true);
        }
        primaryMenu.a(192, 146, true, 50);
        primaryMenu.a(193, 160, true, 51, true);
        primaryMenu.a(135, 108, 52);
        primaryMenu.a(19, 11, 53);
        primaryMenu.a(29, 174, 54, true);
        if (chatViews.d() > 0) {
            primaryMenu.a(56, 382, true, 55);
        }
        primaryMenu.a(26, 111, true, 56);
        primaryMenu.a(161, 447, true, 57);
        primaryMenu.a(3, 139, true, 48);
        primaryMenu.a(25, 165, true, 35);
    }

    public final void k(int timerId) {
        if (timerId == 1) {
            if (notifications.d() > 0) {
                ObjectList ids = notifications.b();
                int now = new DateFormatter().a();
                for (int n = 0; n < ids.size(); n++) {
                    int id = ((Integer) ids.elementAt(n)).intValue();
                    int expiry = ((Integer) notifications.a(new Integer(id))).intValue();
                    if (expiry < now) {
                        contactList.q(id);
                        ObjectList views = chatViews.c();
                        for (int v2 = 0; v2 < views.size(); v2++) {
                            ((ChatView) views.elementAt(v2)).q(id);
                        }
                        notifications.b(new Integer(id));
                    }
                }
            }
            if (pendingAction != -1) {
                runPendingAction();
            }
            if (connectState > 0 && connectState < 4) {
                int bytes = Config.y + TrafficCounter.getBytesReceived() - trafficAtConnect;
                String text = Util.b(bytes) + " kB " + Strings.a(387);
                e(text);
                AppController.form.e(text);
            }
            if (tickCounter != 0) {
                tickCounter = 0;
            }
            if (vibratePending) {
                DeviceUtil.g();
                vibratePending = false;
            }
            if (dirty) {
                dirty = false;
                repaint();
            }
            Notifier.a();
            return;
        }
        if (timerId == 2) {
            int now = new DateFormatter().a();
            ObjectList views = chatViews.c();
            for (int n = 0; n < views.size(); n++) {
                ChatView view = (ChatView) views.elementAt(n);
                if (view.D().a() > 0 && now - view.D().a() >= 120) {
                    view.a(view.D());
                }
            }
            return;
        }
        if (timerId == 3) {
            // Keep-alive
            if (session.o()) {
                int state = session.k();
                if (state != 0) {
                    if (state == 1) {
                        if (Config.T == 1) {
                            if (!sendingFile) {
                                session.e(3);
                            }
                            session.q("<iq type='get' id='" + session.n() + "'><ping xmlns='urn:xmpp:ping'/></iq>");
                            return;
                        }
                        if (Config.T == 2) {
                            session.q(" ");
                            return;
                        }
                    } else if (state == 3) {
                        H();
                    }
                    return;
                }
                session.e(1);
            }
        } else if (timerId == 9) {
            if (session.o()) {
                if (Config.ao.length() > 0) {
                    session.c("aim.transport.messenger.example");
                }
                if (Config.ak.length() > 0) {
                    session.c("icq.transport.messenger.example");
                }
                if (Config.ai.length() > 0) {
                    session.c("msn.transport.messenger.example");
                }
                if (Config.am.length() > 0) {
                    session.c("yahoo.transport.messenger.example");
                }
            }
        } else if (timerId == 6) {
            a(206);
        } else if (timerId == 7) {
            if (chatView != null) {
                chatView.d(true);
                chatView.e(true);
            }
        } else if (timerId == 8) {
            if (updateReady) {
                updateReady = false;
                updateTimer.a();
                hideProgress();
                updateForm = new UpdateScreen(v(), updateInfo, this, 61);
                updateForm.a((Displayable) this);
            }
        } else {
            super.k(timerId);
        }
    }

    public final void F() {
        connectState = 1;
        if (Config.u.equals("Auto")) {
            // Alternate transports while reconnecting before the roster arrived
            if (!rosterReceived && reconnectCount > 0) {
                transport = transport.equals("HTTP binding") ? "TCP socket" : "HTTP binding";
            }
        } else {
            transport = Config.u;
        }
        if (transport.equals("TCP socket")) {
            d(Strings.a(431));
            AppController.form.d(Strings.a(431));
        } else if (transport.equals("HTTP binding")) {
            d(Strings.a(432));
            AppController.form.d(Strings.a(432));
        } else if (transport.equals("SSL socket")) {
            d(Strings.a(438));
            AppController.form.d(Strings.a(438));
        }
        session.a(Config.o, Config.l, Config.m, Config.p, transport, Config.v, Config.w, Config.s, Config.t,
                rosterReceived, Config.X);
        trafficAtConnect = Config.y + TrafficCounter.getBytesReceived();
        Config.s = "";
        Config.t = "";
    }

    private void showMessage(ItemData contact, String text) {
        if (contact != null) {
            int width = getWidth();
            String name = contact.c;
            int cut;
            if ((cut = contact.c.indexOf(" ")) != -1 || (cut = contact.c.indexOf("@")) != -1) {
                name = contact.c.substring(0, cut);
            }
            String prefix;
            if (A.a(name) < width * 1 / 3) {
                prefix = name + ": ";
            } else {
                prefix = name.substring(0, 1).toUpperCase() + "." + ": ";
            }
            ChatView view = chatViewFor(contact);
            if (view != null) {
                view.a(prefix, text, view.f() >= view.e() - 1, 0, view.i(), 0, view.h());
                if (activeContact != null && activeContact == contact) {
                    Notifier.a(contact.e);
                } else {
                    Notifier.b(contact.e);
                }
            }
            if (activeContact != null && activeContact != contact) {
                contact.m = true;
                updateContact(contact);
                postNotification(chatView, text, 134, contact);
            } else if (activeContact == null) {
                contact.m = true;
                updateContact(contact);
                if (v().a() == this) {
                    postNotification(contactList, text, 134, contact);
                }
            }
            if (chatTabs.a(contact.c, contact) == -1) {
                chatTabs.a(contact.c, null, contact, 2);
            }
        }
    }

    private void showOwnMessage(ItemData contact, String text) {
        ChatView view = chatViewFor(contact);
        if (view != null) {
            view.a(Strings.a(197) + ": ", text, true, 6710886, view.i(), 6710886, view.h());
        }
    }

    private void showRoomMessage(ItemData room, String sender, String body, String stamp, String subject) {
        String text = body;
        if (room != null) {
            boolean action = false;
            String prefix = "";
            if (sender.length() > 0) {
                prefix = "<" + sender + "> ";
            }
            if (text.startsWith("/me ")) {
                prefix = "";
                text = "*" + sender + " " + text.substring(4);
                action = true;
            }
            if (subject.length() > 0) {
                prefix = "";
                text = (sender.length() > 0 ? sender + " " + Strings.a(198) : Strings.a(199)) + " " + subject;
                action = true;
            }
            String jid = room.a;
            if (conferences.c(jid)) {
                SessionState state = (SessionState) conferences.a(jid);
                boolean notify = false;
                if (Config.a.c(jid)) {
                    notify = ((Room) Config.a.a(jid)).f;
                }
                if (state.c > 0) {
                    ChatView view = chatViewFor(room);
                    if (view != null) {
                        boolean scroll = sender.equals(state.a) || view.f() >= view.e() - 1;
                        int color = 0;
                        int time = 0;
                        if (stamp.length() > 0) {
                            time = DateFormatter.a(stamp).a();
                        }
                        // Messages older than the join time (history) are greyed out
                        if (time <= 0 || time > state.c) {
                            if (action || text.startsWith(state.a + ":")) {
                                color = 4605600;
                            } else if (sender.equals(state.a)) {
                                color = 6710886;
                            }
                        } else {
                            color = 6710886;
                        }
                        view.a(prefix, text, scroll, color, view.i(), color, view.h());
                    }
                    if (!sender.equals(state.a)) {
                        if (activeContact != null && activeContact == room) {
                            Notifier.a(room.e);
                        } else if (notify) {
                            Notifier.b(room.e);
                        }
                        if (activeContact != null && activeContact != room) {
                            room.m = true;
                            updateContact(room);
                            if (notify) {
                                postNotification(chatView, text, 134, room);
                            }
                        } else if (activeContact == null && !sender.equals(state.a)) {
                            room.m = true;
                            updateContact(room);
                            if (v().a() == this && notify) {
                                postNotification(contactList, text, 134, room);
                            }
                        }
                    }
                }
            }
            if (chatTabs.a(room.c, room) == -1) {
                chatTabs.a(room.c, null, room, 2);
            }
        }
    }

    private void showPresenceChange(String roomJid, String nickName, int kind, String detail) {
        String text = "";
        int color = 5939290;
        if (kind == 1) {
            text = nickName + " " + Strings.a(200);
            if (detail.length() > 0) {
                text = text + " (" + detail + ") ";
            }
            color = 5939290;
        } else if (kind == 2) {
            text = nickName + " " + Strings.a(201);
            color = 10526810;
        } else if (kind == 3) {
            if (detail.length() > 0) {
                text = nickName + " " + Strings.a(202) + " " + detail;
                color = 5939290;
            }
        } else if (kind == 4) {
            text = nickName + " " + Strings.a(203);
            if (detail.length() > 0) {
                text = text + " (" + detail + ") ";
            }
            color = 10526810;
        } else if (kind == 5) {
            text = nickName + " " + Strings.a(204);
            if (detail.length() > 0) {
                text = text + " (" + detail + ") ";
            }
            color = 10526810;
        }
        SessionState state;
        if (conferences.c(roomJid) && (state = (SessionState) conferences.a(roomJid)).c > 0 && text.length() > 0) {
            String line = new DateFormatter().b() + " " + text;
            ChatView view = chatViewFor(state.f);
            if (view != null) {
                view.a("", line, view.f() >= view.e() - 1, color, view.h(), color, view.h());
            }
        }
    }

    private ChatView chatViewFor(ItemData contact) {
        ChatView view = null;
        if (contact != null) {
            if (activeContact != null && contact == activeContact) {
                view = chatView;
            } else if (chatViews.c(contact)) {
                view = (ChatView) chatViews.a(contact);
            } else {
                view = new ChatView(this, getWidth(),
                        getHeight() - i.b() - h.b() - (w() ? chatTabs.a() : 0) - (m.a().length() > 0 ? m.b() : 0), Config.D);
                view.a = false;
                chatViews.a(contact, view);
            }
            if (view != null) {
                view.p(184);
            }
        }
        if (view != null && !view.a && DeviceUtil.c()) {
            view.d(!Config.U);
            view.E().e(13, 149);
            view.E().e(5, 62);
            if (Config.aw) {
                view.E().e(4, 62);
            }
            view.a = true;
        }
        return view;
    }

    private void openChat(ItemData contact) {
        chatView = chatViewFor(contact);
        ItemData previous = activeContact;
        activeContact = contact;
        if ((contact == null || Config.U && chatView.E().getString().length() <= 0) && contact == null && Config.ay_2) {
            contactList.E().getString().length();
        }
        if (contact == null) {
            g = contactList;
        } else {
            contact.m = false;
            updateContact(contact);
            if (contact.g > 0) {
                String jid = contact.a;
                if (conferences.c(jid)) {
                    if (chatView.e() == 0) {
                        chatView.a(Strings.a(208));
                        chatView.a(LocalText.a(30));
                    } else {
                        chatView.a((Icon) null);
                        chatView.a("");
                    }
                } else if (chatView.e() == 0) {
                    chatView.a(Strings.a(439));
                    chatView.a(LocalText.a(30));
                } else {
                    chatView.a((Icon) null);
                    chatView.a("");
                }
            } else {
                if (chatView.e() == 0) {
                    chatView.a((Icon) null);
                    chatView.a(Strings.a(210));
                } else {
                    chatView.a((Icon) null);
                    chatView.a("");
                }
            }
            g = chatView;
            i.b(null);
        }
        updateTitle();
        if (notifications.d() > 0 && previous != null) {
            if (chatView == null) {
                contactList.a(previous);
                return;
            }
            chatView.a(previous);
        }
    }

    public final void e() {
        getWidth();
        getHeight();
        super.e();
        if (self == null) {
            return;
        }
        if (rosterTabs != null) {
            rosterTabs.a(getWidth(), rosterTabs.a());
        }
        if (chatTabs != null) {
            chatTabs.a(getWidth(), chatTabs.a());
        }
        if (contactList != null) {
            contactList.a(getWidth(),
                    getHeight() - this.i.b() - h.b() - (w() ? f.a() : 0) - (m.a().length() > 0 ? m.b() : 0));
        }
        if (chatView != null) {
            chatView.a(getWidth(),
                    getHeight() - this.i.b() - h.b() - (w() ? f.a() : 0) - (m.a().length() > 0 ? m.b() : 0));
        }
        ObjectList views = chatViews.c();
        for (int n = 0; n < views.size(); n++) {
            ChatView view = (ChatView) views.elementAt(n);
            if (view != null) {
                view.a(getWidth(),
                        getHeight() - this.i.b() - h.b() - (w() ? f.a() : 0) - (m.a().length() > 0 ? m.b() : 0));
            }
        }
    }

    private void discover(String jid, String node) {
        discoPending = true;
        discoInfoList.removeAllElements();
        discoInfoMap.a();
        discoNode = node;
        session.o(jid, node);
        session.n(jid, node);
        showProgress(Strings.a(294), Strings.a(190), 94);
    }

    private void requestRegistration(String jid) {
        registerPending = true;
        session.n(jid);
        showProgress(Strings.a(294), Strings.a(190), 95);
    }

    private void executeCommand(String jid, String node, String action, String sessionId, String form) {
        commandPending = true;
        session.a(jid, node, action, sessionId, form);
        showProgress(Strings.a(294), Strings.a(190), 99);
    }

    private void requestSearch(String jid) {
        searchPending = true;
        session.o(jid);
        showProgress(Strings.a(294), Strings.a(190), 100);
    }

    private void submitSearch(String jid, String form) {
        searchSubmitPending = true;
        session.q(jid, form);
        showProgress(Strings.a(294), Strings.a(190), 103);
    }

    public final void G() {
        connectState = 0;
        String message;
        if (Config.o.equals("Register new Love-Chat account")) {
            message = Strings.a(211);
        } else {
            if (Config.o.equals("Google Talk") && Config.p.length() > 0) {
                Config.p = "";
                Config.a();
                scheduleAction(25, "");
                return;
            }
            message = Strings.a(212);
        }
        scheduleAction(2, "<param><msg>" + Util.m(message) + "</msg></param>");
    }

    public final void H() {
        connectState = 0;
        if (closing) {
            return;
        }
        reconnectCount++;
        DeviceUtil.a(3000);
        scheduleAction(25, "");
    }

    public final void I() {
        connectState = 0;
        scheduleAction(2, "");
    }

    public final void J() {
        connectState = 2;
        if (!rosterReceived) {
            d(Strings.a(430));
            AppController.form.d(Strings.a(430));
        }
    }

    public final void K() {
        connectState = 3;
        if (Config.o.equals("Register new Love-Chat account")) {
            Config.o = "Love-Chat";
        }
        if (Config.N) {
            Config.N = false;
        }
        reconnectCount = 0;
        if (Config.u.equals("Auto") && Config.u.equals("Auto")) {
            Config.ah += transport.equals("TCP socket") ? -1 : 1;
            if (Config.ah < 0) {
                Config.ah = 0;
            }
            if (Config.ah > 5) {
                Config.ah = 5;
            }
            if (transport.equals("TCP socket")) {
                Config.u = "TCP socket";
            }
        }
        Config.a();
        if (contactList.e() == 0) {
            d(Strings.a(213));
            AppController.form.d(Strings.a(213));
        }
    }

    public final void L() {
        connectState = 4;
        session.a(Config.af, Config.ag);
        updateTitle();
        icqOnline = false;
        aimOnline = false;
        msnOnline = false;
        yahooOnline = false;
        ObjectList rooms = Config.a.c();
        for (int n = 0; n < rooms.size(); n++) {
            Room room = (Room) rooms.elementAt(n);
            String jid = room.a + "@" + room.b;
            addRoom(jid, room);
            boolean join = room.e;
            if (conferences.c(jid) && ((SessionState) conferences.a(jid)).c > 0) {
                join = true;
            }
            if (join) {
                joinRoom(jid);
            }
        }
        d("");
        hideProgress();
        A();
        AppController.form.d("");
        e("");
        AppController.form.e("");
        session.f();
        if (proxyJid.length() > 0) {
            session.k(proxyJid);
            return;
        }
        session.l(Util.c(session.m()));
    }

    public final void a(ObjectMap roster) {
        updateContacts(roster);
        if (!session.a().c("service@voipgateway.example")) {
            session.a("service@voipgateway.example", "");
        }
        if (!rosterReceived) {
            session.m("service@voipgateway.example", "setmobile " + Config.n);
            setMobileSent = true;
        }
        rosterReceived = true;
    }

    private void updateContacts(ObjectMap map) {
        ObjectList contacts = map.c();
        for (int n = 0; n < contacts.size(); n++) {
            updateContact((ItemData) contacts.elementAt(n));
        }
    }

    public final void a(ItemData contact) {
        updateContact(contact);
        if (!icqOnline && contact.g > 0 && contact.a.equals("icq.transport.messenger.example")) {
            icqOnline = true;
            return;
        }
        if (!aimOnline && contact.g > 0 && contact.a.equals("aim.transport.messenger.example")) {
            aimOnline = true;
            return;
        }
        if (!msnOnline && contact.g > 0 && contact.a.equals("msn.transport.messenger.example")) {
            msnOnline = true;
            return;
        }
        if (!yahooOnline && contact.g > 0 && contact.a.equals("yahoo.transport.messenger.example")) {
            yahooOnline = true;
        }
    }

    public final void a(String roomJid, String nickName, int show, String status, int affiliation, int role,
            String realJid, int change, String reason) {
        String jid = roomJid + "/" + nickName;
        if (conferences.c(roomJid)) {
            SessionState state = (SessionState) conferences.a(roomJid);
            ItemData occupant;
            if (state.b.c(jid)) {
                occupant = (ItemData) state.b.a(jid);
                if (change == 2 && occupant.g == 0) {
                    change = 0;
                } else if (change == 1 && occupant.g != 0) {
                    change = 0;
                }
            } else {
                occupant = new ItemData();
            }
            occupant.a = jid;
            occupant.f = jid;
            occupant.c = nickName;
            occupant.g = show;
            occupant.h = status;
            occupant.j = affiliation;
            occupant.k = role;
            occupant.l = realJid;
            occupant.b = 4;
            state.b.a(jid, occupant);
            if (state.a.equals(nickName)) {
                state.d = affiliation;
                state.e = role;
            }
            if (change != 0) {
                if (change == 1) {
                    reason = Formatter.r(realJid);
                }
                showPresenceChange(roomJid, nickName, change, reason);
            }
        }
    }

    private void updateContact(ItemData contact) {
        if (contact.b == 4) {
            return;
        }
        String group = contact.d.length() > 0 ? contact.d : Strings.a(250);
        if (!groups.c(group)) {
            groups.a(group, "1");
        }
        int position = contactList.b(contact);
        String type = typeName(contact.e);
        boolean visible = title.length() == 0;
        if (Config.F) {
            visible = visible || type.equals(title);
        }
        if (Config.E) {
            visible = visible || group.equals(title);
        }
        String filter = contactList.E().getString().toLowerCase().trim();
        if (filter.length() > 0) {
            String name = contact.c.toLowerCase();
            boolean matches = name.indexOf(filter) != -1 && (name.startsWith(filter)
                    || name.indexOf(" " + filter) != -1
                    || name.indexOf("." + filter) != -1
                    || name.indexOf("_" + filter) != -1
                    || name.indexOf("@" + filter) != -1);
            String jid;
            if (!matches && !(jid = contact.a.toLowerCase()).equals(name)) {
                matches = jid.indexOf(filter) != -1 && (jid.startsWith(filter) || filter.length() > 3
                        && (jid.indexOf("." + filter) != -1
                        || jid.indexOf("_" + filter) != -1
                        || jid.indexOf("@" + filter) != -1));
            }
            visible = visible && matches;
        }
        boolean shown = false;
        if (position >= 0) {
            if (!Config.q && contact.g <= 0 || !visible) {
                contactList.d(contact);
            } else {
                contactList.e(contact);
                shown = true;
            }
        } else if (Config.q || contact.g > 0) {
            if (visible) {
                contactList.c(contact);
            }
            shown = true;
        }
        if (activeContact != null && activeContact == contact) {
            updateTitle();
        }
        if (shown) {
            if (Config.F && type.length() > 0 && rosterTabs.a(type, null) == -1) {
                rosterTabs.a(type, ChatItem.iconForStatus(contact.e), null, 1);
                if (rosterTabs.e() == 1) {
                    rosterTabs.n(0);
                }
            }
            if (Config.E && rosterTabs.a(group, null) == -1) {
                rosterTabs.a(group, null, null, 1);
                if (rosterTabs.e() == 1) {
                    rosterTabs.n(0);
                }
            }
        }
        contactList.y();
    }

    public final void a(String from, String body, String stamp, String subject) {
        String roomJid = Formatter.r(from);
        if (conferences.c(roomJid)) {
            showRoomMessage(((SessionState) conferences.a(roomJid)).f, Util.k(from), body, stamp, subject);
            if (Config.az) {
                requestVibrate();
            }
        }
    }

    public final void a(String from, String body) {
        ItemData contact;
        if ((contact = findContact(normalizeJid(from))) != null) {
            showMessage(contact, body);
            if (Config.az) {
                requestVibrate();
            }
        }
    }

    public final void b(ItemData contact) {
        if (!contact.a.equals("icq.transport.messenger.example") && !contact.a.equals("aim.transport.messenger.example")
                && !contact.a.equals("msn.transport.messenger.example")
                && !contact.a.equals("yahoo.transport.messenger.example")) {
            updateContact(contact);
            Notifier.b(contact.e);
            if (Config.az) {
                requestVibrate();
            }
            return;
        }
        contact.n = false;
        session.e(contact.a);
    }

    public final void a(String jid) {
        String bare = Formatter.r(jid);
        if (activeContact != null && activeContact.a.equals(bare)) {
            i.b(LocalText.a(33));
        }
    }

    public final void b(String jid) {
        String bare = Formatter.r(jid);
        if (activeContact != null && activeContact.a.equals(bare)) {
            i.b(null);
        }
    }

    public final void M() {
        T();
    }

    public final void a(String from, String code, String text) {
        String message = text;
        if (code.equals("401")) {
            message = Strings.a(229);
        } else if (code.equals("403")) {
            message = Strings.a(230);
        } else if (code.equals("404")) {
            message = Strings.a(231);
        } else if (code.equals("405")) {
            message = Strings.a(232);
        } else if (code.equals("406")) {
            message = Strings.a(233);
        } else if (code.equals("407")) {
            message = Strings.a(234);
        } else if (code.equals("409")) {
            message = Strings.a(235);
        } else if (code.equals("503")) {
            message = Strings.a(236);
        }
        String line = "[" + Strings.a(339) + (code.length() > 0 ? ": " + code : "") + "] " + message;
        a(Formatter.r(from), line);
    }

    public final void a(String jid, XmlParser vcard) {
        if (vcardRequested) {
            hideProgress();
            vcardRequested = false;
            scheduleAction(1, "<param><fjid>" + Util.m(jid) + "</fjid><fxml>" + vcard.toString() + "</fxml></param>");
        }
    }

    public final void b(String jid, XmlParser error) {
        if (vcardRequested) {
            hideProgress();
            vcardRequested = false;
            scheduleAction(4, "<param><fjid>" + Util.m(jid) + "</fjid><fxml>" + error.toString() + "</fxml></param>");
        }
    }

    public final void c(String jid, XmlParser error) {
        scheduleAction(4, "<param><fjid>" + Util.m(jid) + "</fjid><fxml>" + error.toString() + "</fxml></param>");
    }

    public final void d(String jid, XmlParser form) {
        if (roomConfigRequested) {
            hideProgress();
            roomConfigRequested = false;
            scheduleAction(5, "<param><fjid>" + Util.m(jid) + "</fjid><fxml>" + form.toString() + "</fxml></param>");
        }
    }

    public final void e(String jid, XmlParser list) {
        if (adminListRequested) {
            adminListRequested = false;
            scheduleAction(6, "<param><fjid>" + Util.m(jid) + "</fjid><fxml>" + list.toString() + "</fxml></param>");
        }
    }

    public final void a(String from, String iqId, XmlParser request) {
        String sid = request.a("id");
        String fileName = baseName(request.b("file").a("name"));
        int size = DeviceUtil.f(request.b("file").a("size"));
        ItemData contact = findContact(from);
        if (!AppState.d) {
            session.j(from, iqId);
            return;
        }
        if (sid.length() != 0 && fileName.length() != 0 && size != 0 && contact != null) {
            Transfer transfer = new Transfer(sid, contact, fileName, size, iqId);
            XmlParser form = request.b("feature").b("x");
            XmlParser field = new XmlParser();
            while (form.a(field)) {
                if (field.a("var").equals("stream-method")) {
                    XmlParser option = new XmlParser();
                    boolean ibb = false;
                    boolean bytestreams = false;
                    while (field.a(option)) {
                        if (option.b("value").b().equals("http://jabber.org/protocol/ibb")) {
                            ibb = true;
                        } else if (option.b("value").b().equals("http://jabber.org/protocol/bytestreams")
                                && !transport.equals("HTTP binding") && !conferences.c(Formatter.r(transfer.i().f))) {
                            bytestreams = true;
                        }
                    }
                    if (ibb || bytestreams) {
                        transfer.a(1);
                        if (ibb) {
                            transfer.c(0);
                        }
                        if (bytestreams) {
                            transfer.c(1);
                        }
                        ChatView view = chatViewFor(transfer.i());
                        if (view != null) {
                            TransferInfoForm item = new TransferInfoForm(view, transfer);
                            item.e(4, 148);
                            item.e(5, 148);
                            item.e(9, 148);
                            view.b(item);
                        }
                        if (activeContact != null && activeContact != contact) {
                            contact.m = true;
                            updateContact(contact);
                            postNotification(chatView, Strings.a(305), 134, contact);
                        } else {
                            if (activeContact != null) {
                                return;
                            }
                            contact.m = true;
                            updateContact(contact);
                            postNotification(contactList, Strings.a(305), 134, contact);
                        }
                        return;
                    }
                }
            }
            session.j(from, iqId);
            return;
        }
        session.j(from, iqId);
    }

    private static String baseName(String name) {
        int cut = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        String base = name.substring(cut + 1);
        if (base.equals(".") || base.equals("..")) {
            return "";
        }
        return base;
    }

    public final void b(String from, String iqId, XmlParser open) {
        String sid = open.a("sid");
        if (transfers.c(sid)) {
            Transfer transfer = (Transfer) transfers.a(sid);
            if (transfer.q() != 0) {
                transfer.a(5);
                transfer.n();
                session.a(from, iqId, 5);
                return;
            }
            transfer.a(3);
            session.c(from, iqId);
            return;
        }
        session.a(from, iqId, 2);
    }

    public final void a(String from, String iqId, XmlParser data, boolean ack) {
        String sid = data.a("sid");
        String payload = data.b();
        payload.length();
        byte[] bytes = XmlReader.c(payload);
        int length = bytes.length;
        if (transfers.c(sid)) {
            Transfer transfer = (Transfer) transfers.a(sid);
            transfer.l().b(bytes, 0, length);
            transfer.b(transfer.c() + length);
            if (ack) {
                session.c(from, iqId);
            }
        } else {
            session.b(from, iqId, 2);
        }
    }

    public final void c(String from, String iqId, XmlParser close) {
        String sid = close.a("sid");
        if (transfers.c(sid)) {
            Transfer transfer = (Transfer) transfers.a(sid);
            if (transfer.h() == transfer.c()) {
                transfer.a(4);
            }
            transfer.n();
            session.c(from, iqId);
            return;
        }
        session.a(from, iqId, 2);
    }

    public final void d(String from, String iqId, XmlParser response) {
        ObjectList list = transfers.c();
        for (int n = 0; n < list.size(); n++) {
            Transfer transfer = (Transfer) list.elementAt(n);
            if (!transfer.e().equals(iqId)) {
                continue;
            }
            XmlParser form = response.b("feature").b("x");
            XmlParser field = new XmlParser();
            while (form.a(field)) {
                if (field.a("var").equals("stream-method")) {
                    if (field.b("value").b().equals("http://jabber.org/protocol/ibb")) {
                        transfer.a(3);
                        session.a(transfer.i().f, transfer.r(), transfer.f(), 2048);
                        return;
                    }
                    if (proxy.a.length() > 0 && field.b("value").b().equals("http://jabber.org/protocol/bytestreams")) {
                        session.a(transfer.i().f, transfer.r(), transfer.f(), proxy.a, proxy.b, proxy.c, proxy.d);
                        return;
                    }
                }
            }
            break;
        }
        session.a(from, iqId, 2);
    }

    public final void f(String iqId, XmlParser error) {
        ObjectList list = transfers.c();
        for (int n = 0; n < list.size(); n++) {
            Transfer transfer = (Transfer) list.elementAt(n);
            if (transfer.e().equals(iqId)) {
                int status;
                if (error.b("forbidden").toString().length() <= 0 && !error.b().equals("Declined")) {
                    status = error.b("remote-server-timeout").toString().length() > 0 ? 7 : 5;
                } else {
                    status = 2;
                }
                transfer.a(status);
                transfer.n();
            }
        }
    }

    public final void f(String iqId) {
        ObjectList list = transfers.c();
        for (int n = 0; n < list.size(); n++) {
            Transfer transfer = (Transfer) list.elementAt(n);
            if (transfer.e().equals(iqId)) {
                transfer.a(3);
                startSendThread(transfer);
                return;
            }
        }
    }

    private void startSendThread(Transfer transfer) {
        threadParams.a("fileTransferSendThread", "");
        Thread thread = new TransferThread(this, transfer);
        threads.addElement(thread);
        thread.start();
    }

    public final void a(Transfer transfer) {
        if (transfer.p() != 0) {
            transfer.a(5);
            transfer.n();
            return;
        }
        byte[] buffer = new byte[2048];
        sendingFile = true;
        int read;
        while (transfer.b() == 3 && (read = transfer.k().a(buffer, 0, 2048)) > 0) {
            char[] encoded = XmlReader.a(buffer, read);
            if (!session.a(transfer.i().f, transfer.r(), transfer.f(), transfer.d(), new String(encoded))) {
                transfer.a(5);
                transfer.n();
                sendingFile = false;
                return;
            }
            transfer.b(transfer.c() + read);
            DeviceUtil.a(1000);
        }
        sendingFile = false;
        if (transfer.b() == 3) {
            transfer.a(4);
        }
        finishSend(transfer);
    }

    private void finishSend(Transfer transfer) {
        transfer.n();
        session.e(transfer.i().f, transfer.r(), transfer.f());
    }

    private void showProgress(String text, String caption, int cancelCommand) {
        AppController.form.d(text);
        AppController.form.a(caption);
        AppController.form.a(this, cancelCommand);
        AppController.form.a((Displayable) this);
    }

    private static void hideProgress() {
        AppController.form.b();
    }

    private ItemData selectedContact() {
        return activeContact == null ? contactList.a() : activeContact;
    }

    public final InputField x() {
        return null;
    }

    public final void z() {
        if (activeContact != null) {
            a(16);
        }
    }

    private void selectTab(String group, ItemData contact) {
        int index;
        if (contact == null) {
            if (f != rosterTabs) {
                f = rosterTabs;
                f.a(getWidth(), f.a());
            }
            index = group.length() == 0 ? 0 : f.a(group, null);
        } else {
            if (f != chatTabs) {
                f = chatTabs;
                f.a(getWidth(), f.a());
            }
            if ((index = f.a(contact.c, contact)) == -1) {
                index = chatTabs.a(contact.c, null, contact, 2);
            }
        }
        if (index >= 0) {
            f.n(index);
        }
    }

    public final void a(ScreenItem item, int n) {
        if (item == rosterTabs || item == chatTabs) {
            getWidth();
            getHeight();
            e();
        }
    }

    private void refreshRoster() {
        updateContacts(session.a());
        ObjectList states = conferences.c();
        for (int n = 0; n < states.size(); n++) {
            SessionState state = (SessionState) states.elementAt(n);
            if (state.f != null) {
                updateContact(state.f);
            }
        }
    }

    public final void a(XmlParser streamhost) {
        proxy.a = streamhost.a("jid");
        proxy.b = streamhost.a("host");
        proxy.c = streamhost.a("port");
        proxy.d = streamhost.a("zeroconf");
    }

    public final void g(String jid) {
        proxyJid = jid;
        session.k(jid);
    }

    public final void b(String jid, String iqId) {
        String params = "<param><jid>" + Util.m(jid) + "</jid><iqId>" + Util.m(iqId) + "</iqId></param>";
        threadParams.a("onXmppFileTransferStreamhostNotifyThread", params);
        Thread thread = new StreamhostNotifyThread(this);
        threads.addElement(thread);
        thread.start();
    }

    public final void N() {
        String params = (String) threadParams.a("onXmppFileTransferStreamhostNotifyThread");
        XmlParser parser = new XmlParser();
        parser.a(params.toCharArray(), 0, params.length());
        Transfer transfer;
        if ((transfer = findTransfer(parser.b("iqId").b())) == null) {
            return;
        }
        String ownJid = session.l();
        if (transfer.a(proxy.b, proxy.c, transfer.f(), ownJid, transfer.i().f) == 0) {
            session.a(proxy.a, transfer.r(), transfer.f(), transfer.i().f);
            return;
        }
        transfer.a(5);
        transfer.n();
    }

    public final void c(String jid, String iqId) {
        String params = "<param><fjid>" + Util.m(jid) + "</fjid><iqId>" + Util.m(iqId) + "</iqId></param>";
        threadParams.a("onXmppFileTransferProxyActivateOkThread", params);
        Thread thread = new ProxyActivateThread(this);
        threads.addElement(thread);
        thread.start();
    }

    public final void O() {
        String params = (String) threadParams.a("onXmppFileTransferProxyActivateOkThread");
        XmlParser parser = new XmlParser();
        parser.a(params.toCharArray(), 0, params.length());
        Transfer transfer;
        if ((transfer = findTransfer(parser.b("iqId").b())) == null) {
            return;
        }
        if (transfer.p() != 0) {
            transfer.a(5);
            transfer.n();
            return;
        }
        transfer.a(3);
        int read;
        while (transfer.b() == 3 && (read = transfer.k().a(transfer.m(), 0, 2048)) > 0) {
            transfer.o().b(transfer.m(), 0, read);
            transfer.b(transfer.c() + read);
        }
        if (transfer.b() == 3) {
            transfer.a(4);
        }
        transfer.n();
    }

    private Transfer findTransfer(String iqId) {
        ObjectList list = transfers.c();
        for (int n = 0; n < list.size(); n++) {
            Transfer transfer = (Transfer) list.elementAt(n);
            if (transfer.e().equals(iqId)) {
                return transfer;
            }
        }
        return null;
    }

    public final void e(String jid, String iqId, XmlParser query) {
        String params = "<param><fjid>" + Util.m(jid) + "</fjid><iqId>" + Util.m(iqId) + "</iqId><fxml>"
                + query.toString() + "</fxml></param>";
        threadParams.a("onXmppFileTransferInitiateBytestreamThread", params);
        Thread thread = new BytestreamThread(this);
        threads.addElement(thread);
        thread.start();
    }

    public final void P() {
        String params = (String) threadParams.a("onXmppFileTransferInitiateBytestreamThread");
        XmlParser parser = new XmlParser();
        parser.a(params.toCharArray(), 0, params.length());
        String from = parser.b("fjid").b();
        String iqId = parser.b("iqId").b();
        XmlParser query = new XmlParser();
        parser.b("fxml").a(query);
        String sid = query.a("sid");
        if (transfers.c(sid)) {
            Transfer transfer = (Transfer) transfers.a(sid);
            XmlParser host = new XmlParser();
            while (query.a(host)) {
                if (host.a().equals("streamhost")) {
                    String hostJid = host.a("jid");
                    String address = host.a("host");
                    String port = host.a("port");
                    host.a("zeroconf");
                    String ownJid = session.l();
                    if (transfer.a(address, port, transfer.f(), transfer.i().f, ownJid) == 0) {
                        session.f(from, iqId, hostJid);
                        transfer.a(3);
                        if (transfer.q() != 0) {
                            transfer.a(5);
                            transfer.n();
                            session.a(from, iqId, 5);
                            return;
                        }
                        while (transfer.b() == 3 && transfer.c() < transfer.h()) {
                            int read;
                            if ((read = transfer.o().a(transfer.m(), 0, 2048)) > 0) {
                                transfer.l().b(transfer.m(), 0, read);
                                transfer.b(transfer.c() + read);
                                continue;
                            }
                            if (read < 0) {
                                break;
                            }
                            if (read == 0) {
                                DeviceUtil.a(100);
                            }
                        }
                        if (transfer.b() == 3) {
                            transfer.a(4);
                        }
                        transfer.n();
                        return;
                    }
                }
            }
            transfer.a(5);
            transfer.n();
            session.a(from, iqId, 9);
            return;
        }
        session.a(from, iqId, 8);
    }

    public final void b(XmlParser request) {
        String id = request.a("id");
        String from = request.a("from");
        request.a("to");
        String sessionId = request.b("session").a("id");
        session.c(from, id);
        session.h(sessionId, from, Config.n);
    }

    public final void h(String password) {
        Config.p = password;
        Config.a();
    }

    public final void d(String body, String from) {
        if (callInProgress && body.indexOf("Now talking") != -1) {
            callCost = Util.b(body, "Cost = ", "*");
            callbackForm.b();
            callbackForm.a(Strings.a(214));
            return;
        }
        if (callInProgress && body.indexOf("Charged time") != -1) {
            callInProgress = false;
            callbackForm.b();
            String seconds = Util.b(body, "Charged time: ", " secs");
            callbackForm.a(Strings.a(215) + "\n"
                    + (callCost.length() > 0 ? Strings.a(216) + ": " + callCost + " " + Strings.a(217) + "\n" : "")
                    + Strings.a(218) + ": " + seconds + " " + Strings.a(219) + ".");
            return;
        }
        if (callInProgress && (body.indexOf("Authentication failed:") != -1 || body.indexOf("Please, buy more credits") != -1)) {
            callInProgress = false;
            callbackForm.b();
            callbackForm.a(Strings.a(220));
            callbackForm.c();
            return;
        }
        if (callInProgress && body.indexOf("No providers found") != -1) {
            callInProgress = false;
            callbackForm.b();
            callbackForm.a(Strings.a(221));
            return;
        }
        if (balanceRequested && body.indexOf("*Your current balance is:* ") != -1) {
            hideProgress();
            balanceRequested = false;
            String balance = Util.b(body, "*Your current balance is:* ", ";");
            String code = Util.a(body, "*auth cookie is:* ");
            scheduleAction(8, "<param><balance>" + Util.m(balance) + "</balance><code>" + Util.m(code)
                    + "</code></param>");
            return;
        }
        if (costStage > 0 && body.indexOf("*Call to") != -1) {
            int pos = 0;
            ObjectList rates = costStage != 1 && costStage != 3 ? fromRates : toRates;
            rates.removeAllElements();
            while ((pos = body.indexOf("\n", pos + 1)) != -1) {
                String rest = body.substring(pos, body.length());
                String provider = Util.b(rest, "via *", "* costs");
                String price = Util.b(rest, "costs *", ",* USD");
                if (provider.length() > 0 && price.length() > 0 && !provider.equals("CLICKATELL")) {
                    rates.addElement(new NameValuePair(provider, price));
                }
            }
            if (costStage == 1) {
                // Destination rates received, now ask for the caller's own number
                costStage = 2;
                fromNumber = Config.n;
                session.m("service@voipgateway.example", "COST " + fromNumber);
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
            ObjectList lines = Util.b(body, "\n");
            for (int n = 0; n < lines.size(); n++) {
                ObjectList fields = Util.b((String) lines.elementAt(n), ";");
                if (fields.size() >= 9) {
                    AccountSettings provider = new AccountSettings();
                    provider.a = DeviceUtil.f((String) fields.elementAt(0));
                    provider.b = (String) fields.elementAt(1);
                    provider.c = (String) fields.elementAt(2);
                    provider.d = DeviceUtil.f((String) fields.elementAt(3));
                    provider.e = (String) fields.elementAt(4);
                    provider.f = ((String) fields.elementAt(5)).equals("1");
                    provider.g = (String) fields.elementAt(6);
                    provider.h = ((String) fields.elementAt(7)).equals("1");
                    provider.i = (String) fields.elementAt(8);
                    provider.j = (String) fields.elementAt(9);
                    sipProviders.addElement(provider);
                }
            }
            scheduleAction(17, "");
            return;
        }
        if (sipProviderSaving && body.indexOf("set_sip_provider_processed") != -1) {
            hideProgress();
            sipProviderSaving = false;
            AccountSettings provider = sipProviderForm.b();
            int index = -1;
            for (int n = 0; n < sipProviders.size(); n++) {
                if (((AccountSettings) sipProviders.elementAt(n)).a == provider.a) {
                    index = n;
                    break;
                }
            }
            if (index != -1) {
                ItemList row = (ItemList) sipProviderList.i(index);
                ObjectList columns = new ObjectList();
                columns.addElement(provider.b);
                columns.addElement(provider.c);
                row.a(columns);
            } else {
                provider.a = DeviceUtil.f(Util.b(body, "id=", ";"));
                sipProviders.addElement(provider);
                ObjectList columns = new ObjectList();
                columns.addElement(provider.b);
                columns.addElement(provider.c);
                sipProviderList.a(columns);
            }
            scheduleAction(18, "");
            return;
        }
        if (sipProviderRemoving && body.indexOf("remove_sip_provider_processed") != -1) {
            hideProgress();
            sipProviderRemoving = false;
            int index = sipProviderList.s();
            if (index >= 0 && index < sipProviders.size()) {
                sipProviders.removeElementAt(index);
                sipProviderList.b(index);
            }
            scheduleAction(18, "");
            return;
        }
        if (dialPlansRequested && body.indexOf("getdialplans_processed") != -1) {
            hideProgress();
            dialPlansRequested = false;
            dialPlans.removeAllElements();
            ObjectList lines = Util.b(body, "\n");
            for (int n = 0; n < lines.size(); n++) {
                ObjectList fields = Util.b((String) lines.elementAt(n), ";");
                if (fields.size() >= 6) {
                    ConnectionSettings plan = new ConnectionSettings();
                    plan.a = DeviceUtil.f((String) fields.elementAt(0));
                    plan.c = (String) fields.elementAt(1);
                    plan.b = (String) fields.elementAt(2);
                    plan.d = ((String) fields.elementAt(3)).equals("1");
                    plan.e = DeviceUtil.f((String) fields.elementAt(4));
                    plan.f = (String) fields.elementAt(5);
                    plan.g = DeviceUtil.f((String) fields.elementAt(6));
                    dialPlans.addElement(plan);
                }
            }
            scheduleAction(19, "");
            return;
        }
        if (dialPlanSaving && body.indexOf("set_dial_plan_processed") != -1) {
            hideProgress();
            dialPlanSaving = false;
            ConnectionSettings plan = dialPlanForm.c();
            int index = -1;
            for (int n = 0; n < dialPlans.size(); n++) {
                if (((ConnectionSettings) dialPlans.elementAt(n)).g == plan.g) {
                    index = n;
                    break;
                }
            }
            if (index != -1) {
                ItemList row = (ItemList) dialPlanList.i(index);
                ObjectList columns = new ObjectList();
                columns.addElement(plan.c);
                columns.addElement(plan.b);
                row.a(columns);
            } else {
                plan.g = DeviceUtil.f(Util.b(body, "id=", ";"));
                dialPlans.addElement(plan);
                ObjectList columns = new ObjectList();
                columns.addElement(plan.c);
                columns.addElement(plan.b);
                dialPlanList.a(columns);
            }
            scheduleAction(20, "");
            return;
        }
        if (dialPlanRemoving && body.indexOf("remove_dial_plan_processed") != -1) {
            hideProgress();
            dialPlanRemoving = false;
            int index = dialPlanList.s();
            if (index >= 0 && index < dialPlans.size()) {
                dialPlans.removeElementAt(index);
                dialPlanList.b(index);
            }
            scheduleAction(20, "");
            return;
        }
        if (voipProvidersRequested && body.indexOf("get_voip_providers_processed") != -1) {
            hideProgress();
            voipProvidersRequested = false;
            scheduleAction(21, "<param><msg>" + Util.m(body) + "</msg></param>");
            return;
        }
        if (setMobileSent && body.indexOf("setmobile") != -1) {
            setMobileSent = false;
            if (Config.o.equals("Gizmo Project")) {
                session.m("service@voipgateway.example", "get_sip_providers");
                gizmoCheckPending = true;
                return;
            }
            return;
        }
        if (gizmoCheckPending && body.indexOf("get_sip_providers_processed") != -1) {
            gizmoCheckPending = false;
            boolean found = false;
            ObjectList lines = Util.b(body, "\n");
            for (int n = 0; n < lines.size(); n++) {
                ObjectList fields = Util.b((String) lines.elementAt(n), ";");
                if (fields.size() >= 9 && ((String) fields.elementAt(2)).equals("proxy01.sipphone.com")) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                // Register the Gizmo SIP account with the gateway
                String user = Util.b(Config.l);
                String host = "proxy01.sipphone.com";
                String port = "5060";
                String password = Config.m;
                String request = "set_sip_provider " + Util.q(user + ";" + host + ";" + port + ";" + password + ";"
                        + "1" + ";" + "+" + ";" + "1" + ";" + "0" + ";");
                session.m("service@voipgateway.example", request);
            }
            return;
        }
        if (body.indexOf("ErrorNotRegistered") != -1) {
            String gateway = Formatter.r(from);
            if (gateway.equals("aim.transport.messenger.example")) {
                if (Config.ao.length() > 0) {
                    session.g("aim.transport.messenger.example", Config.ao, Config.ap);
                    return;
                }
            } else if (gateway.equals("icq.transport.messenger.example")) {
                if (Config.ak.length() > 0) {
                    session.g("icq.transport.messenger.example", Config.ak, Config.al);
                    return;
                }
            } else if (gateway.equals("msn.transport.messenger.example")) {
                if (Config.ai.length() > 0) {
                    session.g("msn.transport.messenger.example", Config.ai, Config.aj);
                    return;
                }
            } else if (gateway.equals("yahoo.transport.messenger.example") && Config.am.length() > 0) {
                session.g("yahoo.transport.messenger.example", Config.am, Config.an);
            }
            return;
        }
        if (body.indexOf("ConnectionFailed Wrong") != -1) {
            String name = transportName(Formatter.r(from));
            if (name.length() > 0) {
                String message = Strings.a(212);
                scheduleAction(9, "<param><im>" + Util.m(name) + "</im><msg>" + Util.m(message) + "</msg></param>");
            }
            return;
        }
        if (body.indexOf("ConnectionFailed UserBlocked") != -1) {
            String name = transportName(Formatter.r(from));
            if (name.length() > 0) {
                String message = Strings.a(487);
                scheduleAction(9, "<param><im>" + Util.m(name) + "</im><msg>" + Util.m(message) + "</msg></param>");
            }
            return;
        }
        if (body.indexOf("AlreadyConnected") == -1) {
            return;
        }
        String name = transportName(Formatter.r(from));
        String jid = Util.a(body, "jid=");
        if (name.length() <= 0) {
            return;
        }
        String message = Strings.a(486) + " (JID: " + jid + ")";
        scheduleAction(9, "<param><im>" + Util.m(name) + "</im><msg>" + Util.m(message) + "</msg></param>");
    }

    // Short transport name for a gateway host, only when an account for it is configured
    private static String transportName(String gateway) {
        String name = "";
        if (gateway.equals("aim.transport.messenger.example")) {
            if (Config.ao.length() > 0) {
                name = "aim";
            }
        } else if (gateway.equals("icq.transport.messenger.example")) {
            if (Config.ak.length() > 0) {
                name = "icq";
            }
        } else if (gateway.equals("msn.transport.messenger.example")) {
            if (Config.ai.length() > 0) {
                name = "msn";
            }
        } else if (gateway.equals("yahoo.transport.messenger.example") && Config.am.length() > 0) {
            name = "yahoo";
        }
        return name;
    }

    public final void g(String jid, XmlParser error) {
        scheduleAction(4, "<param><fjid>" + Util.m(jid) + "</fjid><fxml>" + error.toString() + "</fxml></param>");
    }

    public final void b(String from, String code, String text) {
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
            scheduleAction(9, "<param><im>" + Util.m(name) + "</im><msg>" + Util.m("Wrong password or username!")
                    + "</msg></param>");
            return;
        }
        a(from, "[" + Strings.a(339) + (code.length() > 0 ? ": " + code : "") + "] " + text);
    }

    public final void a(String jid, ObjectList items) {
        if (discoPending) {
            hideProgress();
            discoPending = false;
            discoItems = items;
            scheduleAction(16, "<param><fjid>" + Util.m(jid) + "</fjid></param>");
        }
    }

    public final void h(String jid, XmlParser error) {
        if (discoPending) {
            hideProgress();
            discoPending = false;
            String previous = discoItemsForm != null ? "mDiscoItemsForm" : "mDiscoServersForm";
            scheduleAction(4, "<param><fjid>" + Util.m(jid) + "</fjid><fxml>" + error.toString()
                    + "</fxml><prevScreen>" + previous + "</prevScreen></param>");
        }
    }

    public final void a(ObjectList infoList, ObjectMap infoMap) {
        discoInfoList = infoList;
        discoInfoMap = infoMap;
    }

    public final void i(String jid, XmlParser error) {
        h(jid, error);
    }

    public final void j(String jid, XmlParser form) {
        if (registerPending) {
            hideProgress();
            registerPending = false;
            scheduleAction(15, "<param><fjid>" + Util.m(jid) + "</fjid><fxml>" + form.toString() + "</fxml></param>");
        }
    }

    public final void k(String jid, XmlParser error) {
        if (registerPending) {
            hideProgress();
            registerPending = false;
            scheduleAction(4, "<param><fjid>" + Util.m(jid) + "</fjid><fxml>" + error.toString()
                    + "</fxml><prevScreen>mDiscoItemsForm</prevScreen></param>");
        }
    }

    public final void l(String jid, XmlParser error) {
        scheduleAction(4, "<param><fjid>" + Util.m(jid) + "</fjid><fxml>" + error.toString()
                + "</fxml><prevScreen>mRegistrationForm</prevScreen></param>");
    }

    public final void m(String jid, XmlParser result) {
        if (commandPending) {
            hideProgress();
            commandPending = false;
            if (result.b("x").toString().length() > 0) {
                scheduleAction(12, "<param><fjid>" + Util.m(jid) + "</fjid><fxml>" + result.toString()
                        + "</fxml></param>");
            } else {
                String note = result.b("note").b();
                scheduleAction(14, "<param><fjid>" + Util.m(jid) + "</fjid><info>" + Util.m(note)
                        + "</info></param>");
            }
        }
    }

    public final void n(String jid, XmlParser error) {
        if (commandPending) {
            hideProgress();
            commandPending = false;
            scheduleAction(4, "<param><fjid>" + Util.m(jid) + "</fjid><fxml>" + error.toString()
                    + "</fxml><prevScreen>mDiscoItemsForm</prevScreen></param>");
        }
    }

    public final void o(String jid, XmlParser form) {
        if (searchPending) {
            hideProgress();
            searchPending = false;
            scheduleAction(11, "<param><fjid>" + Util.m(jid) + "</fjid><fxml>" + form.toString() + "</fxml></param>");
        }
    }

    public final void p(String jid, XmlParser error) {
        if (searchPending) {
            hideProgress();
            searchPending = false;
            scheduleAction(4, "<param><fjid>" + Util.m(jid) + "</fjid><fxml>" + error.toString()
                    + "</fxml><prevScreen>mDiscoItemsForm</prevScreen></param>");
        }
    }

    public final void q(String jid, XmlParser result) {
        if (searchSubmitPending) {
            hideProgress();
            searchSubmitPending = false;
            scheduleAction(10, "<param><fjid>" + Util.m(jid) + "</fjid><fxml>" + result.toString() + "</fxml></param>");
        }
    }

    public final void r(String jid, XmlParser error) {
        if (searchSubmitPending) {
            hideProgress();
            searchSubmitPending = false;
            scheduleAction(4, "<param><fjid>" + Util.m(jid) + "</fjid><fxml>" + error.toString()
                    + "</fxml><prevScreen>mSearchForm</prevScreen></param>");
        }
    }

    public final void e(String jid, String iqId) {
        ObjectList features = new ObjectList();
        features.addElement("jabber:iq:version");
        if (AppState.d) {
            features.addElement("http://jabber.org/protocol/si");
            features.addElement("http://jabber.org/protocol/si/profile/file-transfer");
            features.addElement("http://jabber.org/protocol/bytestreams");
        }
        session.a(jid, iqId, features);
    }

    public final void Q() {
        updateTitle();
    }

    public final void f(String jid, String iqId) {
        session.b(jid, iqId, "Love-Chat", "New-Smiles 2011", DeviceUtil.h());
    }

    public final void i(String token) {
        scheduleAction(26, "<param><token>" + Util.m(token) + "</token></param>");
    }

    private void loginTransport(String name) {
        if (name.equals("msn")) {
            if (Config.ai.length() > 0) {
                session.g("msn.transport.messenger.example", Config.ai, Config.aj);
            }
            if (session.a().c("msn.transport.messenger.example") && Config.ai.length() == 0) {
                session.m("msn.transport.messenger.example");
                return;
            }
        } else if (name.equals("icq")) {
            if (Config.ak.length() > 0) {
                session.g("icq.transport.messenger.example", Config.ak, Config.al);
            }
            if (session.a().c("icq.transport.messenger.example") && Config.ak.length() == 0) {
                session.m("icq.transport.messenger.example");
                return;
            }
        } else if (name.equals("yahoo")) {
            if (Config.am.length() > 0) {
                session.g("yahoo.transport.messenger.example", Config.am, Config.an);
            }
            if (session.a().c("yahoo.transport.messenger.example") && Config.am.length() == 0) {
                session.m("yahoo.transport.messenger.example");
                return;
            }
        } else if (name.equals("aim")) {
            if (Config.ao.length() > 0) {
                session.g("aim.transport.messenger.example", Config.ao, Config.ap);
            }
            if (session.a().c("aim.transport.messenger.example") && Config.ao.length() == 0) {
                session.m("aim.transport.messenger.example");
            }
        }
    }

    private void showTransportLogin(String name, String message) {
        if (v().a() != transportLoginForm) {
            transportLoginForm = new LoginForm(v(), this, 27, 173, name, message);
            transportLoginForm.a((Displayable) this);
        }
    }

    private void postNotification(MessageView view, String text, int command, ItemData contact) {
        boolean inRoster = false;
        if (view == contactList) {
            inRoster = true;
        }
        int id = ++notificationCounter;
        view.a(text, command, contact, id, inRoster);
        // The notification expires after 15 seconds
        notifications.a(new Integer(id), new Integer(new DateFormatter().a() + 15));
    }

    private void scheduleAction(int action, String params) {
        pendingAction = action;
        pendingParams = params;
    }

    private void runPendingAction() {
        if (pendingAction == -1) {
            return;
        }
        int action = pendingAction;
        pendingAction = -1;
        String params = pendingParams;
        XmlParser parser = new XmlParser();
        parser.a(params.toCharArray(), 0, params.length());
        if (action == 1 && v().a() != requestForm) {
            String jid = parser.b("fjid").b();
            XmlParser form = new XmlParser();
            parser.b("fxml").a(form);
            ScreenSwitcher switcher = v();
            int okCommand = !Formatter.r(jid).equals(session.m()) && jid.length() != 0 ? 0 : 144;
            Formatter.r(jid);
            requestForm = new FileRequestScreen(switcher, this, okCommand, form);
            requestForm.a(!Formatter.r(jid).equals(session.m()) && jid.length() != 0
                    ? (Displayable) inviteForm : (Displayable) this);
            return;
        }
        if (action == 2) {
            AppController.a(parser.b("msg").b());
            return;
        }
        if (action == 4 && v().a() != discoResultForm) {
            String jid = parser.b("fjid").b();
            XmlParser form = new XmlParser();
            parser.b("fxml").a(form);
            TalkScreen back = this;
            if (parser.b("prevScreen").b().length() > 0) {
                String previous = parser.b("prevScreen").b();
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
            discoResultForm = new DiscoResultForm(v(), jid, form);
            discoResultForm.a((Displayable) back);
            return;
        }
        if (action == 5) {
            String jid = parser.b("fjid").b();
            XmlParser form = new XmlParser();
            parser.b("fxml").a(form);
            dataForm = new DataForm(v(), Strings.a(295), jid, form, this);
            dataForm.a(91, 6, 1);
            dataForm.a(61, 1, 2);
            dataForm.a((Displayable) this);
            return;
        }
        if (action == 6) {
            String jid = parser.b("fjid").b();
            XmlParser list = new XmlParser();
            parser.b("fxml").a(list);
            ObjectMap members = new ObjectMap();
            XmlParser item = new XmlParser();
            while (list.a(item)) {
                String memberJid = Formatter.r(item.a("jid"));
                int affiliation = Formatter.a(item.a("affiliation"));
                int role = Formatter.b(item.a("role"));
                String memberNick = item.a("nick");
                ItemData member = new ItemData();
                member.a = memberJid;
                member.f = memberJid;
                member.c = memberNick.length() > 0 ? memberNick : memberJid;
                member.j = affiliation;
                member.k = role;
                members.a(memberJid, member);
            }
            String caption = "";
            if (affiliationMode == 4) {
                caption = Strings.a(290) + " (" + jid + ")";
            } else if (affiliationMode == 3) {
                caption = Strings.a(291) + " (" + jid + ")";
            } else if (affiliationMode == 2) {
                caption = Strings.a(292) + " (" + jid + ")";
            } else if (affiliationMode == 1) {
                caption = Strings.a(293) + " (" + jid + ")";
            }
            affiliationChanges.a();
            contactPicker = new ContactPicker(v(), caption, members, this, 49, 0, false);
            contactPicker.a((Displayable) this);
            return;
        }
        if (action == 7 && v().a() != callRequestForm) {
            String from = parser.b("fromJid").b();
            String sessionId = parser.b("sessionId").b();
            ItemData contact;
            if ((contact = findContact(from)) != null) {
                callRequestForm = new ChoiceScreen(v(), this, sessionId, contact, 179, 180);
                callRequestForm.a((Displayable) this);
            }
            return;
        }
        if (action == 8) {
            String balance = parser.b("balance").b();
            String code = parser.b("code").b();
            balanceForm = new CostForm(v(), this, 71, balance, code);
            balanceForm.a((Displayable) this);
            return;
        }
        if (action == 9) {
            showTransportLogin(parser.b("im").b(), parser.b("msg").b());
            return;
        }
        if (action == 10) {
            String jid = parser.b("fjid").b();
            XmlParser form = new XmlParser();
            parser.b("fxml").a(form);
            searchResultForm = new DataForm(v(), Strings.a(374), jid, form, this);
            searchResultForm.a(104, 1, 2);
            searchResultForm.a((Displayable) discoItemsForm);
            return;
        }
        if (action == 11) {
            String jid = parser.b("fjid").b();
            XmlParser form = new XmlParser();
            parser.b("fxml").a(form);
            searchForm = new DataForm(v(), Strings.a(302), jid, form, this);
            searchForm.a(102, 2, 1);
            searchForm.a(101, 1, 2);
            searchForm.a((Displayable) discoItemsForm);
            return;
        }
        if (action == 12) {
            String jid = parser.b("fjid").b();
            XmlParser form = new XmlParser();
            parser.b("fxml").a(form);
            int okCommand = 0;
            if (form.a("status").equals("executing")) {
                okCommand = 105;
                commandNode = form.a("node");
                commandSession = form.a("sessionid");
            }
            commandForm = new DataForm(v(), Strings.a(374), jid, form, this);
            commandForm.a(okCommand, 2, 1);
            commandForm.a(98, 1, 2);
            commandForm.a((Displayable) discoItemsForm);
            return;
        }
        if (action == 14) {
            String jid = parser.b("fjid").b();
            String info = parser.b("info").b();
            if (info.length() == 0) {
                info = Strings.a(374);
            }
            infoForm = new RegisterForm(v(), jid, info);
            infoForm.a((Displayable) discoItemsForm);
            return;
        }
        if (action == 15) {
            String jid = parser.b("fjid").b();
            XmlParser form = new XmlParser();
            parser.b("fxml").a(form);
            registrationForm = new DataForm(v(), Strings.a(300) + " " + jid, jid, form, this);
            registrationForm.a(96, 2, 1);
            registrationForm.a(97, 1, 2);
            registrationForm.a((Displayable) this);
            return;
        }
        if (action == 16) {
            String jid = parser.b("fjid").b();
            ChoiceScreen2 back = discoItemsForm != null ? discoItemsForm : discoServersForm;
            String caption = discoItemsForm != null && discoItemsForm.G().length() > 0 ? discoItemsForm.G() : jid;
            discoItemsForm = new DiscoItemsForm(v(), this, 164, 146, caption, discoItems, discoInfoList, discoInfoMap, jid);
            discoForms.addElement(discoItemsForm);
            discoItemsForm.a((Displayable) back);
            return;
        }
        if (action == 17) {
            sipProviderList = new ProviderList(v(), sipProviders, this, 115, 116, 117);
            if (sipProviders.size() == 0) {
                a(116);
                return;
            }
            sipProviderList.a((Displayable) this);
            return;
        }
        if (action == 18) {
            v().a(sipProviderList);
            return;
        }
        if (action == 19) {
            dialPlanList = new ProviderList2(v(), dialPlans, this, 122, 123, 124);
            if (dialPlans.size() == 0) {
                a(123);
                return;
            }
            dialPlanList.a((Displayable) this);
            return;
        }
        if (action == 20) {
            v().a(dialPlanList);
            return;
        }
        if (action == 21) {
            String message = parser.b("msg").b();
            ObjectList providers = new ObjectList();
            ObjectList lines = Util.b(message, "\n");
            for (int n = 0; n < lines.size(); n++) {
                ObjectList fields = Util.b((String) lines.elementAt(n), ";");
                if (fields.size() >= 2) {
                    TextHolder holder = new TextHolder();
                    holder.a = (String) fields.elementAt(0);
                    providers.addElement(holder);
                }
            }
            dialPlanForm.a(providers);
            return;
        }
        if (action == 22) {
            costForm = new CostForm2(v(), fromNumber, toNumber, fromRates, toRates);
            costForm.a((Displayable) this);
            return;
        }
        if (action == 23) {
            costDetail = new CostDetail(v(), this, fromNumber.length() > 0 ? 197 : 195, fromNumber, toNumber, fromRates,
                    toRates);
            costDetail.a((Displayable) this);
            return;
        }
        if (action == 25) {
            F();
            return;
        }
        if (action == 26) {
            String token = parser.b("token").b();
            Icon image = DeviceUtil.e("https://www.google.com:443/accounts/Captcha?ctoken=" + Util.n(token));
            if (image == null) {
                image = DeviceUtil.e("http://www.messenger.example:80/Captcha.cgi?ctoken=" + Util.n(token));
            }
            if (image == null) {
                G();
                return;
            }
            captchaForm = new TextInputScreen(v(), token, image, this, 78);
            captchaForm.a(v().a());
        }
    }

    public final void R() {
        closing = true;
        connectState = 0;
        session.h();
    }

    private void startCallback(ItemData contact) {
        startCall(contact, "", "");
    }

    private void startCall(ItemData contact, String fromProvider, String toProvider) {
        if (contact != null && contact.i && contact.g > 0) {
            int atPos = contact.a.indexOf("@");
            contact.a.substring(atPos + 1);
            String user = contact.a.substring(0, atPos);
            String scheme;
            String target;
            if (contact.e == 7) {
                scheme = "Support-Love-Chat";
                target = contact.a;
            } else if (contact.e == 6) {
                scheme = "gtalk";
                target = contact.a;
            } else if (contact.e == 8) {
                scheme = "phone";
                target = user;
            } else if (contact.e == 9) {
                scheme = "msn";
                if (user.indexOf('%') != -1) {
                    target = Util.a(user, "%", "@");
                } else {
                    target = Util.a(user, "_at_", "@");
                }
            } else if (contact.e == 5) {
                scheme = "yahoo";
                target = Util.a(user, user.indexOf('%') != -1 ? "%" : "_at_", "@");
                if (user.indexOf('@') == -1) {
                    target = user + "@" + "yahoo.com";
                }
            } else if (contact.e == 2) {
                scheme = "sip";
                target = user + "@" + "gizmoproject.com";
            } else {
                if (contact.e != 10) {
                    return;
                }
                scheme = "sip";
                if (user.indexOf('%') != -1) {
                    target = Util.a(user, "%", "@");
                } else {
                    target = Util.a(user, "_at_", "@");
                }
            }
            if (contact.a.equals("service@voipgateway.example")) {
                scheme = "test";
                target = "test";
            }
            String caller = "phone:" + Config.n;
            String callee = scheme + ":" + target;
            callbackForm = new CallbackForm(v(), contact.c, this, 70, 17);
            callbackForm.a(Strings.a(195));
            callbackForm.a(C());
            callInProgress = true;
            session.m("service@voipgateway.example",
                    "callback " + caller + " " + callee + " empty " + fromProvider + " " + toProvider);
        }
    }

    private void requestVibrate() {
        vibratePending = true;
    }

    // Maps gateway-encoded JIDs (user%domain@gateway) back to their original address
    private static String normalizeJid(String jid) {
        String bare = Formatter.r(jid);
        if (bare.endsWith("voipgateway.example")) {
            String domain = Util.c(bare);
            String user = Util.b(bare);
            if (user.endsWith("%gizmoproject.com")) {
                String address = Util.a(user, "%", "@");
                domain = "chat.gizmoproject.com";
                user = Util.b(address);
            } else if (domain.equals("conference.voipgateway.example")) {
                String address = Util.a(user, "%", "@");
                domain = Util.c(address);
                user = Util.b(address);
            }
            return user + "@" + domain;
        }
        return jid;
    }

    public final void S() {
        updateInfo = AppController.c();
        updateReady = true;
    }

    private ItemData findContact(String jid) {
        String bare = Formatter.r(jid);
        SessionState state;
        if (conferences.c(bare) && (state = (SessionState) conferences.a(bare)).b.c(jid)) {
            return (ItemData) state.b.a(jid);
        }
        if (conferences.c(jid)) {
            return ((SessionState) conferences.a(jid)).f;
        }
        if (session.a().c(bare)) {
            return (ItemData) session.a().a(bare);
        }
        return null;
    }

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

    private static String transportOf(String jid) {
        String bare = Formatter.r(jid);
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

    public static void T() {
        Config.y += TrafficCounter.getBytesReceived();
        Config.z += TrafficCounter.getBytesSent();
        if (Config.X) {
            Config.Y += TrafficCounter.getCompressedBytesReceived();
            Config.Z += TrafficCounter.getCompressedBytesSent();
        } else {
            Config.Y += TrafficCounter.getBytesReceived();
            Config.Z += TrafficCounter.getBytesSent();
        }
        TrafficCounter.resetCounters();
        Config.a();
    }

    private void closeChat(ItemData contact) {
        if (contact == null) {
            return;
        }
        if (contact.e == 1) {
            String jid = contact.a;
            if (conferences.c(jid)) {
                SessionState state = (SessionState) conferences.a(jid);
                session.e(jid, state.a);
                state.c = 0;
                contact.g = 3;
                updateContact(contact);
                ObjectList occupants = state.b.c();
                for (int n = 0; n < occupants.size(); n++) {
                    ItemData occupant = (ItemData) occupants.elementAt(n);
                    if (chatViews.c(occupant)) {
                        chatViews.b(occupant);
                    }
                    int index;
                    if ((index = chatTabs.a(occupant.c, occupant)) != -1) {
                        chatTabs.l(index);
                    }
                    contactList.d(occupant);
                    occupant.b = 4;
                }
                state.a();
            }
        }
        chatViews.b(contact);
        int index;
        if ((index = chatTabs.a(contact.c, contact)) != -1) {
            chatTabs.l(index);
        }
        if (chatTabs.e() > 0) {
            if (index > 0) {
                index--;
            }
            chatTabs.n(index);
            return;
        }
        selectTab(title, (ItemData) null);
    }

    private ItemData addRoom(String jid, Room room) {
        SessionState state;
        if (conferences.c(jid)) {
            state = (SessionState) conferences.a(jid);
        } else {
            state = new SessionState();
            conferences.a(jid, state);
            state.a = room.c;
            state.f.a = jid;
            state.f.f = jid;
            state.f.c = jid;
            state.f.e = 1;
            state.f.b = 3;
            state.f.g = 3;
            state.f.h = room.d;
            state.f.i = true;
        }
        updateContact(state.f);
        return state.f;
    }

    private void joinRoom(String jid) {
        if (!Config.a.c(jid)) {
            return;
        }
        Room room = (Room) Config.a.a(jid);
        if (conferences.c(jid)) {
            SessionState state = (SessionState) conferences.a(jid);
            state.a = room.c;
            ObjectList keys = state.b.b();
            for (int n = 0; n < keys.size(); n++) {
                String key = (String) keys.elementAt(n);
                ItemData occupant = (ItemData) state.b.a(key);
                if (chatViews.c(occupant)) {
                    occupant.g = 0;
                } else {
                    state.b.b(key);
                }
            }
            session.c(jid, room.c, room.g);
            state.c = new DateFormatter().a();
            state.f.g = 1;
        }
    }
}
