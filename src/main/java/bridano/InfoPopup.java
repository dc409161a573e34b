package bridano;

import javax.microedition.lcdui.Graphics;

/**
 * A list item with a checkbox and a text.
 */
final class InfoPopup extends ItemScreen
{
	/**
	 * Creates an info popup with the specified content.
	 */
	public InfoPopup(Owner owner, String content, boolean isChecked)
	{
		super(owner, new WrappedText(content, owner.getBoldTheme(), owner.getBorderColor()), LocalText.getIcon(36), true, null);

		iconAlign = 1;
		checked = isChecked;
		noBackground = true;
		font = owner.getBoldTheme();
		autoFontSize = false;
		inactiveColor = owner.getDividerColor();

		// Sets the size again now that font is assigned, because getContentHeight reads font.
		super.setSize(width, height);
	}

	/**
	 * Draws the content in the specified graphics.
	 */
	public final void paintContent(GraphicsWrapper g, boolean hasFocus)
	{
		// Draw a background for selected items.
		if (hasFocus)
		{
			// The gradient covers getContentHeight, which includes the extra quarter of a font
			// height below the text.
			GradientPainter.drawGradient(g, 0, 0, width, getContentHeight(), backgroundColor, 60);
		}

		super.paintContent(g, hasFocus);
		if (leftIcon != null)
		{
			int checkboxWidth = leftIcon.getWidth();
			int checkboxHeight = leftIcon.getHeight();
			int checkboxX = sidePadding;
			// Centered when iconAlign is 0, otherwise at innerPadding (the constructor sets 1).
			// For example, contentHeight 30 with a 12 pixel icon gives y = 15 - 6 = 9.
			int checkboxY = (iconAlign == 0) ? contentHeight / 2 - checkboxHeight / 2 : innerPadding;
			// Only an unchecked box is blanked with white over what the superclass painted.
			if (!checked)
			{
				g.setColor(0xFFFFFF);
				g.fillRect(checkboxX, checkboxY, checkboxWidth, checkboxHeight);
			}
			g.setColor(hasFocus ? activeColor : inactiveColor);
			g.setStrokeStyle(Graphics.SOLID);
			g.drawRect(checkboxX, checkboxY, checkboxWidth - 1, checkboxHeight - 1);
			// The second rectangle sits one pixel inside the first, giving a two pixel frame.
			g.drawRect(checkboxX + 1, checkboxY + 1, checkboxWidth - 2 - 1, checkboxHeight - 2 - 1);
		}

		// Draw a border for selected items.
		if (hasFocus && showBorder)
		{
			g.setColor(activeColor);
			g.setStrokeStyle(Graphics.DOTTED);
			// The border uses the contentHeight field, not getContentHeight, so it leaves out the
			// quarter-font bottom.
			g.drawRect(0, 0, width - 1, contentHeight - 1);
		}
	}

	/**
	 * Returns whether the checkbox is selected or not.
	 */
	public final boolean isSelected()
	{
		return checked;
	}

	/**
	 * Changes if the checkbox appears selected or not.
	 */
	public final void setSelected(boolean isSelected)
	{
		checked = isSelected;
		getOwner().markDirty();
	}

	/**
	 * Sets all the colors for the item.
	 */
	public final void setAllColors(int color)
	{
		super.setAllColors(color);
	}

	/**
	 * Handles available key events.
	 */
	public final void handleKey(int key)
	{
		if (key == 8 || key == -13)
		{
			// The state is toggled and repainted before listeners receive action 12.
			setSelected(!checked);
			fireAction(12);
		}
	}

	/**
	 * Handles user input from directly pressing the screen.
	 */
	public final void select(int px, int py)
	{
		int checkboxWidth = (leftIcon != null) ? leftIcon.getWidth() : 0;
		int checkboxHeight = (leftIcon != null) ? leftIcon.getHeight() : 0;
		// Check if the point is inside the checkbox.
		int checkboxX = sidePadding;
		// The hit area must match the checkbox geometry in paintContent. With no icon its size is
		// 0, so the toggle never fires.
		int checkboxY = (iconAlign == 0) ? contentHeight / 2 - checkboxHeight / 2 : innerPadding;
		if (px >= checkboxX && px < checkboxX + checkboxWidth &&
			py >= checkboxY && py < checkboxY + checkboxHeight)
		{
			// Toggle the selection of the checkbox.
			setSelected(!checked);
			// Send an event to interested listeners.
			fireAction(12);
		}
		// The superclass handles the press whether or not the checkbox was toggled.
		super.select(px, py);
	}

	/**
	 * Returns the current height of the contents.
	 */
	public final int getContentHeight()
	{
		// Add a quarter of the font height below the text.
		int fontBottom = font.getHeight() / 4;
		// For example, a 16 pixel font adds 4 pixels.
		return super.getContentHeight() + fontBottom;
	}

	/**
	 * Returns whether the specified key is the select key of the screen item.
	 */
	public final boolean isKind(int kind)
	{
		if (5 == kind)
		{
			return true;
		}
		else
		{
			return super.isKind(kind);
		}
	}

	// The color of the checkbox and border when focused.
	protected int activeColor = 0x2255BB;
	// The background color of the focused item.
	protected int backgroundColor = 0xD6D9E5;
	// The font to use when drawing text lines.
	protected TextFont font;
	// The current state of the checkbox.
	protected boolean checked;
	// The color for the checkbox when not focused.
	protected int inactiveColor;
	// The flag indicating if a border is drawn around the focused item.
	protected boolean showBorder = false;
}
