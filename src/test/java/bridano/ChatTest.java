package bridano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChatTest {

    private static ItemData contact(ProgramSession s, String jid) {
        return (ItemData) s.session.getRoster().get(jid);
    }

    /** The last line of the session's chat with jid, or null while there is none. */
    private static ItemScreen lastLine(ProgramSession s, String jid) {
        ChatView view = (ChatView) ((ObjectMap) ProgramSession.field(s.screen, "chatViews")).get(contact(s, jid));
        return view == null || view.getItemCount() == 0 ? null : (ItemScreen) view.getItem(view.getItemCount() - 1);
    }

    private static String lastText(ProgramSession s, String jid) {
        ItemScreen line = lastLine(s, jid);
        // A missing line yields an empty string, so waitFor conditions can call equals and
        // endsWith without a null check.
        return line == null ? "" : line.getText();
    }

    /** Selects the contact's roster row and opens the chat. */
    private static void open(ProgramSession s, String jid) {
        ContactList list = (ContactList) ProgramSession.field(s.screen, "contactList");
        list.selectItem(list.indexOfContact(contact(s, jid)));
        s.screen.handleCommand(134);
    }

    /** Opens the box of the open chat, writes text and sends it. */
    private static void write(ProgramSession s, String text) {
        s.screen.handleCommand(215);
        ((LimitedTextBox) ProgramSession.field(s.screen, "inputBox")).setString(text);
        s.screen.handleCommand(64);
    }

    private static Object typingIcon(ProgramSession s) {
        return ProgramSession.field(ProgramSession.field(s.screen, "titleLabel"), "rightIcon");
    }

    @Test
    public void messagesCrossBothWaysAndAnErrorReplyIsShown() throws Exception {
        ProgramSession chad = new ProgramSession("chad");
        ProgramSession chet = new ProgramSession("chet");
        // the smiley sheet loaded once, before the two sessions' threads both read it
        Smiles.getSmileCount();
        assertTrue(ProgramSession.waitFor(() -> chad.rosterReceived() && chet.rosterReceived()));
        // Settings fields are static and shared by both sessions; the test sets them back at the
        // end.
        Settings.showOffline = true;
        Settings.sendTyping = true;
        chad.session.updateContact("chet@localhost", "Chet", "");
        // nobody@localhost has no account; it is added so the error reply at the end has a chat to
        // show in.
        chad.session.updateContact("nobody@localhost", "Nobody", "");
        chet.session.updateContact("chad@localhost", "Chad", "");
        assertTrue(ProgramSession.waitFor(() -> contact(chad, "chet@localhost") != null && contact(chad, "nobody@localhost") != null
                && contact(chet, "chad@localhost") != null));
        chad.screen.applySettings();
        chet.screen.applySettings();

        open(chad, "chet@localhost");
        write(chad, "Grüße, Чет! :-)");
        assertEquals("Me: Grüße, Чет! :-)", lastText(chad, "chet@localhost"));
        // received, marked unread
        assertTrue(ProgramSession.waitFor(() -> lastText(chet, "chad@localhost").equals("Chad: Grüße, Чет! :-)")
                && contact(chet, "chad@localhost").selected));
        // the received smiley is drawn from the sheet
        ObjectList spans = lastLine(chet, "chad@localhost").content.spans;
        assertTrue(((TextRange) spans.elementAt(spans.size() - 1)).hasImage());

        // chet opens the chat: chad sees him typing until the answer comes
        open(chet, "chad@localhost");
        // Opening the chat clears the unread mark set when the message arrived.
        assertFalse(contact(chet, "chad@localhost").selected);
        chet.screen.handleCommand(215);
        assertTrue(ProgramSession.waitFor(() -> typingIcon(chad) != null));
        chet.screen.handleCommand(112);
        write(chet, "Привет, Чад");
        assertTrue(ProgramSession.waitFor(() -> lastText(chad, "chet@localhost").equals("Chet: Привет, Чад")));
        // By the time the answer is shown, the typing icon must be gone.
        assertNull(typingIcon(chad));
        // a line longer than the chat is wrapped inside the message's padding on both sides
        write(chet, "1234567890123456789012345678901234567890123456789012345678901234567890");
        assertTrue(ProgramSession.waitFor(() -> lastText(chad, "chet@localhost").endsWith("567890")));
        ItemScreen line = lastLine(chad, "chet@localhost");
        // Room is the width left after padding on both sides; a 240 wide screen with padding 6
        // leaves 228.
        int room = line.getOwner().getScreenWidth() - 2 * line.sidePadding;
        // More than one line shows the 70-digit text was actually wrapped.
        assertTrue(line.content.lines.size() > 1);
        for (int i = 0; i < line.content.lines.size(); i++) {
            assertTrue(line.content.getLineWidth((ObjectList) line.content.lines.elementAt(i)) <= room);
        }

        // no such account: the server's error reply shows in that chat
        chad.screen.handleCommand(16);
        open(chad, "nobody@localhost");
        write(chad, "hello?");
        assertTrue(ProgramSession.waitFor(() -> lastText(chad, "nobody@localhost").startsWith("Nobody: [" + Strings.get(339))));
        // The error label is followed by the code 503 inside the brackets.
        assertTrue(lastText(chad, "nobody@localhost").startsWith("Nobody: [" + Strings.get(339) + ": 503]"));
        // Reset so later tests start with offline contacts hidden and typing notices off.
        Settings.showOffline = false;
        Settings.sendTyping = false;
        chad.close();
        chet.close();
    }
}
