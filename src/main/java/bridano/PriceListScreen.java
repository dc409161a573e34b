/*
 * Read-only, page-scrolled price list with a billing line followed by up to three payment entries.
 * When a coupon is given, a second section follows with up to three coupon entries. Each entry
 * joins two localized words with the pair's name and a dollar value. Command 255 leaves; others go
 * to TalkScreen.
 */
package bridano;

final class PriceListScreen extends TalkScreen
{
  public PriceListScreen(ScreenSwitcher parent,String coupon,String billing,ObjectList coupons,ObjectList payments)
  {
    super(parent);

    contentList.setPageScroll(true);

    setHeading(Strings.get(69));
    setSoftKey(255,1,2);

    TextLabelItem billingLabel = new TextLabelItem(this,Strings.get(58)+" "+billing,0,false);
    appendItem(billingLabel);
    // Only the first three pairs are shown, so five payments give three lines.
    for (int i=0;i<payments.size() && i<3;i++)
    {
      NameValuePair pair = (NameValuePair) payments.elementAt(i);
      TextLabelItem item = new TextLabelItem(this,Strings.get(59)+" "+pair.name+" "+Strings.get(60)+" $"+pair.value,0,false);
      appendItem(item);
    }

    if (coupon.length() > 0)
    {
      // The leading space-and-newline line sets the coupon section apart; the billingLabel
      // variable is only reused.
      billingLabel = new TextLabelItem(this," \n"+Strings.get(58)+" "+coupon,0,false);
      appendItem(billingLabel);
      for (int i=0;i<coupons.size() && i<3;i++)
      {
        NameValuePair pair = (NameValuePair) coupons.elementAt(i);
        TextLabelItem item = new TextLabelItem(this,Strings.get(59)+" "+pair.name+" "+Strings.get(60)+" $"+pair.value,0,false);
        appendItem(item);
      }
    }

    setSelectedItem(0);
  }

  public final void handleCommand(int itemType)
  {
    if (itemType == 255)
    {
      showPendingDisplay();
    }
    else
    {
      super.handleCommand(itemType);
    }
  }
}
