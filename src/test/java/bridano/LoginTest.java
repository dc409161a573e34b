/*
 * Exercises sign-in end to end. Sessions log in over each connection type, with compression, and
 * through a second account type on a live screen. The login screen is also filled in field by
 * field and submitted with command 252. Login, roster and presence arrive on other threads, so the
 * tests poll with waitFor and read private state through ProgramSession.field. Settings and
 * AppController are static and shared, so each test sets what it needs, clears
 * AppController.loginScreen before waiting for it to come back, and suspends every chat screen it
 * opens.
 */
package bridano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LoginTest {

    @Test
    public void aliceLogsInOverTcpAndHerRosterArrives() throws Exception {
        // A first session puts bob on alice's roster, so the roster of the next login has an entry.
        final ProgramSession first = new ProgramSession("alice");
        // The contact is only added once the roster has arrived, so the update is sent on a fully
        // signed-in session.
        assertTrue(ProgramSession.waitFor(first::rosterReceived));
        // The name is stored in the entry's author field and the group in its date field, as the
        // checks on bob's entry below show.
        first.session.updateContact("bob@localhost", "Bob", "Friends");
        assertTrue(ProgramSession.waitFor(() -> first.session.getRoster().containsKey("bob@localhost")));
        // Closing the first session means the next login must get bob's entry from the server's
        // roster.
        first.close();

        ProgramSession alice = new ProgramSession("alice");
        assertTrue(ProgramSession.waitFor(alice::loggedIn));
        assertTrue(alice.rosterReceived());
        assertEquals("alice@localhost", alice.session.getBareJid());
        ItemData bob = (ItemData) alice.session.getRoster().get("bob@localhost");
        assertEquals("Bob", bob.author);
        assertEquals("Friends", bob.date);
        alice.close();
    }

    @Test
    public void bobLogsInOverEachConnectionType() throws Exception {
        // The type is passed as the assertion message, so a failed wait names the connection type
        // that failed.
        for (String type : new String[] {"SSL socket", "HTTP binding", "Auto"}) {
            ProgramSession bob = new ProgramSession("bob", type);
            assertTrue(type, ProgramSession.waitFor(bob::rosterReceived));
            assertEquals("bob@localhost", bob.session.getBareJid());
            bob.close();
        }
        // zlib stream compression: the traffic after it is counted apart
        Settings.compression = true;
        // Counters are reset so the compressed bytes counted come only from this session.
        SocketTransport.resetCounters();
        try {
            ProgramSession bob = new ProgramSession("bob");
            assertTrue(ProgramSession.waitFor(bob::rosterReceived));
            assertTrue(SocketTransport.getCompressedBytesReceived() > 0);
            bob.close();
        } finally {
            // Reset in finally so sessions in later tests are not compressed even when an
            // assertion above fails.
            Settings.compression = false;
        }
        // Gizmo Project's server offers no SASL: jabber:iq:auth
        ProgramSession alice = new ProgramSession("alice");
        assertTrue(ProgramSession.waitFor(alice::loggedIn));
        // The account is switched on a screen that is still signed in. The wait accepts only the
        // new bare JID, so the old signed-in state alone cannot pass.
        Settings.account = "Gizmo Project";
        // Emptied so the localhost host set for alice's session is not reused for this account.
        Settings.host = "";
        alice.screen.connect();
        assertTrue(ProgramSession.waitFor(() -> alice.loggedIn()
                && alice.session.getBareJid().equals("alice@chat.gizmoproject.com")));
        alice.close();
    }

    @Test
    public void overHttpBindingAScreensRequestIsAnsweredAtOnceAndLogOutReachesTheServer() throws Exception {
        ProgramSession alice = new ProgramSession("alice");
        ProgramSession bob = new ProgramSession("bob", "HTTP binding");
        // Both rosters must have arrived before contacts are added on either side.
        assertTrue(ProgramSession.waitFor(() -> alice.rosterReceived() && bob.rosterReceived()));
        // each on the other's roster, so alice sees bob's presence
        bob.session.addContactWithGroup("alice@localhost", "Alice", "");
        assertTrue(ProgramSession.waitFor(() -> alice.session.getRoster().get("bob@localhost") != null));
        alice.session.sendSubscribeAndAccept("bob@localhost");
        // A level above 0 is taken as bob being seen online; after bob logs out below it must fall
        // back to 0.
        assertTrue(ProgramSession.waitFor(() -> ((ItemData) alice.session.getRoster().get("bob@localhost")).level > 0));
        // "My vCard" from the menu, once the reading thread's poll is held: its answer comes well inside the 15 s the
        // gateway holds that poll
        Thread.sleep(1000);
        long start = System.currentTimeMillis();
        bob.screen.handleCommand(88);
        assertTrue(ProgramSession.waitFor(() -> ProgramSession.field(bob.screen, "vcardForm") != null));
        // Under 5 s shows the answer did not wait for the held poll to end.
        assertTrue(System.currentTimeMillis() - start < 5000);
        // non-ASCII text, long enough to cross the 4096-byte chunks the answer is read in, at each byte of a character
        for (String lead : new String[] {"", "a", "aa"}) {
            // 1500 euro signs take 4500 bytes in UTF-8, more than one 4096-byte chunk, and
            // two-byte Cyrillic characters follow.
            String text = lead + new String(new char[1500]).replace('\0', '\u20ac') + " Привет";
            alice.session.sendChatMessage("bob@localhost", text);
            assertTrue(ProgramSession.waitFor(() -> {
                // Chat views are keyed by the roster entry, so bob's view of alice is found
                // through his roster.
                ChatView view = (ChatView) ((ObjectMap) ProgramSession.field(bob.screen, "chatViews"))
                        .get(bob.session.getRoster().get("alice@localhost"));
                return view != null && view.getItemCount() > 0
                        && ((ItemScreen) view.getItem(view.getItemCount() - 1)).getText().equals("Alice: " + text);
            }));
        }
        // log-out: alice sees bob offline well inside the gateway's 60 s inactivity time
        bob.close();
        // Level 0 means alice now sees bob offline, which shows the log-out reached the server.
        assertTrue(ProgramSession.waitFor(() -> ((ItemData) alice.session.getRoster().get("bob@localhost")).level == 0));
        alice.close();
    }

    /** Fills in the login screen as a user does and signs in (command 252). */
    private static LoginScreen signIn(String service, String jid, String password, String confirm, String phone)
            throws Exception {
        // Same shared controller as the session tests; only host and connection type are reset
        // here.
        ProgramSession.setUpController();
        Settings.host = "";
        Settings.connectionType = "TCP socket";
        // A new login screen each call, so the hints from one call do not carry into the next.
        LoginScreen login = new LoginScreen(ProgramSession.screens, "", false);
        ((OptionSelector) ProgramSession.field(login, "serviceChoice")).setValue(service);
        // Command 245 runs after the service is chosen and before the fields are filled, in the
        // order a user would act.
        login.handleCommand(245);
        ((EditableTextItem) ProgramSession.field(login, "jidField")).setText(jid);
        ((EditableTextItem) ProgramSession.field(login, "passwordField")).setText(password);
        ((EditableTextItem) ProgramSession.field(login, "confirmField")).setText(confirm);
        ((EditableTextItem) ProgramSession.field(login, "phoneField")).setText(phone);
        login.handleCommand(252);
        return login;
    }

    private static String hint(Object screen, String item) {
        Object o = ProgramSession.field(screen, item);
        // A field that is itself a TextLabelItem is read directly; any other field is read through
        // its own hintItem.
        return ((TextLabelItem) (o instanceof TextLabelItem ? o : ProgramSession.field(o, "hintItem"))).getText();
    }

    private static boolean chatLoggedIn() {
        // Same test for signed in as ProgramSession.loggedIn, on the chat the controller keeps.
        return ((Integer) ProgramSession.field(AppController.chatSession, "connectState")).intValue() == 4;
    }

    private static String chatJid() {
        return ((Formatter) ProgramSession.field(AppController.chatSession, "session")).getBareJid();
    }

    @Test
    public void theLoginScreenShowsItsHints() throws Exception {
        // Each call sets one hint. The cases are an empty JID, a JID ending in "@", a confirmation
        // unlike the password while registering, and a phone number that lacks the "+49" form the
        // other calls use.
        assertEquals(Strings.get(117), hint(signIn("Jabber", "", "secret", "", "+4930123456"), "jidField"));
        assertEquals(Strings.get(119), hint(signIn("Jabber", "alice@", "secret", "", "+4930123456"), "jidField"));
        assertEquals(Strings.get(124), hint(signIn("Register new Love-Chat account", "newbie", "secret", "other",
                "+4930123456"), "confirmField"));
        assertEquals(Strings.get(126), hint(signIn("Jabber", "alice@localhost", "secret", "", "0301234"),
                "phoneField"));
    }

    @Test
    public void aWrongPasswordEndsOnTheLoginScreenWithItsError() throws Exception {
        // Cleared so the wait below ends only when the failed login makes a login screen again.
        AppController.loginScreen = null;
        signIn("Jabber", "alice@localhost", "wrong", "", "+4930123456");
        assertTrue(ProgramSession.waitFor(() -> AppController.loginScreen != null));
        assertEquals(Strings.get(212), hint(AppController.loginScreen, "hintField"));
        // signIn returns the login screen, so the chat it started is reached through
        // AppController.chatSession to suspend it.
        AppController.chatSession.suspend();
    }

    @Test
    public void aNewAccountIsRegisteredAndSignsInAgain() throws Exception {
        // The time stamp makes the name unique per run, so registration never meets a name left by
        // an earlier run.
        String name = "reg" + System.currentTimeMillis();
        signIn("Register new Love-Chat account", name, "secret", "secret", "+4930123456");
        assertTrue(ProgramSession.waitFor(LoginTest::chatLoggedIn));
        assertEquals(name + "@chatservice.example", chatJid());
        // log out from the Help menu, then sign in again with what the login screen keeps
        AppController.chatSession.handleCommand(13);
        // The kept login screen is submitted again without filling any field.
        AppController.loginScreen.handleCommand(252);
        assertTrue(ProgramSession.waitFor(LoginTest::chatLoggedIn));
        assertEquals(name + "@chatservice.example", chatJid());
        // the name is taken now: registering it with another password ends in the registration error
        AppController.chatSession.handleCommand(13);
        // The same name with a new password, on a fresh login screen.
        signIn("Register new Love-Chat account", name, "other", "other", "+4930123456");
        // Polls the hint itself, since the login screen may be set before the registration error
        // is shown.
        assertTrue(ProgramSession.waitFor(() -> hint(AppController.loginScreen, "hintField").equals(Strings.get(211))));
        AppController.chatSession.suspend();
    }
}
