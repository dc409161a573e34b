/*
 * Wraps a MIDP Graphics object so drawing code can pass the project's SpriteImage and TextFont
 * types, which are unwrapped to their inner image and font. It also adds cut-corner rectangle
 * shapes built from plain lines, rectangles and triangles. Most methods forward straight to the
 * wrapped Graphics, so its translation, clip, colour and stroke state are shared with any other
 * holder of the same Graphics.
 */
package bridano;

import javax.microedition.lcdui.Graphics;

final class GraphicsWrapper
{
	/**
	 * Target of every call; set once in the constructor and never replaced.
	 */
	private Graphics graphics;

	public GraphicsWrapper(Graphics graphics)
	{
		this.graphics = graphics;
	}

	public final void drawLine(int x1, int y1, int x2, int y2)
	{
		this.graphics.drawLine(x1, y1, x2, y2);
	}

	public final void drawRect(int x, int y, int width, int height)
	{
		this.graphics.drawRect(x, y, width, height);
	}

	/**
	 * Draws an octagon, not arcs: four sides shortened by radius at each end, then four diagonals
	 * across the corners. With x=0, y=0, width 10, height 6 and radius 2, the left side runs from
	 * (0,2) to (0,4) and the top-left diagonal from (0,2) to (2,0). Like Graphics.drawRect, the
	 * outline reaches x+width and y+height.
	 */
	public final void drawRoundRect(int x, int y, int width, int height, int radius)
	{
		this.graphics.drawLine(x, y + radius, x, y + height - radius);
		this.graphics.drawLine(x + radius, y + height, x + width - radius, y + height);
		this.graphics.drawLine(x + width, y + radius, x + width, y + height - radius);
		this.graphics.drawLine(x + radius, y, x + width - radius, y);
		this.graphics.drawLine(x, y + radius, x + radius, y);
		this.graphics.drawLine(x + width - radius, y, x + width, y + radius);
		this.graphics.drawLine(x + width, y + height - radius, x + width - radius, y + height);
		this.graphics.drawLine(x, y + height - radius, x + radius, y + height);
	}

	public final void drawImage(SpriteImage image, int x, int y, int anchor)
	{
		this.graphics.drawImage(image.image, x, y, anchor);
	}

	public final void drawString(String text, int x, int y, int anchor)
	{
		this.graphics.drawString(text, x, y, anchor);
	}

	public final void drawSubstring(String text, int offset, int length, int x, int y, int anchor)
	{
		this.graphics.drawSubstring(text, offset, length, x, y, anchor);
	}

	public final void fillRect(int x, int y, int width, int height)
	{
		this.graphics.fillRect(x, y, width, height);
	}

	/**
	 * Fills the same cut-corner shape: a tall band inset by radius left and right, a wide band
	 * inset by radius top and bottom, and a right triangle in each corner notch. With width 10,
	 * height 6 and radius 2, the bands are 6x6 at x+2 and 10x2 at y+2.
	 */
	public final void fillRoundRect(int x, int y, int width, int height, int radius)
	{
		this.graphics.fillRect(x + radius, y, width - radius * 2, height);
		this.graphics.fillRect(x, y + radius, width, height - radius * 2);
		this.graphics.fillTriangle(x, y + radius, x + radius, y, x + radius, y + radius);
		this.graphics.fillTriangle(x + width - radius, y, x + width, y + radius, x + width - radius, y + radius);
		this.graphics.fillTriangle(x + width, y + height - radius, x + width - radius, y + height, x + width - radius, y + height - radius);
		this.graphics.fillTriangle(x, y + height - radius, x + radius, y + height, x + radius, y + height - radius);
	}

	public final void setColor(int color)
	{
		this.graphics.setColor(color);
	}

	public final void setFont(TextFont font)
	{
		this.graphics.setFont(font.font);
	}

	public final void setStrokeStyle(int style)
	{
		this.graphics.setStrokeStyle(style);
	}

	public final void translate(int x, int y)
	{
		this.graphics.translate(x, y);
	}

	public final int getTranslateY()
	{
		return this.graphics.getTranslateY();
	}

	public final int getTranslateX()
	{
		return this.graphics.getTranslateX();
	}

	public final void setClip(int x, int y, int width, int height)
	{
		this.graphics.setClip(x, y, width, height);
	}

	public final int getClipY()
	{
		return this.graphics.getClipY();
	}

	public final int getClipX()
	{
		return this.graphics.getClipX();
	}

	public final int getClipHeight()
	{
		return this.graphics.getClipHeight();
	}

	public final int getClipWidth()
	{
		return this.graphics.getClipWidth();
	}
}
