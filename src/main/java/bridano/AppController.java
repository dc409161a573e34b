/*
 * Drives the app from launch to chat. The constructor shows a display listener and schedules
 * startup, which loads settings and strings and then takes one of three paths: a periodic update
 * check, the login screen, or a connecting dialog that leads to chat. Timers and the shared
 * progress dialog report back through onSelect and handleCommand using small integer ids. The
 * static helpers rely on the constructor having set instance and on startup having created form.
 * The update result passes between threads through updateMessage and the volatile updateReady
 * flag.
 */
package bridano;

import javax.microedition.lcdui.Displayable;

public final class AppController implements SelectListener, CommandHandler
{
    public static FormScreenHolder form;
    public static ChatRosterScreen chatSession;
    public static LoginScreen loginScreen;
    public static UpdateScreen updateScreen;
    public static DisplayListener displayListener;
    
    private TaskScheduler startupTimer = new TaskScheduler();
    private TaskScheduler loginTimer = new TaskScheduler();
    private TaskScheduler updateTimer = new TaskScheduler();
    
    public static String updateMessage = "";
    public static volatile boolean updateReady;
    
    static AppController instance;
    private ScreenSwitcher display;
    
    public AppController(ScreenSwitcher display)
    {
        instance = this;
        this.display = display;
        displayListener = new DisplayListener();
        this.display.show(displayListener);
        // Startup is deferred by 200 ms with id 1, the value onSelect maps to startup.
        startupTimer.scheduleOnce(this, 1, 200);
    }
    
    
    /**
     * Reuses the single form as a progress dialog; forward and cancel are command ids that later
     * reach handleCommand, so form must already exist.
     */
    private static void showAlert(String caption, String text, int forward, int cancel)
    {
        form.setHeading(caption);
        form.setText(text);
        form.setListenerWithMode(instance, forward, cancel);
        form.setPendingDisplayable(form);
    }
    
    
    private static void resetDialog()
    {
        form.stopAnimation();
        form.setHeading("");
    }
    
    
    public final void onSelect(int item)
    {
        if (item == 1)
        {
            startup();
        }
        else if (item == 2)
        {
            openChat();
        }
        else if (item == 3)
        {
            handleUpdateResult();
        }
    }
    
    
    private void startup()
    {
        Settings.loadSettings();
        if (Settings.version.length() == 0) {
            Settings.inCounter                  = 0;
            Settings.outCounter                 = 0;
            Settings.uncompressedInCounter      = 0;
            Settings.uncompressedOutCounter     = 0;
            Settings.dateCounter                = new SentTime().formatDate() + " " + new SentTime().formatTime();
        }

        Strings.load(Settings.language);

        form = new FormScreenHolder(this.display, "", "", null, 0);
        // On first run lastUpdate is only stamped. After that a check is due once 432000 seconds
        // (5 days) have passed, e.g. stamped at 1000, a check runs from 433000 on.
        if (Settings.lastUpdate == 0) {
            Settings.lastUpdate = new SentTime().getSeconds();
        } else if ((new SentTime().getSeconds()) - Settings.lastUpdate >= 432000) {
            // Time for a periodic update check.
            Settings.lastUpdate = new SentTime().getSeconds();
            Settings.saveSettings();
            showAlert (Strings.get(242), Strings.get(190), 251, 4);
            // Cleared before the worker starts so the poll cannot see a result from an earlier
            // check.
            updateReady = false;
            (new TaskThread2()).start();
            updateTimer.scheduleRepeating (this, 3, 500, 500);
            return;
        }
        if (Settings.username.equals("")) {
            showLogin();
        } else {
            // With a saved username, a connecting dialog is shown and chat opens after 3000 ms
            // with id 2. The dialog's forward command 254 cancels that timer and goes to login
            // instead.
            showAlert(Strings.get(238), Strings.get(190), 254, 44);
            loginTimer.scheduleOnce (instance, 2, 3000);
        }
    }
    
    
    public static void openChat()
    {
        // Only one chat session is kept: any previous one is suspended and dropped before a new
        // one connects.
        if (chatSession != null) {
            chatSession.suspend();
            chatSession = null;
        }
        showAlert(Strings.get(196), Strings.get(190), 255, 3);
        chatSession = new ChatRosterScreen(instance.display);
        chatSession.connect();
    }
    
    
    public final void handleCommand(int result)
    {
        if (result == 255)
        {
            if (chatSession != null) {
                chatSession.disconnect();
            }
            resetDialog();
            showLogin();
        }
        else if (result == 254)
        {
            loginTimer.cancelTimer();
            resetDialog();
            showLogin();
        }
        else if (result == 251)
        {
            updateTimer.cancelTimer();
            resetDialog();
            openChat();
        }
    }
    
    
    /**
     * Applies the saved font sizes to the shared progress dialog.
     */
    public final void reloadFonts()
    {
        form.applyTheme();
    }
    
    
    public static void showLogin()
    {
        showLoginForm("");
    }
    
    
    public static void showLoginForm(String arg)
    {
        loginScreen = new LoginScreen (instance.display, arg, false);
        loginScreen.setPendingDisplayable(loginScreen);
    }
    
    
    private void handleUpdateResult()
    {
        if (updateReady)
        {
            updateTimer.cancelTimer();
            resetDialog();
            // Responses starting with need_update open the update screen; any other response,
            // including an empty one, continues to chat.
            if (updateMessage.startsWith("need_update"))
            {
                updateScreen = new UpdateScreen (display, updateMessage, this, 251);
                updateScreen.setPendingDisplayable((Displayable) updateScreen);
            }
            else
            {
                openChat();
            }
        }
    }
    
    
    public static String fetchUpdateInfo()
    {
        String url = "http://updates.example/update.html";
        String post = "username=" + ColorUtil.urlEncode(Settings.username) + "&version=" + "New-Smiles";
        String response = HttpHelper.request(url, post, "POST");

        return response;
    }
    
    
    /**
     * The message is stored before the volatile flag is raised, so a poll that sees updateReady
     * true also sees the response.
     */
    public static void checkUpdates() {
        updateMessage = fetchUpdateInfo();
        updateReady = true;
    }
    
}
