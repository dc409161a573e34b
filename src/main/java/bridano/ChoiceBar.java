package bridano;

/**
 * Focusable list item that shows an image.
 */
final class ChoiceBar extends ScreenItem
{
	/**
	 * Creates a choice bar with the default graphic border.
	 */
	public ChoiceBar(Owner owner, SpriteImage image)
	{
		this(owner, image, true);
	}

	/**
	 * Creates a choice bar and sets if a graphic border should be visible.
	 */
	public ChoiceBar(Owner owner, SpriteImage image, boolean showBorder)
	{
		super(owner);
		this.image = image;
		this.showBorder = showBorder;
		// Reapplies the inherited width and height through setSize once the image and border flag
		// are set.
		setSize(width, height);
	}

	/**
	 * Draws the content in the specified graphics.
	 */
	public final void paintContent(GraphicsWrapper g, boolean hasFocus)
	{
		g.setColor(getOwner().getBackColor());
		// The fill uses the content height, so with no image it has zero height and nothing shows.
		g.fillRect(0, 0, width, getContentHeight());

		if (image != null)
		{
			g.drawImage(image, width / 2, 0, 17);
		}

		// The height check keeps drawRect from getting a height of -1 when there is no image.
		if (showBorder && hasFocus && getContentHeight() > 0)
		{
			g.setColor(borderColor);
			g.setStrokeStyle(1);
			g.drawRect(0, 0, width - 1, getContentHeight() - 1);
		}
	}

	/**
	 * Returns the height of the content.
	 */
	public final int getContentHeight()
	{
		if (image != null)
		{
			return image.getHeight();
		}
		else
		{
			return 0;
		}
	}

	/**
	 * Sets the width and height for the list item.
	 */
	public final void setSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	/**
	 * Sets the image to show in the list item and tells the owner to update its layout.
	 */
	public final void setImage(SpriteImage image)
	{
		int oldContentHeight = getContentHeight();
		this.image = image;
		// Only a real height change is reported. For example, going from a 20 to a 32 pixel image
		// passes 12 to addContentLength. The refresh below runs either way.
		if (getContentHeight() - oldContentHeight != 0)
		{
			getOwner().addContentLength(this, getContentHeight() - oldContentHeight);
		}
		getOwner().markDirty();
	}

	/**
	 * Returns whether the screen item is of the specified kind.
	 */
	public final boolean isKind(int kind)
	{
		if (kind == 6) 
		{
			return true;
		}
		else
		{
			return super.isKind(kind);
		}
	}

	// The image to draw in the choice bar.
	protected SpriteImage image;
	// The flag indicates if a graphic border should be visible.
	protected boolean showBorder;
	// The colors for drawing the border.
	protected int borderColor = 0x2255BB;
}
