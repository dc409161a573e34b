/*
 * Drives the chat screen through real sign-ins to the local server for the account type set in
 * signIn. The first test starts with an empty Settings.cookie and expects a token there after
 * sign-in. It then sets a custom status through the status screen, signs in again, and expects the
 * same token and the status back from the server. Settings and AppController are static and
 * shared, so each test resets what it depends on before connecting and suspends every screen it
 * opens.
 */
package bridano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Google Talk accounts against stubs/prosody/mod_google_talk.lua: ClientLogin, X-GOOGLE-TOKEN, shared status. */
public class GoogleTalkTest {

    /** Signs gus@gmail.com in on a new chat screen, as the login screen opens the chat. */
    private static ChatRosterScreen signIn(String password) throws Exception {
        // Device, display and controller are made only on the first call, so signIn can run twice
        // in one test.
        ProgramSession.setUpController();
        Settings.account = "Google Talk";
        Settings.username = "gus";
        Settings.password = password;
        // Emptied so the localhost host that ProgramSession sessions set is not carried into this
        // account.
        Settings.host = "";
        Settings.port = "";
        Settings.connectionType = "TCP socket";
        Settings.firstRun = false;
        // Rooms saved by other tests are dropped, so this session starts with none.
        Settings.rooms.clear();
        // Kept in AppController.chatSession before connect, where the controller expects the open
        // chat.
        ChatRosterScreen screen = AppController.chatSession = new ChatRosterScreen(ProgramSession.screens);
        screen.connect();
        return screen;
    }

    private static boolean loggedIn(ChatRosterScreen screen) {
        // connectState is private and read by reflection; 4 is the value these tests wait for as
        // signed in.
        return ((Integer) ProgramSession.field(screen, "connectState")).intValue() == 4;
    }

    @Test
    public void gusSignsInWithAClientLoginTokenAndAddsASharedStatus() throws Exception {
        // Starting from an empty cookie means a non-empty cookie after sign-in can only come from
        // this sign-in.
        Settings.cookie = "";
        ChatRosterScreen screen = signIn("secret");
        assertTrue(ProgramSession.waitFor(() -> loggedIn(screen)));
        Formatter session = (Formatter) ProgramSession.field(screen, "session");
        assertEquals("gus@gmail.com", session.getBareJid());
        String token = Settings.cookie;
        assertTrue(token.length() > 0);

        // Status menu: the shared-status screen; "Custom message ..." under Available, type a text, OK
        screen.handleCommand(1);
        OptionListScreen statuses = (OptionListScreen) ProgramSession.field(screen, "statusForm");
        for (int i = 0; i < statuses.getItemCount(); i++) {
            ListItem item = (ListItem) statuses.getItem(i);
            // Selects the entry with id 1 whose label is string 96 plus " ...". If none matches,
            // the selection stays where it was.
            if (item.getId() == 1 && item.getLabel().equals(Strings.get(96) + " ...")) statuses.setSelectedItem(i);
        }
        statuses.handleCommand(254);
        // The time stamp makes the text unique, so a status left on the server by an earlier run
        // cannot pass the checks after the second sign-in.
        String text = "Lunch " + System.currentTimeMillis();
        ((LimitedTextBox) ProgramSession.field(statuses, "editor")).setString(text);
        statuses.handleCommand(253);
        assertEquals(text, session.getStatusText());
        // The first session is closed before the second sign-in.
        screen.suspend();

        // signing in again with the kept token, the status and its list come back from the server
        ChatRosterScreen again = signIn("secret");
        assertTrue(ProgramSession.waitFor(() -> loggedIn(again)));
        Formatter next = (Formatter) ProgramSession.field(again, "session");
        // An unchanged cookie shows the second sign-in reused the kept token rather than storing a
        // new one.
        assertEquals(token, Settings.cookie);
        // the shared status arrives after the roster
        assertTrue(ProgramSession.waitFor(() -> text.equals(next.getStatusText())));
        // Show value 1 matches the id of the entry chosen on the status screen.
        assertEquals(1, next.getShow());
        assertTrue(((ObjectList) next.getStatusLists().elementAt(1)).contains(text));
        // the status screen shows it once, under Available, selected
        again.handleCommand(1);
        OptionListScreen shown = (OptionListScreen) ProgramSession.field(again, "statusForm");
        int found = 0;
        for (int i = 0; i < shown.getItemCount(); i++) {
            if (((ListItem) shown.getItem(i)).getLabel().equals(text)) found++;
        }
        // Exactly one label must equal the text, so the status from the server and the one in the
        // local list are not both listed.
        assertEquals(1, found);
        assertEquals(text, ((ListItem) shown.getItem(shown.getSelectedIndex())).getLabel());
        again.suspend();
    }

    @Test
    public void aWrongPasswordEndsOnTheLoginScreenWithItsError() throws Exception {
        Settings.cookie = "";
        // Cleared first, so the wait below succeeds only once the failed sign-in has set a new
        // login screen.
        AppController.loginScreen = null;
        ChatRosterScreen screen = signIn("wrong");
        assertTrue(ProgramSession.waitFor(() -> AppController.loginScreen != null));
        assertEquals(Strings.get(212), ((TextLabelItem) ProgramSession.field(AppController.loginScreen, "hintField")).getText());
        // The chat screen made by signIn is suspended even though its sign-in failed.
        screen.suspend();
    }
}
