package bridano;

import javax.microedition.lcdui.Graphics;

// Simple text label used as header of other items. Can optionally
// show a dotted frame when selected.
class TextLabelItem extends ItemScreen {

  // Font to use to show the text of this label
  protected TextFont font;

  // Colour value passed to the text layout
  protected int textColor;

  // Text to show
  protected String text;

  // Color of the frame
  protected int frameColor = 0x225BBB;

  // Whether to draw the frame or not. Draw it by default
  protected boolean showFrame = true;

  // Create new instance
  public TextLabelItem(Owner aOwner, String aText) {
    this(aOwner, aText, aOwner.getTheme(), 0, true);
  }

  public TextLabelItem(Owner aOwner, String aText, int aLeftPadding) {
    this(aOwner, aText, aOwner.getTheme(), aLeftPadding, true);
  }

  /**
   * The aShowFrame argument here only decides whether the selection frame is drawn; wrapping is
   * always turned on.
   */
  public TextLabelItem(Owner aOwner, String aText, int aLeftPadding,
      boolean aShowFrame) {
    this(aOwner, aText, aOwner.getTheme(), aLeftPadding, true);
    showFrame = aShowFrame;
  }

  public TextLabelItem(Owner aOwner, String aText, TextFont aFont) {
    this(aOwner, aText, aFont, 0, true);
  }

  public TextLabelItem(Owner aOwner, String aText, TextFont aFont,
      int aLeftPadding) {
    this(aOwner, aText, aFont, aLeftPadding, true);
  }

  public TextLabelItem(Owner aOwner, String aText, TextFont aFont,
       int aLeftPadding, boolean aWrapText) {
    super(aOwner, new WrappedText(aText, aFont, aOwner.getBorderColor()), null, aWrapText,
          null);
    sidePadding = aLeftPadding;
    noBackground = true;
    font      = aFont;
    // textColor holds the theme text colour, which is passed to the text layout.
    textColor = aOwner.getBorderColor();
    autoFontSize = false;
    text      = aText;
    setSize(width, height);
  }

  // Paint the item
  public void paintContent (GraphicsWrapper aGc, boolean aSelected) {
    super.paintContent(aGc, aSelected);
    // Draw the frame if requested
    if (showFrame && aSelected && contentHeight > 0) {
      aGc.setColor(frameColor);
      aGc.setStrokeStyle(Graphics.DOTTED);
      aGc.drawRect(0, 0, width - 1, contentHeight - 1);
    }
  }

  // Set whether or not to draw the frame
  public final void setShowFrame(boolean aShowFrame) {
    showFrame = aShowFrame;
  }

  // Returns the current text
  public final String getText() {
    return (text);
  }

  // Sets the current text
  public final void setText(String aText) {
    int heightBeforeSet = getContentHeight();
    text = aText;
    content = new WrappedText(text, font, textColor);
    // Sets the current size again to update the content
    setSize(width, height);

    // A change in height is passed to the owner so that the items below it move.
    int heightDiff = getContentHeight() - heightBeforeSet;
    if(heightDiff != 0) {
      getOwner().addContentLength(this, heightDiff);
    }

    getOwner().markDirty(); // Also mark the handler dirty. It might need to scroll
  }

  // Sets the font size
  public final void setFont(TextFont aFont) {
    // Changing the font rebuilds the text layout through setText.
    font = aFont;
    // Update the text
    setText(getText());
  }

  // Set the colour value used for the text layout
  public final void setAllColors(int aColor) {
    textColor = aColor;
    super.setAllColors(aColor);
  }

  // Key 3 also counts as a select key
  public boolean isKind (int kind) {
    if (3 == kind) {
      return (true);
    }
    return (super.isKind(kind));
  }

}
