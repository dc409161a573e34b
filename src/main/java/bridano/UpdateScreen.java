/*
 * A response starting with need_update is searched for a descriptor block and an optional news
 * block, each between fixed pre markers. The version and jar size come from descriptor lines
 * ending in CRLF and are shown with the size in kilobytes, plus any news. In that case command 255
 * opens an update page addressed by the phone setting and exits. Otherwise only a message and the
 * OK key are shown. The caller's OK id goes to the listener.
 */
package bridano;

/**
 * UI screen that shows the result of an update check and lets the user
 * install the update.
 */
final class UpdateScreen extends TalkScreen
{
  private CommandHandler listener;
  private int okCommandId;
  private TextLabelItem messageLabel;
  private TextLabelItem linkLabel;

  public UpdateScreen(ScreenSwitcher parent,String response,CommandHandler listener,int okCommandId)
  {
    super(parent);

    contentList.setPageScroll(true);

    this.okCommandId = okCommandId;
    this.listener = listener;

    setContentAlignment(1);

    setHeading(Strings.get(101));

    messageLabel = new TextLabelItem(this,"",1,false);
    linkLabel = new TextLabelItem(this,"",0,false);

    if (response.startsWith("need_update"))
    {
      String jad = ColorUtil.extractBetween(response,"<pre id=jad>","</pre>");
      String version = ColorUtil.extractBetween(jad,"MIDlet-Version: ","\r\n");
      String midletSize = ColorUtil.extractBetween(jad,"MIDlet-Jar-Size: ","\r\n");
      String news = ColorUtil.extractBetween(response,"<pre id=version>","</pre>");
      // Integer division truncates: 153600 bytes gives 150 Kb, 1500 gives 1.
      int size = DeviceUtil.parseInt(midletSize)/1024;

      String message = Strings.get(102)+"\n"+
                       "\n"+
                       Strings.get(48)+": "+version+"\n"+
                       Strings.get(49)+": "+size+" Kb\n"+
                       "\n"+
                       Strings.get(103)+"\n";

      messageLabel.setText(message);
      appendItem(messageLabel);

      if (news.length() > 0)
      {
        String newsMessage = "\n"+Strings.get(104)+":\n\n"+news;
        linkLabel.setText(newsMessage);
        appendItem(linkLabel);
      }

      setSoftKey(255,46,1);
      setSoftKey(okCommandId,47,2);
    }
    else
    {
      messageLabel.setText(Strings.get(105));
      appendItem(messageLabel);
      // This branch sets no key 255, so the OK command is the only command this screen adds.
      setSoftKey(okCommandId,1,2);
    }

    setSelectedItem(0);
  }

  public final void handleCommand(int itemType)
  {
    if (itemType == 255)
    {
      String url = "http://updates.example/update.html"+Settings.phone;
      DeviceUtil.openUrl(url);
      // The application exits right after the URL request is made.
      DeviceUtil.exitApp();
    }
    else if (itemType == okCommandId)
    {
      listener.handleCommand(itemType);
    }
    else
    {
      super.handleCommand(itemType);
    }
  }
}
