/*
 * Shows a page with a price followed by a fixed USD suffix and a value, each placed between fixed
 * text labels. The soft key carrying the caller's command code sends that code to the listener,
 * 255 goes back through showPendingDisplay, and getValue returns the value passed in.
 */
package bridano;

final class CostForm extends TalkScreen {
  private CommandHandler commandListener;
  private int commandCode;
  private TextLabelItem priceField, valueField;
  private TextLabelItem firstLabel, secondLabel, thirdLabel, footerLabel2;
  private String value;

  public CostForm(ScreenSwitcher ss, CommandHandler commandListener,
      int command, String price, String value) {
    super(ss);

    setContentPageScroll(true);
    this.setHeading(Strings.get(159));

    this.commandListener = commandListener;
    this.commandCode = command;
    this.value = value;
    
    this.setSoftKey(255, 1, 2);
    // The caller's command code is used as this soft key's id, so handleCommand can match it.
    this.setSoftKey(commandCode, 166, 1);

    String chatPrice = price;

    firstLabel = new TextLabelItem(this, Strings.get(51), 1, false);
    // The trailing newline and space add a spacer line below the field.
    priceField = new TextLabelItem(this, chatPrice + " USD" + "\n ", 1, false);
    secondLabel = new TextLabelItem(this, Strings.get(52), 1, false);
    appendItem(firstLabel);
    appendItem(priceField);
    appendItem(secondLabel);

    thirdLabel = new TextLabelItem(this, (Strings.get(53)), 1, false);
    valueField = new TextLabelItem(this, value + "\n ", 1, false);
    footerLabel2 = new TextLabelItem(this, (Strings.get(54)), 1, false);
    appendItem(thirdLabel);
    appendItem(valueField);
    appendItem(footerLabel2);

    setSelectedItem(0);
  }

  public void handleCommand(int command) {
    if (command == 255) {
      showPendingDisplay();
    } else if (command == this.commandCode) {
        commandListener.handleCommand(command);
    } else { super.handleCommand(command); }
  }

  public String getValue() {
    return value;
  }
}
