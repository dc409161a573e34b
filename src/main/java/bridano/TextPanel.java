/*
 * A message panel with an optional icon. After the wrapped text it paints a grey line along its
 * bottom edge and, when highlighted and focused, a dotted blue frame. The border and highlight
 * flags are changed by their setters and take effect at the next paint.
 */
package bridano;

import javax.microedition.lcdui.Graphics;

final class TextPanel extends ItemScreen {
    
    private boolean showBorder = true;
    private boolean highlighted = false;

    public TextPanel(Owner owner, String aTitle, String aMessage, SpriteImage icon) {
        super(owner, new WrappedText(aMessage, owner.getTheme(), 255), 
                icon, true, null);
        // The text is centred.
        textAlign = 1;

        // With an empty message the icon alone is centred.
        if (aMessage.length() == 0)
            centerIcon = 1; 
        // Recomputes the layout now that the alignment has changed.
        setSize(width, height);
    } 
    
    public final void paintContent(GraphicsWrapper d, boolean isFocused) {
        super.paintContent(d, isFocused);
        if (showBorder) {
            d.setStrokeStyle(Graphics.SOLID);
            d.setColor(12632256);
            d.drawLine(0, getContentHeight() - 1, width - 1, getContentHeight() - 1);
        } 
        // The frame is skipped while the content has no height, since its height argument would be
        // negative.
        if (highlighted && isFocused && contentHeight > 0) {
            d.setStrokeStyle(Graphics.DOTTED);
            d.setColor(0x2255BB);
            d.drawRect(0, 0, width - 1, contentHeight - 1);
        } 
    } 

    public final void setHighlighted(boolean aHighlightState) {
        highlighted = aHighlightState;
    } 

    public final void setShowBorder(boolean enabled) {
        showBorder = enabled;
    } 

    public final void setNoBackground(boolean aNoBackground) {
        noBackground = aNoBackground;
    }

}
