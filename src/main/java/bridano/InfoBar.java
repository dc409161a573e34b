package bridano;

/**
 * A horizontal list with scroll arrows on both sides.
 */
final class InfoBar extends ScrollableList
{
	public InfoBar(Owner owner, int width, int height)
	{
		super(owner, width, height, 1);
		// The third margin is an eighth of the font height, at least 2. A 24 pixel font gives 3.
		setMargins(0, 0, getTheme().getHeight() / 8 > 2 ? getTheme().getHeight() / 8 : 2, 1);
		// These setters receive colors. backColor is read back as the background color in
		// paintContent.
		setBackColor(0xFFFFFF);
		setSelectionColor(0xFFFFFF);
		setBorderColor(0x000000);
		setForeColor(0x000000);
		// The arrows must be loaded before setSize, which derives arrowWidth from leftArrow.
		leftArrow = LocalText.getIcon(28);
		rightArrow = LocalText.getIcon(27);

		setWrapAll(true);
		focusOffset = 0;
		setSize(width, height);
	}

	/**
	 * Draws the content in the specified graphics.
	 */
	public final void paintContent(GraphicsWrapper g, boolean hasFocus)
	{
		// Paint background.
		g.setColor(backColor);
		// width excludes the two arrow panels, so the background adds them back to cover the whole
		// bar.
		g.fillRect(0, 0, width + arrowWidth * 2, height);
		// Paint items.
		int originX = g.getTranslateX();
		int originY = g.getTranslateY();
		// Items are painted shifted right past the left arrow panel.
		g.translate(arrowWidth, 0);
		{
			super.paintContent(g, hasFocus);
		}
		// Restores the original origin no matter what translation the superclass left behind.
		g.translate(originX - g.getTranslateX(), originY - g.getTranslateY());
		{
			// Paint line.
			int bottomY = height - marginBottom;
			// The underline starts at the focused item relative to the scroll position and runs to
			// the last column before the right panel. It is two lines, so two pixels thick.
			int underlineX = focusOffset - scrollOffset;
			g.setStrokeStyle(0);
			g.setColor(getOwner().getDividerColor());
			g.drawLine(arrowWidth + marginLeft + underlineX, bottomY, width + 2 * arrowWidth - arrowWidth - 1, bottomY);
			g.drawLine(arrowWidth + marginLeft + underlineX, bottomY - 1, width + 2 * arrowWidth - arrowWidth - 1, bottomY - 1);
			// Paint left arrow.
			int panelX = 0;
			int panelWidth = arrowWidth;
			int panelHeight = height - marginBottom;
			bottomY = height - marginBottom;
			g.setColor(arrowColor);
			// The panel stops above the bottom margin, while the arrow is centered on the full
			// height.
			g.fillRect(panelX, 0, panelWidth, panelHeight);
			if (leftArrow != null)
			{
				g.drawImage(leftArrow, panelX + panelWidth / 2, height / 2, 3);
			}
			// A lighter top and left edge and a darker bottom and right edge give the panel a
			// bevel.
			g.setColor(ColorUtil.shade(getOwner().getDividerColor(), +96));
			g.drawLine(panelX + 0, bottomY, panelX + 0, 0);
			g.drawLine(panelX + 0, 0, panelX + panelWidth, 0);
			g.setColor(ColorUtil.shade(getOwner().getDividerColor(), -96));
			g.drawLine(panelX + panelWidth, 0, panelX + panelWidth, bottomY);
			g.drawLine(panelX + panelWidth, bottomY, panelX + 0, bottomY);
			// Paint right arrow.
			panelX = width + arrowWidth;
			panelWidth = arrowWidth;
			panelHeight = height - marginBottom;
			bottomY = height - marginBottom;
			g.setColor(arrowColor);
			g.fillRect(panelX, 0, panelWidth, panelHeight);
			if (rightArrow != null)
			{
				g.drawImage(rightArrow, panelX + panelWidth / 2, height / 2, 3);
			}
			g.setColor(ColorUtil.shade(getOwner().getDividerColor(), +96));
			g.drawLine(panelX, bottomY, panelX, 0);
			g.drawLine(panelX, 0, panelX + panelWidth - 1, 0);
			g.setColor(ColorUtil.shade(getOwner().getDividerColor(), -96));
			g.drawLine(panelX + panelWidth - 1, 0, panelX + panelWidth - 1, bottomY);
			g.drawLine(panelX + panelWidth - 1, bottomY, panelX, bottomY);
		}
	}

	/**
	 * Sets the width and height for the scrollable area.
	 */
	public final void setSize(int width, int height)
	{
		if (leftArrow != null)
		{
			// arrowWidth is the larger side of the left arrow icon and stays 0 without one. For
			// example, a 7x11 icon gives 11, so a 176 pixel bar leaves 154 for the list.
			arrowWidth = leftArrow.getHeight() < leftArrow.getWidth() ? leftArrow.getWidth() : leftArrow.getHeight();
		}
		// Reserve arrows for scrolling from the total width of the bar.
		super.setSize(width - arrowWidth * 2, height);
	}

	/**
	 * Returns the index of the item that has the specified data field, or -1 if no such item was found.
	 */
	public final int indexOf(String name, ItemData contact)
	{
		// Matches on the group key: the contact's text, or "group:" plus the name when there is no
		// contact. The scan runs from the end, so the last match wins, and null slots are skipped.
		String key = groupKey(name, contact);
		for (int itemIndex = items.size() - 1; itemIndex >= 0; --itemIndex)
		{
			ContactItem item = (ContactItem)items.elementAt(itemIndex);
			if (item == null)
			{
				// Don't process invalid entries.
				continue;
			}

			if (item.getNameLabel().equals(key))
			{
				return itemIndex;
			}
		}
		return -1;
	}

	/**
	 * Returns the list index of the item that follows the existing names by lexical order.
	 */
	private int findInsertIndex(String name, int state)
	{
		// Scanning from the end, returns the slot after the last item with a lower state, or with
		// an equal state and a jid that sorts lower by the case-sensitive String.compareTo.
		for (int itemIndex = items.size() - 1; itemIndex >= 0; --itemIndex)
		{
			ContactItem item = (ContactItem)items.elementAt(itemIndex);
			if (item == null)
			{
				// Don't process invalid entries.
				continue;
			}
			if (item.getState() < state ||
				(item.getState() == state && item.getJid().compareTo(name) < 0))
			{
				return itemIndex + 1;
			}
		}
		return items.size();
	}

	/**
	 * Adds a new item sorted by the name, and returns the index in the list.
	 */
	public final int addEntry(String name, SpriteImage avatar, ItemData contact, int state)
	{
		// Measures the height before and after inserting, and tells the owner only about a change.
		int oldBarHeight = getBarHeight();
		// Find the index that conforms to the alphabetical order of names.
		int visibleIndex = findInsertIndex(name, state);
		// Add the new entry to the list.
		insertItem(visibleIndex, new ContactItem(this, name, avatar, contact, state, groupKey(name, contact)));
		int newBarHeight = getBarHeight();
		if (newBarHeight != oldBarHeight)
		{
			getOwner().addContentLength(this, newBarHeight - oldBarHeight);
		}
		return visibleIndex;
	}

	/**
	 * Returns the key that is used for grouping an item.
	 */
	private static String groupKey(String name, ItemData contact)
	{
		if (contact == null)
		{
			// Items without a contact are keyed by the group name.
			return "group:" + name;
		}
		else
		{
			return contact.text;
		}
	}

	/**
	 * Returns the height of the bar for the current contents.
	 */
	public final int getBarHeight()
	{
		int highest = 0;
		for (int index = 0; index < items.size(); ++index)
		{
			ContactItem item = (ContactItem)items.elementAt(index);
			if (item == null)
			{
				continue;
			}
			// The height is the widest item's getWidth plus the top and bottom margins. For
			// example, a widest item of 40 with margins 2 and 3 gives 45.
			highest = highest > item.getWidth() ? highest : item.getWidth();
		}
		return highest + marginTop + marginBottom;
	}

	/**
	 * Handles user input from directly pressing the screen.
	 */
	public final void select(int px, int py)
	{
		// A tap on the left panel scrolls back one and a tap on the right panel scrolls forward one.
		// Other taps are shifted into list coordinates. press and release ignore the arrow panels,
		// so an arrow tap never presses an item.
		if (px >= 0 && px < arrowWidth && py >= 0 && py < height)
		{
			scrollBack();
		}
		else if (px >= arrowWidth + width && px < width + 2 * arrowWidth && py >= 0 && py < height)
		{
			scrollForward();
		}
		else
		{
			super.select(px - arrowWidth, py);
		}
	}

	/**
	 * Prepares the item when it has been pressed with a pointing device.
	 */
	public final void press(int px, int py)
	{
		if (px >= 0 && px < arrowWidth && py >= 0 && py < height)
		{
			return;
		}
		else if (px >= arrowWidth + width && px < width + 2 * arrowWidth && py >= 0 && py < height)
		{
			return;
		}
		else
		{
			super.press(px - arrowWidth, py);
		}
	}

	/**
	 * Selects the item when it has been released with a pointing device.
	 */
	public final void release(int px, int py)
	{
		if (px >= 0 && px < arrowWidth && py >= 0 && py < height)
		{
			return;
		}
		else if (px >= arrowWidth + width && px < width + 2 * arrowWidth && py >= 0 && py < height)
		{
			return;
		}
		else
		{
			super.release(px - arrowWidth, py);
		}
	}

	// The width of the left and right side panels that show the scroll arrows.
	private int arrowWidth = 0;
	private SpriteImage leftArrow;
	private SpriteImage rightArrow;
	// The background color of the arrow panels.
	private int arrowColor = 0xE9E9E9;
}
