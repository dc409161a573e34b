package bridano;

/**
 * UI screen to edit local settings.  The user is returned to the previous
 * screen when changes are saved or discarded.
 */
final class SettingsScreen extends TalkScreen
{
  private InfoPopup vibrateButton;
  private InfoPopup soundButton;
  private InfoPopup popupButton;
  private InfoPopup ledButton;
  private InfoPopup flashButton;
  private InfoPopup ringButton;
  private InfoPopup sizeButton;

  public SettingsScreen(ScreenSwitcher parent)
  {
    super(parent);

    setHeading(Strings.get(143));

    // Command 255 saves and 254 discards; both return to the previous screen.
    setSoftKey(255,6,1);
    setSoftKey(254,4,2);

    // Each toggle starts from the Settings value it is saved back to.
    vibrateButton = new InfoPopup(this,Strings.get(347),Settings.chatWordWrap);
    appendItem(vibrateButton);

    soundButton = new InfoPopup(this,Strings.get(371),Settings.useSmiles);
    appendItem(soundButton);

    popupButton = new InfoPopup(this,Strings.get(383),Settings.sendTyping);
    appendItem(popupButton);

    ledButton = new InfoPopup(this,Strings.get(384),Settings.pageScroll);
    appendItem(ledButton);

    flashButton = new InfoPopup(this,Strings.get(381),Settings.allowPrivateData);

    ringButton = new InfoPopup(this,Strings.get(490),Settings.switchToForeground);
    appendItem(ringButton);

    sizeButton = new InfoPopup(this,Strings.get(494),Settings.chatTextAlignRight);
    appendItem(sizeButton);

    setSelectedItem(0);
  }

  public final void handleCommand(int itemType)
  {
    if (itemType == 255)
    {
      // Every toggle is copied back into Settings before a single save, then the previous screen
      // is shown.
      Settings.chatWordWrap = vibrateButton.isSelected();
      Settings.useSmiles = soundButton.isSelected();
      Settings.sendTyping = popupButton.isSelected();
      Settings.pageScroll = ledButton.isSelected();
      Settings.allowPrivateData = flashButton.isSelected();
      Settings.switchToForeground = ringButton.isSelected();
      Settings.chatTextAlignRight = sizeButton.isSelected();
      Settings.saveSettings();
      showPendingDisplay();
    }
    else if (itemType == 254)
    {
      showPendingDisplay();
    }
    else
    {
      // Other commands go to the base screen.
      super.handleCommand(itemType);
    }
  }
}
