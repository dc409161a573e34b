package bridano;

/**
 * List with a header bar and a grid. Column separators sit at cumulative percentages of the width,
 * one per segment except the last.
 */
final class SegmentedScrollList extends ScrollableList {
	private ObjectList segmentPercents;
	private PercentBarItem topBar;

	public SegmentedScrollList(Owner owner, int width,
			int height, ObjectList percents,
			PercentBarItem bar) {
		super(owner, width, height);
		segmentPercents = percents;
		topBar = bar;
		if (topBar != null)
			topBar.changeOwner(this);
	}

	/**
	 * In orientation 0 the header bar's height is taken from the space given to rows.
	 */
	public final int getVisibleLength() {
		if (orientation == 0) {
			return super.getVisibleLength()
					- (topBar != null ? topBar.getContentHeight() : 0);
		}
		return super.getVisibleLength();
	}

	public final void paintContent(GraphicsWrapper g, boolean focused) {
		// The header and grid shifts below are undone at the end, so the caller's origin is kept.
		int originX = g.getTranslateX();
		int originY = g.getTranslateY();
		int rowHeight = font.getHeight();
		int breadth = getVisibleBreadth();
		int length = getVisibleLength();
		int visibleRows = length / rowHeight < items.size() ? length / rowHeight : items.size();
		int segmentCount = segmentPercents.size();
		int topBarHeight = 0;
		if (topBar != null) {
			topBarHeight = topBar.getContentHeight();
			int savedX = g.getTranslateX();
			int savedY = g.getTranslateY();
			g.translate(marginLeft, marginTop);
			topBar.paintContent(g, false);
            g.translate(savedX - g.getTranslateX(), savedY - g.getTranslateY());
			g.translate(0, topBarHeight);
		}
		super.paintContent(g, focused);
		// The scroll offset is rounded up to whole rows. The extra shifts the grid so its lines follow
		// partially scrolled rows. For example, with rowHeight 20 and a scroll offset of 45 there are 3
		// rows and an offset of 15.
		int scrolledRows = this.scrollOffset / rowHeight;
		if (rowHeight * scrolledRows < this.scrollOffset)
			scrolledRows++;
		int gridOffset = scrolledRows * rowHeight - this.scrollOffset;
		g.setColor(12632256);
		g.setStrokeStyle(0);
        g.translate(marginLeft, gridOffset + marginTop);
		// horizontal row lines
		for (int row = 0; row <= visibleRows; row++) {
            g.drawLine(0, row * rowHeight, breadth, row * rowHeight);
        }
		// vertical column separators, each column taking its percentage of the width
		int lineX = 0;
		for (int segment = 0; segment < segmentCount - 1; segment++) {
			int lineTop = 0;
			if (topBar != null) {
				// With a header bar, column lines start at its top edge, undoing the bar and
				// scroll shifts.
				lineTop = -topBarHeight - gridOffset;
			}
			// Integer division truncates each step. For example, a breadth of 101 with 50% gives a
			// line at 50.
			lineX += breadth * ((Integer) segmentPercents.elementAt(segment)).intValue()
					/ 100;
			g.drawLine(lineX, lineTop, lineX, visibleRows * rowHeight);
		}
		g.translate(originX - g.getTranslateX(), originY - g.getTranslateY());
	}

	public final void setSize(int w, int h) {
		super.setSize(w, h);
		// The scroll bar spans the visible rows plus margins, so it excludes the header bar.
		scrollBar.setSize(width, getVisibleLength() + marginTop
				+ marginBottom);
		scrollBarWidth = scrollBar.getBarWidth();
	}
	
	public boolean isKind(int kind) {
		if (29 == kind) {
			return true;
		}
		return super.isKind(kind);
	}
}
