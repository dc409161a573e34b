/*
 * Drives the settings screens of a logged-in session, the way a user would, and checks that the
 * values survive a save and a reload. The first test opens the connection and sounds forms from
 * the settings menu and changes one option in each. It then overwrites the static Settings fields
 * and calls loadSettings, so the assertions pass only if the forms persisted the values. The
 * second test saves a last-update stamp six days old and builds an AppController. It waits for the
 * update screen to appear and checks its message and that the stamp moved forward.
 */
package bridano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SettingsMenuTest {

    /**
     * Focuses the menu row with the given label and sends command 255 to the menu, then returns
     * whatever the menu now holds in the named form field.
     */
    private static TalkScreen open(SettingsMenu menu, String entry, String form) {
        menu.setSelectedItem(menu.indexOfLabel(entry));
        menu.handleCommand(255);
        return (TalkScreen) ProgramSession.field(menu, form);
    }

    @Test
    public void settingsChangedThroughTheirFormsSurviveASaveAndLoad() throws Exception {
        ProgramSession sam = new ProgramSession("sam");
        assertTrue(ProgramSession.waitFor(sam::loggedIn));
        sam.screen.handleCommand(11);
        SettingsMenu menu = (SettingsMenu) ProgramSession.field(sam.screen, "settingsMenu");

        // The option at index 5 of the connection form is set to "200000", the same number later
        // read back from Settings.pingTimeout.
        TalkScreen connection = open(menu, "connection", "connectionForm");
        ((OptionSelector) connection.getItem(5)).setSelectedLabel("200000");
        connection.handleCommand(255);
        TalkScreen sounds = open(menu, "sounds", "soundsForm");
        // Flipping the current value makes the check meaningful whatever was stored before.
        boolean vibrate = !Settings.vibratePopup;
        ((InfoPopup) sounds.getItem(1)).setSelected(vibrate);
        sounds.handleCommand(255);
        // Once both forms have handled their command, the settings menu must be the current screen
        // again.
        assertTrue(ProgramSession.screens.getCurrent() == menu);

        // as at the next start
        Settings.pingTimeout = 0;
        // Both fields now differ from the saved values, so the equality checks can pass only if
        // loadSettings reads them back from storage.
        Settings.vibratePopup = !vibrate;
        Settings.loadSettings();
        assertEquals(200000, Settings.pingTimeout);
        assertEquals(vibrate, Settings.vibratePopup);
        sam.close();
    }

    @Test
    public void updateCheckAtStartShowsTheStandInsAnswer() throws Exception {
        ProgramSession.setUp();
        // the last check was six days ago
        int sixDaysAgo = new SentTime().getSeconds() - 6 * 86400;
        // Saved before AppController is built, so start-up finds a last check made 6 × 86400
        // seconds earlier.
        Settings.username = "sam@localhost";
        Settings.lastUpdate = sixDaysAgo;
        Settings.saveSettings();
        // Cleared so that the wait below is satisfied only by a screen this start-up creates.
        AppController.updateScreen = null;

        new AppController(ProgramSession.screens);
        assertTrue(ProgramSession.waitFor(() -> AppController.updateScreen != null));
        assertTrue(ProgramSession.screens.getCurrent() == AppController.updateScreen);
        String text = ((TextLabelItem) ProgramSession.field(AppController.updateScreen, "messageLabel")).getText();
        // Both substrings must appear after the first character, because indexOf > 0 fails for a
        // match at position 0 as well as for none.
        assertTrue(text, text.indexOf(": 2.0\n") > 0 && text.indexOf("176 Kb") > 0);
        assertTrue(Settings.lastUpdate > sixDaysAgo);
    }
}
