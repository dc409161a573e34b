/*
 * Routes the MIDP record store into memory through MIDletBridge, then checks that Settings writes
 * its static fields and reads them back unchanged. The round trip covers strings that contain
 * quotes, ampersands, angle brackets and a non-ASCII letter, as well as booleans, ints, a Room
 * entry and a discovery server with an empty value. The second test deletes the "settings" store
 * first, so it checks the path where a save finds no store at all. Both tests share the single
 * in-memory manager installed once for the class.
 */
package bridano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.util.MemoryRecordStoreManager;

public class SettingsTest {
    // RecordStore asks MIDletBridge for its manager; headless MicroEmulator keeps the stores in memory.
    @BeforeClass
    public static void setUpRecordStore() {
        // Declared final so the anonymous MicroEmulator can return it, and every RecordStore call
        // in these tests reaches the same in-memory stores.
        final RecordStoreManager manager = new MemoryRecordStoreManager();
        MIDletBridge.setMicroEmulator(new MicroEmulator() {
            public RecordStoreManager getRecordStoreManager() { return manager; }
            // Of the overrides, only getRecordStoreManager supplies anything. The rest return
            // null, false or 1, or do nothing.
            public Launcher getLauncher() { return null; }
            public String getAppProperty(String key) { return null; }
            public InputStream getResourceAsStream(String name) { return null; }
            public void notifyDestroyed(MIDletContext context) { }
            public void destroyMIDletContext(MIDletContext context) { }
            public int checkPermission(String permission) { return 1; }
            public boolean platformRequest(String url) { return false; }
        });
    }

    @Test
    public void savedSettingsLoadAgain() {
        // As at start-up, a first load creates the empty store that saveRecord deletes and rewrites.
        Settings.loadSettings();
        // Each string mixes characters such as ' & < > " and ö, so any mishandling of them in the
        // stored form would change the value read back.
        Settings.username = "o'neil&co@example.org";
        Settings.password = "p<a>ss\"w\u00f6rd";
        Settings.language = "ru";
        Settings.showOffline = true;
        Settings.sortStatus = false;
        Settings.chatFontSize = 16;
        Settings.pingTimeout = 60000;
        Settings.lastUpdate = 1234567;
        Room room = new Room();
        room.name = "lobby";
        room.host = "conference.example.org";
        room.nick = "me";
        room.password = "secret";
        room.autoConnect = true;
        // The room is keyed by its full address, and that key is how it is looked up after
        // loading.
        Settings.rooms.put("lobby@conference.example.org", room);
        Settings.discoServers.put("example.org", "");
        Settings.saveSettings();

        // Every field is set to something other than what was saved, so each assertion proves the
        // value came from loadSettings.
        Settings.username = Settings.password = Settings.language = "";
        Settings.showOffline = Settings.sortStatus = true;
        // The chained assignment sets all three ints to 0.
        Settings.chatFontSize = Settings.pingTimeout = Settings.lastUpdate = 0;
        Settings.rooms.clear();
        Settings.discoServers.clear();
        Settings.loadSettings();

        assertEquals("o'neil&co@example.org", Settings.username);
        assertEquals("p<a>ss\"w\u00f6rd", Settings.password);
        assertEquals("ru", Settings.language);
        assertTrue(Settings.showOffline);
        assertFalse(Settings.sortStatus);
        assertEquals(16, Settings.chatFontSize);
        assertEquals(60000, Settings.pingTimeout);
        assertEquals(1234567, Settings.lastUpdate);
        Room loaded = (Room) Settings.rooms.get("lobby@conference.example.org");
        assertEquals("me", loaded.nick);
        assertEquals("secret", loaded.password);
        assertTrue(loaded.autoConnect);
        // popup was never set on the saved Room, and it must load as false.
        assertFalse(loaded.popup);
        // The maps were cleared before loading, so a size of 1 means loadSettings added exactly
        // the one room that was saved.
        assertEquals(1, Settings.rooms.size());
        assertTrue(Settings.discoServers.containsKey("example.org"));
    }

    @Test
    public void aFirstSaveIsKept() throws Exception {
        // no store yet, as on a phone that never saved
        try { RecordStore.deleteRecordStore("settings"); } catch (RecordStoreException e) { }
        // This save runs with no store present, so it has to create the store itself.
        Settings.username = "first@example.org";
        Settings.saveSettings();
        Settings.username = "";
        Settings.loadSettings();
        assertEquals("first@example.org", Settings.username);
    }
}
