package bridano;

/**
 * Screen showing memory statistics.
 */
final class MemoryInfoForm extends TalkScreen {

    private TextLabelItem summaryField;
    private TextLabelItem totalMemoryField;
    private TextLabelItem freeMemoryField;
    private TextLabelItem headerField;
    private TextLabelItem usedMemoryField;
    private TextLabelItem maxMemoryField;

    public MemoryInfoForm(ScreenSwitcher switcher, CommandHandler commandListener,
                          int leftMenu, int rightMenu, String inUseLabel,
                          int totalMemory, int freeMemory, int javaUsed, int javaMax,
                          boolean isSymbian) {
        super(switcher);
        setContentPageScroll(true);
        setCommandForwarder(commandListener);
        setHeading(Strings.get(70));
        setSoftKey(rightMenu, 1, 2);
        setSoftKey(leftMenu, 162, 1);

        summaryField = new TextLabelItem(this, "", 1, false);
        totalMemoryField = new TextLabelItem(this, "", 1, false);
        freeMemoryField = new TextLabelItem(this, "", 1, false);
        headerField = new TextLabelItem(this, "\n" + Strings.get(386), 1, false);
        usedMemoryField = new TextLabelItem(this, "", 1, false);
        maxMemoryField = new TextLabelItem(this, "", 1, false);

        // Texts are set before the items are appended, so the first layout already shows the
        // values.
        setStats(inUseLabel, totalMemory, freeMemory, javaUsed, javaMax);

        appendItem(summaryField);
        appendItem(totalMemoryField);
        appendItem(freeMemoryField);
        // The Java heap section is listed only when isSymbian is set. Its fields are still updated
        // by setStats.
        if (isSymbian) {
            appendItem(headerField);
            appendItem(usedMemoryField);
            appendItem(maxMemoryField);
        }

        setSelectedItem(0);
    }

    public final void setStats(String inUseLabel, int totalMemory, int freeMemory, int javaUsed, int javaMax) {
        // The trailing newline and space leave a blank line after the summary.
        summaryField.setText(Strings.get(71) + "\n" + inUseLabel + "\n ");
        totalMemoryField.setText(Strings.get(72) + " " + ColorUtil.formatKb(totalMemory) + " kB");
        freeMemoryField.setText(Strings.get(73) + " " + ColorUtil.formatKb(freeMemory) + " kB");
        usedMemoryField.setText(Strings.get(72) + " " + ColorUtil.formatKb(javaUsed) + " kB");
        maxMemoryField.setText(Strings.get(73) + " " + ColorUtil.formatKb(javaMax) + " kB");
    }
}
