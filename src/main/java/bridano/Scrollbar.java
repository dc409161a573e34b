package bridano;

/**
 * Vertical scrollbar whose thumb size and position follow the visible share of a scroll range.
 */
final class Scrollbar extends ScreenItem {
	// Colors
	private int backgroundColor, thumbColor, borderColor;

	// Position and size
	private int thumbLength = 0;
	private int thumbOffset = 0;
	private int thickness, barWidth = 0;
	private boolean showGrip;
	private int minThumb;

	public Scrollbar(Owner owner, boolean showGrip) {
		super(owner);

		// Colors
		this.showGrip = showGrip;
		backgroundColor = owner.getHintColor();
		thumbColor = owner.getFocusColor();
		borderColor = owner.getDividerColor();

		// Minimum thumb length and bar width
		if (showGrip) {
			// Grip bars get a thicker bar and longer minimum thumb. On a 240x320 area the width is
			// 240/20 = 12; without grip it is 240/30 = 8. The thumb is never shorter than 10
			// pixels.
			minThumb = height / 10;
			thickness = (height < width ? height : width) / 20;
			if (thickness < 12)
				thickness = 12;
		} else {
			minThumb = height / 15;
			thickness = (height < width ? height : width) / 30;
			if (thickness < 6)
				thickness = 6;
		}
		if (minThumb < 10)
			minThumb = 10;
	}

	// Methods
	public int getThickness() {
		return thickness;
	}

	public int getBarWidth() {
		return barWidth;
	}

	public void setScrollRange(int range, int position, int visible) {
		// Scrolling is active only when the content is larger than the view; otherwise the thumb
		// length is 0 and paint draws nothing.
		if (visible > 0 && range > visible) { // scroll enabled
			if (position < 0)
				position = 0;
			// Thumb length is proportional to the visible share: height 200, view 100, range 400
			// gives 50.
			int length = getContentHeight() * visible / range;
			if (length < minThumb)
				length = minThumb;
			this.thumbLength = length;
			if (position > range - visible)
				position = range - visible;
			// Maps position 0..range-visible onto 0..height-thumbLength; with the numbers above,
			// position 150 gives 150*150/300 = 75.
			position = (getContentHeight() - length) * position / (range - visible);
			thumbOffset = position;
		} else // scroll disabled
			this.thumbLength = 0;

		// Bar width
		barWidth = (range > visible) ? thickness : 0;
	}

	public int scrollPositionFor(int range) {
		return (range * thumbOffset)
				/ (getContentHeight() - thumbLength);
	}

	/**
	 * Paints the scrollbar.
	 * 
	 * @param g
	 *            The graphics context to paint into
	 * @param hasFocus
	 */
	public void paintContent(GraphicsWrapper g, boolean hasFocus) {
		if (this.thumbLength > 0) {
			// Draw scrollbar background
			g.setColor(backgroundColor);
			g.fillRect(0, 0, barWidth, this.getContentHeight());

			// Draw thumb
			g.setColor(thumbColor);
			g.fillRect(0, this.thumbOffset, barWidth, this.thumbLength);

			// Border
			g.setColor(borderColor);
			g.setStrokeStyle(0);
			g.drawLine(0, 0, 0, this.getContentHeight() - 1);
			g.drawLine(barWidth - 1, 0, barWidth - 1, this.getContentHeight() - 1);
			g.drawRect(0, this.thumbOffset, barWidth - 1, this.thumbLength - 1);

			// Bevel
			if (this.thumbLength > 0) {
				g.setColor(ColorUtil.shade(thumbColor, 96));
				g.drawLine(1, this.thumbOffset + 1, 1, this.thumbOffset + 1
						+ this.thumbLength - 2 - 1);
				g.drawLine(1, this.thumbOffset + 1, 1 + this.barWidth - 2 - 1,
						this.thumbOffset + 1);
				g.setColor(ColorUtil.shade(thumbColor, -96));
				g.drawLine(barWidth - 2, this.thumbOffset + 1,
						this.barWidth - 2, this.thumbOffset + 1
								+ this.thumbLength - 2 - 1);
				g.drawLine(barWidth - 2, this.thumbOffset + 1 + this.thumbLength
						- 2 - 1, 1, this.thumbOffset + 1 + this.thumbLength
						- 2 - 1);
				if (this.showGrip) {
					g.setColor(0);
					g.drawLine(3, this.thumbOffset + this.thumbLength / 2 - 2,
							this.barWidth - 4, this.thumbOffset
									+ this.thumbLength / 2 - 2);
					g.drawLine(3, this.thumbOffset + this.thumbLength / 2,
							this.barWidth - 4, this.thumbOffset + this.thumbLength
									/ 2);
					g.drawLine(3, this.thumbOffset + this.thumbLength / 2 + 2,
							this.barWidth - 4, this.thumbOffset + this.thumbLength
									/ 2 + 2);
				}
			}
		}
	}

	public int getContentHeight() {
		return height;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Pages the thumb towards x,y.
	 * 
	 * @param x
	 *            The column.
	 * @param y
	 *            The row.
	 * @see bridano.ScreenItem#select(int, int)
	 */
	public void select(int x, int y) {
		// Tapping above or below the thumb moves it by one thumb length, clamped to the track;
		// tapping on it keeps it. The tap point is kept for drag and release.
		if (x >= 0 && x < barWidth && y >= 0 && y < getContentHeight()) {
			int direction = 0;

			if (y >= thumbOffset + thumbLength) // below
			{
				direction = 1;
			} else if (y < thumbOffset)// above
			{
				direction = -1;
			}
			// Perform scroll by one page in direction

			int newIdx = thumbOffset + thumbLength * direction;
			if (newIdx < 0) {
				newIdx = 0;
			} else if (newIdx > getContentHeight() - thumbLength) {
				newIdx = getContentHeight() - thumbLength;
			}

			this.thumbOffset = newIdx;
			selectX = x;
			selectY = y;
			super.fireAction(9);
		} else {
			selectX = -1;
			selectY = -1;
		}
	}

	/**
	 * Finishes selection.
	 * 
	 * @param x
	 *            The column at selection end.
	 * @param y
	 *            The row at selection end.
	 * @see bridano.ScreenItem#select(int, int)
	 */
	public void release(int x, int y) {
		if (x >= 0 && x < barWidth && y >= 0 && y < getContentHeight()) {
			// Action 1 fires only when the press began inside the bar and the release is also
			// inside it.
			if (selectX >= 0 && selectY >= 0) {
				super.fireAction(1);
			}
		}
		selectX = -1;
		selectY = -1;
	}

	/**
	 * Moves the thumb by the vertical distance moved by the pointer since last
	 * call.
	 * 
	 * @param x
	 *            The column.
	 * @param y
	 *            The row.
	 * @see bridano.ScreenItem#press(int, int)
	 */
	public void press(int x, int y) {
		if (x >= 0 && x < barWidth && y >= 0 && y < getContentHeight()) {
			// Dragging works only when the previous point lay on the thumb; otherwise the drag is
			// cancelled.
			if (selectX < 0 || selectX >= barWidth || selectY < thumbOffset
					|| selectY >= thumbOffset + thumbLength) {
				// Start was out
				selectX = -1;
				selectY = -1;
				return;
			}

			// Adjust x/y to relative pixels
			int newIdx = thumbOffset + (y - selectY);
			if (newIdx < 0) {
				newIdx = 0;
			} else if (newIdx > getContentHeight() - thumbLength) {
				newIdx = getContentHeight() - thumbLength;
			}

			this.thumbOffset = newIdx;
			selectX = x;
			selectY = y;
			super.fireAction(10);
		} else {
			selectX = -1;
			selectY = -1;
		}
	}

	public boolean isKind(int kind) {
		return 24 == kind || super.isKind(kind);
	}
}
