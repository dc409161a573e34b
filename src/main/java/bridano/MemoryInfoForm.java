/*
 * Shows how long traffic has been counted and the received and sent amounts in kB, with an
 * optional compressed-traffic section. The constructor creates all six labels, fills them through
 * setStats and then appends them, adding the last three only when compression is true. setStats
 * can be called again later to refresh every label in place.
 */
package bridano;

/**
 * Screen showing traffic statistics.
 */
final class MemoryInfoForm extends TalkScreen {

    private TextLabelItem sinceField;
    private TextLabelItem receivedField;
    private TextLabelItem sentField;
    private TextLabelItem compressionHeader;
    private TextLabelItem compressedReceivedField;
    private TextLabelItem compressedSentField;

    public MemoryInfoForm(ScreenSwitcher switcher, CommandHandler commandListener,
                          int resetCommand, int backCommand, String countedSince,
                          int received, int sent, int compressedReceived, int compressedSent,
                          boolean compression) {
        super(switcher);
        setContentPageScroll(true);
        setCommandForwarder(commandListener);
        setHeading(Strings.get(70));
        setSoftKey(backCommand, 1, 2);
        setSoftKey(resetCommand, 162, 1);

        sinceField = new TextLabelItem(this, "", 1, false);
        receivedField = new TextLabelItem(this, "", 1, false);
        sentField = new TextLabelItem(this, "", 1, false);
        compressionHeader = new TextLabelItem(this, "\n" + Strings.get(386), 1, false);
        compressedReceivedField = new TextLabelItem(this, "", 1, false);
        compressedSentField = new TextLabelItem(this, "", 1, false);

        // setStats writes into all five value fields, so it must run after they are created.
        // Calling it before appendItem means the items are listed with their text already set.
        setStats(countedSince, received, sent, compressedReceived, compressedSent);

        appendItem(sinceField);
        appendItem(receivedField);
        appendItem(sentField);
        // The compression section is listed only when compression is set. Its fields are still updated
        // by setStats.
        if (compression) {
            appendItem(compressionHeader);
            appendItem(compressedReceivedField);
            appendItem(compressedSentField);
        }

        setSelectedItem(0);
    }

    /**
     * Rewrites every value label from the given counts, formatting each amount through
     * ColorUtil.formatKb. This includes the compressed labels even when that section is not
     * listed.
     */
    public final void setStats(String countedSince, int received, int sent, int compressedReceived, int compressedSent) {
        // The trailing newline and space add one more line below the date, separating it from the
        // counts.
        sinceField.setText(Strings.get(71) + "\n" + countedSince + "\n ");
        receivedField.setText(Strings.get(72) + " " + ColorUtil.formatKb(received) + " kB");
        sentField.setText(Strings.get(73) + " " + ColorUtil.formatKb(sent) + " kB");
        compressedReceivedField.setText(Strings.get(72) + " " + ColorUtil.formatKb(compressedReceived) + " kB");
        compressedSentField.setText(Strings.get(73) + " " + ColorUtil.formatKb(compressedSent) + " kB");
    }
}
