package bridano;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.microemu.cldc.file.FileSystem;

public class FileTransferTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static ItemData contact(ProgramSession s, String jid) {
        return (ItemData) s.session.getRoster().get(jid);
    }

    /** Selects the contact's roster row and opens the chat (an open subscription request shows its form first). */
    private static void open(ProgramSession s, String jid) {
        ContactList list = (ContactList) ProgramSession.field(s.screen, "contactList");
        list.selectItem(list.indexOfContact(contact(s, jid)));
        s.screen.handleCommand(134);
    }

    /** Waits up to 30 s: HTTP binding answers a request only when data comes or its 15 s wait ends. */
    private static boolean slowly(BooleanSupplier condition) throws Exception {
        // || stops at the first wait that succeeds, so a condition already met returns without
        // further waiting.
        return ProgramSession.waitFor(condition) || ProgramSession.waitFor(condition) || ProgramSession.waitFor(condition);
    }

    /** Picks the file in FileBrowser (command 106) and sends the offer (109); returns the new transfer. */
    private static FileTransfer send(ProgramSession s, String name) {
        // the folder last used on the sender's phone (Settings are shared by both sessions here)
        Settings.defaultDir = "c/out/";
        s.screen.handleCommand(106);
        FileBrowser browser = (FileBrowser) ProgramSession.field(s.screen, "fileBrowser");
        browser.setSelectedItem(browser.indexOfValue(name));
        browser.handleCommand(109);
        ChatView view = (ChatView) ProgramSession.field(s.screen, "chatView");
        // The offer just sent is the last row of the sender's chat view.
        return ((TransferInfoForm) view.getItem(view.getItemCount() - 1)).getTransfer();
    }

    /** Waits for the offer row, selects it and opens the accept screen (command 148). */
    private static FileSendScreen offer(ProgramSession s, int rows) throws Exception {
        ChatView view = (ChatView) ProgramSession.field(s.screen, "chatView");
        // rows counts the offer rows already in the chat: fiona2 passes 0, then 1, then 2 as each
        // earlier offer leaves a row.
        assertTrue(slowly(() -> view.getItemCount() > rows));
        view.selectItem(view.getItemCount() - 1);
        s.screen.handleCommand(148);
        return (FileSendScreen) ProgramSession.field(s.screen, "fileAcceptForm");
    }

    /** On the accept screen: the target folder chosen in FileBrowser (255, then 254), then accept (107). */
    private static FileTransfer accept(FileSendScreen form, String dir) {
        form.handleCommand(255);
        FileBrowser browser = (FileBrowser) ProgramSession.field(form, "browser");
        browser.setSelectedItem(browser.indexOfValue(dir));
        browser.handleCommand(254);
        form.handleCommand(107);
        return form.getTransfer();
    }

    @Test
    public void filesGoOverSocks5AndIbbAndADeclineReachesTheSender() throws Exception {
        // MicroEmulator's JSR-75 over a temp folder: root "c/" with the file to send and a folder to receive in
        File root = folder.getRoot();
        new File(root, "c/in").mkdirs();
        new File(root, "c/out").mkdirs();
        byte[] bytes = new byte[5000];
        // Seed 7 gives the same bytes on every run.
        new Random(7).nextBytes(bytes);
        Files.write(new File(root, "c/out/photo.bin").toPath(), bytes);
        Map<String, String> config = new HashMap<String, String>();
        config.put("fsRoot", root.getPath());
        new FileSystem().registerImplementation(config);
        AppState.fileConnectionSupported = DeviceUtil.hasClass("javax.microedition.io.file.FileConnection");
        // both log in available, whatever status an earlier test left saved; offline rows listed too
        Settings.lastStatus = 1;
        Settings.showOffline = true;

        ProgramSession fred = new ProgramSession("fred");
        ProgramSession fiona = new ProgramSession("fiona");
        assertTrue(ProgramSession.waitFor(() -> fred.rosterReceived() && fiona.rosterReceived()));
        // fred's proxy is the one prosody's proxy65 advertises
        assertTrue(ProgramSession.waitFor(() -> ((ServerAccount) ProgramSession.field(fred.screen, "proxy")).port.equals("5000")));
        // mutual subscription, so each sees the other online at a full JID
        fred.session.addContact("fiona@localhost", "Fiona");
        assertTrue(ProgramSession.waitFor(() -> contact(fiona, "fred@localhost") != null
                && (contact(fiona, "fred@localhost").expanded || contact(fiona, "fred@localhost").level > 0)
                && ((ContactList) ProgramSession.field(fiona.screen, "contactList")).indexOfContact(contact(fiona, "fred@localhost")) >= 0));
        // open shows the subscription request form first when one is pending; 65 is sent to that
        // form only then.
        if (contact(fiona, "fred@localhost").expanded) {
            open(fiona, "fred@localhost");
            fiona.screen.handleCommand(65);
        }
        assertTrue(ProgramSession.waitFor(() -> contact(fiona, "fred@localhost").level > 0
                && contact(fred, "fiona@localhost") != null && contact(fred, "fiona@localhost").level > 0));
        open(fred, "fiona@localhost");
        open(fiona, "fred@localhost");

        // SOCKS5 through the proxy: both on TCP
        FileTransfer sent = send(fred, "photo.bin");
        FileTransfer received = accept(offer(fiona, 0), "in/");
        // Both sides must reach state 4 before the written file is compared with the source bytes.
        assertTrue(ProgramSession.waitFor(() -> received.getState() == 4 && sent.getState() == 4));
        assertArrayEquals(bytes, Files.readAllBytes(new File(root, "c/in/photo.bin").toPath()));
        // the finished row (still selected) opens the file through platformRequest
        List<Object> opened = ProgramSession.platformRequests(() -> fiona.screen.handleCommand(148));
        assertEquals(Arrays.asList("file:///c/in/photo.bin"), opened);

        // IBB: fiona on HTTP binding takes no bytestreams
        fiona.close();
        // Deleting the first copy makes the comparison below check bytes written over IBB.
        new File(root, "c/in/photo.bin").delete();
        ProgramSession fiona2 = new ProgramSession("fiona", "HTTP binding");
        assertTrue(slowly(() -> fiona2.rosterReceived() && contact(fiona2, "fred@localhost").level > 0));
        open(fiona2, "fred@localhost");
        FileTransfer sent2 = send(fred, "photo.bin");
        FileTransfer received2 = accept(offer(fiona2, 0), "in/");
        assertTrue(slowly(() -> received2.getState() == 4 && sent2.getState() == 4));
        assertArrayEquals(bytes, Files.readAllBytes(new File(root, "c/in/photo.bin").toPath()));

        // a declined offer: the sender's row says so
        FileTransfer sent3 = send(fred, "photo.bin");
        // Command 108 declines the offer; the sender's transfer then goes to state 2.
        offer(fiona2, 1).handleCommand(108);
        assertTrue(slowly(() -> sent3.getState() == 2));

        // IBB cancelled by the receiver part-way: the sender stops, the receiver's file is closed short
        Files.write(new File(root, "c/out/big.bin").toPath(), new byte[20000]);
        FileTransfer sent4 = send(fred, "big.bin");
        FileTransfer received4 = accept(offer(fiona2, 2), "in/");
        assertTrue(slowly(() -> received4.getProgress() > 0));
        fiona2.screen.handleCommand(110);
        // The sender may end in state 5 or 6; the receiver, which cancelled, must be in state 6.
        assertTrue(slowly(() -> sent4.getState() == 5 || sent4.getState() == 6));
        assertEquals(6, received4.getState());
        assertTrue(sent4.getProgress() < 20000);
        // The saved file is exactly as long as the received progress, so nothing is written after
        // the cancel.
        assertEquals(received4.getProgress(), new File(root, "c/in/big.bin").length());
        // Reset so later tests list only online contacts.
        Settings.showOffline = false;
        fred.close();
        fiona2.close();
    }
}
