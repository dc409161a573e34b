package bridano;

import javax.microedition.lcdui.Canvas;

/// Abstract base of the items shown on a screen.
abstract class ScreenItem
{
    protected int width;
    protected int height;

    protected int selectX = -1;
    protected int selectY = -1;

    private Owner owner;
    private ObjectMap attrs;


    public ScreenItem (Owner owner)
    {
        this.owner = owner;
        this.width = this.owner.getScreenWidth();
        this.height = this.owner.getScreenHeight();
    }


    public final Owner getOwner()
    {
        return owner;
    }


    public final void changeOwner (Owner owner)
    {
        this.owner = owner;
        this.setSize(this.owner.getScreenWidth(), this.owner.getScreenHeight());
    }


    /// Set a parameter to a value. Parameter 0 is ignored.
    public final void putAttr (int param, int value)
    {
        if (param != 0)
        {
            if (attrs == null)
            {
                attrs = new ObjectMap();
            }
            attrs.put(new Integer(param), new Integer(value));
        }
    }


    /// Return a parameter value, or 0 if it is not set.
    public final int getAttr (int param)
    {
        if (attrs != null && attrs.containsKey(new Integer(param)))
        {
            return ((Integer) attrs.get (new Integer(param))).intValue();
        }
        else
        {
            return 0;
        }
    }


    /// If the parameter holds a non-zero action, pass that action to the owner.
    public final void fireAction (int param)
    {
        int action;
        // An action value of 0 means none is bound, so nothing is sent to the owner.
        if ((action = getAttr(param)) != 0)
        {
            owner.handleCommand (action);
        }
    }


    /// Record the position when it lies inside the item and fire parameter 9;
    /// otherwise clear the recorded position.
    public void select (int x, int y)
    {
        // The bounds test x against width and y against content height.
        if (x >= 0 && x < width && y >= 0 && y
                < getContentHeight())
        {
            selectX = x;
            selectY = y;
            fireAction (9);
        }
        else
        {
            selectX = -1;
            selectY = -1;
        }
    }


    /// Fire parameter 10 when the position lies inside the item.
    public void press (int x, int y)
    {
        if (x >= 0 && x < width && y >= 0
                && y < getContentHeight())
        {
            fireAction (10);
        }
    }


    /// Fire parameter 11 when the position lies inside the item, and
    /// parameter 1 if a position was recorded; then clear it.
    public void release (int x, int y)
    {
        if (x >= 0 && x < width && y >= 0
                && y < getContentHeight())
        {
            fireAction (11);
            // Parameter 1 fires only when a select inside the item came before this release.
            if (selectX >= 0 && selectY >= 0)
            {
                fireAction (1);
            }
        }
        // Cleared on every release, so a later release without a select does not fire parameter 1.
        selectX = -1;
        selectY = -1;
    }
 
    /// Fire the parameter bound to a mapped key code.
    public void handleKey (int key)
    {
        if (key == Canvas.FIRE) {
            this.fireAction (4);
        }
        else if (key == -13) {
            this.fireAction (5);
        }
        else if (key == -6) {
            this.fireAction (2);
        }
        else if (key == -7) {
            this.fireAction (3);
        }
    }
    
    public boolean isKind (int kind) {
        // Only kind 1 matches here; subclasses add their own.
        if (1 == kind) {
            return true;
        }
        return false;
    }


    public void handleKeyRepeat (int key)
    {
    }


    public abstract void paintContent (GraphicsWrapper g, boolean hasFocus);


    public abstract int getContentHeight();

    
    public abstract void setSize (int width, int height);

}
