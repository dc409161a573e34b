/*
 * Keeps track of the shown screen and calls setCurrent only when a different screen is requested,
 * so showing the current screen again does nothing. pending is cleared on every show.
 */
package bridano;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

final class ScreenSwitcher {
    public Display display;
    private Displayable current;
    private Displayable pending;

    public ScreenSwitcher(Display display) {
        this.display = display;
        current = null;
        pending = null;
    } 

    public final void show(Displayable d) {
        pending = d;
        applyPending();
    } 

    private void applyPending() {
        if (pending != null && current != pending) {
            current = pending;
            pending = null;
            display.setCurrent(current);
        } 
        else {
            pending = null;
        } 
    } 

    public final Displayable getCurrent() {
        if (pending != null) return pending;
        return current;
    } 

}
