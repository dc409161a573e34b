package bridano;

import javax.microedition.lcdui.Displayable;

/**
 * Host for screen items: supplies the sizes, fonts and colors items read when laying out and
 * painting, and receives their commands.
 */
interface Owner
{
  public ScreenSwitcher getScreen();
  public void handleCommand(int cmd);
  public void attachItem(ScreenItem item,int index);
  public void attachTo(Owner current);
  public int getScreenWidth();
  public int getScreenHeight();
  public int getSoftKeyHeight();
  public int getPaddingX();
  public int getPaddingY();
  public boolean hasPointerEvents();
  public TextFont getNormalFont();
  public TextFont getBoldFont();
  public int getTextColor();
  public int getHighlightColor();
  public int getBackColor();
  public int getBorderColor();
  public void refresh();
  public Displayable getDisplayable();
}
