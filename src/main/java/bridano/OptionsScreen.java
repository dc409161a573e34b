/*
 * Shows several InfoPopup toggles and one two-choice sort selector, each seeded from the current
 * Settings values. The screen writes them back only when Ok is pressed; Cancel discards any edits
 * made on the screen.
 */
package bridano;

/**
 * Display options screen. Each field is bound to the Settings flag passed to it in the
 * constructor.
 */
final class OptionsScreen extends TalkScreen
{
	private InfoPopup showOfflineItem;
	private InfoPopup mixChatTabsItem;
	private InfoPopup showGroupsItem;
	private InfoPopup showIMGroupsItem;
	private InfoPopup statusMessagesItem;
	private OptionSelector sortChoice;
	private InfoPopup showTabsItem;

	public OptionsScreen(ScreenSwitcher screenSwitch)
	{
		super(screenSwitch);

		setHeading(Strings.get(141));

		// Command values 255 and 254 are the ones handleCommand tests for below; the other two
		// numbers are passed to TalkScreen as given.
		setSoftKey(255, 6, 1); /* Ok */
		setSoftKey(254, 4, 2); /* Cancel */

		showOfflineItem = new InfoPopup(this, Strings.get(152),
		                          Settings.showOffline);
		appendItem(showOfflineItem);

		// Both choices share icon 32, and the selection is set and read back as text, so a true
		// sortStatus selects string 154 and a false one selects string 155.
		sortChoice = new OptionSelector(this, Strings.get(346));
		sortChoice.addItem(Strings.get(154), LocalText.getIcon(32));
		sortChoice.addItem(Strings.get(155), LocalText.getIcon(32));
		sortChoice.setValue(Strings.get((Settings.sortStatus == true) ? 154 : 155));
		appendItem(sortChoice);

		showTabsItem = new InfoPopup(this, Strings.get(181),
		                            Settings.showTabs);
		appendItem(showTabsItem);

		mixChatTabsItem = new InfoPopup(this, Strings.get(183),
		                              Settings.mixChatTabs);
		appendItem(mixChatTabsItem);

		showGroupsItem = new InfoPopup(this, Strings.get(243),
		                                Settings.showGroups);
		appendItem(showGroupsItem);

		showIMGroupsItem = new InfoPopup(this, Strings.get(245),
		                           Settings.showIMGroups);
		appendItem(showIMGroupsItem);

		statusMessagesItem = new InfoPopup(this, Strings.get(411),
		                            Settings.showStatusMessages);
		appendItem(statusMessagesItem);

		// Starts with focus on the first appended item, the show-offline toggle.
		setSelectedItem(0);
	}

	/**
	 * Ok assigns every item to Settings before saving and refreshing the chat session, so both run
	 * on the new values. Cancel leaves Settings untouched and only leaves the screen, and any
	 * other command goes to TalkScreen.
	 */
	public final void handleCommand(int commandValue)
	{
		if (commandValue == 255) /* Ok */
		{
			Settings.showOffline = showOfflineItem.isSelected();
			// True only when the selected text exactly equals string 154.
			Settings.sortStatus = sortChoice.getValue().equals(Strings.get(154));
			Settings.showTabs = showTabsItem.isSelected();
			Settings.mixChatTabs = mixChatTabsItem.isSelected();
			Settings.showGroups = showGroupsItem.isSelected();
			Settings.showIMGroups = showIMGroupsItem.isSelected();
			Settings.showStatusMessages = statusMessagesItem.isSelected();

			Settings.saveSettings();

			AppController.chatSession.applySettings();
			// Tab visibility is pushed to the info bar separately, after applySettings.
			AppController.chatSession.setInfoBarVisible(Settings.showTabs);

			showPendingDisplay();
		}
		else if (commandValue == 254) /* Cancel */
		{
			showPendingDisplay();
		}
		else
		{
			super.handleCommand(commandValue);
		}
	}
}
