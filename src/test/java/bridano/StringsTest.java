package bridano;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringsTest {

    @Test
    public void theMainScreenMenusShowTextsFromTheLanguageFile() throws Exception {
        ProgramSession.setUp();
        Strings.load("en");
        ChatRosterScreen screen = new ChatRosterScreen(ProgramSession.screens);
        screen.handleCommand(130); // the Menu soft key
        FrameBox menu = screen.getPrimaryMenu();
        assertTrue(menu.getItemCount() > 5);
        for (int i = 0; i < menu.getItemCount(); i++) {
            String text = ((ItemScreen) menu.getItem(i)).getText();
            assertFalse(text, text.length() == 0 || text.indexOf("UNDEFINED_STRING") >= 0);
        }
    }
}
