/*
 * Draws one tab-shaped item with an optional avatar and a name cut to fit a third of the item's
 * width field, and keeps the name, contact data, state and label it was built with. The
 * constructor derives padding from the owner's font. setSize re-fits the name, and updateSize
 * recomputes the extents that getContentHeight and getWidth report. paintContent re-reads the
 * contact's icon on every paint and recomputes sizes when it changes. It then draws the tab raised
 * when selected and lowered by selectedExtra otherwise.
 */
package bridano;

import javax.microedition.lcdui.Graphics;

final class ContactItem extends ScreenItem
{

    private int state;
    private String nameLabel;
    private String truncatedName;
    private String jid;
    private SpriteImage avatar;
    private int avatarWidth;
    private ItemData contactData;
    /**
     * Fill color of an unselected tab.
     */
    private int plainBackground;
    private int itemWidth;
    private int contentHeight;
    private int padX;
    private int padY;
    private int avatarGap;
    /**
     * How far an unselected tab is pushed down from the top; also added into itemWidth.
     */
    private int selectedExtra;

    public ContactItem(Owner host, String name, SpriteImage icon, ItemData contact, int groupState, String groupSuffix)
    {
        super(host);
        avatarWidth = 0;
        plainBackground = 0xe9e9e9;
        itemWidth = 0;
        contentHeight = 0;
        nameLabel = groupSuffix;
        state = groupState;
        contactData = contact;
        jid = name;
        truncatedName = truncateName(jid);
        avatar = contactData != null ? ChatItem.iconFor(contactData) : icon;
        // padX is the font height divided by 8 but at least 2, and selectedExtra the same with a
        // minimum of 3; with a 16-pixel font both minimums apply, giving 2 and 3.
        padX = getOwner().getTheme().getHeight() / 8;
        padX = padX > 2 ? padX : 2;
        padY = 1;
        selectedExtra = getOwner().getTheme().getHeight() / 8;
        selectedExtra = selectedExtra > 3 ? selectedExtra : 3;
        avatarGap = 1;
        // Runs the size computation once so the getters hold valid extents before the first paint.
        setSize(width, height);
    }

    public final void paintContent(GraphicsWrapper d, boolean isSelected)
    {
        TextFont font = getOwner().getTheme();
        if(contactData != null)
        {
            SpriteImage image = ChatItem.iconFor(contactData);
            // The images are compared by identity, so a new image from ChatItem.iconFor triggers
            // updateSize and this paint already uses the new avatar width.
            if(image != avatar)
            {
                avatar = image;
                updateSize();
            }
        }
        int h = height;
        // The tab width w is contentHeight minus both side paddings; top is selectedExtra lower
        // when not selected, so the selected tab stands taller.
        int w = contentHeight - 2 * padX;
        int top = 0 + (isSelected ? 0 : selectedExtra);
        int right = padX + w;
        int outer = w + padX * 2;
        d.setStrokeStyle(Graphics.SOLID);
        d.setColor(getOwner().getBackColor());
        d.fillRect(0, 0, w + padX * 2, h);
        d.setColor(isSelected ? getOwner().getSelectionColor() : plainBackground);
        d.fillRect(padX, top, w, h - (isSelected ? 0 : selectedExtra));
        d.setColor(getOwner().getDividerColor());
        // Divider line on the baseline outside the tab, then the left and top edges shaded by +96
        // and the right edge by -96 when selected.
        d.drawLine(0, h, padX, h);
        if(isSelected)
            d.setColor(ColorUtil.shade(getOwner().getDividerColor(), 96));
        d.drawLine(padX, h - 1, padX, top);
        d.drawLine(padX, top, right, top);
        if(isSelected)
            d.setColor(ColorUtil.shade(getOwner().getDividerColor(), -96));
        d.drawLine(right, top, right, h - 1);
        d.setColor(getOwner().getDividerColor());
        d.drawLine(right, h, outer, h);
        // When selected, the line under the tab takes the background color, leaving the tab open
        // to what lies below; otherwise it is a divider line.
        d.setColor(isSelected ? getOwner().getBackColor() : getOwner().getDividerColor());
        d.drawLine(padX + 1, h, right - 1, h);
        if(isSelected)
        {
            d.setColor(getOwner().getDividerColor());
            d.drawLine(0, h - 1, padX, h - 1);
            d.drawLine(right + 1, h - 1, outer, h - 1);
            d.drawLine(padX + 1, h, padX + 1, top + 1);
            d.drawLine(padX + 1, top + 1, right - 1, top + 1);
            d.drawLine(right - 1, top, right - 1, h);
        } else
        {
            d.setColor(getOwner().getDividerColor());
            d.drawLine(0, h - 1, outer, h - 1);
        }
        int x = padX + 2;
        if(avatar != null)
        {
            x = x + avatarGap;
            d.drawImage(avatar, x, h / 2 + 1, Graphics.VCENTER | Graphics.LEFT);
            x = x + avatarWidth;
        }
        d.setFont(font);
        d.setColor(isSelected ? getOwner().getForeColor() : getOwner().getBorderColor());
        int y = 1;
        // Text is centred vertically when the item is taller than the font, with extra spacing
        // added when AppState.useSpacing is set.
        if(h > font.getHeight())
            y += (h - font.getHeight()) / 2;
        if(AppState.useSpacing)
            y += TextFont.computeSpacing(font.getHeight(), font.getAscent());
        d.drawString(truncatedName, padY + x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final int getContentHeight()
    {
        return contentHeight;
    }

    public final int getWidth()
    {
        return itemWidth;
    }

    /**
     * The first argument goes into height and the second into width; the name is re-fitted because
     * truncation depends on width.
     */
    public final void setSize(int h, int w)
    {
        width = w;
        height = h;
        truncatedName = truncateName(jid);
        updateSize();
    }

    public final String getJid()
    {
        return jid;
    }

    public final ItemData getContactData()
    {
        return contactData;
    }

    public final int getState()
    {
        return state;
    }

    public final String getNameLabel()
    {
        return nameLabel;
    }

    private void updateSize()
    {
        avatarWidth = avatar != null ? avatar.getWidth() : 0;
        // Example with padX 2, padY 1, a 40-pixel name, a 16-pixel avatar and gap 1: 2+40+2+2+17+3
        // gives 66.
        contentHeight = padX + getOwner().getTheme().measureString(truncatedName) + padX;
        contentHeight = contentHeight + padY + padY;
        contentHeight = contentHeight + (avatar != null ? avatarWidth + avatarGap : 0);
        contentHeight = contentHeight + 3;
        // Larger of the font height and the avatar height (16 without an avatar) plus two gaps,
        // then selectedExtra and 2 more; a 14-pixel font, a 16-high avatar and selectedExtra 3
        // give 18+3+2 = 23.
        itemWidth = getOwner().getTheme().getHeight() > (avatar != null ? avatar.getHeight() : 16) + avatarGap + avatarGap ? getOwner().getTheme().getHeight() : (avatar != null ? avatar.getHeight() : 16) + avatarGap + avatarGap;
        itemWidth = itemWidth + selectedExtra;
        itemWidth = itemWidth + 2;
    }

    private String truncateName(String jid)
    {
        return ColorUtil.fitText(jid, getOwner().getTheme(), width * 1 / 3);
    }
}
