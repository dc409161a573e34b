/*
 * Tests TalkScreen and its items headlessly, painting into off-screen Images and reading pixels
 * back. The tests cover the popup menu, where a key press moves focus and FIRE delivers commands.
 * They also cover pointer taps in centred and wrapping lists, page scrolling that keeps the focus
 * visible, and content painting for several item types. The last test checks that word wrap moves
 * a whole word to the next line. The small helpers at the end fill an image with white and scan it
 * by column for a colour. The device is set up once for the whole class.
 */
package bridano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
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
        // Records every command in arrival order and then passes it on to super, so the screen
        // behaves as usual while the test sees the sequence.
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
        // Opening the menu focuses its first entry.
        screen.setMenuVisible(true);
        assertEquals(0, menu.findFocusedIndex());

        int width = screen.getWidth();
        int height = screen.getHeight();
        // An off-screen Image of the screen's size, so that paint can be checked pixel by pixel.
        Image image = Image.createImage(width, height);
        screen.paint(image.getGraphics());
        // the divider along the top edge, and the menu's background inside its frame, bottom right
        // above the soft keys
        assertEquals(0x557799, pixel(image, width / 2, 0));
        // x is one pixel inside the menu's left edge. y is one pixel below the menu's top, which
        // lies menuHeight above the soft keys.
        assertEquals(0xD6D9E5, pixel(image, width - screen.menuWidth + 1,
                height - screen.softKeys.getContentHeight() - screen.menuHeight + 1));

        // DOWN moves the focus to the second entry without sending any command.
        screen.keyPressed(screen.getKeyCode(Canvas.DOWN));
        assertEquals(1, menu.findFocusedIndex());
        assertEquals(0, received.size());

        screen.keyPressed(screen.getKeyCode(Canvas.FIRE));
        // the entry's select command reaches the screen, which closes the menu and runs the
        // entry's own command
        assertEquals(2, received.size());
        // The select command arrives first, followed by the entry's own id 102.
        assertEquals(new Integer(100215), received.elementAt(0));
        assertEquals(new Integer(102), received.elementAt(1));
        assertFalse(screen.menuOpen);
    }

    @Test
    public void tapsFocusTheRowUnderThem() {
        // a centred list shorter than the view: a tap on its last row
        TalkScreen screen = new TalkScreen(new ScreenSwitcher(null));
        // A centred list with three rows leaves spare space above the first row, and the tap must
        // allow for it.
        screen.setContentAlignment(1);
        ScrollableList list = screen.contentList;
        for (int i = 0; i < 3; i++) {
            screen.appendItem(new TextLabelItem(screen, "row " + i));
        }
        int rowHeight = list.getItem(0).getContentHeight();
        // top is the title height plus the list margin plus half the unused height. For example,
        // with a visible length of 300 and rows of 20, the rows start 120 pixels below the margin.
        int top = screen.titleLabel.getContentHeight() + list.marginTop
                + (list.getVisibleLength() - 3 * rowHeight) / 2;
        // The tap lands at the horizontal centre and halfway down the row at index 2.
        screen.handlePointer(9, screen.getWidth() / 2, top + 2 * rowHeight + rowHeight / 2);
        assertEquals(2, list.findFocusedIndex());

        // a list that wraps to the start only: a tap on its last row
        screen = new TalkScreen(new ScreenSwitcher(null));
        list = screen.contentList;
        // setWrapping(true, false) sets up the start-only wrapping described above, and this list
        // has no centring offset.
        list.setWrapping(true, false);
        for (int i = 0; i < 3; i++) {
            screen.appendItem(new TextLabelItem(screen, "row " + i));
        }
        // Without centring, the first row starts right after the title and margin.
        top = screen.titleLabel.getContentHeight() + list.marginTop;
        screen.handlePointer(9, screen.getWidth() / 2, top + 2 * rowHeight + rowHeight / 2);
        assertEquals(2, list.findFocusedIndex());
    }

    @Test
    public void pageScrollKeepsTheFocusInView() {
        TalkScreen screen = new TalkScreen(new ScreenSwitcher(null));
        screen.setContentPageScroll(true);
        ScrollableList list = screen.contentList;
        for (int i = 0; i < 60; i++) {
            screen.appendItem(new TextLabelItem(screen, "row " + i));
        }
        int rowHeight = list.getItem(0).getContentHeight();
        int view = list.getVisibleLength();

        // selecting a row below the view scrolls to it
        screen.setSelectedItem(50);
        // Together, the two checks require the whole of row 50, from 50 to 51 row heights, to lie
        // inside the view.
        assertTrue(list.getScrollOffset() <= 50 * rowHeight);
        assertTrue(51 * rowHeight <= list.getScrollOffset() + view);

        // three pages down from the top, then one up
        screen.setSelectedItem(0);
        // Three DOWN presses followed by one UP leave a net of two page steps. The assertion shows
        // each step is 4 × view / 5 in integer arithmetic: with a view of 250, the focus offset
        // ends at 2 × 200 = 400.
        for (int i = 0; i < 3; i++) {
            screen.keyPressed(screen.getKeyCode(Canvas.DOWN));
        }
        screen.keyPressed(screen.getKeyCode(Canvas.UP));
        assertEquals(2 * (4 * view / 5), list.focusOffset);
        // The focus offset must lie inside the scrolled window.
        assertTrue(list.focusOffset >= list.getScrollOffset());
        assertTrue(list.focusOffset < list.getScrollOffset() + view);
    }

    @Test
    public void itemsPaintTheirContentInPlace() {
        TalkScreen screen = new TalkScreen(new ScreenSwitcher(null));
        int width = screen.getWidth();
        int height = screen.getHeight();

        // text inserted into a three-line box is drawn
        EditableTextItem box = new EditableTextItem(screen, "", "", 0, 3);
        // The box is created with three lines and gets "hello" inserted at position 0. Painting it
        // must leave black pixels somewhere across its width.
        box.insertText("hello", 0);
        Image image = blank(width, height);
        box.paintContent(new GraphicsWrapper(image.getGraphics()), false);
        assertTrue(hasBlack(image, 0, width));

        // right-aligned text after a leading gap stays inside the item
        TextLabelItem label = new TextLabelItem(screen, "Wide");
        // A leading gap of 10 with alignment 2 (right-aligned, as the comment above says) must
        // still keep the text within the item's width.
        label.leftGap = 10;
        label.setTextAlign(2);
        label.setSize(width, height);
        // The image is 40 pixels wider than the item, so any drawing past the item's right edge
        // would show in the extra columns that the next assertion scans.
        image = blank(width + 40, height);
        label.paintContent(new GraphicsWrapper(image.getGraphics()), false);
        assertTrue(hasBlack(image, 0, width));
        assertFalse(hasBlack(image, width, width + 40));

        // a right-aligned line of two pieces reads in order: the red one left of the blue one, flush right
        ObjectList pieces = new ObjectList();
        // Both pieces use font 8, one in pure red and one in pure blue, so their pixels can be
        // told apart by exact colour.
        pieces.addElement(new ListEntry("Name: ", ColorUtil.getFont(8), 0xFF0000, 0xFF0000));
        pieces.addElement(new ListEntry("text", ColorUtil.getFont(8), 0x0000FF, 0x0000FF));
        ItemScreen line = new ItemScreen(screen, new WrappedText(pieces), null, true);
        line.setTextAlign(2);
        line.setSize(width, height);
        image = blank(width, height);
        line.paintContent(new GraphicsWrapper(image.getGraphics()), false);
        // The last red column must fall before the first blue one. The last blue column must be
        // within the final three pixels.
        assertTrue(lastX(image, 0xFF0000) < firstX(image, 0x0000FF));
        assertTrue(lastX(image, 0x0000FF) > width - 4);

        // a grid with no items paints and takes keys
        ImageGridMenu grid = new ImageGridMenu(new ScreenSwitcher(null), "Smiles", null, 0);
        // The grid has no items, so painting it and pressing RIGHT need only to complete without
        // an exception.
        grid.paint(blank(width, height).getGraphics());
        grid.keyPressed(grid.getKeyCode(Canvas.RIGHT));

        // a segmented list leaves the origin where it found it
        ObjectList percents = new ObjectList();
        // The two 50s are the table's column percentages.
        percents.addElement(new Integer(50));
        percents.addElement(new Integer(50));
        SegmentedScrollList table = new SegmentedScrollList(screen, width, height / 2, percents, null);
        GraphicsWrapper g = new GraphicsWrapper(blank(width, height).getGraphics());
        table.paintContent(g, true);
        // The table must restore the translation it found, (0, 0), once painting is done.
        assertEquals(0, g.getTranslateX());
        assertEquals(0, g.getTranslateY());
    }

    @Test
    public void wordsThatDoNotFitMoveWholeToTheNextLine() {
        TextFont font = ColorUtil.getFont(8);
        // The wrap width fits "aaaa bb" but not "aaaa bbbb", so "bbbb" moves whole to a second
        // line that starts at index 5, after "aaaa" and the space, with length 4.
        WrappedText text = new WrappedText("aaaa bbbb", font, 0);
        text.wrap(font.measureString("aaaa bb"), true);
        assertEquals(2, text.lines.size());
        TextRange second = (TextRange) ((ObjectList) text.lines.elementAt(1)).elementAt(0);
        assertEquals(5, second.start);
        assertEquals(4, second.length);
    }

    private static Image blank(int width, int height) {
        // The image is filled with white, so only what a paint call draws shows up as black or
        // coloured pixels.
        Image image = Image.createImage(width, height);
        Graphics g = image.getGraphics();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, width, height);
        return image;
    }

    private static boolean hasBlack(Image image, int fromX, int toX) {
        // Scans columns from fromX inclusive to toX exclusive, over every row, and returns at the
        // first pure black pixel.
        for (int x = fromX; x < toX; x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                if (pixel(image, x, y) == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int firstX(Image image, int color) {
        // Returns the leftmost column holding the colour, or -1 if no pixel matches.
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                if (pixel(image, x, y) == color) {
                    return x;
                }
            }
        }
        return -1;
    }

    private static int lastX(Image image, int color) {
        // Scans from the right and returns the rightmost column holding the colour, or -1 if none
        // does.
        for (int x = image.getWidth() - 1; x >= 0; x--) {
            for (int y = 0; y < image.getHeight(); y++) {
                if (pixel(image, x, y) == color) {
                    return x;
                }
            }
        }
        return -1;
    }

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        // Reads a single ARGB pixel. Masking off the alpha byte lets it be compared with plain
        // 0xRRGGBB constants.
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }
}
