package bridano;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

// An editable text field with a label above it and a hint below it.
// Tapping the box or pressing a non-navigation key opens a full text-input
// screen where the user can type, unless the owner handles the text itself.
final class EditableTextItem extends ScreenItem implements TextSource, CommandHandler {

  // Optional small image drawn on the left of the text area
  private SpriteImage image = null;

  // Line formatter that wraps the displayed text
  private WrappedText layout;

  // Hint item drawn below the edit box
  private TextLabelItem hintItem;

  // Main label drawn above the edit box
  protected TextLabelItem labelItem;

  // Colours and border widths
  private int selectedBorderColor = 0x225BBB; // border colour when selected
  private int gradientColor       = 0xD6D9E5; // gradient colour when selected
  private int normalBorderWidth   = 1;        // border width when not selected
  private int selectedBorderWidth = 2;        // border width when selected

  // Theme values copied from the owner at construction time
  private int       borderColor; // border colour when not selected
  private int       textColor;
  private int       backColor;
  private TextFont  font;       // font used for the edited text
  private TextFont  labelFont;  // font used for the main label

  private String text; // text currently shown in the edit box
  private int inputFlags; // forwarded to LimitedTextBox
  private static LimitedTextBox textEditor; // editor screen opened last

  private int bottomPadding = 0; // extra height added to the content height

  private int lineCount = 1; // number of visible text lines inside the box

  // Create a single-line text box with no flags.
  public EditableTextItem(Owner aOwner, String aLabel, String aText) {
    this(aOwner, aLabel, aText, 0, 1);
  }

  // Create a single-line text box with the given input mode flags.
  public EditableTextItem(Owner aOwner, String aLabel, String aText,
      int aInputType) {
    this(aOwner, aLabel, aText, aInputType, 1);
  }

  // Create a text box showing aLines visible lines at once.
  public EditableTextItem(Owner aOwner, String aLabel, String aText,
      int aInputType, int aLines) {
    super(aOwner);
    font        = aOwner.getTheme();
    labelFont   = aOwner.getBoldTheme();
    borderColor = aOwner.getDividerColor();
    textColor   = aOwner.getBorderColor();
    backColor   = aOwner.getBackColor();

    labelItem = new TextLabelItem(aOwner, aLabel, labelFont);
    lineCount = aLines;

    hintItem = new TextLabelItem(aOwner, "", new TextFont(0, 0, 8));
    inputFlags = aInputType;

    setText(aText);
  }

  // Change the font used for the edit text and its label
  public final void setFont (TextFont aFont) {
    font = aFont;
    // Same face and size, style 1 (bold)
    labelFont = new TextFont(aFont.getFace(), 1, aFont.getSize());

    labelItem.setFont(labelFont);
    setSize(width, height);
  }

  // Returns the current text
  public final String getString() {
    return (text);
  }

  // Sets the current text
  public final void setText(String aText) {
    text = aText;
    fireAction(12); // Let the owner know the value has changed
    setSize(width, height); // Trigger a recalculation/layout
  }

  // Set the label text above the editbox
  public final void setLabel(String aText) {
    labelItem.setText(aText);
  }

  // Get the label text above the editbox
  public final String getLabel() {
    return (labelItem.getText());
  }

  // Paint the item
  public final void paintContent(final GraphicsWrapper aGc, boolean selected) {
    int x, y;

    if(selected) {
      GradientPainter.drawGradient(aGc, 0, 0, width, getContentHeight(), gradientColor, 60);
    }
    // Draw the label
    labelItem.paintContent(aGc, false);
    int labelHeight = labelItem.getContentHeight();

    // Calculate the heights
    int height = font.getHeight() * lineCount > (image != null ? image.getHeight() + 2 : 0) ? font.getHeight() * lineCount :
                   (image != null ? image.getHeight() + 2 : 0);


    // Fill the background color
    aGc.setColor(backColor);
    // The fill is inset by the larger border width on every side so the border loops drawn next
    // can cover the edge.
    aGc.fillRect(getBorderWidth(), labelHeight + getBorderWidth(), width - (getBorderWidth() * 2), height);

    // Draw the border
    aGc.setStrokeStyle(Graphics.SOLID);
    aGc.setColor(selected ? selectedBorderColor : borderColor);
    // Draw it as much times as the bordersize allows it
    for (int i = (selected ? selectedBorderWidth : normalBorderWidth) - 1; i >= 0; i--) {
      aGc.drawRect(i, labelHeight + i, width - (i * 2) - 1, (height + 2 * (getBorderWidth() - i)) - 1);
    }

    // Save the clip rectangle
    int clipX      = aGc.getClipX();
    int clipY      = aGc.getClipY();
    int clipWidth  = aGc.getClipWidth();
    int clipHeight = aGc.getClipHeight();

    // Set the clip to the editbox contents
    aGc.setClip(clipX > getBorderWidth() + 1 ? clipX : getBorderWidth() + 1,
      clipY > labelHeight + getBorderWidth() ? clipY : labelHeight + getBorderWidth(),
      clipWidth < width - (getBorderWidth() * 2) - 2 ? clipWidth : width - (getBorderWidth() * 2) - 2,
      (clipHeight - labelHeight - (2 * getBorderWidth()) > 0 ? clipHeight - labelHeight - (2 * getBorderWidth()) : 0) < height ? (clipHeight - labelHeight - (2 * getBorderWidth()) > 0 ? clipHeight - labelHeight - (2 * getBorderWidth()) : 0) : height);

    int maxTextHeight = font.getHeight();

    // Text starts at the top of the box contents
    y = labelHeight + getBorderWidth();
    
    if(AppState.spacingEnabled) {
      y += TextFont.computeSpacing(font.getHeight(), font.getAscent());
    }    
    x = 1 + getBorderWidth();

    // Draw the image at its left
    if (image != null) {
      aGc.drawImage(image, x, labelHeight + 1 + getBorderWidth(), Graphics.TOP | Graphics.LEFT);
      // Shrink the drawing area
      x += image.getWidth() + 1;
    }

    // Draw the text
    aGc.setColor(textColor);
    aGc.setFont(font);
    
    // A single-line box draws the raw text, not the wrapped layout, and cuts it at the first
    // newline.
    if(lineCount == 1) {
    
      // If MASK is selected
      String shownText = text;

      // Password input shows one asterisk per character; the length stays the same so the user can
      // still count what was typed.
      if ((inputFlags & TextField.PASSWORD) != 0 && text.length() > 0) {
        StringBuffer maskedString = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
          maskedString.append("*");
        }
        shownText = maskedString.toString();
      }
      
      // Only draw first line of text
      int newlineIndex = shownText.indexOf('\n');
      if (newlineIndex != -1) {
        shownText = shownText.substring(0, newlineIndex);
      }
      
      aGc.drawString(shownText, x, y, Graphics.TOP | Graphics.LEFT);
  
      // Revert clip
      aGc.setClip(clipX, clipY, clipWidth, clipHeight);
    } else {
      // Draw every wrapped line
      for (int i = 0; i < layout.lines.size(); i++) {
        ObjectList line = (ObjectList)layout.lines.elementAt(i);
        int      xpos   = x;
        for (int u = 0; u < line.size(); u++) {
          TextRange range = (TextRange)line.elementAt(u);
          aGc.drawSubstring(layout.text, range.start, range.length, xpos, y, Graphics.TOP | Graphics.LEFT);
          xpos += font.measureSubstring(layout.text, range.start, range.length);
        }
        y += maxTextHeight;
      }
    }

    // Revert clip
    aGc.setClip(clipX, clipY, clipWidth, clipHeight);

    // Draw the hint below the box
    // Save the translation vector
    int tx = aGc.getTranslateX();
    int ty = aGc.getTranslateY();
    // The hint is painted by moving the origin below the label, the box and both borders, which
    // matches the order of heights in getContentHeight.
    aGc.translate(0, labelHeight + height + getBorderWidth() * 2);
    hintItem.paintContent(aGc, false);
    // Revert translation vector
    aGc.translate(tx - aGc.getTranslateX(), ty - aGc.getTranslateY());
  }

  // Get the content height
  public final int getContentHeight() {
    // Calculate the heights

    int height = font.getHeight() * lineCount > (image != null ? image.getHeight() + 2 : 0) ? font.getHeight() * lineCount :
                 (image != null ? image.getHeight() + 2 : 0);

    // This sum must stay in step with the offsets used in paintContent and with the hit tests in
    // select, press and release.
    return (labelItem.getContentHeight() + height + 
            (getBorderWidth() * 2) + bottomPadding + hintItem.getContentHeight());
  }

  // Set the content width and height
  public final void setSize (int aWidth, int aHeight) {
    // The height is taken before anything changes so that only the difference is reported to the
    // owner.
    int heightBefore = getContentHeight();
    width  = aWidth;
    height = aHeight;
    // bottomPadding adds a quarter of the font height; for example a 16-pixel font adds 4 pixels.
    bottomPadding = font.getHeight() / 4;
    
    labelItem.setSize(aWidth, aHeight);

    layout = new WrappedText(text, font, textColor, textColor);
    // The wrap width leaves one pixel of padding plus the border on each side, and the image width
    // plus 1 when an image is set.
    layout.wrap(width - ((1 + getBorderWidth()) * 2) -
                (image != null ? image.getWidth() + 1 : 0), true);
    // setSize also runs before the constructor has created hintItem, through setText, which is why
    // this null check is needed.
    if (hintItem != null) {
      hintItem.setSize(aWidth, aHeight);
    }
    int heightDiff = getContentHeight() - heightBefore;
    if(heightDiff != 0) {
      getOwner().addContentLength(this, heightDiff);
    }
  }

  // Selects the text editbox
  public final void select (int aXpos, int aYpos) {
    // Only the box area below the label counts; a tap on the label leaves the item unselected.
    if (aXpos >= 0 && aXpos < width && aYpos >= 0 &&
        aYpos < getContentHeight() && aYpos >= labelItem.getContentHeight()) {
      selectX = aXpos;
      selectY = aYpos;
      fireAction(9);
    } else {
      // Not selected now
      selectX = selectY = -1;
    }
  }

  // We're clicking on this object
  public final void press(int aX, int aY) {
    if (aX >= 0 && aX < width && aY >= 0 && aY < getContentHeight() &&
        aY >= labelItem.getContentHeight()) {
      fireAction(10);
    }
  }

  // We're releasing the click
  public final void release(int aX, int aY) {
    // Release acts only when select recorded a hit first, so dragging onto the box from outside
    // does not open the editor.
    if (aX >= 0 && aX < width && aY >= 0 &&
        aY < getContentHeight() && aY >= labelItem.getContentHeight() &&
        selectY >= 0) {
      fireAction(11);
      // When attribute 1 is set, the owner receives action 1 in place of the editor.
      if (getAttr(1) != 0) {
        fireAction(1);
      }
      else {
        openEditor();
      }
    }
    // Not selected now
    selectX = selectY = -1;
  }

  // Open the textinput screen
  private void openEditor() {
    // If we need to handle the text ourself
    if (getAttr(13) != 0) {
      // Let the owner know the text box screen is activated
      fireAction(13);
      return;
    }
    textEditor = new LimitedTextBox(this, getOwner().getDisplayHost(), labelItem.getText(), text, inputFlags);

    textEditor.addCommandByKey(255, 2, 4);
    textEditor.addCommandByKey(254, 4, 3);

    // Show the next screen
    textEditor.onShown(getOwner().asDisplayable());
  }

  // A key is pressed
  public final void handleKey(int aKey) {
    // These key codes navigate or act as soft keys and must not open the editor; any other key
    // does.
    if (aKey != 1  &&
        aKey != 6  &&
        aKey != 2  &&
        aKey != 5  &&
        aKey != -6 &&
        aKey != -7) {
      openEditor();
    }
  }

  // Invoked when an editor command is chosen
  public final void handleCommand(final int aIndex) {
    if (aIndex == 255) {
      // setText fires action 12, so the owner hears of the new text once.
      setText(textEditor.getString());
      getOwner().getDisplayHost().show(getOwner().asDisplayable());
    } else if (aIndex == 254) {
      getOwner().getDisplayHost().show(getOwner().asDisplayable());
    }
  }

  // Set the hint text
  public final void setHintText(String aString) {
    hintItem.setText(aString);
  }

  public final void setHintColor(int color) {
    hintItem.setAllColors(color);
  }

  // Returns the length of the content
  public final int getLength() {
    return (text.length());
  }

  // Sets the image that is drawn at the left
  public final void setImage(SpriteImage aImage) {
    image = aImage;
    setSize(width, height);
  }

  // Return the larger of the two border widths
  private int getBorderWidth() {
    // The outer border space is always sized for the selected width, so the layout does not shift
    // when selection changes.
    return (selectedBorderWidth > normalBorderWidth ? selectedBorderWidth : normalBorderWidth);
  }

  // Sets the border colour used when selected
  public final void setSelectedBorderColor(int aColor) {
    selectedBorderColor = aColor;
  }
  
  // Sets the border colour used when not selected
  public final void setBorderColor(int aColor) {
    borderColor = aColor;
  }

  // Sets the gradient colour used when selected
  public final void setGradientColor(int aColor) {
    gradientColor = aColor;
  }
  
  /**
   * Like setText, the insert relayouts, so wrapped lines and height follow the new text.
   */
  public final void insertText(String aString, int aPos) {
    // A position outside 0 to the text length is ignored without notice.
    if(aPos >= 0 && aPos <= text.length()) {
      StringBuffer textBuffer = new StringBuffer(text);
      text = textBuffer.insert(aPos, aString).toString();
      fireAction(12);
      setSize(width, height); // Trigger a recalculation/layout
    }
  }
  
  // Key 25 also counts as a select key
  public final boolean isKind (int kind) {
    if (25 == kind) {
      return (true);
    }
    return (super.isKind(kind));
  }
  
}
