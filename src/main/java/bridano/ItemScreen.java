package bridano;

import javax.microedition.lcdui.Graphics;

/**
 * This is the main item for displaying a bunch of formatted text and
 * images, with an image on each side.
 */
class ItemScreen extends ScreenItem
{
  protected int contentHeight;   // the height of the complete content
  protected int preferredWidth; // the width needed to show the content on one line
  protected int textHeight;
  protected boolean noBackground = false;
  protected boolean autoFontSize = true; // if true, span fonts are resized to the owner's normal font size
  protected int innerPadding = 0; // vertical padding inside the item
  protected int sidePadding = 0; // extra padding inserted on left/right side of content
  protected int iconGap = 2; // space between icons and text
  protected int leftGap = 0; // extra horizontal space before the text
  protected int rightGap = 0; // extra horizontal space after the text
  protected int iconAlign = 0; // 0: center icons vertically; otherwise align them to the top
  protected int textAlign = 0; // 0: left-align; 1: center-align; 2: right-align
  protected int centerIcon = 0; // 1: center the left icon if there is no right icon
  protected int verticalAlign = 0; // 1: center text vertically
  public WrappedText content;
  public int gradientStep = 0;
  protected SpriteImage leftIcon;
  protected SpriteImage rightIcon;
  protected boolean multiLine; // allow multiple lines of text
  protected boolean wordWrap;

  public ItemScreen(Owner owner,WrappedText innerContent,SpriteImage leftIcon,boolean multiLine)
  {
    this(owner,innerContent,leftIcon,multiLine,null,true);
  }

  public ItemScreen(Owner owner,WrappedText innerContent,SpriteImage leftIcon,boolean multiLine,SpriteImage rightIcon)
  {
    this(owner,innerContent,leftIcon,multiLine,rightIcon,true);
  }
  
  public ItemScreen(Owner owner,WrappedText innerContent,SpriteImage leftIcon,boolean multiLine,SpriteImage rightIcon,boolean wordWrap)
  {
    super(owner);

    this.content = innerContent;
    this.leftIcon = leftIcon;
    this.rightIcon = rightIcon;
    this.multiLine = multiLine;
    this.wordWrap = wordWrap;
    // Calls the overridable setSize, which runs before any subclass fields are assigned.
    setSize(width,height);
  }

  public int getContentHeight()
  {
    return contentHeight;
  }

  public String getText()
  {
    return content.text;
  }

  public void paintContent(GraphicsWrapper g,boolean selected)
  {
    if (!noBackground)
    {
      if (selected)
      {
        int color = selected ? getOwner().getSelectionColor() : getOwner().getBackColor();
        GradientPainter.drawGradientStepped(g,0,0,width,contentHeight,color,60,gradientStep);
      }
      else
      {
        g.setColor(selected ? getOwner().getSelectionColor() : getOwner().getBackColor());
        g.fillRect(0,0,width,contentHeight);
      }
    }
    int offsetY = 0;
    // textHeight holds the text block height here; with contentHeight 40, innerPadding 2 and text
    // 20, the text starts 8 pixels lower.
    if (verticalAlign == 1 && textHeight < contentHeight-2*innerPadding)
    {
      offsetY = (contentHeight-2*innerPadding-textHeight)/2;
    }

    int iconGapWidth = leftIcon != null ? leftIcon.getWidth()+iconGap : 0;
    int y = innerPadding;

    for (int i=0;i<content.lines.size();i++)
    {
      // Single-line items draw only the first wrapped line.
      if (!multiLine && i > 0)
      {
        break;
      }

      ObjectList line = (ObjectList) content.lines.elementAt(i);
      // Drawing at the line's largest ascent keeps mixed fonts on one baseline.
      int ascent = WrappedText.getMaxAscent(line);
      int lineHeight = WrappedText.getMaxLineHeight(line);
      // Extra spacing is added once, on the first line, and carries to all later lines through
      // offsetY.
      if (AppState.textSpacing && i == 0)
      {
        offsetY += TextFont.computeSpacing(lineHeight,ascent);
      }

      int anchor;
      int x;
      if (textAlign == 1)
      {
        anchor = Graphics.HCENTER;
        x = width/2;
      }
      else if (textAlign == 2)
      {
        anchor = Graphics.RIGHT;
        x = width-sidePadding-iconGapWidth-leftGap;
      }
      else
      {
        anchor = Graphics.LEFT;
        x = sidePadding+iconGapWidth+leftGap;
      }

      for (int j=0;j<line.size();j++)
      {
        TextRange span = (TextRange) line.elementAt(textAlign == 2 ? line.size()-1-j : j);

        if (!span.hasImage())
        {
          g.setFont(span.font);
          if (selected)
          {
            g.setColor(span.selectedColor);
            g.drawSubstring(content.text,span.start,span.length,x,y+offsetY+ascent,anchor|Graphics.BASELINE);
          }
          else
          {
            g.setColor(span.color);
            g.drawSubstring(content.text,span.start,span.length,x,y+offsetY+ascent,anchor|Graphics.BASELINE);
          }
        }
        else
        {
          // Images are centered on the line height and do not use offsetY.
          g.drawImage(span.image,x,y+lineHeight/2,anchor|Graphics.VCENTER);
        }

        // With right alignment x walks leftward, so the spans are taken last first, each left of the one after it.
        if (textAlign == 2)
        {
          x -= content.getSpanWidth(span);
        }
        else
        {
          x += content.getSpanWidth(span);
        }
      }

      y += lineHeight;
    }

    int anchor;

    // Icons are centered on the whole item height, or placed at the top padding.
    if (iconAlign == 0)
    {
      anchor = Graphics.VCENTER;
      y = contentHeight/2;
    }
    else
    {
      anchor = Graphics.TOP;
      y = innerPadding;
    }

    int x;

    if (centerIcon == 1 && rightIcon == null)
    {
      anchor |= Graphics.HCENTER;
      x = width/2;
    }
    else
    {
      anchor |= Graphics.LEFT;
      x = sidePadding;
    }

    if (leftIcon != null)
    {
      g.drawImage(leftIcon,x,y,anchor);
    }

    if (rightIcon != null)
    {
      g.drawImage(rightIcon,getOwner().getScreenWidth()-sidePadding-rightIcon.getWidth(),y,anchor);
    }
  }

  public void setSize(int w,int h)
  {
    width = w;
    height = h;

    // Resizes every span font to the owner's normal font size, keeping face and style.
    if (autoFontSize)
    {
      int size = getOwner().getTheme().getSize();
      for (int i=content.spans.size()-1;i>=0;i--)
      {
        TextRange span = (TextRange) content.spans.elementAt(i);
        span.font = new TextFont(span.font.getFace(),span.font.getStyle(),size);
      }
    }

    // Single-line items wrap at a width no text reaches, so everything stays on one line.
    int innerWidth = 10000;
    if (multiLine)
    {
      innerWidth = w;
      if (leftIcon != null)
      {
        innerWidth -= leftIcon.getWidth()+iconGap;
      }
      if (rightIcon != null)
      {
        innerWidth -= rightIcon.getWidth()+iconGap;
      }
      // Example: w 176, left icon 16, iconGap 2, leftGap and rightGap 3 each, sidePadding 5 gives
      // 176-18-6-10 = 142.
      innerWidth -= leftGap+rightGap+2*sidePadding;
    }
    content.wrap(innerWidth,wordWrap);
    // Multi-line: total wrapped height; single-line: height of one line across all spans.
    textHeight = multiLine ? content.getTextHeight() : WrappedText.getMaxLineHeight(content.spans);

    int minHeight = leftIcon != null ? leftIcon.getHeight() : 0;
    if (rightIcon != null)
    {
      if (rightIcon.getHeight() > minHeight)
      {
        minHeight = rightIcon.getHeight();
      }
    }

    // The content is at least as tall as the taller icon
    if (textHeight > minHeight)
    {
      contentHeight = textHeight;
    }
    else
    {
      contentHeight = minHeight;
    }

    // Example: text 30 high, tallest icon 16, innerPadding 2 gives contentHeight 34.
    contentHeight += 2*innerPadding;

    // Width of the unwrapped text plus icons, gaps and padding on both sides.
    preferredWidth = content.getLineWidth(content.spans)+
                      (leftIcon != null ? (leftIcon.getWidth()+iconGap) : 0)+
                      (rightIcon != null ? (rightIcon.getWidth()+iconGap) : 0)+
                      2*sidePadding+leftGap+rightGap;
  }

  public final int getPreferredWidth()
  {
    return preferredWidth;
  }

  public void setTextAlign(int textAlign)
  {
    this.textAlign = textAlign;
  }

  public void setAllColors(int color)
  {
    applyColors(color,color);
  }

  public final void applyColors(int selectedColor,int color)
  {
    for (int i=content.spans.size()-1;i>=0;i--)
    {
      TextRange span = (TextRange) content.spans.elementAt(i);
      span.selectedColor = selectedColor;
      span.color = color;
    }

    // Painting reads the spans stored in lines, so colors are set there as well as on the spans
    // list.
    for (int i=content.lines.size()-1;i>=0;i--)
    {
      ObjectList line = (ObjectList) content.lines.elementAt(i);
      for (int j=line.size()-1;j>=0;j--)
      {
        TextRange span = (TextRange) line.elementAt(j);
        span.selectedColor = selectedColor;
        span.color = color;
      }
    }
  }

  public boolean isKind(int kind)
  {
    // Key code 2 also selects this item.
    if (2 == kind)
    {
      return true;
    }
    return super.isKind(kind);
  }
}
