package bridano;

/**
 * Display options screen. Each field is bound to the Settings flag passed to it in the
 * constructor, whatever the field's name says.
 */
final class OptionsScreen extends TalkScreen
{
	private InfoPopup soundItem;
	private InfoPopup backlightItem;
	private InfoPopup autoConnectItem;
	private InfoPopup notifyItem;
	private InfoPopup historyItem;
	private OptionSelector themeChoice;
	private InfoPopup vibrateItem;

	public OptionsScreen(ScreenSwitcher screenSwitch)
	{
		super(screenSwitch);

		setHeading(Strings.get(141));

		// The command values 255 and 254 must match the ones tested in handleCommand.
		setSoftKey(255, 6, 1); /* Ok */
		setSoftKey(254, 4, 2); /* Cancel */

		soundItem = new InfoPopup(this, Strings.get(152),
		                          Settings.showOffline);
		appendItem(soundItem);

		themeChoice = new OptionSelector(this, Strings.get(346));
		// Both choices use the same icon. The selection is kept as the localized label text, not
		// as an index.
		themeChoice.addItem(Strings.get(154), LocalText.getIcon(32));
		themeChoice.addItem(Strings.get(155), LocalText.getIcon(32));
		themeChoice.setValue(Strings.get((Settings.sortStatus == true) ? 154 : 155));
		appendItem(themeChoice);

		vibrateItem = new InfoPopup(this, Strings.get(181),
		                            Settings.showTabs);
		appendItem(vibrateItem);

		backlightItem = new InfoPopup(this, Strings.get(183),
		                              Settings.mixChatTabs);
		appendItem(backlightItem);

		autoConnectItem = new InfoPopup(this, Strings.get(243),
		                                Settings.showGroups);
		appendItem(autoConnectItem);

		notifyItem = new InfoPopup(this, Strings.get(245),
		                           Settings.showIMGroups);
		appendItem(notifyItem);

		historyItem = new InfoPopup(this, Strings.get(411),
		                            Settings.showStatusMessages);
		appendItem(historyItem);

		// Starts with focus on the first item.
		setSelectedItem(0);
	}

	public final void handleCommand(int commandValue)
	{
		if (commandValue == 255) /* Ok */
		{
			Settings.showOffline = soundItem.isSelected();
			// sortStatus is true only when the selected label equals string 154.
			Settings.sortStatus = themeChoice.getValue().equals(Strings.get(154));
			Settings.showTabs = vibrateItem.isSelected();
			Settings.mixChatTabs = backlightItem.isSelected();
			Settings.showGroups = autoConnectItem.isSelected();
			Settings.showIMGroups = notifyItem.isSelected();
			Settings.showStatusMessages = historyItem.isSelected();

			// Settings are persisted first, then pushed to the live chat session so it shows the
			// new values at once.
			Settings.saveSettings();

			AppController.chatSession.applySettings();
			AppController.chatSession.setInfoBarVisible(Settings.showTabs);

			showPendingDisplay();
		}
		else if (commandValue == 254) /* Cancel */
		{
			// Returns without writing anything back, so Settings keeps its previous values.
			showPendingDisplay();
		}
		else
		{
			super.handleCommand(commandValue);
		}
	}
}
