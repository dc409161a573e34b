/*
 * Shows MenuItem entries as screen items, turning checkable ones into checkbox popups and the rest
 * into icon rows, and keeps the entries list index-aligned with the content list through
 * insertItem, removeItemAt and clearItems. Choosing a row passes responseCommand to the listener,
 * except for rows labelled "..." or ">...", which open a text box whose confirm command inserts a
 * new row before the selected one. getItems copies checkbox states back into the entries before
 * returning them.
 */
package bridano;

import javax.microedition.lcdui.Displayable;

/** a MenuListScreen allows for single or multiple checkable items which an action is performed on. the list stores them as MenuItem
 * 
 *
 */
class MenuListScreen extends TalkScreen {
    /**
     * Set each time a "..." or ">..." row is chosen; commands 221 and 223 read its text, so they
     * rely on one having been shown first.
     */
    protected LimitedTextBox textBox;
    protected CommandHandler listener;
    /**
     * 0 means no response command: rows get no attributes and the listener is never called.
     */
    protected int responseCommand;
    /**
     * One MenuItem per row, at the same index as in contentList.
     */
    protected ObjectList entries;
    public MenuListScreen(ScreenSwitcher owner) {
        this(owner,null,0);
		} 
    public MenuListScreen(ScreenSwitcher owner, CommandHandler listener, int responseCommand) {
        super(owner);
        entries=new ObjectList();
        textBox=null;
        contentList.setFocusable(true);
        setBackColor(0xFFFFFF);
        setBorderColor(0x000000);
        setSelectionColor(0xD6D9E5);
        setForeColor(0x000000);
        contentList.setBackColor(0xFFFFFF);
        contentList.setBorderColor(0x000000);
        contentList.setSelectionColor(0xD6D9E5);
        contentList.setForeColor(0x000000);
        setListener(listener,responseCommand);
        setSoftKey(225,5,1);
        setSoftKey(224,1,2);
		} 
    /**
     * Stamps the command into attributes 1, 4 and 5 of every existing row, as insertItem does for
     * new rows; a zero command leaves the old attributes in place.
     */
    public final void setListener(CommandHandler listener, int responseCommand) 
    {	
        this.listener=listener;
        this.responseCommand=responseCommand;
        for (int i=getItemCount()-1; i>=0; i--) {
            ItemScreen m=(ItemScreen)getItem(i);
            if (this.responseCommand!=0) m.putAttr(1,this.responseCommand);
            if (this.responseCommand!=0) m.putAttr(4,this.responseCommand);
            if (this.responseCommand!=0) m.putAttr(5,this.responseCommand);
			} //for i
	} //setListener
    public final void setPendingDisplayable(Displayable next) 
    {	
        if (getBoldTheme().measureString(titleLabel.getText())>getWidth()) titleLabel.handleKeyRepeat(0);
        super.setPendingDisplayable(next);
	} //setPendingDisplayable
    public void handleCommand(int command) 
    {	
        if (command==224) {
            showPendingDisplay();
			} //if
        else if (command==225 || command==responseCommand) {
            int index;
            if ((index=getSelectedIndex())>=0) {
            	String label=getSelectedLabel();
            	String value=getSelectedValue();
            	if (label.equals("...")) {
                    // The row's value with " ..." replaced by nothing seeds the text box, e.g.
                    // "Add ..." opens with "Add".
                    value=ColorUtil.replace(value," ...","");
                    textBox=new LimitedTextBox(this,getDisplayHost(),value,"");
                    textBox.addCommandByKey(223,6,4);
                    textBox.addCommandByKey(222,4,2);
                    textBox.onShown(this);
  	            	}
            	else if (label.equals(">...")) {
            		value=ColorUtil.replace(value," ...","");
                    textBox=new LimitedTextBox(this,getDisplayHost(),value,"");
                    textBox.addCommandByKey(221,6,4);
                    textBox.addCommandByKey(222,4,2);
                    textBox.onShown(this);
					}
				else if (listener!=null && responseCommand!=0) listener.handleCommand(responseCommand);
            	}
			} //if
        else if (command==222) getDisplayHost().show(this);
        else if (command==223) {
			// Inserted at the selected index, so the "..." row moves down: with it at index 3, the
			// new row takes 3 and "..." moves to 4.
			insertItem(getSelectedIndex(),new MenuItem(textBox.getString(),LocalText.getIcon(32)));
			if (listener!=null && responseCommand!=0) listener.handleCommand(responseCommand);
			} //if
		else if (command==221) {
			// The typed text is added only when no row already has it as a label, so duplicates
			// are dropped; the screen is shown again either way.
			if (indexOfLabel(textBox.getString())==-1) insertItem(getSelectedIndex(),
					new MenuItem(textBox.getString(),textBox.getString(),true));
            getDisplayHost().show(this);            
			} //if
		else super.handleCommand(command);
		} //handleCommand
    public final void addItem(MenuItem m) {
        insertItem(contentList.getItemCount(),m);
        } 
    public final void insertItem(int before, MenuItem m)
    {
        ScreenItem item;
        // Non-checkable rows carry responseCommand in the same three attributes that setListener
        // writes.
        if (m.isCheckable) item=new InfoPopup(this,m.value,m.checked);
        else {
            item=new ItemScreen(this,new WrappedText(m.value,theme,0,0),m.icon,true);
            if (responseCommand!=0) item.putAttr(1,responseCommand);
            if (responseCommand!=0) item.putAttr(4,responseCommand);
            if (responseCommand!=0) item.putAttr(5,responseCommand);
            } //if
        super.insertItem(before,item);
        // The entry goes in at the same index as the screen item, which keeps the two lists
        // aligned.
        entries.insertElementAt(m,before);
        } 
    public final void removeItemAt(int index) 
    {	
        // An out-of-range index leaves entries untouched but is still passed to the superclass.
        if (index>=0 && index<entries.size()) entries.removeElementAt(index);
        super.removeItemAt(index);
	} //removeItemAt
    public final void clearItems() 
    {	
        entries.removeAllElements();
        super.clearItems();
	} //clearItems
    public final ObjectList getItems() 
    {	
        ScreenItem item;
        // Copies each checkbox's current state into its entry; the list returned is the live
        // entries field itself, not a copy.
        for (int i=contentList.getItemCount()-1; i>=0; i--) {
            item=contentList.getItem(i);
            if (item.isKind(5)) {
                InfoPopup box=(InfoPopup)item;
                MenuItem m=(MenuItem)entries.elementAt(i);
                m.checked=box.isSelected();
				} 
            } 
        return entries;
	} //getItems
    public final String getSelectedValue() 
    {	
        // Returns "" when nothing is selected or the index is past the end of entries;
        // getSelectedLabel does the same for labels.
        int index=getSelectedIndex();
        String ret="";
        if (index>=0 && index<entries.size()) {
        	MenuItem m=(MenuItem)entries.elementAt(index);
            ret=m.value;
			} //if
        return ret;
	} //getSelectedValue
    public final String getSelectedLabel() 
    {	
        int index=getSelectedIndex();
        String ret="";
        if (index>=0 && index<entries.size()) {
        	MenuItem m=(MenuItem)entries.elementAt(index);
            ret=m.label;
			} //if
        return ret;
	} //getSelectedLabel
    public final int indexOfValue(String value) 
    {
        // The first match wins and -1 means absent; indexOfLabel works the same way on labels.
        for (int i=0; i<entries.size(); i++) {
            MenuItem m=(MenuItem)entries.elementAt(i);
            if (m.value.equals(value)) return i;
            } 
        return -1;
        } 
    public final int indexOfLabel(String label) 
    {
        for (int i=0; i<entries.size(); i++) {
            MenuItem m=(MenuItem)entries.elementAt(i);
            if (m.label.equals(label)) return i;
            } 
        return -1;
        } 
    public void keyPressed(int keyCode) 
    {	
        super.keyPressed(keyCode);
	    } //keyPressed
} //MenuListScreen
