/*
 * Builds a list from discovery results: register, execute, join and search entries come first when
 * the features map or identities allow them, followed by one entry per Device in items, keyed by
 * its position as text. The getSelected methods map the selected key back to that Device, or give
 * empty strings when none matches; command 224 reports the constructor's index to the listener.
 */
package bridano;

import javax.microedition.lcdui.Displayable;

/**
 * List of service items, preceded by register, execute, join and search
 * entries depending on the given features and identities. When duplicate
 * labels exist, the item's JID is appended for disambiguation.
 */
final class ServiceListForm extends MenuListScreen
{
	private ObjectList items;
	private int index;
	private String listTitle;
	/**
	 * Set when two items produce the same plain label; then every item label carries its JID.
	 */
	private boolean duplicatesFound;
	
	public ServiceListForm(ScreenSwitcher parentScreen,CommandHandler callback,int requestCode,int index,String title,ObjectList items,ObjectList identities,ObjectMap features,String listTitle)
	{
		super(parentScreen);
		this.items = new ObjectList();
		duplicatesFound = false;
		this.listTitle = listTitle;
		setListener(callback,requestCode);
		setHeading(title);
		this.index = index;
		this.items = items;
		if (features.containsKey("jabber:iq:register"))
		{
			addItem(new MenuItem("register",Strings.get(299),LocalText.getIcon(32)));
		}
		if (features.containsKey("http://jabber.org/protocol/commands"))
		{
			// Identities are scanned from the end and the loop stops at the first match, so at
			// most one execute entry is added; the join loop below does the same.
			for (int i = identities.size() - 1; i >= 0; i--)
			{
				DiscoIdentity keyValue = (DiscoIdentity)identities.elementAt(i);
				if (keyValue.category.equals("automation") && keyValue.type.equals("command-node"))
				{
					addItem(new MenuItem("execute",Strings.get(301),LocalText.getIcon(32)));
					break;
				}
			}
		}
		for (int i = identities.size() - 1; i >= 0; i--)
		{
			DiscoIdentity keyValue;
			keyValue = (DiscoIdentity)identities.elementAt(i);
			if (keyValue.category.equals("conference") && keyValue.type.equals("text"))
			{
				addItem(new MenuItem("join",Strings.get(303),LocalText.getIcon(32)));
				break;
			}
		}
		if (features.containsKey("jabber:iq:search"))
		{
			addItem(new MenuItem("search",Strings.get(302),LocalText.getIcon(32)));
		}
		// Labels are compared in plain form; e.g. two items labelled Chat set the flag, and both
		// then show as Chat followed by their own JID in parentheses.
		ObjectMap itemLabels = new ObjectMap();
		for (int i = 0; i < items.size(); i++)
		{
			Device item = (Device)items.elementAt(i);
			String label = formatLabel(item.jid, item.label, false);
			if (itemLabels.containsKey(label))
			{
				duplicatesFound = true;
				break;
			}
			itemLabels.put(label, "");
		}
		for (int i = 0; i < items.size(); i++)
		{
			Device item;
			item = (Device)items.elementAt(i);
			// The entry key is the item's position, which getSelectedItem parses back.
			addItem(new MenuItem((new StringBuffer()).append("").append(i).toString(),formatLabel(item.jid,item.label,duplicatesFound),LocalText.getIcon(32)));
		}
		setSelectedItem(0);
	}
	
	/**
	 * Returns the selected Device or null if none.
	 */
	private Device getSelectedItem()
	{
		int selectedIndex;
		selectedIndex = -1;
		int parsedIndex;
		String selectedLabel = getSelectedLabel();
		// A parsed 0 is accepted only when the label is exactly 0, so a key that merely parses to
		// 0 is not taken as item 0.
		if ((parsedIndex = DeviceUtil.parseInt(selectedLabel)) != 0 || parsedIndex == 0 && selectedLabel.equals("0"))
		{
			selectedIndex = parsedIndex;
		}
		if (selectedIndex >= 0 && selectedIndex < items.size())
		{
			return (Device)items.elementAt(selectedIndex);
		}
		else
		{
			return null;
		}
	}
	
	public final String getSelectedJid()
	{
		Device item;
		if ((item = getSelectedItem()) != null)
		{
			return item.jid;
		}
		else
		{
			return "";
		}
	}
	
	public final String getSelectedItemLabel()
	{
		Device item = getSelectedItem();
		return item == null ? "" : formatLabel(item.jid, item.label, duplicatesFound);
	}
	
	public final String getSelectedDescription()
	{
		Device item = getSelectedItem();
		return item == null ? "" : item.node;
	}
	
	public final Displayable getScreen()
	{
		return pendingDisplayable;
	}
	
	public final String getFormTitle()
	{
		return listTitle;
	}
	
	public final void handleCommand(int commandId)
	{
		if (commandId == 224)
		{
			// The listener receives the index given to the constructor, not the command code.
			listener.handleCommand(index);
		}
		else
		{
			super.handleCommand(commandId);
		}
	}
	
	/**
	 * Formats label with optional JID suffix for disambiguation.
	 */
	private static String formatLabel(String jid,String label,boolean showJid)
	{
		// An empty label falls back to the bare JID, even when showJid is set.
		return label.length() > 0 ? (new StringBuffer()).append(label).append(showJid ? (new StringBuffer()).append(" (").append(jid).append(")").toString() : "").toString() : jid;
	}
}
