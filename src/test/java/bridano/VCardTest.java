package bridano;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;

public class VCardTest {

    private static ItemData contact(ProgramSession s, String jid) {
        return (ItemData) s.session.getRoster().get(jid);
    }

    private static ScrollableList content(TalkScreen screen) {
        return (ScrollableList) ProgramSession.field(screen, "contentList");
    }

    /** Opens the details of the contact's roster row and asks for its vCard from there. */
    private static void openVCard(ProgramSession s, String jid) {
        ContactList list = (ContactList) ProgramSession.field(s.screen, "contactList");
        list.selectItem(list.indexOfContact(contact(s, jid)));
        s.screen.handleCommand(5);
        ((DetailsScreen) ProgramSession.field(s.screen, "contactInfoForm")).handleCommand(254);
    }

    @Test
    public void publishedCardWithPhotoIsReadBackAndAnErrorReplyIsShown() throws Exception {
        // MicroEmulator's JSR-75 roots: the folders under target/fs
        File root = new File("target/fs/root1");
        // The root folder has to exist before ImageIO writes the photo into it.
        root.mkdirs();
        File photo = new File(root, "me.png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", photo);
        // 40961 is 40 × 1024 + 1 bytes. Picking this file must leave status text 519, and the test
        // then reopens the browser and picks me.png instead.
        Files.write(new File(root, "big.png").toPath(), new byte[40961]);
        // fsRoot ends in "/" so that the root1 folder resolves under target/fs.
        new org.microemu.cldc.file.FileSystem().registerImplementation(
                Collections.singletonMap("fsRoot", new File("target/fs").getAbsolutePath() + "/"));
        AppState.fileConnectionSupported = DeviceUtil.hasClass("javax.microedition.io.file.FileConnection"); // as Main finds it

        ProgramSession vera = new ProgramSession("vera");
        ProgramSession vic = new ProgramSession("vic");
        assertTrue(ProgramSession.waitFor(() -> vera.rosterReceived() && vic.rosterReceived()));
        // each on the other's roster and online, so vic's roster holds vera's full JID
        vic.session.addContactWithGroup("vera@localhost", "Vera", "");
        assertTrue(ProgramSession.waitFor(() -> contact(vera, "vic@localhost") != null));
        vera.session.sendSubscribeAndAccept("vic@localhost");
        assertTrue(ProgramSession.waitFor(() -> contact(vic, "vera@localhost") != null && contact(vic, "vera@localhost").level > 0));

        // vera fetches her card, fills it in, adds a photo from a file and publishes it
        vera.screen.handleCommand(88);
        assertTrue(ProgramSession.waitFor(() -> ProgramSession.field(vera.screen, "vcardForm") != null));
        VCardForm mine = (VCardForm) ProgramSession.field(vera.screen, "vcardForm");
        int[] index = (int[]) ProgramSession.field(mine, "fieldIndexes");
        // field, its label, its value: name, nickname, birthday, city, organisation, e-mail, about me
        int[][] fields = { { 1, 261 }, { 2, 262 }, { 3, 263 }, { 4, 266 }, { 10, 270 }, { 15, 275 }, { 17, 277 } };
        String[] values = { "Vera Vogel", "vee", "1990-01-02", "Berlin", "Vogel & Co", "vera@example.org", "Birds" };
        // The leading newline matches one text label ahead of the fields that shows empty text on
        // the read card.
        String expected = "\n";
        for (int n = 0; n < fields.length; n++) {
            ((EditableTextItem) content(mine).getItem(index[fields[n][0]])).setText(values[n]);
            // Each field reads back as its label, a space and the value, on a line of its own.
            expected += Strings.get(fields[n][1]) + " " + values[n] + "\n";
        }
        mine.handleCommand(252);
        mine.keyPressed('2'); // the menu's photo entry
        FileBrowser browser = (FileBrowser) ProgramSession.field(mine, "fileBrowser");
        browser.handleCommand(255); // into root1/
        browser.setSelectedItem(browser.indexOfLabel("root1/big.png"));
        browser.handleCommand(253);
        assertEquals(Strings.get(519), ((TextLabelItem) ProgramSession.field(mine, "statusItem")).getText());
        mine.handleCommand(251);
        browser = (FileBrowser) ProgramSession.field(mine, "fileBrowser");
        browser.setSelectedItem(browser.indexOfLabel("root1/me.png"));
        browser.handleCommand(253);
        mine.handleCommand(254);
        // fetching her card again waits until the server has taken the published one
        vera.screen.handleCommand(88);
        // A new form instance, not just a non-null one, shows that the second fetch has answered.
        assertTrue(ProgramSession.waitFor(() -> ProgramSession.field(vera.screen, "vcardForm") != mine));

        // vic reads it from vera's details, field by field, photo too
        openVCard(vic, "vera@localhost");
        assertTrue(ProgramSession.waitFor(() -> ProgramSession.field(vic.screen, "vcardForm") != null));
        VCardForm hers = (VCardForm) ProgramSession.field(vic.screen, "vcardForm");
        StringBuffer shown = new StringBuffer();
        for (int n = 0; n < content(hers).getItemCount(); n++) {
            if (content(hers).getItem(n) instanceof TextLabelItem) shown.append(((TextLabelItem) content(hers).getItem(n)).getText()).append('\n');
        }
        // The photo shows as one more label: its size through formatKb, followed by " Kb".
        assertEquals(expected + ColorUtil.formatKb((int) photo.length()) + " Kb\n", shown.toString());
        assertArrayEquals(Files.readAllBytes(photo.toPath()), (byte[]) ProgramSession.field(hers, "photoData"));

        // a contact on a domain the server can't reach: its error reply on ErrorScreen
        vic.screen.showThisDisplay();
        vic.session.updateContact("ghost@nowhere.invalid", "Ghost", "");
        // The ghost is never online, so it only gets a row for openVCard to select when offline
        // contacts are shown.
        Settings.showOffline = true;
        assertTrue(ProgramSession.waitFor(() -> contact(vic, "ghost@nowhere.invalid") != null));
        openVCard(vic, "ghost@nowhere.invalid");
        assertTrue(ProgramSession.waitFor(() -> ProgramSession.field(vic.screen, "errorForm") != null));
        String error = ((TextLabelItem) ProgramSession.field(ProgramSession.field(vic.screen, "errorForm"), "messageLabel")).getText();
        // The error text is string 339, a newline, then the code and condition in brackets.
        assertTrue(error, error.startsWith(Strings.get(339) + "\n[405] [not-allowed]"));

        // Settings fields are static and outlive this test, so they are put back here.
        Settings.showOffline = false;
        Settings.defaultDir = "";
        vic.session.removeContact("ghost@nowhere.invalid");
        vic.session.removeContact("vera@localhost");
        vera.session.removeContact("vic@localhost");
        // This gives the removals time to go out before the sessions close.
        Thread.sleep(300);
        vera.close();
        vic.close();
    }
}
