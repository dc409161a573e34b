/*
 * Draws an entry as a rounded box holding the author in the bold theme font, then " - " and the
 * subtitle, wrapped to at most two lines. An optional separator line runs under the box. setSize
 * rebuilds that text from the entry each time, so it follows the owner's current theme, then
 * ItemScreen wraps it and computes the height. paintContent lays down the background, box and
 * outline, then lets ItemScreen draw the text over them without its own fill, since noBackground
 * is set.
 */
package bridano;

import javax.microedition.lcdui.Graphics;

/**
 * This item has text inside a roundrect, with a subtitle.
 */
final class SubtitleItem extends ItemScreen
{
  private ItemData entry;
  private String subtitle;
  private int textColor;
  private int outlineColor;
  private int borderColor;
  private int cornerRadius;
  private int itemId;
  private boolean withBorder;

  public SubtitleItem(Owner owner,ItemData entry,String subtitle,int itemId,boolean withBorder)
  {
    this(owner,entry,subtitle,itemId,0,0xFF,0xC0C0C0,withBorder);
  }

  /**
   * textColor is passed as both colours of each ListEntry; the public constructor uses 0.
   */
  private SubtitleItem(Owner owner,ItemData entry,String subtitle,int itemId,int textColor,int outlineColor,int borderColor,boolean withBorder)
  {
    // ItemScreen's constructor already calls the overriding setSize while entry is still null and
    // withBorder false, so that pass only wraps empty text; the setSize call at the end does the
    // real layout.
    super(owner,new WrappedText("",owner.getTheme(),0),null,true,null);

    this.entry = entry;
    this.withBorder = withBorder;
    this.textColor = textColor;
    this.outlineColor = outlineColor;
    this.borderColor = borderColor;
    this.subtitle = subtitle;
    this.itemId = itemId;

    wordWrap = false;

    cornerRadius = 3;
    sidePadding = 2;
    innerPadding = 2;
    // Side gaps equal to the corner radius keep the text off the rounded corners.
    leftGap = rightGap = cornerRadius;
    noBackground = true;

    setSize(width,height);
  }

  public final void paintContent(GraphicsWrapper g,boolean selected)
  {
    g.setColor(getOwner().getBackColor());
    g.fillRect(0,0,width,getContentHeight());

    g.setColor(selected ? getOwner().getSelectionColor() : getOwner().getBackColor());
    g.fillRoundRect(sidePadding,innerPadding,width-2*sidePadding,getContentHeight()-2*innerPadding-1,cornerRadius);

    g.setStrokeStyle(Graphics.SOLID);
    g.setColor(outlineColor);
    // The outline is one pixel narrower and shorter than the fill because drawRoundRect covers one
    // pixel more than its width and height; with width 176 and content height 31 the fill is 172
    // by 26 at (2,2) and the outline 171 by 25.
    g.drawRoundRect(sidePadding,innerPadding,width-2*sidePadding-1,getContentHeight()-2*innerPadding-2,cornerRadius);

    super.paintContent(g,selected);

    if (withBorder)
    {
      g.setStrokeStyle(Graphics.SOLID);
      g.setColor(borderColor);
      // The separator sits on the last row, the one setSize adds when withBorder is set.
      g.drawLine(0,getContentHeight()-1,width-1,getContentHeight()-1);
    }
  }

  public final void setSize(int w,int h)
  {
    if (entry != null)
    {
      ObjectList parts = new ObjectList();
      parts.addElement(new ListEntry(entry.author,getOwner().getBoldTheme(),textColor,textColor));
      parts.addElement(new ListEntry(" - "+subtitle,getOwner().getTheme(),textColor,textColor));
      content = new WrappedText(parts);
      content.maxLines = 2;
    }

    super.setSize(w,h); // sets contentHeight

    if (withBorder)
    {
      contentHeight += 1;
    }
  }

  public final int getId()
  {
    return itemId;
  }

  public final ItemData getEntry()
  {
    return entry;
  }

  public final boolean isKind(int kind)
  {
    if (8 == kind)
    {
      return true;
    }

    return super.isKind(kind);
  }
}
