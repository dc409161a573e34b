/*
 * Builds one data-form field from a parsed <field> element and wraps a single widget picked by the
 * field type: a checkbox popup, a text label, a choice list, an option selector or an editable
 * text item. Every paint, size and input call is forwarded to that widget after an isKind test.
 * toString reads the widget's current state back out as a <field> element with escaped <value>
 * children. The constructor alone sets the widget and type that every other method reads.
 */
package bridano;

/** provides a field for a data form, inheriting from ScreenItem and delegating everything to one of the input elements
 * 
 *
 */
final class FormField extends ScreenItem {
    /**
     * Type code from parseFieldType, 1 to 10, or the caller's fixed code; it picks the widget in
     * the constructor and decides in toString whether the hidden value is sent.
     */
    private int fieldType;
    /**
     * Taken from the var attribute; when it is empty, toString returns an empty string, so the
     * field adds nothing to the submitted form.
     */
    private String variableName;
    /**
     * The widget that all UI calls go to; every constructor branch assigns one, so it is set for
     * the object's whole life.
     */
    private ScreenItem inputElement;
    /**
     * Kept only for hidden fields (type 3), whose widget is an empty label, so toString can send
     * the value back unchanged.
     */
    private String hiddenValue;
    public FormField(Owner owner, XmlParser content /*<field>*/) {
        this(owner, content, -1);
    }
    /**
     * content must be a <field> element; its option and value children are gathered in one pass
     * before the widget is built.
     */
    public FormField(Owner owner, XmlParser content /*<field>*/, int fixedFieldType) {
        super(owner);
        String str;
        ObjectList options=new ObjectList();
        ObjectList values=new ObjectList();
        // A positive fixedFieldType overrides the type attribute; zero or negative lets
        // parseFieldType decide, as the two-argument constructor does with -1.
        fieldType=fixedFieldType>0 ? fixedFieldType : parseFieldType(content.readAttribute("type"));
        variableName=content.readAttribute("var");
        content.findChild("required").readText().equals("true");
        String label=content.readAttribute("label");
        String desc=content.findChild("desc").readText();
        XmlParser subElement=new XmlParser();
        // The mark is reset so that readNextChild starts from the first child of the field.
        content.resetMark();
        // Option children become label/value pairs and value children plain strings; other
        // children such as desc are skipped in this loop.
        while (content.readNextChild(subElement)) {
        	if (subElement.readName().equals("option")) options.addElement(
        			new LabelPair(subElement.readAttribute("label"),subElement.findChild("value").readText()));
        	else if (subElement.readName().equals("value")) values.addElement(subElement.readText());
			} //while
        // Only the first value seeds the single-valued widgets; the list types also check the
        // whole values list. With no value the start text is empty.
        if (values.size()>0) str=(String)values.elementAt(0);
        else str="";
        // For boolean, only "true" or "1" check the box; any other value, or none, leaves it
        // clear.
        if (fieldType==1) inputElement=new InfoPopup(owner,label,str.equals("true") || str.equals("1"));
        else if (fieldType==2) inputElement=new TextLabelItem(owner,str,owner.getTheme(),1); 
        else if (fieldType==3) {
        	inputElement=new TextLabelItem(owner,"");
        	hiddenValue=str;
			} //if
        else if (fieldType==6 || fieldType==4) {
            // Shared by list-multi (6) and jid-multi (4).
            ChoiceList choiceList=new ChoiceList(owner,label);
        	// Options are walked last to first and each is inserted at position 0, which keeps
        	// document order: for A, B, C it inserts C, then B before C, then A, giving A, B, C.
        	for (int i=options.size()-1; i>=0; i--) {
        		LabelPair p=(LabelPair)options.elementAt(i);
        		String v=p.getValue();
        		boolean selected=false;
        		// An option starts selected when its value equals any <value> child, so several
        		// can be preselected.
        		for (int j=values.size()-1; j>=0; j--) if (v.equals(values.elementAt(j))) {
        			selected=true;
        			break;
					} //if
            	choiceList.addOption(0,v,p.getLabel(),selected);
				} //for i
    		choiceList.updateSummary();
    		// jid-multi adds a trailing ">..." entry whose label MenuListScreen recognises and
    		// turns into a text box for entering a new JID.
    		if (fieldType==4) choiceList.addItem(">...",Strings.get(170)+" JID ...",
    				LocalText.getIcon(32));
    		if (desc.length()>0) choiceList.setFieldText(desc);
        	inputElement=choiceList;
			} //if
		else if (fieldType==7 || fieldType==5) {
            // Single-choice types list-single (7) and jid-single (5) use the same reverse-insert
            // loop; the first value is then passed to setSelectedLabel.
            OptionSelector selector=new OptionSelector(owner,label);
        	for (int i=options.size()-1; i>=0; i--) {
        		LabelPair p=(LabelPair)options.elementAt(i);
            	selector.insertItem(0,p.getValue(),p.getLabel());
				} //for i
            selector.setSelectedLabel(str);
    		if (desc.length()>0) selector.setFieldText(desc);
        	inputElement=selector;
			} //if
		else if (fieldType==8) {
            inputElement=new EditableTextItem(owner,label,str,0,3);
    		if (desc.length()>0) ((EditableTextItem)inputElement).setHintText(desc);
			} //if
		else if (fieldType==9) {
            inputElement=new EditableTextItem(owner,label,str,65536);
    		if (desc.length()>0) ((EditableTextItem)inputElement).setHintText(desc);
			} //if
		else {
            //text-single or any unknown type
			inputElement=new EditableTextItem(owner,label,str);
    		// A positive fixed type above 9 also reaches this branch.
    		if (desc.length()>0) ((EditableTextItem)inputElement).setHintText(desc);
        	} //if
	} //constructor
    /**
     * Builds the submitted XML from the widget's current state. A fixed field (type 2) is a text
     * label, which none of the kind tests below handle, so it yields <field var='x'></field> with
     * no value.
     */
    public final String toString() 
    {	
        String s;
		StringBuffer sb;
		if (variableName.length()>0) {
            s="<field var='"+ColorUtil.escapeXml(variableName)+"'>";
            // Delegates are told apart by isKind codes: 25 editable text, 26 choice list, 23
            // option selector, 5 boolean, 3 text label.
            if (inputElement.isKind(25)) {
            	s+="<value>"+ColorUtil.escapeXml(((EditableTextItem)inputElement).getString())+"</value>";
				}
            else if (inputElement.isKind(26)) {
                // Each key of the selection map is an option value; only keys mapped to Boolean
                // true are written, one <value> each, so with nothing selected no value element
                // appears.
                ObjectMap selMap=((ChoiceList)inputElement).getSelectedValues();
                ObjectList keys=selMap.keys();
                for (int i=0; i<keys.size(); i++) {
                    String k=(String)keys.elementAt(i);
                	if (((Boolean)selMap.get(k)).booleanValue()) s+="<value>"+ColorUtil.escapeXml(k)+"</value>";
					} //for i
				} //if
            else if (inputElement.isKind(23)) 
            	{sb=new StringBuffer();sb.append(s).append("<value>").append(ColorUtil.escapeXml(((OptionSelector)
                        inputElement).getSelectedLabel())).append("</value>"); s=sb.toString();}
            else if (inputElement.isKind(5)) 
            	{sb=new StringBuffer();sb.append(s).append("<value>").append(ColorUtil.escapeXml(
                        ((InfoPopup)inputElement).isSelected()?"1":"0")).append("</value>"); s=sb.toString();}
            // This tests fieldType rather than the widget kind, since hidden and fixed fields both
            // use a text label and only hidden ones resend a stored value.
            if (fieldType==3) s+="<value>"+ColorUtil.escapeXml(hiddenValue)+"</value>";
        	s+="</field>";
			}
    	else s="";
        return s;
	} //toString
    /**
     * Maps the type attribute to the constructor's codes; any unmatched string, text-single
     * included, gives 10, so the initial 0 is never returned.
     */
    private static int parseFieldType(String s) 
    {	
    	int fieldType=0;
    	if (s.equals("boolean")) fieldType=1;
    	else if (s.equals("fixed")) fieldType=2;
    	else if (s.equals("hidden")) fieldType=3;
    	else if (s.equals("jid-multi")) fieldType=4;
    	else if (s.equals("jid-single")) fieldType=5;
    	else if (s.equals("list-multi")) fieldType=6;
    	else if (s.equals("list-single")) fieldType=7;
    	else if (s.equals("text-multi")) fieldType=8;
    	else if (s.equals("text-private")) fieldType=9;
    	else fieldType=10;
        return fieldType;
	} //parseFieldType
    /**
     * Each of the UI methods below dispatches on the same isKind codes as toString; a
     * delegate matching none of them is silently ignored.
     */
    public final void paintContent(GraphicsWrapper g, boolean selected) {
        if (inputElement.isKind(25)) ((EditableTextItem)inputElement).paintContent(g,selected);
        else if (inputElement.isKind(26)) ((ChoiceList)inputElement).paintContent(g,selected);
        else if (inputElement.isKind(23)) ((OptionSelector)inputElement).paintContent(g,selected);
        else if (inputElement.isKind(3)) ((TextLabelItem)inputElement).paintContent(g,selected);
        else if (inputElement.isKind(5)) ((InfoPopup)inputElement).paintContent(g,selected);
	} //paintContent
    /**
     * Returns 0 when the widget matches none of the five kinds.
     */
    public final int getContentHeight() {
        int h=0;
        if (inputElement.isKind(25)) h=((EditableTextItem)inputElement).getContentHeight();
        else if (inputElement.isKind(26)) h=((ChoiceList)inputElement).getContentHeight();
        else if (inputElement.isKind(23)) h=((OptionSelector)inputElement).getContentHeight();
        else if (inputElement.isKind(3)) h=((TextLabelItem)inputElement).getContentHeight();
        else if (inputElement.isKind(5)) h=((InfoPopup)inputElement).getContentHeight();
        return h;
	} //getContentHeight
    public final void setSize(int w, int h) {
        if (inputElement.isKind(25)) ((EditableTextItem)inputElement).setSize(w,h);
        else if (inputElement.isKind(26)) ((ChoiceList)inputElement).setSize(w,h);
        else if (inputElement.isKind(23)) ((OptionSelector)inputElement).setSize(w,h);
        else if (inputElement.isKind(3)) ((TextLabelItem)inputElement).setSize(w,h);
        else if (inputElement.isKind(5)) ((InfoPopup)inputElement).setSize(w,h);
	} //setSize
    public final void select(int x, int y) {
        if (inputElement.isKind(25)) ((EditableTextItem)inputElement).select(x,y);
        else if (inputElement.isKind(26)) ((ChoiceList)inputElement).select(x,y);
        else if (inputElement.isKind(23)) ((OptionSelector)inputElement).select(x,y);
        else if (inputElement.isKind(3)) ((TextLabelItem)inputElement).select(x,y);
        else if (inputElement.isKind(5)) ((InfoPopup)inputElement).select(x,y);
	} //select
    public final void press(int x, int y) {
        if (inputElement.isKind(25)) ((EditableTextItem)inputElement).press(x,y);
        else if (inputElement.isKind(26)) ((ChoiceList)inputElement).press(x,y);
        else if (inputElement.isKind(23)) ((OptionSelector)inputElement).press(x,y);
        else if (inputElement.isKind(3)) ((TextLabelItem)inputElement).press(x,y);
        else if (inputElement.isKind(5)) ((InfoPopup)inputElement).press(x,y);
	} //press
    public final void release(int x, int y) {
        if (inputElement.isKind(25)) ((EditableTextItem)inputElement).release(x,y);
        else if (inputElement.isKind(26)) ((ChoiceList)inputElement).release(x,y);
        else if (inputElement.isKind(23)) ((OptionSelector)inputElement).release(x,y);
        else if (inputElement.isKind(3)) ((TextLabelItem)inputElement).release(x,y);
        else if (inputElement.isKind(5)) ((InfoPopup)inputElement).release(x,y);
	} //release
    public final void handleKey(int k) {
        if (inputElement.isKind(25)) ((EditableTextItem)inputElement).handleKey(k);
        else if (inputElement.isKind(26)) ((ChoiceList)inputElement).handleKey(k);
        else if (inputElement.isKind(23)) ((OptionSelector)inputElement).handleKey(k);
        else if (inputElement.isKind(3)) ((TextLabelItem)inputElement).handleKey(k);
        else if (inputElement.isKind(5)) ((InfoPopup)inputElement).handleKey(k);
	} //handleKey
    /**
     * Adds kind 27 on top of the ScreenItem kinds, so callers can tell a form field apart and
     * reach its widget through getDelegate.
     */
    public final boolean isKind(int kind) {
        if (27==kind) return true;
        else return super.isKind(kind);
	} //isKind
    /**
     * Returns the widget itself rather than a copy, so changes made through it show up in
     * toString.
     */
    public final ScreenItem getDelegate() 
    {	
        return inputElement;
	} //getDelegate
} //FormField
