package bridano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class TalkScreenTest {

    @BeforeClass
    public static void setUpDevice() throws Exception {
        ProgramSession.setUpDevice();
    }

    @Test
    public void menuPaintsAndKeysSelectAndDeliverTheCommand() {
        final Vector received = new Vector();
        TalkScreen screen = new TalkScreen(new ScreenSwitcher(null)) {
            public void handleCommand(int command) {
                received.addElement(new Integer(command));
                super.handleCommand(command);
            }
        };
        FrameBox menu = screen.getPrimaryMenu();
        menu.addEntry(101, "Status", false, 0, false, null);
        menu.addEntry(102, "Settings", false, 0, false, null);
        screen.setMenuVisible(true);
        assertEquals(0, menu.findFocusedIndex());

        int width = screen.getWidth();
        int height = screen.getHeight();
        Image image = Image.createImage(width, height);
        screen.paint(image.getGraphics());
        // the divider along the top edge, and the menu's background inside its frame, bottom right
        // above the soft keys
        assertEquals(0x557799, pixel(image, width / 2, 0));
        assertEquals(0xD6D9E5, pixel(image, width - screen.menuWidth + 1,
                height - screen.softKeys.getContentHeight() - screen.menuHeight + 1));

        screen.keyPressed(screen.getKeyCode(Canvas.DOWN));
        assertEquals(1, menu.findFocusedIndex());
        assertEquals(0, received.size());

        screen.keyPressed(screen.getKeyCode(Canvas.FIRE));
        // the entry's select command reaches the screen, which closes the menu and runs the
        // entry's own command
        assertEquals(2, received.size());
        assertEquals(new Integer(100215), received.elementAt(0));
        assertEquals(new Integer(102), received.elementAt(1));
        assertFalse(screen.menuOpen);
    }

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }
}
