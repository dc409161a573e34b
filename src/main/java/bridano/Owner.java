/*
 * Callbacks an item uses to reach its container: the display host, command dispatch,
 * content-length and focus notifications, screen size, theme fonts and colours, a repaint mark and
 * the underlying Displayable.
 */
package bridano;

import javax.microedition.lcdui.Displayable;

interface Owner
{
  public ScreenSwitcher getDisplayHost();
  public void handleCommand(int command);
  public void addContentLength(ScreenItem item,int delta);
  public void onFocusChanged(Owner list);
  public int getScreenWidth();
  public int getScreenHeight();
  public int getDividerColor();
  public int getFocusColor();
  public int getHintColor();
  public boolean hasPointerEvents();
  public TextFont getTheme();
  public TextFont getBoldTheme();
  public int getSelectionColor();
  public int getBackColor();
  public int getForeColor();
  public int getBorderColor();
  public void markDirty();
  public Displayable asDisplayable();
}
