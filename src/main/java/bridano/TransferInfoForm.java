package bridano;

import javax.microedition.lcdui.Graphics;

// Shows information about one file transfer
final class TransferInfoForm extends ItemScreen {

  // Transfer currently being shown
  private FileTransfer transfer = null;

  // Dirty flags
  private boolean refreshPending = false;

  // Construct info form
  public TransferInfoForm(Owner aOwner, FileTransfer transfer) {
    super(aOwner, new WrappedText("", aOwner.getTheme(), aOwner.getBorderColor()), null, true, null);

    this.transfer = transfer;

    // Set the heading
    leftIcon = LocalText.getIcon(37);

    // Layout
    setSize(width, height);

    // Get notified about state changes
    transfer.setListener(this);
  }

  // Paint this screen
  public final void paintContent(GraphicsWrapper aGc, boolean aSelected) {
    // Check if a pending refresh is needed
    if (refreshPending) {
      // The flag is cleared before refresh so that a markDirty arriving during the rebuild still
      // schedules another pass.
      refreshPending = false;
      refresh();
    }

    super.paintContent(aGc, aSelected);

    // Draw border
    aGc.setStrokeStyle(Graphics.SOLID);
    aGc.setColor(0xC0C0C0);
    aGc.drawRect(0, 0, width - 1, (getContentHeight() - 1));
  }

  // Set the content width and height
  public final void setSize(int aWidth, int aHeight) {
    // The lines are rebuilt before the base class lays them out, so each resize shows the current
    // transfer state.
    buildInfoLines();
    super.setSize(aWidth, aHeight);
    // One extra pixel for the border drawn in paintContent.
    ++contentHeight;
  }

  // Returns the transfer object managed here
  public final FileTransfer getTransfer() {
    return (transfer);
  }

  // Refreshes the screen
  private void refresh() {
    setSize(width, height);
  }

  // Create/update lines
  private void buildInfoLines() {
    if (transfer == null) {
      return;
    }
    ObjectList lines = new ObjectList();
    ListEntry  line;
    String     temp;
    TextFont   lineFont  = getOwner().getTheme();

    // Direction of the transfer
    if (transfer.getType() == 2) {
      temp = new StringBuffer().append(Strings.get(330)).append("\n").toString();
    } else {
      temp = new StringBuffer().append(Strings.get(332)).append("\n").toString();
    }
    lines.addElement(new ListEntry(temp, lineFont, 0, 0));

    // Line with peer's name
    temp  = new StringBuffer().append(Strings.get(334)).append(": ").append(transfer.getContact().author).append("\n").toString();
    lines.addElement(new ListEntry(temp, lineFont, 0, 0));

    // Size line
    temp = new StringBuffer().append(Strings.get(49)).append(": ").append(ColorUtil.formatKb(transfer.getSize())).append(" KB").toString();
    line = new ListEntry(temp, lineFont, 0, 0);
    // For this direction and status 4, a note is added as its own entry after the size, and that
    // note carries the line break.
    if (transfer.getType() == 2 && transfer.getState() == 4) {
      // Add an extra note after the size
      lines.addElement(line);
      temp  = new StringBuffer().append(" (").append(Strings.get(372)).append(")\n").toString();
      line  = new ListEntry(temp, lineFont, 255, 255);
    }
    else {
      line.label = new StringBuffer().append(line.label).append("\n").toString();
    }
    lines.addElement(line);

    // Transfer status
    String description = "";
    int statusStringId;
    // A status outside 1 to 7 leaves the description empty, so only the label and colon show.
    switch (transfer.getState()) {
      case 1 : statusStringId = (transfer.getType() == 2) ? 335 : 336;
               description = Strings.get(statusStringId);
               break;
      case 2 : statusStringId = 337;
               description = Strings.get(statusStringId);
               break;
      case 3 : if (transfer.getType() == 2) {
                 description = new StringBuffer().append(Strings.get(72)).append(" ").append(ColorUtil.formatKb(transfer.getProgress())).append(" KB").toString();
               }
               else {
                 description = new StringBuffer().append(Strings.get(73)).append(" ").append(ColorUtil.formatKb(transfer.getProgress())).append(" KB").toString();
               }
               break;
      case 4 : statusStringId = 338;
               description = Strings.get(statusStringId);
               break;
      case 5 : statusStringId = 339;
               description = Strings.get(statusStringId);
               break;
      case 6 : statusStringId = 340;
               description = Strings.get(statusStringId);
               break;
      case 7 : statusStringId = 341;
               description = Strings.get(statusStringId);
               break;
    }
    temp  = new StringBuffer().append(Strings.get(108)).append(": ").append(description).toString(); // status: description
    lines.addElement(new ListEntry(temp, lineFont, 0, 0));

    // Update content description
    content = new WrappedText(lines);
  }

  // Refresh screen
  public final void markDirty() {
    // Repainting is deferred: this may be called from the transfer thread, and the rebuild happens
    // during the next paint.
    refreshPending = true;
    getOwner().markDirty();
  }

  // Key 10 also counts as a select key
  public final boolean isKind(int kind) {
    if (10 == kind) {
      return (true);
    }
    return (super.isKind(kind));
  }

}
