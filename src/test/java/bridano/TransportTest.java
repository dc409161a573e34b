package bridano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TransportTest {
    private static final String ICQ = "icq.transport.messenger.example";
    /**
     * These are the roster keys for tina's and val's ICQ numbers through the transport.
     */
    private static final String TINA = "123456%icq.com@" + ICQ;
    private static final String VAL = "654321%icq.com@" + ICQ;

    private static ItemData contact(ProgramSession s, String jid) {
        return (ItemData) s.session.getRoster().get(jid);
    }

    private static void select(ProgramSession s, String jid) {
        ContactList list = (ContactList) ProgramSession.field(s.screen, "contactList");
        list.focusItem(list.indexOfContact(contact(s, jid)), false);
    }

    /** Transports ▸ ICQ (137) and its login form: logs in with the credentials (254), or clears them (253). */
    private static LoginForm icqLogin(ProgramSession s, String user, String password) {
        s.screen.handleCommand(137);
        LoginForm form = (LoginForm) ProgramSession.field(s.screen, "transportLoginForm");
        ((EditableTextItem) ProgramSession.field(form, "userField")).setText(user);
        ((EditableTextItem) ProgramSession.field(form, "passwordField")).setText(password);
        form.handleCommand(user.length() > 0 ? 254 : 253);
        return form;
    }

    @Test
    public void registerAddAcceptRenameDeleteAWrongLoginAndUnregister() throws Exception {
        ProgramSession tina = new ProgramSession("tina");
        ProgramSession val = new ProgramSession("val");
        assertTrue(ProgramSession.waitFor(() -> tina.rosterReceived() && val.rosterReceived()));
        // Settings is static, so this stays set for any later test in the same JVM.
        Settings.showOffline = true;
        // val holds the ICQ number 654321 through the transport
        val.session.registerAccount(ICQ, "654321", "val-secret");
        icqLogin(tina, "123456", "icq-secret");
        // the transport asks to be on the roster, is taken on and comes online
        assertTrue(ProgramSession.waitFor(() -> contact(tina, ICQ) != null && contact(tina, ICQ).index == 3
                && contact(tina, ICQ).level > 0 && contact(val, ICQ) != null && contact(val, ICQ).level > 0));

        // Add contact: val's ICQ number; val gets the request from tina's number and accepts it
        tina.screen.handleCommand(19);
        AccountEditForm add = (AccountEditForm) ProgramSession.field(tina.screen, "newContactForm");
        ((OptionSelector) ProgramSession.field(add, "protocolChoice")).setValue("ICQ");
        add.handleCommand(251);
        ((EditableTextItem) ProgramSession.field(add, "userField")).setText("654321");
        add.handleCommand(254);
        // Both sides are polled: tina's new contact, and val's incoming request from tina's
        // number.
        assertTrue(ProgramSession.waitFor(() -> contact(tina, VAL) != null && contact(val, TINA) != null
                && contact(val, TINA).expanded));
        assertEquals(3, contact(tina, VAL).rank);
        select(val, TINA);
        val.screen.handleCommand(134);
        val.screen.handleCommand(65);
        // tina sees val's number online, and is asked back
        assertTrue(ProgramSession.waitFor(() -> contact(tina, VAL).index == 2 && contact(tina, VAL).level > 0
                && contact(tina, VAL).expanded));

        // rename it (the transport keeps the name), then delete it
        select(tina, VAL);
        tina.screen.handleCommand(6);
        ((LimitedTextBox) ProgramSession.field(tina.screen, "inputBox")).setString("Val");
        tina.screen.handleCommand(67);
        // Roster changes are polled with waitFor rather than asserted at once, since they show
        // only after the command returns.
        assertTrue(ProgramSession.waitFor(() -> "Val".equals(contact(tina, VAL).author)));
        tina.screen.handleCommand(7);
        tina.screen.handleCommand(69);
        assertTrue(ProgramSession.waitFor(() -> contact(tina, VAL).index == 4 && contact(val, TINA).index == 4));

        // registered from elsewhere no more: the minute's probe (timer 9) gets ErrorNotRegistered, and the
        // client registers again with its stored credentials
        tina.session.unregisterAccount(ICQ);
        assertTrue(ProgramSession.waitFor(() -> contact(tina, ICQ).index == 4 && contact(tina, ICQ).level == 0));
        // The timer is fired directly, so the test does not wait the minute.
        tina.screen.onSelect(9);
        assertTrue(ProgramSession.waitFor(() -> contact(tina, ICQ).index == 3 && contact(tina, ICQ).level > 0));

        // a wrong password: the transport goes off line, and its text reopens the login form with the client's message
        LoginForm wrong = icqLogin(tina, "123456", "guess");
        // The identity check shows that a new login form replaced the one filled in above.
        assertTrue(ProgramSession.waitFor(() -> ProgramSession.field(tina.screen, "transportLoginForm") != wrong
                && contact(tina, ICQ).level == 0));
        // The expected text is taken from Strings, so the check holds in whichever language is
        // loaded.
        assertEquals(Strings.get(212), ((TextLabelItem) ProgramSession.field(ProgramSession.field(tina.screen,
                "transportLoginForm"), "descriptionItem")).getText());

        // clearing the credentials unregisters: the transport goes off line and leaves the roster
        icqLogin(tina, "", "");
        assertTrue(ProgramSession.waitFor(() -> contact(tina, ICQ).index == 4 && contact(tina, ICQ).level == 0));
        // val's registration is removed as well, so no later test starts with it.
        val.session.unregisterAccount(ICQ);
        tina.close();
        val.close();
    }
}
