/*
 * Shows a vCard element as a form, read-only when mode is 0 and editable otherwise, and buildVCard
 * turns the editable form back into vCard XML. Each text field has a fixed id from 1 to 17.
 * fieldIndexes maps an id to the position of its input item, which getFieldText reads and
 * buildVCard writes under the matching tag. The photo is kept as raw bytes in photoData: decoded
 * from BINVAL on entry, replaced from a file picked in a FileBrowser or removed through the menu,
 * and Base64-encoded again on output.
 */
package bridano;

final class VCardForm extends TalkScreen {
    private CommandHandler owner;
    private int mode;
    /**
     * Indexed by field id 1..17, with slot 0 unused; -1 means the field has no editable item.
     */
    private int[] fieldIndexes = new int[18];
    private byte[] photoData;
    private ChoiceBar photoItem;
    private TextLabelItem statusItem;
    private TextLabelItem photoInfoItem;
    private int photoIndex;
    private FileBrowser fileBrowser;

    public VCardForm(ScreenSwitcher host, CommandHandler owner, int mode, XmlParser vcard) {
        super(host);
        int index;
        this.setHeading(Strings.get(278));
        // Every slot starts at -1, so getFieldText returns "" for fields without an input.
        for (index = 0; index < 18; ++index) {
            this.fieldIndexes[index] = -1;
        }
        this.owner = owner;
        this.mode = mode;
        this.setSoftKey(255, 1, 2);
        // Only editable mode gets command 252, which opens the photo menu; read-only mode scrolls
        // by page instead.
        if (mode != 0) {
            this.setSoftKey(252, 43, 1);
        } else {
            this.contentList.setPageScroll(true);
        }
        this.statusItem = new TextLabelItem(this, "");
        this.statusItem.setAllColors(0xFF0000);
        this.appendItem(this.statusItem);
        // Ids do not follow display order. For example, STREET is 6 and LOCALITY is 4, and
        // buildVCard must use the same id for each tag.
        this.addField(Strings.get(261), vcard.findChild("FN").readText(), 1);
        this.addField(Strings.get(262), vcard.findChild("NICKNAME").readText(), 2);
        this.addField(Strings.get(263), vcard.findChild("BDAY").readText(), 3);
        this.addField(Strings.get(264), vcard.findChild("ADR").findChild("STREET").readText(), 6);
        this.addField(Strings.get(265), vcard.findChild("ADR").findChild("EXTADD").readText(), 7);
        this.addField(Strings.get(266), vcard.findChild("ADR").findChild("LOCALITY").readText(), 4);
        this.addField(Strings.get(267), vcard.findChild("ADR").findChild("REGION").readText(), 5);
        this.addField(Strings.get(268), vcard.findChild("ADR").findChild("PCODE").readText(), 9);
        this.addField(Strings.get(269), vcard.findChild("ADR").findChild("CTRY").readText(), 8);
        this.addField(Strings.get(270), vcard.findChild("ORG").findChild("ORGNAME").readText(), 10);
        this.addField(Strings.get(271), vcard.findChild("ORG").findChild("ORGUNIT").readText(), 11);
        this.addField(Strings.get(272), vcard.findChild("TITLE").readText(), 12);
        this.addField(Strings.get(273), vcard.findChild("ROLE").readText(), 13);
        this.addField(Strings.get(274), vcard.findChild("TEL").findChild("NUMBER").readText(), 14);
        this.addField(Strings.get(275), vcard.findChild("EMAIL").findChild("USERID").readText(), 15);
        this.addField(Strings.get(276), vcard.findChild("URL").readText(), 16);
        this.addField(Strings.get(277), vcard.findChild("DESC").readText(), 17);
        this.photoItem = new ChoiceBar(this, null, mode != 0);
        this.photoIndex = this.appendItem(this.photoItem);
        this.photoInfoItem = new TextLabelItem(this, "", ColorUtil.getFont(8), 1);
        this.photoInfoItem.setShowFrame(mode != 0);
        this.appendItem(this.photoInfoItem);
        byte[] binary = null;
        // A missing or malformed BINVAL leaves binary null, so no photo is shown.
        try {
            binary = Base64.decodeToBytes(vcard.findChild("PHOTO").findChild("BINVAL").readText());
        } catch (Throwable throwable) {
        }
        if (binary != null && binary.length > 0) {
            SpriteImage image = SpriteImage.fromBytes(binary, 0, binary.length);
            // Bytes are kept only if they decode to an image, so photoData is either null or a
            // picture that displays.
            if (image != null) {
                this.photoItem.setImage(image);
                this.photoData = binary;
                this.photoInfoItem.setText(new StringBuffer().append(ColorUtil.formatKb(binary.length)).append(" Kb").toString());
            }
        }
    }

    private String getFieldText(int field) {
        int index;
        // Returns "" when the field has no item or its item fails the isKind(25) check.
        if ((index = this.fieldIndexes[field]) < 0 || !this.contentList.getItem(index).isKind(25)) {
            return "";
        }
        EditableTextItem input = (EditableTextItem)this.contentList.getItem(index);
        return input.getString();
    }

    private void addField(String name, String value, int field) {
        // Read-only mode skips empty values and shows the rest as "name value" labels. Editable
        // mode gives every field an input, even when empty, and records its position.
        if (this.mode != 0 || value.length() > 0) {
            if (this.mode != 0) {
                EditableTextItem input = new EditableTextItem(this, name, value);
                int index = this.appendItem(input);
                this.fieldIndexes[field] = index;
            } else {
                this.appendItem(new TextLabelItem(this, new StringBuffer().append(name).append(" ").append(value).toString(), 0, false));
            }
        }
    }

    @Override
    public final void handleCommand(int command) {
        if (command == 255) {
            this.showPendingDisplay();
            return;
        }
        if (command == 254) {
            // The mode doubles as the command code reported to the owner.
            this.owner.handleCommand(this.mode);
            return;
        }
        if (command == 252) {
            this.primaryMenu.clearItems();
            this.primaryMenu.addItemById(254, 6, false, 49);
            // The load entry needs file connection support, and the remove entry also needs a
            // current photo.
            if (AppState.fileConnectionSupported) {
                this.primaryMenu.addItemById(251, 517, false, 50);
                if (this.photoData != null) {
                    this.primaryMenu.addItemById(250, 518, false, 51);
                }
            }
            this.setMenuVisibleAt(true, 0);
            return;
        }
        if (command == 251) {
            this.statusItem.setText("");
            // Browsing starts at the last used directory, and the chosen entry comes back as
            // command 253.
            String current = ColorUtil.normalizePath(Settings.defaultDir);
            this.fileBrowser = new FileBrowser(this.getDisplayHost(), current, "", false, this, 253, 5);
            this.fileBrowser.setPendingDisplayable(this);
            return;
        }
        if (command == 250) {
            // With photoData cleared, the next buildVCard leaves out the PHOTO element.
            this.photoData = null;
            this.photoItem.setImage(null);
            this.photoInfoItem.setText("");
            this.repaint();
            return;
        }
        if (command == 253) {
            boolean success;
            String selected;
            int length;
            // Directory entries (ending in "/") and an empty selection return without changing
            // anything.
            if ((selected = this.fileBrowser.getSelectedLabel()).endsWith("/") || selected.length() == 0) return;
            // The default directory is saved only when it differs, so picking again from the same
            // place writes no settings.
            if (!ColorUtil.normalizePath(selected).equals(Settings.defaultDir)) {
                Settings.defaultDir = ColorUtil.normalizePath(selected);
                Settings.saveSettings();
            }
            success = false;
            // Files must be 1 to 40960 bytes. A 50000-byte file shows message 519, while size 0 or
            // less, a short read, an unknown type or an undecodable image shows 520.
            if ((length = DeviceUtil.getFileSize(selected)) > 0 && length <= 40960) {
                LocalFileStream stream = new LocalFileStream();
                if (stream.open(selected) == 0) {
                    byte[] data = new byte[length];
                    // The whole file must come back from a single read; a shorter count counts as
                    // failure.
                    if (stream.read(data, 0, data.length) == data.length) {
                        String type;
                        if ((type = detectImageType(data)).length() > 0) {
                            SpriteImage image = SpriteImage.fromBytes(data, 0, data.length);
                            if (image != null) {
                                this.photoItem.setImage(image);
                                this.setSelectedItem(this.photoIndex);
                                this.photoData = data;
                                this.photoInfoItem.setText(new StringBuffer().append(ColorUtil.formatKb(length)).append(" Kb").toString());
                                success = true;
                            }
                        }
                    }
                }
                // Closed whether or not open succeeded.
                stream.close();
                if (!success) {
                    this.statusItem.setText(Strings.get(520));
                    this.setSelectedItem(0);
                }
            } else {
                this.statusItem.setText(Strings.get(length > 40960 ? 519 : 520));
                this.setSelectedItem(0);
            }
            // The form is shown again in every case that got past the directory check.
            this.getDisplayHost().show(this);
            return;
        }
        super.handleCommand(command);
    }

    /**
     * Writes every field tag even when the field is empty, with each value XML-escaped.
     */
    public final String buildVCard() {
        String xml = new StringBuffer().append("<vCard xmlns='vcard-temp'>").append("<FN>").append(ColorUtil.escapeXml(this.getFieldText(1))).append("</FN>").toString();
        xml = new StringBuffer().append(xml).append("<NICKNAME>").append(ColorUtil.escapeXml(this.getFieldText(2))).append("</NICKNAME>").toString();
        xml = new StringBuffer().append(xml).append("<BDAY>").append(ColorUtil.escapeXml(this.getFieldText(3))).append("</BDAY>").toString();
        xml = new StringBuffer().append(xml).append("<ADR>").toString();
        xml = new StringBuffer().append(xml).append("<LOCALITY>").append(ColorUtil.escapeXml(this.getFieldText(4))).append("</LOCALITY>").toString();
        xml = new StringBuffer().append(xml).append("<STREET>").append(ColorUtil.escapeXml(this.getFieldText(6))).append("</STREET>").toString();
        xml = new StringBuffer().append(xml).append("<EXTADD>").append(ColorUtil.escapeXml(this.getFieldText(7))).append("</EXTADD>").toString();
        xml = new StringBuffer().append(xml).append("<REGION>").append(ColorUtil.escapeXml(this.getFieldText(5))).append("</REGION>").toString();
        xml = new StringBuffer().append(xml).append("<PCODE>").append(ColorUtil.escapeXml(this.getFieldText(9))).append("</PCODE>").toString();
        xml = new StringBuffer().append(xml).append("<CTRY>").append(ColorUtil.escapeXml(this.getFieldText(8))).append("</CTRY>").toString();
        xml = new StringBuffer().append(xml).append("</ADR>").toString();
        xml = new StringBuffer().append(xml).append("<ORG>").toString();
        xml = new StringBuffer().append(xml).append("<ORGNAME>").append(ColorUtil.escapeXml(this.getFieldText(10))).append("</ORGNAME>").toString();
        xml = new StringBuffer().append(xml).append("<ORGUNIT>").append(ColorUtil.escapeXml(this.getFieldText(11))).append("</ORGUNIT>").toString();
        xml = new StringBuffer().append(xml).append("</ORG>").toString();
        xml = new StringBuffer().append(xml).append("<TITLE>").append(ColorUtil.escapeXml(this.getFieldText(12))).append("</TITLE>").toString();
        xml = new StringBuffer().append(xml).append("<ROLE>").append(ColorUtil.escapeXml(this.getFieldText(13))).append("</ROLE>").toString();
        xml = new StringBuffer().append(xml).append("<TEL><NUMBER>").append(ColorUtil.escapeXml(this.getFieldText(14))).append("</NUMBER></TEL>").toString();
        xml = new StringBuffer().append(xml).append("<EMAIL><USERID>").append(ColorUtil.escapeXml(this.getFieldText(15))).append("</USERID></EMAIL>").toString();
        xml = new StringBuffer().append(xml).append("<URL>").append(ColorUtil.escapeXml(this.getFieldText(16))).append("</URL>").toString();
        xml = new StringBuffer().append(xml).append("<DESC>").append(ColorUtil.escapeXml(this.getFieldText(17))).append("</DESC>").toString();
        if (this.photoData != null) {
            char[] encoded = null;
            try {
                encoded = Base64.encodeBytes(this.photoData);
            } catch (Throwable throwable) {
            }
            // TYPE is written only when the format is recognized, and the whole PHOTO element is
            // left out if encoding fails.
            String type = detectImageType(this.photoData);
            if (encoded != null) {
                xml = new StringBuffer().append(xml).append("<PHOTO><BINVAL>").append(new String(encoded)).append("</BINVAL>").append(type.length() > 0 ? new StringBuffer().append("<TYPE>").append(type).append("</TYPE>").toString() : "").append("</PHOTO>").toString();
            }
        }
        xml = new StringBuffer().append(xml).append("</vCard>").toString();
        return xml;
    }

    // Recognizes JPEG (JFIF or Exif), PNG and GIF by their leading bytes
    private static String detectImageType(byte[] data) {
        // The JPEG check reads up to the tenth byte, so shorter data returns "" even when it
        // starts like a PNG or GIF.
        if (data.length < 10) {
            return "";
        }
        if (data[0] == -1 && data[1] == -40 && (data[6] == 74 && data[7] == 70 && data[8] == 73 && data[9] == 70
                || data[6] == 69 && data[7] == 120 && data[8] == 105 && data[9] == 102)) {
            return "image/jpeg";
        }
        if (data[0] == -119 && data[1] == 80 && data[2] == 78 && data[3] == 71) {
            return "image/png";
        }
        if (data[0] == 71 && data[1] == 73 && data[2] == 70) {
            return "image/gif";
        }
        return "";
    }
}
