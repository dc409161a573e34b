/*
 * Lets the user pick from two option lists built from name/value pairs. The header list comes from
 * coupons2 and is shown unless coupon2 equals a fixed billing identifier. The option list comes
 * from coupons and exists only when coupon is non-empty. Each list starts on its first entry. The
 * caller's OK command id goes to the listener; after it, getOptionValue and getHeaderValue return
 * the chosen names, and command 255 leaves. The getters parse the displayed entry text, so the
 * entry format and the parsing must change together.
 */
package bridano;

final class PurchaseScreen extends TalkScreen
{
  private OptionSelector headerField;
  private OptionSelector optionField;
  private CommandHandler listener;
  private int okCommandId;

  public PurchaseScreen(ScreenSwitcher parent,CommandHandler listener,int okCommandId,String coupon,String coupon2,ObjectList coupons,ObjectList coupons2)
  {
    super(parent);

    this.listener = listener;

    setHeading(Strings.get(57));
    this.okCommandId = okCommandId;
    setSoftKey(this.okCommandId,146,1);
    setSoftKey(255,1,3);

    String staticIntervals = "";
    headerField = new OptionSelector(this,Strings.get(58)+" "+coupon2);

    for (int i=0;i<coupons2.size();i++)
    {
      NameValuePair pair = (NameValuePair) coupons2.elementAt(i);
      // The name sits between the prefix and the next space, where the getters look for it, so a
      // name containing a space would come back cut at that space.
      String str = Strings.get(59)+" "+pair.name+"  "+Strings.get(60)+" $"+pair.value;
      headerField.addItem(str,LocalText.getIcon(32));
      if (i == 0)
      {
        staticIntervals = str;
      }
    }

    // With an empty coupons2 list the value stays an empty string.
    headerField.setValue(staticIntervals);

    if (!coupon2.equals("service@billing.example"))
    {
      appendItem(headerField);
    }

    if (coupon.length() > 0)
    {
      optionField = new OptionSelector(this,Strings.get(61)+" "+coupon);
      String dynamicIntervals = "";

      for (int i=0;i<coupons.size();i++)
      {
        NameValuePair pair = (NameValuePair) coupons.elementAt(i);
        String str;
        if (!coupon2.equals("service@billing.example"))
        {
          str = Strings.get(59)+" "+pair.name+" "+Strings.get(60)+" $"+pair.value;
        }
        else
        {
          // For the fixed billing identifier the price part is dropped, but the trailing space
          // still ends the name for parsing.
          str = Strings.get(59)+" "+pair.name+" ";
        }
        optionField.addItem(str,LocalText.getIcon(32));
        if (i == 0)
        {
          dynamicIntervals = str;
        }
      }

      optionField.setValue(dynamicIntervals);
      appendItem(optionField);
    }

    setSelectedItem(0);
  }

  public final void handleCommand(int itemType)
  {
    if (itemType == 255)
    {
      showPendingDisplay();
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

  public final String getOptionValue()
  {
    String coupon = optionField.getValue();
    // Keeps the word after the item prefix up to the next space; the value VOIPGATEWAY yields an
    // empty result.
    coupon = ColorUtil.extractBetween(coupon,Strings.get(59)+" "," ");
    return coupon.equals("VOIPGATEWAY") ? "" : coupon;
  }

  public final String getHeaderValue()
  {
    String coupon = headerField.getValue();
    // Keeps the text after the entry prefix and its space, up to the next space, which is the
    // selected pair's name.
    coupon = ColorUtil.extractBetween(coupon,Strings.get(59)+" "," ");
    return coupon.equals("VOIPGATEWAY") ? "" : coupon;
  }

  public final void clearRightKey()
  {
    showPendingDisplay();
  }
}
