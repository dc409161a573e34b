/*
 * Drives multi-user rooms with two ProgramSession users on the local server. Rooms are created and
 * edited through the room form, messages and the subject go through the input box, and moderation
 * runs from the occupant list's menu. Helpers find a room in the screen's conferences map by its
 * name and the room host. They read occupants, affiliation, role and the last chat line through
 * ProgramSession.field. waitFor and expectLast poll for answers that arrive on the reading thread.
 * Each test closes both of its sessions at the end.
 */
package bridano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RoomTest {
    private static final String HOST = "conference.chatservice.example";

    private static void set(Object form, String field, String text) {
        ((EditableTextItem) ProgramSession.field(form, field)).setText(text);
    }

    /** Fills the room form shown by command 29 (new) or 30 (edit) and saves it, auto-join on. */
    private static void saveRoom(ProgramSession s, int command, String name, String nick, String password) {
        s.screen.handleCommand(command);
        // The form is read from the screen after the command, so it is the one that command just
        // showed.
        RoomForm form = (RoomForm) ProgramSession.field(s.screen, "roomForm");
        set(form, "nameField", name);
        set(form, "hostField", HOST);
        set(form, "nickField", nick);
        set(form, "passwordField", password);
        ((InfoPopup) ProgramSession.field(form, "autoConnectItem")).setSelected(true);
        // Command 81 saves the form.
        form.handleCommand(81);
    }

    private static SessionState room(ProgramSession s, String name) {
        return (SessionState) ((ObjectMap) ProgramSession.field(s.screen, "conferences")).get(name + "@" + HOST);
    }

    private static boolean present(ProgramSession s, String name, String nick) {
        // An occupant counts as present only when known and at a level above 0, so one who has
        // left reads as absent.
        ItemData occupant = (ItemData) room(s, name).occupants.get(name + "@" + HOST + "/" + nick);
        return occupant != null && occupant.level > 0;
    }

    private static String lastText(ProgramSession s, String name) {
        ChatView view = (ChatView) ((ObjectMap) ProgramSession.field(s.screen, "chatViews")).get(room(s, name).contact);
        // An empty string while there is no view or no line yet, so endsWith simply fails until
        // the text arrives.
        return view == null || view.getItemCount() == 0 ? "" : ((ItemScreen) view.getItem(view.getItemCount() - 1)).getText();
    }

    /** Waits until the last line of the room's chat ends with the text. */
    private static void expectLast(ProgramSession s, String name, String end) throws Exception {
        // The wait's result is ignored; the assertion reads the line again and reports it as the
        // failure message.
        ProgramSession.waitFor(() -> lastText(s, name).endsWith(end));
        assertTrue(lastText(s, name), lastText(s, name).endsWith(end));
    }

    /** Opens a text box by its command, writes text and sends it by the box's command. */
    private static void write(ProgramSession s, int open, String text, int send) {
        s.screen.handleCommand(open);
        ((LimitedTextBox) ProgramSession.field(s.screen, "inputBox")).setString(text);
        s.screen.handleCommand(send);
    }

    /** Opens the occupant list of the open room, selects the nick and runs a command of its menu. */
    private static void moderate(ProgramSession s, String nick, int command) {
        // Command 31 opens the occupant list, whose screen is then read from contactPicker.
        s.screen.handleCommand(31);
        OccupantListScreen occupants = (OccupantListScreen) ProgramSession.field(s.screen, "contactPicker");
        for (int i = 0; i < occupants.getItemCount(); i++) {
            // The last entry whose nick matches is the one left selected.
            if (((ChatItem) occupants.getItem(i)).getItem().author.equals(nick)) occupants.setSelectedItem(i);
        }
        occupants.handleCommand(44);
        occupants.handleCommand(command);
    }

    /** Asks for an affiliation list (45-48) and returns its screen once the answer is shown. */
    private static OccupantListScreen list(ProgramSession s, int command) throws Exception {
        // The screen held before the request is kept, so the wait ends only when contactPicker
        // holds a new screen with the answer.
        Object before = ProgramSession.field(s.screen, "contactPicker");
        s.screen.handleCommand(command);
        assertTrue(ProgramSession.waitFor(() -> ProgramSession.field(s.screen, "contactPicker") != before));
        return (OccupantListScreen) ProgramSession.field(s.screen, "contactPicker");
    }

    @Test
    public void twoSessionsTalkInARoomTheOwnerSetsTheSubjectAndKicks() throws Exception {
        ProgramSession rita = new ProgramSession("rita");
        assertTrue(ProgramSession.waitFor(rita::loggedIn));
        // an empty room name: the form stays up and nothing is saved
        saveRoom(rita, 29, "", "rita", "");
        assertTrue(ProgramSession.screens.getCurrent() == ProgramSession.field(rita.screen, "roomForm"));
        assertEquals(0, Settings.rooms.size());
        saveRoom(rita, 29, "Team", "rita", "secret9");
        // Saved rooms are keyed by the lower-case name, though the form was given "Team".
        Room saved = (Room) Settings.rooms.get("team@" + HOST);
        assertEquals("rita", saved.nick);
        // the creator of the room is its owner and moderator
        assertTrue(ProgramSession.waitFor(() -> room(rita, "team").affiliation == 4 && room(rita, "team").role == 3));

        ProgramSession rolf = new ProgramSession("rolf");
        assertTrue(ProgramSession.waitFor(rolf::loggedIn));
        // The password differs from the "secret9" rita set, so rolf's chat is expected to end with
        // string 229.
        saveRoom(rolf, 29, "Team", "rolf", "guess");
        expectLast(rolf, "team", Strings.get(229));
        // edited with the right password, rolf gets in
        saveRoom(rolf, 30, "Team", "rolf", "secret9");
        assertTrue(ProgramSession.waitFor(() -> present(rita, "team", "rolf")));

        // Command 215 opens the input box and 64 sends it; the other side shows the line as
        // "<nick> text".
        write(rita, 215, "hello rolf", 64);
        expectLast(rolf, "team", "<rita> hello rolf");
        write(rolf, 215, "hi rita", 64);
        expectLast(rita, "team", "<rolf> hi rita");

        // Commands 32 and 85 send "plans" the same way; rolf's chat is expected to show "rita",
        // string 198 and "plans".
        write(rita, 32, "plans", 85);
        expectLast(rolf, "team", "rita " + Strings.get(198) + " plans");

        // Command 34 on rolf from rita's occupant menu; rolf's chat is expected to end with "rolf"
        // and string 203.
        moderate(rita, "rolf", 34);
        expectLast(rolf, "team", "rolf " + Strings.get(203));
        rita.close();
        rolf.close();
    }

    @Test
    public void aTakenNickAndABanAreRefusedAndTheMemberListIsEdited() throws Exception {
        ProgramSession rita = new ProgramSession("rita");
        assertTrue(ProgramSession.waitFor(rita::loggedIn));
        saveRoom(rita, 29, "crew", "rita", "");
        assertTrue(ProgramSession.waitFor(() -> room(rita, "crew").affiliation == 4));
        ProgramSession rolf = new ProgramSession("rolf");
        assertTrue(ProgramSession.waitFor(rolf::loggedIn));
        saveRoom(rolf, 29, "crew", "rolf", "");
        assertTrue(ProgramSession.waitFor(() -> present(rita, "crew", "rolf")));

        // Commands 203 and 204 send "rita" as rolf's new nick; it is taken, so string 235 is
        // expected.
        write(rolf, 203, "rita", 204);
        expectLast(rolf, "crew", Strings.get(235));

        // Command 35 on rolf; his chat is expected to end with "rolf" and string 204, and
        // rejoining then gives string 230.
        moderate(rita, "rolf", 35);
        expectLast(rolf, "crew", "rolf " + Strings.get(204));
        saveRoom(rolf, 30, "crew", "rolf", "");
        expectLast(rolf, "crew", Strings.get(230));
        // List 48 is expected to hold rolf's bare JID as its first entry after the command-35
        // action.
        assertEquals("rolf@localhost", ((ChatItem) list(rita, 48).getItem(0)).getItem().text);

        // two members added to the list are saved together
        OccupantListScreen members = list(rita, 47);
        write(rita, 50, "vic@localhost", 89);
        write(rita, 50, "val@localhost", 89);
        members.handleCommand(49);
        members.handleCommand(52);
        assertEquals(2, list(rita, 47).getItemCount());
        rita.close();
        rolf.close();
    }
}
