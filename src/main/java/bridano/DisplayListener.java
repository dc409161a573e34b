/*
 * Full-screen splash canvas that clears to white on every paint, then draws a resource logo
 * centred, or, when no logo is held (always so with AppState.skipLogo set), a black welcome line.
 */
package bridano;

import javax.microedition.lcdui.Graphics;

final class DisplayListener extends BaseCanvas
{
  private SpriteImage logo = null;

  public DisplayListener()
  {
    if (!AppState.skipLogo)
    {
      logo = SpriteImage.fromResource(DeviceUtil.getPathSeparator()+"talko.png");
    }
    setFullScreenMode(true);
  }

  public final void onPaint(GraphicsWrapper g)
  {
    g.setColor(0xFFFFFF);
    g.fillRect(0,0,getWidth(),getHeight());

    if (logo != null)
    {
      g.drawImage(logo,getWidth()/2,getHeight()/2,Graphics.HCENTER|Graphics.VCENTER);
    }
    else
    {
      TextFont font = new TextFont();
      g.setFont(font);
      g.setColor(0x000000);
      // Subtracting the font height before halving centres the text with a TOP anchor: height 320
      // and font height 20 put its top at 150.
      g.drawString("WELCOME TO LOVE-CHAT",getWidth()/2,(getHeight()-font.getHeight())/2,Graphics.HCENTER|Graphics.TOP);
    }
  }
}
