/*
 * Base canvas that keeps the requested full-screen mode and applies it either at once or at paint
 * time, depending on AppState device flags. It wraps Graphics for subclasses, which draw in
 * onPaint. It also normalises raw key codes into a small set of values: -6 and -7 for the soft
 * keys, Canvas game actions, -8 for clear, -11 for back and -13 for enter.
 */
package bridano;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

class BaseCanvas extends Canvas {
    /**
     * fullScreen is the requested mode and appliedFullScreen the mode last passed to Canvas; they
     * differ only while a request waits for paint.
     */
    private boolean fullScreen;
    private boolean appliedFullScreen;

    public BaseCanvas() {
        setFullScreenMode(true);
    }

    protected void paint(Graphics g) {
        GraphicsWrapper g2 = new GraphicsWrapper(g);
        // On P9 or SGH devices setFullScreenMode only records the request, and it is applied here;
        // SGH reapplies it on every paint.
        if (fullScreen != appliedFullScreen || AppState.modelSgh) {
            super.setFullScreenMode(this.fullScreen);
            appliedFullScreen = fullScreen;
        }
        // K700 fills the whole area with the current colour before the subclass draws.
        if (AppState.modelK700) {
            g2.fillRect(0, 0, getWidth(), getHeight());
        }
        onPaint(g2);
    }

    public void onPaint(GraphicsWrapper g2) {};

    public void setFullScreenMode(boolean fullScreen) {
        this.fullScreen = fullScreen;
        // Other devices apply the mode immediately, keeping both fields equal.
        if (!AppState.modelP9 && !AppState.modelSgh) {
            super.setFullScreenMode(this.fullScreen);
            appliedFullScreen = fullScreen;
        }
    }

    /**
     * The key name decides first; raw codes are consulted only when the name matches none of the
     * lists, e.g. a key named Soft 1 becomes -6 whatever its code.
     */
    public final int mapKey(int keyCode) {
        // Map game action and key name to value.
        int gameAction = 0;
        try
        {
            // Either lookup may throw for codes the device does not know. A failure leaves
            // gameAction 0 and the name empty, so matching falls through to the raw code.
            gameAction = this.getGameAction(keyCode);
        }
        catch (Throwable ignored)
        {
            // Ignored.
        }
        String key = null;
        try
        {
            key = this.getKeyName(keyCode);
        }
        catch (Throwable ignored)
        {
            // Ignored.
        }
        if (key == null) {
            key = "";
        }
        key = key.toLowerCase();
        if (key.equals("soft1") || key.equals("soft 1") ||
            key.equals("soft_1") || key.equals("softkey 1") ||
            key.startsWith("left soft"))
        {
            keyCode = -6;
        }
        else if (key.equals("soft2") || key.equals("soft 2") ||
            key.equals("soft_2") || key.equals("softkey 4") ||
            key.startsWith("right soft"))
        {
            keyCode = -7;
        }
        else if (key.equals("select") || key.equals("ok") ||
            key.equals("send") || key.equals("fire") ||
            key.equals("navi-center") || key.equals("start"))
        {
            keyCode = Canvas.FIRE;
        }
        else if (key.equals("up") || key.equals("navi-up") ||
            key.equals("up arrow"))
        {
            keyCode = Canvas.UP;
        }
        else if (key.equals("down") || key.equals("navi-down") ||
            key.equals("down arrow"))
        {
            keyCode = Canvas.DOWN;
        }
        else if (key.equals("left") || key.equals("navi-left") ||
            key.equals("left arrow") || key.equals("sideup"))
        {
            keyCode = Canvas.LEFT;
        }
        else if (key.equals("right") || key.equals("navi-right") ||
            key.equals("right arrow") || key.equals("sidedown"))
        {
            keyCode = Canvas.RIGHT;
        }
        else if (key.equals("clear"))
        {
            keyCode = -8;
        }
        else if (key.equals("back") || key.equals("escape"))
        {
            keyCode = -11;
        }
        else if (key.equals("enter"))
        {
            keyCode = -13;
        }
        else
        {
            // On platform 12, which Main sets for Sagem user agents, the soft keys are swapped:
            // raw -7 becomes -6 and -6 becomes -7.
            if (keyCode == -7 && AppState.platformId == 12)
            {
                keyCode = -6;
            }
            else if (keyCode == -6 && AppState.platformId == 12)
            {
                keyCode = -7;
            }
            else if (keyCode == -6 || keyCode == -21 || keyCode == 21 || keyCode == -202 || keyCode == 57345) // LEFT_SOFT
            {
                keyCode = -6;
            }
            else if (keyCode == -7 || keyCode == -22 || keyCode == 22 || keyCode == -203 || keyCode == 57346) // RIGHT_SOFT
            {
                keyCode = -7;
            }
            else if (keyCode == -5 || keyCode == -10 || keyCode == -20 || keyCode == 20 || keyCode == 23 || keyCode == -14 || keyCode == -26 || keyCode == -200) // SELECT, CENTER, FIRE
            {
                keyCode = Canvas.FIRE;
            }
            else if (keyCode == -8 || keyCode == 8 || keyCode == -16 || keyCode == -19 || keyCode == -204) // CLEAR, BACKSPACE, DELETE
            {
                keyCode = -8;
            }
            else if (keyCode == 10 || keyCode == 13) // ENTER
            {
                keyCode = -13;
            }
            else if (keyCode == -11)
            {
                keyCode = -11;
            }
            else if (keyCode == -50 && AppState.platformId == 0)
            {
                keyCode = -50;
            }
            else if (keyCode < 0x20)
            {
                switch (gameAction)
                {
                    case Canvas.UP:
                        keyCode = Canvas.UP;
                        break;
                    case Canvas.DOWN:
                        keyCode = Canvas.DOWN;
                        break;
                    case Canvas.LEFT:
                        keyCode = Canvas.LEFT;
                        break;
                    case Canvas.RIGHT:
                        keyCode = Canvas.RIGHT;
                        break;
                    case Canvas.FIRE:
                        keyCode = Canvas.FIRE;
                        break;
                }
            }
        }
        return keyCode;
    }

    /**
     * Devices flagged tall report a fixed height of 208 instead of the canvas height.
     */
    public int getHeight() {
        if(AppState.tallScreen) {
            return 208;
        }
        return super.getHeight();
    }
}
