package bridano;

final class TextPanel extends ItemScreen {
    
    private boolean showBorder = true;
    private boolean highlighted = false;

    public TextPanel(Owner owner, String aTitle, String aMessage, SpriteImage icon) {
        super(owner, new WrappedText(aMessage, owner.getTextFont(), 255), 
                icon, true, null);
        // Keeps at least one row, so a panel never collapses to zero height.
        minRows = 1;

        // An empty message still takes one row of space.
        if (aMessage.length() == 0)
            rowCount = 1; 
        // Recomputes the layout now that the row settings have changed.
        setSize(width, height);
    } 
    
    public final void paintContent(Graphics2 d, boolean isFocused) {
        super.paintContent(d, isFocused);
        if (showBorder) {
            d.setStrokeStyle(0);
            d.setColor(12632256);
            // Separator drawn on the last content row, so it sits inside the content height.
            d.drawLine(0, getContentHeight() - 1, width - 1, getContentHeight() - 1);
        } 
        // The focus frame is drawn only when the panel is both highlighted and focused, and only
        // when there is a body to frame.
        if (highlighted && isFocused && bodyHeight > 0) {
            d.setStrokeStyle(1);
            d.setColor(0x2255BB);
            d.drawRect(0, 0, width - 1, bodyHeight - 1);
        } 
    } 

    public final void setHighlighted(boolean aHighlightState) {
        highlighted = aHighlightState;
    } 

    public final void setShowBorder(boolean enabled) {
        showBorder = enabled;
    } 

    public final void setSelectable(boolean aSelectable) {
        selectable = aSelectable;
    }

}
