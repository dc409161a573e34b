/*
 * Shows an XMPP error element as one centred, page-scrolled label. The label holds a localized
 * prefix, the code attribute in brackets, the name of the first child in the stanzas namespace,
 * the element's own text and its text child. Command 255 leaves through showPendingDisplay; other
 * commands go to TalkScreen.
 */
package bridano;

final class ErrorScreen extends TalkScreen
{
  private TextLabelItem messageLabel;

  public ErrorScreen(ScreenSwitcher parent,String heading,XmlParser error)
  {
    super(parent);

    contentList.setPageScroll(true);
    setContentAlignment(1);

    setSubheading(heading);
    setSoftKey(255,1,2);

    String code = Strings.get(339)+"\n";

    if (error.readAttribute("code").length() > 0)
    {
      code += "["+error.readAttribute("code")+"] ";
    }

    XmlParser child = new XmlParser();

    while (error.readNextChild(child))
    {
      if (child.readAttribute("xmlns").equals("urn:ietf:params:xml:ns:xmpp-stanzas"))
      {
        // Code 404 with child item-not-found gives the line "[404] [item-not-found]"; the break
        // keeps only the first such child.
        code += "["+child.readName()+"]\n";
        break;
      }
    }

    if (error.readText().length() > 0)
    {
      code += error.readText()+"\n";
    }

    code += error.findChild("text").readText();

    messageLabel = new TextLabelItem(this,code,1,false);
    appendItem(messageLabel);

    setSelectedItem(0);
  }

  public final void handleCommand(int command)
  {
    if (command == 255)
    {
      showPendingDisplay();
    }
    else
    {
      super.handleCommand(command);
    }
  }
}
