package bridano;

import javax.microedition.lcdui.Canvas;

/**
 * Focusable graphic list item with a small arrow that indicates the possibility of selection.
 */
final class Entry extends ItemScreen
{
	/**
	 * Creates a list entry for the specified command.
	 */
	public Entry(Owner owner, int id, String text, boolean isSelectable, int key, boolean isTitled, SpriteImage image)
	{
		super(owner, new WrappedText(text, owner.getTheme(), owner.getForeColor(), owner.getBorderColor()), null, true, image);

		innerPadding = 0;
		sidePadding = 2;
		leftGap = 8;
		rightGap = 8;
		savedOffset = 0;
		verticalAlign = 1;

		this.id = id;
		selectable = isSelectable;
		// A quarter of the font height, but at least 6. A 20 pixel font gives 6 (20/4 = 5) and a
		// 32 pixel font gives 8.
		footerHeight = owner.getTheme().getHeight() / 4 > 6 ? owner.getTheme().getHeight() / 4 : 6;
		this.key = key;
		// A key of 0 means the entry shows no key icon.
		if (this.key != '\0')
		{
			leftIcon = iconForKey(this.key);
		}
		hasFooter = isTitled;
		if (selectable)
		{
			rightIcon = LocalText.getIcon(27);
		}

		setSize(width, height);
	}

	/**
	 * Maps the character codes '0' to '9', '*' and '#' to icons 6 through 17. Any other key gets
	 * no icon.
	 */
	private static SpriteImage iconForKey(int key)
	{
		switch (key)
		{
			case Canvas.KEY_NUM0:
				return LocalText.getIcon(6);
			case Canvas.KEY_NUM1:
				return LocalText.getIcon(7);
			case Canvas.KEY_NUM2:
				return LocalText.getIcon(8);
			case Canvas.KEY_NUM3:
				return LocalText.getIcon(9);
			case Canvas.KEY_NUM4:
				return LocalText.getIcon(10);
			case Canvas.KEY_NUM5:
				return LocalText.getIcon(11);
			case Canvas.KEY_NUM6:
				return LocalText.getIcon(12);
			case Canvas.KEY_NUM7:
				return LocalText.getIcon(13);
			case Canvas.KEY_NUM8:
				return LocalText.getIcon(14);
			case Canvas.KEY_NUM9:
				return LocalText.getIcon(15);
			case Canvas.KEY_STAR:
				return LocalText.getIcon(16);
			case Canvas.KEY_POUND:
				return LocalText.getIcon(17);
			default:
				return null;
		}
	}

	/**
	 * Draws the content in the specified graphics.
	 */
	public final void paintContent(GraphicsWrapper g, boolean hasFocus)
	{
		// Save the offset that is available when the box is scrolled.
		savedOffset = g.getTranslateY();

		super.paintContent(g, hasFocus);

		if (hasFocus)
		{
			// A darker top and left edge and a lighter bottom and right edge draw a bevel around
			// the focused entry.
			g.setColor(ColorUtil.shade(getOwner().getBackColor(), -64));
			g.drawLine(0, 0, 0, contentHeight - 1);
			g.drawLine(0, 0, width - 1, 0);
			g.setColor(ColorUtil.shade(getOwner().getBackColor(), 64));
			g.drawLine(width - 1, 0, width - 1, contentHeight - 1);
			g.drawLine(width - 1, contentHeight - 1, 0, contentHeight - 1);
		}

		if (hasFooter)
		{
			// The footer is drawn below contentHeight, and getContentHeight adds footerHeight for
			// it.
			int footerY = contentHeight;
			g.setColor(getOwner().getBackColor());
			g.fillRect(0, footerY, width, footerHeight);

			g.setColor(ColorUtil.shade(getOwner().getBackColor(), -64));
			// A dark line across the footer's middle with a light line one pixel below it.
			g.drawLine(0, footerY + footerHeight / 2, width - 1, footerY + footerHeight / 2);
			g.setColor(ColorUtil.shade(getOwner().getBackColor(), 64));
			g.drawLine(0, footerY + footerHeight / 2 + 1, width - 1, footerY + footerHeight / 2 + 1);
		}
	}

	/**
	 * Sets the width and height for the list item.
	 */
	public final void setSize(int width, int height)
	{
		super.setSize(width, height);
		// One extra pixel on top of the height the superclass set.
		++contentHeight;
	}

	/**
	 * Returns the current height of the contents.
	 */
	public final int getContentHeight()
	{
		return contentHeight + (hasFooter ? footerHeight : 0);
	}

	/**
	 * Returns the flag indicating if the item can be selected.
	 */
	public final boolean isSelectable()
	{
		return selectable;
	}

	/**
	 * Returns the key that triggers the entry.
	 */
	public final int getKey()
	{
		return key;
	}

	/**
	 * Handles the keys as defined in Canvas.
	 */
	public final void handleKey(int keyCode)
	{
		// Only selectable entries turn this key into action 4. Otherwise the superclass handles
		// it.
		if (keyCode == Canvas.RIGHT && selectable)
		{
			fireAction(4);
		}
		else
		{
			super.handleKey(keyCode);
		}
	}

	/**
	 * Returns the ID of the command associated with the list entry.
	 */
	public final int getId()
	{
		return id;
	}

	/**
	 * Returns whether the screen item is of the specified kind.
	 */
	public final boolean isKind(int kind)
	{
		if (7 == kind)
		{
			return true;
		}
		else
		{
			return super.isKind(kind);
		}
	}

	/**
	 * Returns the translation offset as saved during the last paint operation.
	 */
	public final int getSavedOffset()
	{
		return savedOffset;
	}

	// The ID of the associated command.
	protected int id;
	// The flag indicating if the entry can be selected or only renders a text.
	protected boolean selectable;
	// The key that triggers the entry.
	protected int key;
	// The flag indicating if the item has a separate bottom border.
	protected boolean hasFooter;
	// The height of the footer.
	protected int footerHeight;
	// The translation offset as saved during the last paint operation.
	protected int savedOffset;
}
