/*
 * Screen showing a file transfer's contact, its file path with the size in KB, and an editable
 * path field that starts selected. Command 255 from that field opens a FileBrowser at the path's
 * parent folder. The browser returns with command 254 to fill the field, and the two soft-key
 * commands go to the listener given at construction.
 */
package bridano;

final class FileSendScreen extends TalkScreen
{

    private CommandHandler listener;
    private int leftCommandId;
    private int rightCommandId;
    private FileTransfer transfer;
    private EditableTextItem pathField;
    private TextLabelItem senderLabel;
    private TextLabelItem fileLabel;
    private ChoiceBar iconBar;
    private FileBrowser browser;

    public FileSendScreen(ScreenSwitcher host, FileTransfer transfer, String path, CommandHandler target, int left, int right)
    {
        super(host);
        browser = null;
        setContentAlignment(1);
        this.transfer = transfer;
        setHeading(Strings.get(306));
        listener = target;
        leftCommandId = left;
        rightCommandId = right;
        setSoftKey(leftCommandId, 168, 1);
        setSoftKey(rightCommandId, 308, 2);
        appendItem(iconBar = new ChoiceBar(this, LocalText.getIcon(45)));
        senderLabel = new TextLabelItem(this, this.transfer.getContact().author + " " + Strings.get(305), 1);
        appendItem(senderLabel);
        fileLabel = new TextLabelItem(this,
                this.transfer.getPath() + " (" + ColorUtil.formatKb(this.transfer.getSize()) + " KB)",
                getBoldTheme(), 1);
        appendItem(fileLabel);
        pathField = new EditableTextItem(this, Strings.get(307), path);
        // Each of these attributes is set to 255, the id handleCommand treats as a browse request.
        pathField.putAttr(1, 255);
        pathField.putAttr(4, 255);
        pathField.putAttr(5, 255);
        pathField.putAttr(13, 255);
        appendItem(pathField);
        setSelectedItem(getItemCount() - 1);
    }

    public final void handleCommand(int id)
    {
        if(id == 255)
        {
            String path = getPath();
            String title = "";
            String parent = "";
            if(path.length() > 0)
            {
                // Searching from length-2 skips a trailing slash: "/a/b/" gives title "b/" and
                // parent "/a/", while a path with no slash becomes the title with an empty parent.
                int pos = path.lastIndexOf('/', path.length() - 2);
                title = path.substring(pos + 1);
                parent = path.substring(0, pos + 1);
            }
            browser = new FileBrowser(getDisplayHost(), parent, title, true, this, 254, 6);
            browser.setPendingDisplayable(this);
            return;
        }
        if(id == 254)
        {
            // The browser was created with 254 as its command, so its selected label replaces the
            // path and this screen is shown again.
            pathField.setText(browser.getSelectedLabel());
            getDisplayHost().show(this);
            return;
        }
        // Both soft-key ids go to the listener unchanged; any other id falls through to
        // TalkScreen.
        if(id == leftCommandId)
            listener.handleCommand(id);
        else
        if(id == rightCommandId)
            listener.handleCommand(id);
        else
            super.handleCommand(id);
    }

    public final String getPath()
    {
        return pathField.getString();
    }

    public final FileTransfer getTransfer()
    {
        return transfer;
    }
}
