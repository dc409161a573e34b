/*
 * Builds a form screen from an XML element and writes its rows back as XML for submission. An
 * element in the jabber:x:data namespace, or one with an x child in it, yields FormField rows. Any
 * other element is read as a legacy form with one text field per child. Instructions become a text
 * label at the top, and every command goes to the listener. getItem unwraps form fields so that
 * callers see the inner item.
 */
package bridano;

final class DataForm extends TalkScreen {
    private CommandHandler listener;
    private String title;
    private String instructions;
    private String formName;
    private boolean legacy;

    public DataForm(ScreenSwitcher aShell, String aDefaultTitle, String aFormName,
    	XmlParser ui, CommandHandler listener) {
        super(aShell);
        
        title = "";
        instructions = "";
        formName = "";

        formName = aFormName;
        this.listener = listener;
        title = aDefaultTitle;
        
        if (ui.readAttribute("xmlns").equals("jabber:x:data")
             || ui.findChild("x").readAttribute("xmlns").equals("jabber:x:data")) {
            legacy = false;
            XmlParser xForm = null;
            // When the x child carries the namespace it is used as the form, ahead of the element
            // itself.
            if (ui.findChild("x").readAttribute("xmlns").equals("jabber:x:data")) {
                xForm = ui.findChild("x");
            }
            else {
                xForm = ui;
            }
            
            xForm.readAttribute("type");
            
            if (xForm.findChild("title").readText().length() > 0) 
                title = xForm.findChild("title").readText(); 
            
            xForm.resetMark();
            // Children are read one at a time into the same parser object.
            for (XmlParser fieldXML = new XmlParser();
            xForm.readNextChild(fieldXML);) {
                if (fieldXML.readName().equals("field")) {
                    appendItem(new FormField(this, fieldXML));
                }
                else if (fieldXML.readName().equals("instructions")) {
                    // Several instructions elements are joined, each ending in a newline.
                    instructions += fieldXML.readText() + "\n";
                }
                else if (fieldXML.readName().equals("item")) {
                    XmlParser itemXML = fieldXML.findChild("field");
                    // For an item element, its field child is shown with mode 2.
                    appendItem(new FormField(this, itemXML, 2));
                } 
            } 
        } 
        else {
            legacy = true;
            for (XmlParser fieldItem = new XmlParser();
            (ui.readNextChild(fieldItem));) {
                if (fieldItem.readName().equals("instructions")) {
                    instructions = fieldItem.readText() + "\n";
                } 
                else if (fieldItem.readName().equals("unregister") ||
                    fieldItem.readName().equals("registered")) {
                    // A registered or unregister child becomes an unchecked box; if it is checked,
                    // toString turns it into a remove request.
                    appendItem(new InfoPopup(this, Strings.get(136), false));
                } 
                else
                    appendItem(new EditableTextItem(this, fieldItem.readName(), fieldItem.readText()));
            }
        }
        
        setHeading(title);
        // The label is inserted at 0 after all fields are added, so the instructions show first.
        if (instructions.length() > 0)
            insertItem(0, new TextLabelItem(this, instructions + "\n"));
    } 
    
    public final void handleCommand(int id) {
        listener.handleCommand(id);
    } 

    public final ScreenItem getItem(int index) {
        ScreenItem field = super.getItem(index);
        
        // Return the item wrapped by a form field
        if ((field != null) && (field.isKind(27))) {
            FormField formField = (FormField) field;
            return formField.getDelegate();
        }
        
        return field;
    }

    public final String toString() {
        String formData;

        // Both branches walk the rows from last to first. Modern forms wrap each FormField's own
        // XML in a submit element, and other rows, such as the instructions label, are skipped.
        if (!legacy) {
            formData = "<x xmlns='jabber:x:data' type='submit'>";
            for (int i = getItemCount() - 1; i >= 0; i--) {
                ScreenItem field = super.getItem(i);

                if (field.isKind(27)) {
                    FormField formField = (FormField) field;
                    formData = formData + formField.toString();
                } 
            } 
            formData = formData + "</x>";
        } 
        else {
            formData = "";
            for (int i = getItemCount() - 1; i >= 0; i--) {
                ScreenItem field = super.getItem(i);

                if (field.isKind(25)) {
                    EditableTextItem textField = (EditableTextItem) field;
                    // Each legacy text field becomes an element named by its label and holding its
                    // value, both escaped; label user and value bob give <user>bob</user>.
                    formData = formData + "<" + ColorUtil.escapeXml(textField.getLabel()) + ">";
                    formData = formData + ColorUtil.escapeXml(textField.getString());
                    formData = formData + "</" + ColorUtil.escapeXml(textField.getLabel()) + ">";
                }
                else if (field.isKind(5)) {
                	boolean checked;
                	InfoPopup box;
                	
                	checked = (box = (InfoPopup) field).isSelected();
                	// A checked box replaces everything built so far with a single remove element
                	// and ends the loop.
                	if (checked) {
                    	formData = "<remove/>";
                		break;
                	}
                }
            } 
            
        } 
        return formData;
    } 

    public final String getFormName() {
        return formName;
    }
}
