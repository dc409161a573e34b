package bridano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LoginTest {

    @Test
    public void aliceLogsInOverTcpAndHerRosterArrives() throws Exception {
        // A first session puts bob on alice's roster, so the roster of the next login has an entry.
        final ProgramSession first = new ProgramSession("alice");
        assertTrue(ProgramSession.waitFor(first::rosterReceived));
        first.session.updateContact("bob@localhost", "Bob", "Friends");
        assertTrue(ProgramSession.waitFor(() -> first.session.getRoster().containsKey("bob@localhost")));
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
}
