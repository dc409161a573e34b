/*
 * Checks that menu texts follow the chosen language, and that LineReader copes with a long line.
 * The first test loads English strings, builds a ChatRosterScreen and checks that every main-menu
 * label is a line of en.txt. It then chooses Russian through Settings and Language and checks the
 * labels again against ru.txt, excluding any line that exists only in English. The second test
 * writes a CRLF file whose middle line is 1500 characters and reads it back line by line.
 */
package bridano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

public class StringsTest {

    /**
     * Reads the language file from the source resources as UTF-8, one string per line.
     */
    private static List<String> lines(String language) throws Exception {
        return Files.readAllLines(Paths.get("src/main/resources/" + language + ".txt"), StandardCharsets.UTF_8);
    }

    /** Opens the main screen's menu and checks each label: a line of the language file, none of English's alone. */
    private static void assertMenuIn(ChatRosterScreen screen, String language) throws Exception {
        List<String> own = lines(language), english = lines("en");
        // After this, english holds only lines absent from the other language, so a label found
        // there is untranslated English.
        english.removeAll(own);
        screen.handleCommand(130); // the Menu soft key
        FrameBox menu = screen.getPrimaryMenu();
        // Requires more than five entries, so the checks below cannot pass on an empty or nearly
        // empty menu.
        assertTrue(menu.getItemCount() > 5);
        for (int i = 0; i < menu.getItemCount(); i++) {
            String text = ((ItemScreen) menu.getItem(i)).getText();
            // Rejects empty labels and labels containing UNDEFINED_STRING.
            assertFalse(text, text.length() == 0 || text.indexOf("UNDEFINED_STRING") >= 0);
            assertTrue(text, own.contains(text) && !english.contains(text));
        }
    }

    @Test
    public void theMainScreenMenusShowTextsFromTheLanguageChosenInTheLanguageMenu() throws Exception {
        ProgramSession.setUp();
        Strings.load("en");
        // The screen is also stored in AppController.chatSession, in addition to the local
        // variable.
        ChatRosterScreen screen = AppController.chatSession = new ChatRosterScreen(ProgramSession.screens);
        assertMenuIn(screen, "en");

        // Settings > Language > Russian
        screen.handleCommand(11);
        SettingsMenu settings = (SettingsMenu) ProgramSession.field(screen, "settingsMenu");
        settings.setSelectedItem(settings.indexOfLabel("language"));
        settings.handleCommand(255);
        ThemeMenu languages = (ThemeMenu) ProgramSession.field(settings, "languageForm");
        languages.setSelectedItem(languages.indexOfLabel("ru"));
        languages.handleCommand(255);
        // Choosing the entry must update Settings.language before the menu is checked again.
        assertEquals("ru", Settings.language);
        assertMenuIn(screen, "ru");
    }

    @Test
    public void aLineLongerThanTheReadersBufferIsReadWholeAndSoIsTheRest() throws Exception {
        StringBuilder longLine = new StringBuilder();
        // 300 copies of "word " make a 1500-character line that ends in a space, and readLine must
        // keep that space.
        for (int i = 0; i < 300; i++) longLine.append("word ");
        // The file is written under target/test-classes, so it opens as "/long-line.txt". Every
        // line ends in CRLF, and readLine must drop both characters.
        Files.write(Paths.get("target/test-classes/long-line.txt"),
                ("first\r\n" + longLine + "\r\nlast\r\n").getBytes(StandardCharsets.UTF_8));
        LineReader reader = new LineReader();
        String[] line = new String[1];
        // open returns 0 on success.
        assertEquals(0, reader.open("/long-line.txt"));
        assertTrue(reader.readLine(line));
        assertEquals("first", line[0]);
        assertTrue(reader.readLine(line));
        assertEquals(longLine.toString(), line[0]);
        assertTrue(reader.readLine(line));
        assertEquals("last", line[0]);
        // readLine returns false once the last line has been read.
        assertFalse(reader.readLine(line));
        reader.close();
    }
}
