/*
 * Each toggle is seeded from a static Settings field, and the fields stay unchanged while the user
 * edits. Command 255 copies every toggle back into Settings, persists them with saveSettings and
 * leaves through showPendingDisplay. Command 254 leaves without copying, so the static fields keep
 * their earlier values. Other commands go to TalkScreen.
 */
package bridano;

/**
 * UI screen to edit local settings.  The user is returned to the previous
 * screen when changes are saved or discarded.
 */
final class SettingsScreen extends TalkScreen
{
  private InfoPopup wordWrapButton;
  private InfoPopup smilesButton;
  private InfoPopup typingButton;
  private InfoPopup pageScrollButton;
  private InfoPopup privateDataButton;
  private InfoPopup foregroundButton;
  private InfoPopup alignRightButton;

  public SettingsScreen(ScreenSwitcher parent)
  {
    super(parent);

    setHeading(Strings.get(143));

    setSoftKey(255,6,1);
    setSoftKey(254,4,2);

    wordWrapButton = new InfoPopup(this,Strings.get(347),Settings.chatWordWrap);
    appendItem(wordWrapButton);

    smilesButton = new InfoPopup(this,Strings.get(371),Settings.useSmiles);
    appendItem(smilesButton);

    typingButton = new InfoPopup(this,Strings.get(383),Settings.sendTyping);
    appendItem(typingButton);

    pageScrollButton = new InfoPopup(this,Strings.get(384),Settings.pageScroll);
    appendItem(pageScrollButton);

    privateDataButton = new InfoPopup(this,Strings.get(381),Settings.allowPrivateData);

    foregroundButton = new InfoPopup(this,Strings.get(490),Settings.switchToForeground);
    appendItem(foregroundButton);

    alignRightButton = new InfoPopup(this,Strings.get(494),Settings.chatTextAlignRight);
    appendItem(alignRightButton);

    setSelectedItem(0);
  }

  public final void handleCommand(int command)
  {
    if (command == 255)
    {
      // All fields must be assigned before saveSettings runs, or the stored settings would miss
      // these edits.
      Settings.chatWordWrap = wordWrapButton.isSelected();
      Settings.useSmiles = smilesButton.isSelected();
      Settings.sendTyping = typingButton.isSelected();
      Settings.pageScroll = pageScrollButton.isSelected();
      Settings.allowPrivateData = privateDataButton.isSelected();
      Settings.switchToForeground = foregroundButton.isSelected();
      Settings.chatTextAlignRight = alignRightButton.isSelected();
      Settings.saveSettings();
      showPendingDisplay();
    }
    else if (command == 254)
    {
      // Nothing is written, so reopening the screen shows the values from before this visit.
      showPendingDisplay();
    }
    else
    {
      super.handleCommand(command);
    }
  }
}
