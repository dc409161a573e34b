/*
 * Lets the user edit popup and chat volume and vibration, each item starting from its Settings
 * value. handleCommand with 255 copies all four values back and saves before returning to the
 * pending display; 254 returns without changing Settings.
 */
package bridano;

/**
 * Preferences form for volume and vibration settings.
 * <p>
 * <pre>
 * This form lets users configure:
 * - Popup notification volume
 * - Popup vibration
 * - Chat notification volume
 * - Chat vibration
 * </pre>
 */
final class PreferencesForm extends TalkScreen
{
	private SliderField popupVolumeField;
	private SliderField chatVolumeField;
	private InfoPopup popupVibrateChoice;
	private InfoPopup chatVibrateChoice;
	
	public PreferencesForm(ScreenSwitcher parentScreen)
	{
		super(parentScreen);
		setHeading(Strings.get(89));
		setSoftKey(255, 6, 1);
		setSoftKey(254, 4, 2);
		popupVolumeField = new SliderField(this,Strings.get(90),Settings.volumePopup);
		appendItem(popupVolumeField);
		popupVibrateChoice = new InfoPopup(this,Strings.get(91),Settings.vibratePopup);
		appendItem(popupVibrateChoice);
		chatVolumeField = new SliderField(this,Strings.get(92),Settings.volumeChat);
		appendItem(chatVolumeField);
		chatVibrateChoice = new InfoPopup(this,Strings.get(93),Settings.vibrateChat);
		appendItem(chatVibrateChoice);
		// Focus starts on the popup volume slider.
		setSelectedItem(0);
	}
	public final void handleCommand(int commandId)
	{
		if (commandId == 255)
		{
			Settings.volumePopup = popupVolumeField.getValue();
			Settings.volumeChat = chatVolumeField.getValue();
			Settings.vibratePopup = popupVibrateChoice.isSelected();
			Settings.vibrateChat = chatVibrateChoice.isSelected();
			// The values are assigned first so the save persists the new ones.
			Settings.saveSettings();
			showPendingDisplay();
		}
		else
		if (commandId == 254)
		{
			showPendingDisplay();
		}
		else
		super.handleCommand(commandId);
	}
}
