package bridano;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Shared set-up for tests that run the program's own session against the local prosody: one
 * headless device with a display and in-memory record stores, then a ChatRosterScreen per account,
 * connected as AppController.openChat does.
 */
final class ProgramSession {
    /**
     * Static, so one switcher serves every session and test; setUp sets it once.
     */
    static ScreenSwitcher screens;
    final ChatRosterScreen screen;
    final Formatter session;

    /** The device set-up of org.microemu.app.Headless: MicroEmulator's default device, no window. */
    static EmulatorContext setUpDevice() throws Exception {
        // Each member is made once, so every getter always returns the same object.
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return displayComponent; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            public InputStream getResourceAsStream(String name) { return ProgramSession.class.getResourceAsStream(name); }
            // No platform request is carried out; platformRequests records them through a proxy
            // instead.
            public boolean platformRequest(String url) { return false; }
        };
        DeviceFactory.setDevice(DeviceImpl.create(context, ProgramSession.class.getClassLoader(),
                DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
        return context;
    }

    /** The controller the login screen and the chat are shown through, made once, without its start-up. */
    static void setUpController() throws Exception {
        setUp();
        // The controller is made only once per JVM; cancelling startupTimer keeps its scheduled
        // start-up from running under the tests.
        if (AppController.instance == null) {
            new AppController(screens);
            ((TaskScheduler) field(AppController.instance, "startupTimer")).cancelTimer();
        }
    }

    /** Runs the action and returns the URLs it handed to platformRequest. */
    static List<Object> platformRequests(Runnable action) {
        MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        List<Object> opened = new ArrayList<Object>();
        // The proxy records each platformRequest argument and still passes every call on to the
        // emulator it replaced.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(ProgramSession.class.getClassLoader(),
                new Class[] {MicroEmulator.class}, (proxy, method, args) -> {
                    if (method.getName().equals("platformRequest")) opened.add(args[0]);
                    return method.invoke(emulator, args);
                }));
        try {
            action.run();
        } finally {
            // Restored in finally, so later tests see the plain emulator even when the action
            // throws.
            MIDletBridge.setMicroEmulator(emulator);
        }
        return opened;
    }

    /**
     * Synchronized and guarded by screens, so the server start and device set-up run only once,
     * even with several callers.
     */
    static synchronized void setUp() throws Exception {
        if (screens != null) return;
        // starts prosody unless it runs, makes alice and bob, writes target/prosody/truststore.jks
        new ProcessBuilder("bash", "stubs/server.sh").inheritIO().start().waitFor();
        final EmulatorContext context = setUpDevice();
        final RecordStoreManager manager = new MemoryRecordStoreManager();
        MIDletBridge.setMicroEmulator(new MicroEmulator() {
            public RecordStoreManager getRecordStoreManager() { return manager; }
            public Launcher getLauncher() { return null; }
            public String getAppProperty(String key) { return null; }
            public InputStream getResourceAsStream(String name) { return context.getResourceAsStream(name); }
            public void notifyDestroyed(MIDletContext c) { }
            public void destroyMIDletContext(MIDletContext c) { }
            public int checkPermission(String permission) { return 1; }
            public boolean platformRequest(String url) { return false; }
        });
        AppState.midlet = new MIDlet() {
            protected void startApp() { }
            protected void pauseApp() { }
            protected void destroyApp(boolean unconditional) { }
        };
        // as the launcher does, so Image.createImage finds resources on every thread (the reader thread too)
        MIDletBridge.setCurrentMIDlet(AppState.midlet);
        // ProgramSession.screens and AppState.screens are one and the same switcher.
        screens = AppState.screens = new ScreenSwitcher(Display.getDisplay(AppState.midlet));
        // Settings are loaded first because Strings is loaded in Settings.language.
        Settings.loadSettings();
        Strings.load(Settings.language);
        AppController.form = new FormScreenHolder(screens, "", "", null, 0);
    }

    /**
     * Logs user@localhost (password "secret") in over connectionType: "TCP socket" (port 5222),
     * "SSL socket" (5223), "HTTP binding" (stubs/prosody/mod_httpb_gateway.lua) or "Auto".
     */
    ProgramSession(String user, String connectionType) throws Exception {
        setUp();
        Settings.account = "Jabber";
        Settings.username = user + "@localhost";
        Settings.password = "secret";
        Settings.host = "localhost";
        // Left empty so the port follows the connection type, as listed above.
        Settings.port = "";
        Settings.connectionType = connectionType;
        // not the first run, so no sample rooms from conferences.txt; no rooms left by other tests
        Settings.firstRun = false;
        // Rooms are static settings, so rooms saved by one test would otherwise be joined by the
        // next.
        Settings.rooms.clear();
        screen = AppController.chatSession = new ChatRosterScreen(screens);
        // Read before connect, so tests hold the same session object the screen connects with.
        session = (Formatter) field(screen, "session");
        screen.connect();
    }

    ProgramSession(String user) throws Exception {
        this(user, "TCP socket");
    }

    boolean loggedIn() {
        return ((Integer) field(screen, "connectState")).intValue() == 4;
    }

    boolean rosterReceived() {
        return ((Boolean) field(screen, "rosterReceived")).booleanValue();
    }

    /** Polls the condition for up to 10 s; returns its last value. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms, about 200 times in 10 s; after the deadline it returns false without
        // checking again.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) return false;
        }
        return true;
    }

    void close() {
        // Closing only suspends the screen; static Settings stay as the test left them.
        screen.suspend();
    }

    /** Reads a field, private ones too, of the object's class or its superclasses. */
    static Object field(Object o, String name) {
        // getDeclaredField only sees a class's own fields, so each superclass is tried in turn;
        // NoSuchFieldException moves on to the next.
        for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        // Thrown only when no class in the chain declares the name.
        throw new IllegalArgumentException(name);
    }
}
