/*
 * Draws a one-line bar split into consecutive segments, one per percentage, each showing its label
 * clipped to the segment. A segment's width is width * percent / 100. For example, with width 120
 * and percentages 25 and 50, the segments are 30 and 60 pixels and the labels start at x=2 and
 * x=32. labels and percentages are read by the same index, so they must have the same size, and
 * percentages must hold Integer objects.
 */
package bridano;

import javax.microedition.lcdui.Graphics;

/**
 * Screen item that displays percentage bar
 *
 */
final class PercentBarItem extends ScreenItem
{
  /**
   * Percentage labels
   */
  private ObjectList labels;

  /**
   * Percentage list
   */
  private ObjectList percentages;

  /**
   * Constructs new percentage bar
   */
  public PercentBarItem(Owner owner, ObjectList labels, ObjectList percentages)
    {
      super(owner);
      this.labels = labels;
      this.percentages = percentages;
      setSize(width, height);
    }

  public final void paintContent(GraphicsWrapper g, boolean selected)
    {
      //draw background
      g.setColor(selected? getOwner().getSelectionColor() : getOwner().getBackColor());
      g.fillRect(0, 0, width, getContentHeight());

      //draw percentages
      int xpos = 2;
      g.setColor(selected? getOwner().getForeColor() : getOwner().getBorderColor());

      TextFont font = getOwner().getTheme();
      int ypos = font.getAscent();

      // Adds the theme's extra line spacing to the baseline when the global extraSpacing flag is
      // set.
      if (AppState.extraSpacing)
        ypos += TextFont.computeSpacing(font.getHeight(),
           font.getAscent());


      g.setFont(font);

      for (int i = 0; i < percentages.size(); i++)
      {
        int percent = ((Integer)percentages.elementAt(i)).intValue();
        int block = width * percent / 100;
        String label = (String)labels.elementAt(i);

        // The current clip is saved so it can be restored after each label and the next segment is
        // not cut off.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        g.setClip(xpos > clipX ? xpos : clipX, 0 > clipY ? 0 : clipY,
           block < clipWidth ? block : clipWidth, getContentHeight() <
           clipHeight ? getContentHeight() : clipHeight);
        g.drawString(label, xpos, ypos, Graphics.LEFT | Graphics.BASELINE);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        xpos += block;
      }
    }

  public final int getContentHeight()
    { return getOwner().getTheme().getHeight(); }

  public final void setSize(int width, int height)
    {
      this.width = width;
      this.height = height;
    }

  /**
   * Replaces the labels and refreshes the owner
   */
  public final void setLabels(ObjectList labels)
    {
      this.labels = labels;
      // Marks the owner dirty so the new labels appear on the next repaint.
      getOwner().markDirty();
    }

  public final boolean isKind(int kind)
    {
      // Key 28 is accepted as a select kind for this item.
      if (28 == kind) return true;
      return super.isKind(kind);
    }
}
