package bridano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class RosterTest {

    private static ItemData contact(ProgramSession s, String jid) {
        return (ItemData) s.session.getRoster().get(jid);
    }

    private static EditableTextItem text(Object screen, String name) {
        return (EditableTextItem) ProgramSession.field(screen, name);
    }

    /** Moves the roster focus to the contact's row, as the arrow keys do. */
    private static void select(ProgramSession s, String jid) {
        ContactList list = (ContactList) ProgramSession.field(s.screen, "contactList");
        // Looked up through indexOfContact, so the row is found wherever the roster grouping puts
        // the contact.
        list.focusItem(list.indexOfContact(contact(s, jid)), false);
    }

    /** Main menu, hotkey 5 (add contact): fills the form in and presses OK. */
    private static AccountEditForm add(ProgramSession s, String network, String address, String name, String group) {
        s.screen.handleCommand(130);
        // The hotkey is only pressed after command 130 has opened the main menu.
        s.screen.keyPressed('5');
        AccountEditForm form = (AccountEditForm) ProgramSession.field(s.screen, "newContactForm");
        ((OptionSelector) ProgramSession.field(form, "protocolChoice")).setValue(network);
        form.handleCommand(251);
        // Phone-number and Talkster networks take the address in phoneField, all others in
        // userField.
        text(form, network.equals("Phone number") || network.startsWith("Talkster") ? "phoneField" : "userField").setText(address);
        text(form, "nameField").setText(name);
        ((OptionSelector) ProgramSession.field(form, "groupChoice")).setValue(group);
        form.handleCommand(254);
        return form;
    }

    /** Opens the status form, sets show, text and priority, and presses OK. */
    private static void setStatus(ProgramSession s, int show, String status, String priority) {
        s.screen.handleCommand(135);
        ConfigForm form = (ConfigForm) ProgramSession.field(s.screen, "presenceForm");
        ((OptionSelector) ProgramSession.field(form, "statusItem")).setSelectedLabel("" + show);
        text(form, "messageItem").setText(status);
        text(form, "priorityItem").setText(priority);
        form.handleCommand(255);
    }

    /** Takes rosa and rudi off each other's rosters, where an earlier run may have left them. */
    private static void removeEachOther() throws Exception {
        ProgramSession rosa = new ProgramSession("rosa");
        ProgramSession rudi = new ProgramSession("rudi");
        assertTrue(ProgramSession.waitFor(() -> rosa.rosterReceived() && rudi.rosterReceived()));
        rosa.session.removeContact("rudi@localhost");
        rudi.session.removeContact("rosa@localhost");
        // A contact counts as removed when it is either gone or left with index 4, the same index
        // the deletion test below waits for on rosa's side.
        assertTrue(ProgramSession.waitFor(() -> (contact(rosa, "rudi@localhost") == null || contact(rosa, "rudi@localhost").index == 4)
                && (contact(rudi, "rosa@localhost") == null || contact(rudi, "rosa@localhost").index == 4)));
        rosa.close();
        rudi.close();
    }

    /** Later sessions log in visible, with offline contacts hidden. */
    @After
    public void resetSettings() {
        // Settings are static; @After resets them even when a test fails, so a failure cannot
        // change how later sessions log in.
        Settings.lastStatus = 1;
        Settings.showOffline = false;
    }

    @Test
    public void addAcceptSeePresenceRenameRegroupDelete() throws Exception {
        // Starts from rosters without each other, whatever an earlier run left.
        removeEachOther();
        ProgramSession rosa = new ProgramSession("rosa");
        ProgramSession rudi = new ProgramSession("rudi");
        assertTrue(ProgramSession.waitFor(() -> rosa.rosterReceived() && rudi.rosterReceived()));
        Settings.showOffline = true;

        // rosa adds rudi with a name and a group; with no address first, the form shows its hint
        AccountEditForm form = add(rosa, "Jabber", "", "Rudi", "Friends");
        assertEquals(Strings.get(117), ((TextLabelItem) ProgramSession.field(text(form, "userField"), "hintItem")).getText());
        text(form, "userField").setText("rudi@localhost");
        // The same form is sent again once the address is filled in.
        form.handleCommand(254);
        assertTrue(ProgramSession.waitFor(() -> contact(rosa, "rudi@localhost") != null));
        assertEquals("Rudi", contact(rosa, "rudi@localhost").author);
        assertEquals("Friends", contact(rosa, "rudi@localhost").date);

        // rudi opens the request and accepts: subscribed both ways, each sees the other online
        assertTrue(ProgramSession.waitFor(() -> contact(rudi, "rosa@localhost") != null && contact(rudi, "rosa@localhost").expanded));
        select(rudi, "rosa@localhost");
        rudi.screen.handleCommand(134);
        assertNotNull(ProgramSession.field(rudi.screen, "authRequestForm"));
        rudi.screen.handleCommand(65);
        // Checked without waiting: accepting clears expanded at once, before anything comes back
        // from the server.
        assertFalse(contact(rudi, "rosa@localhost").expanded);
        assertTrue(ProgramSession.waitFor(() -> contact(rosa, "rudi@localhost").index == 3 && contact(rudi, "rosa@localhost").index == 3
                && contact(rosa, "rudi@localhost").level == 1 && contact(rudi, "rosa@localhost").level == 1));

        // rudi goes away with a status text, then invisible: rosa sees each
        setStatus(rudi, 3, "at lunch", "5");
        // The priority is applied to the session at once, before the server answers.
        assertEquals(5, rudi.session.getPriority());
        assertTrue(ProgramSession.waitFor(() -> contact(rosa, "rudi@localhost").level == 3
                && contact(rosa, "rudi@localhost").hint.equals("at lunch")));
        setStatus(rudi, 6, "", "0");
        // Invisible (6) looks the same to rosa as offline: a level of zero.
        assertTrue(ProgramSession.waitFor(() -> contact(rosa, "rudi@localhost").level == 0));
        // the form keeps the last status for the next login
        assertEquals(6, Settings.lastStatus);

        // rosa renames rudi, then moves him to a new group
        select(rosa, "rudi@localhost");
        rosa.screen.handleCommand(6);
        ((LimitedTextBox) ProgramSession.field(rosa.screen, "inputBox")).setString("Rudolf");
        rosa.screen.handleCommand(67);
        rosa.screen.handleCommand(33);
        ContactListScreen groups = (ContactListScreen) ProgramSession.field(rosa.screen, "groupForm");
        // The "..." entry is the one that leads to typing a new group name.
        groups.setSelectedItem(groups.indexOfLabel("..."));
        groups.handleCommand(225);
        ((LimitedTextBox) ProgramSession.field(groups, "textBox")).setString("Work");
        groups.handleCommand(223);
        assertTrue(ProgramSession.waitFor(() -> contact(rosa, "rudi@localhost").author.equals("Rudolf")
                && contact(rosa, "rudi@localhost").date.equals("Work")));

        // rosa deletes rudi after the confirmation: gone from her roster, and she no longer sees his presence
        select(rosa, "rudi@localhost");
        rosa.screen.handleCommand(7);
        assertNotNull(ProgramSession.field(rosa.screen, "deleteForm"));
        rosa.screen.handleCommand(69);
        // Both sides are waited for together, because the removal only reaches rudi through the
        // server.
        assertTrue(ProgramSession.waitFor(() -> contact(rosa, "rudi@localhost").index == 4 && contact(rudi, "rosa@localhost").index == 0));
        rosa.close();
        rudi.close();
    }

    @Test
    public void eachNetworkBuildsItsJidAndThePushTypesIt() throws Exception {
        ProgramSession rosa = new ProgramSession("rosa");
        assertTrue(ProgramSession.waitFor(rosa::rosterReceived));
        String[][] cases = { // network, what is typed, the JID, its network type
            { "Love-Chat", "lou", "lou@bridano.com", "-1" },
            { "Google Talk", "gina", "gina@gmail.com", "6" },
            { "Gizmo Project", "giz", "giz@chat.gizmoproject.com", "2" },
            { "SIP phone", "joe@sip.example", "joe%sip.example@voipgateway.example", "10" },
            { "Phone number", "+49 151 1234567", "491511234567@voipgateway.example", "8" },
            { "Talkster Free Calling", "+49 151 7654321", "491517654321@talkster.voipgateway.example", "11" } };
        for (String[] c : cases) {
            add(rosa, c[0], c[1], "", "");
            assertTrue(c[2], ProgramSession.waitFor(() -> contact(rosa, c[2]) != null));
            // The expected network type is kept as text in the table and parsed here.
            assertEquals(c[2], Integer.parseInt(c[3]), contact(rosa, c[2]).rank);
            // Each contact is removed right after its check, so the next run adds it again and
            // gets a new roster push.
            rosa.session.removeContact(c[2]);
        }
        rosa.close();
    }
}
