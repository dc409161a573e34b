/*
 * ImageGridMenu is the base for screens that show square images in a grid. Subclasses supply the
 * cell size, the cell count and each cell's image; the defaults of zero and null give an empty
 * grid. relayout rebuilds the list as one IconStrip per row and centres the grid with margins.
 * selectedCell holds a flat cell index that keys and pointer taps move, and onPaint frames it.
 * Soft key 224 sends requestCode to the callback, and 225 goes back to the pending display.
 */
package bridano;

import javax.microedition.lcdui.Canvas;

class ImageGridMenu extends TalkScreen {
    private int itemCount;
    private CommandHandler callback;
    private int requestCode;
    private int selectedCell;
    private int cellSize;
    private int columns;
    private int rows;

    public ImageGridMenu(ScreenSwitcher displayLink, String heading, CommandHandler callback, int requestCode) {
        super(displayLink);
        this.itemCount = 0;
        this.cellSize = 0;
        this.columns = 0;
        this.rows = 0;
        this.selectedCell = 0;
        // Margins stay zero until layoutGrid works them out.
        setContentBounds(0, 0, 0, 0);
        this.callback = callback;
        this.requestCode = requestCode;
        setHeading(heading);
        setSoftKey(225, 1, 2);
        setSoftKey(224, 2, 1);
    }

    public final void onPaint(GraphicsWrapper g) {
        super.onPaint(g);
        g.setColor(255);
        g.setStrokeStyle(0);
        // Highlight frame for the selected cell: column is index modulo columns, row is index
        // divided by columns, shifted below the title and up by the list scroll offset. An empty
        // grid has no cell to frame.
        if (this.itemCount > 0) {
            g.drawRect(this.contentList.marginLeft + this.cellSize * (this.selectedCell % this.columns), this.titleLabel.getContentHeight() + this.contentList.marginTop + this.cellSize * (this.selectedCell / this.columns) - this.contentList.getScrollOffset(), this.cellSize, this.cellSize);
        }
    }

    /**
     * Clears the old rows and margins before the base relayout, then sizes the grid from the
     * list's visible breadth and length.
     */
    public final void relayout() {
        this.contentList.clearItems();
        setContentBounds(0, 0, 0, 0);
        super.relayout();
        layoutGrid(this.contentList.getVisibleBreadth(), this.contentList.getVisibleLength());
    }

    protected final void layoutGrid(int width, int height) {
        this.itemCount = getCellCount();
        // With no cells nothing is built, and itemCount 0 stops painting and key moves from using
        // columns.
        if (this.itemCount == 0) {
            return;
        }
        this.cellSize = getCellSize();
        // getCellSize must be positive, because both divisions here and later ones divide by it.
        int maxRows = height / this.cellSize;
        int maxCols = width / this.cellSize;
        // leave room for the scroll bar when not all cells fit on screen
        if (this.itemCount > maxRows * maxCols) {
            width -= this.contentList.getScrollBarThickness();
        }
        this.columns = width / this.cellSize;
        // This is ceiling division. For example, 10 cells in 4 columns gives 2 rows, then 3.
        this.rows = this.itemCount / this.columns;
        if (this.rows * this.columns < this.itemCount) {
            this.rows++;
        }
        // trade columns for rows while the grid is wider than tall and still fits
        while (this.columns > this.rows && this.rows < maxRows) {
            // For example, a 200x200 area with 40-pixel cells and 6 items starts at 5 columns and
            // 2 rows, then steps to 4x2, 3x2 and 2x3, and stops when columns no longer exceed
            // rows.
            this.columns--;
            this.rows = this.itemCount / this.columns;
            if (this.rows * this.columns < this.itemCount) {
                this.rows++;
            }
        }
        for (int r = 0; r < this.rows; r++) {
            ObjectList rowItems = new ObjectList();
            // The last row may be short, and null images are skipped, so that strip holds fewer
            // images.
            for (int c = 0; c < this.columns && r * this.columns + c < this.itemCount; c++) {
                SpriteImage itemImage = getCellImage(r * this.columns + c);
                if (itemImage != null) {
                    rowItems.addElement(itemImage);
                }
            }
            IconStrip strip = new IconStrip(this, rowItems, this.cellSize, this.cellSize);
            this.contentList.appendItem(strip);
        }
        int contentW = this.columns * this.cellSize;
        // Centres the grid horizontally within the width, which is already reduced by the scroll
        // bar. marginY is clamped to 0 when the grid is taller than the area.
        int marginX = (width - contentW) / 2;
        int contentH = this.rows * this.cellSize;
        int marginY = (height - contentH) / 2;
        if (marginY < 0) {
            marginY = 0;
        }
        setContentBounds(marginX, marginX, marginY, marginY);
    }

    public final void handleCommand(int command) {
        if (command == 225) {
            showPendingDisplay();
        } else if (command == 224) {
            this.callback.handleCommand(this.requestCode);
        } else {
            super.handleCommand(command);
        }
    }

    public final void handleKey(int type, int keyCode) {
        int key;
        super.handleKey(type, keyCode);
        int mappedKey = mapKey(keyCode);
        // A mapped key of -11 clears the right soft key and does nothing else.
        if (mappedKey == -11) {
            clearRightKey();
            return;
        }
        // With keypad navigation on, digits 2, 4, 5, 6 and 8 act as up, left, fire, right and
        // down; all other digits are ignored.
        if (Settings.keypadNavigation && mappedKey >= Canvas.KEY_NUM0 && mappedKey <= Canvas.KEY_NUM9) {
            switch (keyCode) {
                case Canvas.KEY_NUM2:
                    key = Canvas.UP;
                    break;
                case Canvas.KEY_NUM4:
                    key = Canvas.LEFT;
                    break;
                case Canvas.KEY_NUM5:
                    key = Canvas.FIRE;
                    break;
                case Canvas.KEY_NUM6:
                    key = Canvas.RIGHT;
                    break;
                case Canvas.KEY_NUM8:
                    key = Canvas.DOWN;
                    break;
                default:
                    return;
            }
        } else {
            key = mappedKey;
        }
        // Fire or key -13 in a type 6 event confirms with the OK command.
        if (type == 6 && (key == Canvas.FIRE || key == -13)) {
            handleCommand(224);
        } else if ((type == 6 || type == 7) && this.itemCount > 0) {
            int column = this.selectedCell % this.columns;
            int row = this.selectedCell / this.columns;
            // Moving past an edge wraps to the opposite column or row.
            if (key == Canvas.LEFT) {
                column--;
                if (column < 0) {
                    column = this.columns - 1;
                }
            } else if (key == Canvas.RIGHT) {
                column++;
                if (column >= this.columns) {
                    column = 0;
                }
            } else if (key == Canvas.UP) {
                row--;
                if (row < 0) {
                    row = this.rows - 1;
                }
            } else if (key == Canvas.DOWN) {
                row++;
                if (row >= this.rows) {
                    row = 0;
                }
            }
            this.selectedCell = (this.columns * row) + column;
            // Moving into the empty tail of the last row clamps to the last cell. For example,
            // with 7 cells and 3 columns, pressing down from cell 4 gives cell 7, which clamps to
            // 6.
            if (this.selectedCell >= this.itemCount) {
                this.selectedCell = this.itemCount - 1;
            }
            // Each row is one list item, so the list selection follows the row index.
            setSelectedItem(row);
        }
    }

    public final void handlePointer(int type, int x, int y) {
        super.handlePointer(type, x, y);
        // Type 9 taps are handled only when they fall horizontally inside the grid.
        if (type == 9 && x >= this.contentList.marginLeft && x < this.contentList.marginLeft + (this.columns * this.cellSize)) {
            int visibleBottom = getHeight() - this.softKeys.getContentHeight();
            int maxVisible = this.titleLabel.getContentHeight() + this.contentList.marginTop + (this.rows * this.cellSize);
            // The lower limit for a tap is whichever comes first: the top of the soft keys or the
            // bottom of the grid.
            if (visibleBottom < maxVisible) {
                visibleBottom = getHeight() - this.softKeys.getContentHeight();
            } else {
                visibleBottom = this.titleLabel.getContentHeight() + this.contentList.marginTop + (this.rows * this.cellSize);
            }
            if (y >= this.titleLabel.getContentHeight() + this.contentList.marginTop && y < visibleBottom) {
                int column = (x - this.contentList.marginLeft) / this.cellSize;
                // Adds the scroll offset to turn screen y into grid y. For example, with title 20,
                // marginTop 10, scroll 40 and y 70, this gives 80, which is row 2 for 40-pixel
                // cells.
                int contentY = (this.contentList.getScrollOffset() + (y - this.titleLabel.getContentHeight())) - this.contentList.marginTop;
                int row = contentY / this.cellSize;
                int selected = (this.columns * row) + column;
                // Taps on the empty tail of the last row are ignored.
                if (selected < this.itemCount) {
                    this.selectedCell = selected;
                    setSelectedItem(row);
                }
            }
        }
    }

    protected final int getSelectedCell() {
        return this.selectedCell;
    }

    /**
     * Subclasses override this; zero leaves the grid empty.
     */
    public int getCellSize() {
        return 0;
    }

    public int getCellCount() {
        return 0;
    }

    public SpriteImage getCellImage(int index) {
        return null;
    }
}
