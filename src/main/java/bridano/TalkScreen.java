/*
 * Draws and drives a full-screen chat-style screen built as a vertical stack. From the top it
 * shows a header (the subheading when it has text, otherwise the title), an optional info bar, a
 * scrolling content list, an optional footer and a soft key bar. Up to two popup menus sit just
 * above the soft keys. relayout caches the canvas size and sizes every child, and onPaint reruns
 * it whenever that size changes. Pointer and key events go to the open submenu first, then to the
 * open primary menu, then to the normal widgets. setMenuVisible(true) must come before
 * setSecondMenuVisible(true), because the submenu opens only while menuOpen is set.
 */
package bridano;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

/**
 * Owns every child widget and is their Owner, so children call back into it for layout, colours
 * and fonts. It is also its own default CommandHandler.
 */
class TalkScreen extends BaseCanvas implements Owner, CommandHandler, SelectListener {
   /**
    * Cleared at the start of every onPaint and set by markDirty; nothing else in this class reads
    * it.
    */
   protected boolean dirty = false;
   protected InfoBar infoBar;
   protected ScrollableList contentList;
   protected SoftKeyBar softKeys;
   protected IconListItem titleLabel;
   protected FrameBox primaryMenu;
   protected FrameBox secondaryMenu;
   protected IconListItem subheadingLabel;
   protected IconListItem footerLabel;
   protected ScreenSwitcher displayHost;
   /**
    * Shown by showPendingDisplay, which leaves the field set after showing it.
    */
   protected Displayable pendingDisplayable;
   /**
    * menuWidth and menuHeight are cached when the menu opens, and both painting and pointer
    * hit-testing place the menu from them.
    */
   protected boolean menuOpen = false;
   protected int menuHeight = 0;
   protected int menuWidth = 0;
   /**
    * 1 anchors the menus at the right edge and 0 at the left edge; any other value leaves them at
    * the origin.
    */
   protected int menuAlign = 1;
   protected boolean secondMenuOpen = false;
   protected int secondMenuHeight = 0;
   protected int secondMenuWidth = 0;
   /**
    * The contents of soft key slots 2 and 3 are saved here as they stood when the menu opened, and
    * restored when it closes.
    */
   protected int savedLeftCommand;
   protected int savedRightCommand;
   protected SoftKeyAction savedLeftAction;
   protected SoftKeyAction savedRightAction;
   protected TextFont theme;
   protected int backColor = 0xffffff;
   protected int foreColor = 0xffffff;
   protected int borderColor = 0;
   protected int hintColor = 0xffffff;
   protected int focusColor = 0x5599ff;
   protected int selectionColor = 0x5599ff;
   protected int dividerColor = 0x557799;
   protected boolean infoBarVisible = false;
   /**
    * Index of the focused menu entry whose command handleCommand last dispatched; the submenu is
    * positioned from the primary-menu entry at this index.
    */
   protected int selectedIndex = -1;
   /**
    * lastHeight and lastWidth hold the canvas size from the last relayout, and onPaint compares
    * them with the current size.
    */
   protected int lastHeight;
   protected int lastWidth;
   /**
    * The constructor sets this to the screen itself, so commands are handled locally until
    * setCommandForwarder installs another handler.
    */
   protected CommandHandler commandForwarder;
   
public void onPaint(GraphicsWrapper g) {
      dirty = false;
      // The size check runs before anything is drawn, so children are never painted at the sizes
      // of an older canvas.
      if(lastWidth != this.getWidth() || lastHeight != this.getHeight()) {
         relayout();
      }

      IconListItem header;
      // Only one header row is drawn; a non-empty subheading hides the title, and its height sets
      // where the rest starts.
      if(subheadingLabel.getText().length() > 0) {
         subheadingLabel.paintContent(g, false);
         header = subheadingLabel;
      } else {
         titleLabel.paintContent(g, false);
         header = titleLabel;
      }

      g.translate(0, header.getContentHeight());
      if(this.infoBarVisible) {
         infoBar.paintContent(g, true);
         g.translate(0, infoBar.getBarHeight());
      }

      // The content list is painted as focused only while neither menu is open.
      contentList.paintContent(g, !menuOpen && !secondMenuOpen);
      if(footerLabel.getText().length() > 0) {
         // Subtracting the current translation makes the move absolute. For example, with height
         // 320, footer 20 and soft keys 30, the footer starts at y 270.
         g.translate(0 - g.getTranslateX(), this.getHeight() - this.footerLabel.getContentHeight() - this.softKeys.getContentHeight() - g.getTranslateY());
         this.footerLabel.paintContent(g, false);
      }

      g.translate(0 - g.getTranslateX(), this.getHeight() - this.softKeys.getContentHeight() - g.getTranslateY());
      this.softKeys.paintContent(g, false);
      // Translation is reset so the two divider lines use canvas coordinates: one along the top
      // row and one just above the soft key bar.
      g.translate(0 - g.getTranslateX(), 0 - g.getTranslateY());
      g.setColor(this.dividerColor);
      g.setStrokeStyle(0);
      g.drawLine(0, 0, this.getWidth() - 1, 0);
      g.drawLine(0, this.getHeight() - this.softKeys.getContentHeight() - 1, this.getWidth() - 1, this.getHeight() - this.softKeys.getContentHeight() - 1);
      int menuY;
      int menuX;
      if(menuOpen) {
         menuX = 0;
         menuY = 0;
         // Right-anchored menu: with width 240 and menuWidth 100 it starts at x 140, and its
         // bottom touches the soft key bar.
         if(menuAlign == 1) {
            menuX = this.getWidth() - menuWidth;
            menuY = this.getHeight() - this.softKeys.getContentHeight() - menuHeight;
         } else if(menuAlign == 0) {
            menuX = 0;
            menuY = this.getHeight() - this.softKeys.getContentHeight() - menuHeight;
         }

         g.translate(menuX - g.getTranslateX(), menuY - g.getTranslateY());
         primaryMenu.paintContent(g, true);
      }

      if(menuOpen && secondMenuOpen) {
         menuX = 0;
         menuY = 0;
         if(menuAlign == 1) {
            // With right alignment the submenu sits left of the primary menu, clamped at 0. Width
            // 240, menu 100 and submenu 80 give x 60; a 160-wide submenu gives -20, clamped to 0.
            menuX = 0 > this.getWidth() - menuWidth - secondMenuWidth? 0 : this.getWidth() - menuWidth - secondMenuWidth;
            menuY = this.getHeight() - this.softKeys.getContentHeight() - secondMenuHeight;
         } else if(menuAlign == 0) {
            // With left alignment the submenu starts at the primary menu's right edge, clamped so
            // it ends one pixel short of the screen. Width 240 and submenu 80 give x 100 for
            // menuWidth 100, and x 159 for menuWidth 200.
            menuX = menuWidth < this.getWidth() - secondMenuWidth - 1?menuWidth:this.getWidth() - secondMenuWidth - 1;
            menuY = this.getHeight() - this.softKeys.getContentHeight() - secondMenuHeight;
         }

         // keep the submenu from starting below the entry that opened it
         Entry e;
         // The bounds check keeps getItem off indexes outside the primary menu. For example, saved
         // offset 40, scrollOffset 10 and menuY 150 move the submenu up to 30.
         if(selectedIndex >= 0 && selectedIndex < primaryMenu.getItemCount() && (e = (Entry)primaryMenu.getItem(selectedIndex)) != null) {
            int y = e.getSavedOffset();
            if(menuY > y) {
               menuY = y - primaryMenu.scrollOffset;
            }
         }

         g.translate(menuX - g.getTranslateX(), menuY - g.getTranslateY());
         secondaryMenu.paintContent(g, true);
      }

      // Leave the translation at zero so later drawing on the same GraphicsWrapper starts at the origin.
      g.translate(0 - g.getTranslateX(), 0 - g.getTranslateY());
   }

   /**
    * Content height is what remains after title, soft keys, a visible info bar and a non-empty
    * footer. For example, 320 - 24 - 30 - 16 - 0 = 250. Each menu gets min(canvas width, preferred
    * width), and min(space between title and soft keys, its own content height).
    */
   public void relayout() {
      lastWidth = this.getWidth();
      lastHeight = this.getHeight();
      titleLabel.setSize(this.getWidth(), this.getHeight());
      subheadingLabel.setSize(this.getWidth(), this.getHeight());
      footerLabel.setSize(this.getWidth(), this.getHeight());
      infoBar.setSize(this.getWidth(), infoBar.getBarHeight());
      // The title's height is subtracted here even when the subheading is the row being drawn.
      int contentHeight = this.getHeight() - this.titleLabel.getContentHeight() - this.softKeys.getContentHeight() - (infoBarVisible?this.infoBar.getBarHeight():0) - (this.footerLabel.getText().length() > 0? this.footerLabel.getContentHeight() : 0);
      contentList.setSize(this.getWidth(), contentHeight);
      softKeys.setSize(this.getWidth(), this.getHeight());
      int maxWidth = this.getWidth() < primaryMenu.preferredWidth()?this.getWidth() : primaryMenu.preferredWidth();
      int maxHeight = this.getHeight() - this.softKeys.getContentHeight() - this.titleLabel.getContentHeight() < primaryMenu.getContentHeight()?this.getHeight() - this.softKeys.getContentHeight() - this.titleLabel.getContentHeight() : primaryMenu.getContentHeight();
      primaryMenu.setSize(maxWidth, maxHeight);
      maxWidth = this.getWidth() < secondaryMenu.preferredWidth()?this.getWidth() : secondaryMenu.preferredWidth();
      maxHeight = this.getHeight() - this.softKeys.getContentHeight() - this.titleLabel.getContentHeight() < secondaryMenu.getContentHeight()?this.getHeight() - this.softKeys.getContentHeight() - this.titleLabel.getContentHeight() : secondaryMenu.getContentHeight();
      secondaryMenu.setSize(maxWidth, maxHeight);
   }

   /**
    * Only a change from the info bar triggers a relayout, because its height is part of the
    * content height; changes from other items are ignored here.
    */
   public void addContentLength(ScreenItem item, int delta) {
      if(item == this.infoBar) {
         relayout();
      }

   }

   /**
    * Keeps the current alignment.
    */
   public final void setMenuVisible(boolean b) {
      setMenuVisibleAt(b, menuAlign);
   }

   /**
    * Opening computes the size, applies it, then recomputes from the values the menu reports after
    * that setSize call and applies it again. This way the cached menuWidth and menuHeight match
    * the sized menu.
    */
   public final void setMenuVisibleAt(boolean show, int alignment) {
      if(show) {
         menuWidth = this.getWidth() < primaryMenu.preferredWidth()?this.getWidth() : primaryMenu.preferredWidth();
         menuHeight = this.getHeight() - this.softKeys.getContentHeight() - this.titleLabel.getContentHeight() < primaryMenu.getContentHeight()?this.getHeight() - this.softKeys.getContentHeight() - this.titleLabel.getContentHeight() : primaryMenu.getContentHeight();
         primaryMenu.setSize(menuWidth, menuHeight);
         menuHeight = this.getHeight() - this.softKeys.getContentHeight() - this.titleLabel.getContentHeight() < primaryMenu.getContentHeight()?this.getHeight() - this.softKeys.getContentHeight() - this.titleLabel.getContentHeight() : primaryMenu.getContentHeight();
         menuWidth = this.getWidth() < primaryMenu.preferredWidth()?this.getWidth() : primaryMenu.preferredWidth();
         primaryMenu.setSize(menuWidth, menuHeight);
         // The soft key slots are saved before they are replaced with the select (100215) and
         // close (100214) keys that handleCommand reacts to.
         savedLeftCommand = softKeys.getAttr(2);
         savedRightCommand = softKeys.getAttr(3);
         savedLeftAction = softKeys.getLabel(2);
         savedRightAction = softKeys.getLabel(3);
         SoftKeyAction selectAction = new SoftKeyAction(Strings.get(5), 1, 0);
         SoftKeyAction closeAction = new SoftKeyAction(Strings.get(4), 3, 0);
         softKeys.setLabel(2, 100215, selectAction);
         softKeys.setLabel(3, 100214, closeAction);
         // Focus starts on the first entry each time the menu opens.
         primaryMenu.selectItem(0);
         menuOpen = true;
      } else {
         // Closing restores both soft key slots and also closes the submenu, so the submenu never
         // stays open without the primary menu.
         softKeys.setLabel(2, savedLeftCommand, savedLeftAction);
         softKeys.setLabel(3, savedRightCommand, this.savedRightAction);
         menuOpen = false;
         secondMenuOpen = false;
      }

      // The alignment is stored in both branches, and later paints and hit tests read it.
      menuAlign = alignment;
   }

   /**
    * Opens only while the primary menu is open; any other call closes the submenu. The soft keys
    * are not touched, so the primary menu's select and close keys stay in place. Sizing runs in
    * two passes, as in setMenuVisibleAt.
    */
   public final void setSecondMenuVisible(boolean visible) {
      if(menuOpen && visible) {
         secondMenuWidth = this.getWidth() < secondaryMenu.preferredWidth()?this.getWidth() : secondaryMenu.preferredWidth();
         secondMenuHeight = this.getHeight() - this.softKeys.getContentHeight() - this.titleLabel.getContentHeight() < secondaryMenu.getContentHeight()?this.getHeight() - this.softKeys.getContentHeight() - this.titleLabel.getContentHeight() : secondaryMenu.getContentHeight();
         secondaryMenu.setSize(secondMenuWidth, secondMenuHeight);
         secondMenuWidth = this.getWidth() < secondaryMenu.preferredWidth()?this.getWidth() : secondaryMenu.preferredWidth();
         secondMenuHeight = this.getHeight() - this.softKeys.getContentHeight() - this.titleLabel.getContentHeight() < secondaryMenu.getContentHeight()?this.getHeight() - this.softKeys.getContentHeight() - this.titleLabel.getContentHeight() : secondaryMenu.getContentHeight();
         secondaryMenu.setSize(secondMenuWidth, secondMenuHeight);
         secondaryMenu.selectItem(0);
         this.secondMenuOpen = true;
      } else {
         this.secondMenuOpen = false;
      }

   }

   public final void setCommandForwarder(CommandHandler forwarder) {
      this.commandForwarder = forwarder;
   }

   /**
    * With a forwarder other than this screen, every command goes to it unchanged. The check
    * against this stops the default self-forwarder from recursing forever.
    */
   public void handleCommand(int command) {
      if(this.commandForwarder != null && this.commandForwarder != this) {
         this.commandForwarder.handleCommand(command);
      } else {
         FrameBox menu;
         int index;
         // The select key acts on the submenu when it is open, otherwise on the primary menu, and
         // only when that menu has a focused entry.
         if(command == 100215) {
            menu = secondMenuOpen ? this.secondaryMenu : this.primaryMenu;
            if((index = menu.findFocusedIndex()) >= 0) {
               Entry entry;
               // An entry that is not selectable closes the whole menu before its command runs.
               if(!(entry = (Entry)menu.getItem(index)).isSelectable()) {
                  this.setMenuVisible(false);
               }

               int entryCommand;
               // The entry's own command is dispatched recursively, unless it equals the select
               // command, which would loop. For example, an entry whose id is 100214 closes the
               // menu.
               if(command != (entryCommand = entry.getId())) {
                  this.selectedIndex = index;
                  this.handleCommand(entryCommand);
               }
            }
         } else if(command == 100214) {
            this.setMenuVisible(false);
         }

      }
   }

   /**
    * Types 1 and 4 go to the left slot 2 and every other type to the right slot 3; the label text
    * is looked up by labelId.
    */
   public final void setSoftKey(int command, int labelId, int type) {
      SoftKeyAction action = new SoftKeyAction(Strings.get(labelId), type, 0);
      if(type != 4 && type != 1) {
         softKeys.setLabel(3, command, action);
      } else {
         softKeys.setLabel(2, command, action);
      }

   }

   /**
    * Slot 2 is checked first, so at most one slot is cleared; an unmatched command changes
    * nothing.
    */
   public final void clearSoftKey(int command) {
      if(softKeys.getAttr(2) == command) {
         softKeys.setLabel(2, 0, new SoftKeyAction());
      } else if(softKeys.getAttr(3) == command) {
         softKeys.setLabel(3, 0, new SoftKeyAction());
      }

   }

   public final void showPendingDisplay() {
      if(this.pendingDisplayable != null) {
         displayHost.show(pendingDisplayable);
      }

   }

   /**
    * The type is 9 for press, 10 for drag and 11 for release, as set by the pointer callbacks
    * below. The submenu origin is computed exactly as in onPaint, so touches land on what is
    * drawn.
    */
   public void handlePointer(int type, int x, int y) {
      if(menuOpen && secondMenuOpen) {
         int menuX = 0;
         int menuY = 0;
         if(this.menuAlign == 1) {
            menuX = 0 > this.getWidth() - this.menuWidth - this.secondMenuWidth? 0 : this.getWidth() - this.menuWidth - this.secondMenuWidth;
            menuY = this.getHeight() - this.softKeys.getContentHeight() - this.secondMenuHeight;
         } else if(this.menuAlign == 0) {
            // The same clamp as onPaint, one pixel short of the right edge, so the hit area is
            // where the submenu is drawn.
            menuX = this.menuWidth < this.getWidth() - this.secondMenuWidth - 1? this.menuWidth : this.getWidth() - this.secondMenuWidth - 1;
            menuY = this.getHeight() - this.softKeys.getContentHeight() - this.secondMenuHeight;
         }

         Entry entry;
         if(selectedIndex >= 0 && selectedIndex < this.primaryMenu.getItemCount() && (entry = (Entry)this.primaryMenu.getItem(selectedIndex)) != null) {
            int entryTop = entry.getSavedOffset();
            if(menuY > entryTop) {
               menuY = entryTop - this.primaryMenu.scrollOffset;
            }
         }

         // Inside the submenu, the event goes to the submenu in its own coordinates. The soft keys
         // get it too, with y measured from the bar's top, which makes it negative here.
         if(x >= menuX && x < menuX + this.secondMenuWidth && y >= menuY && y < menuY + this.secondMenuHeight) {
            if(type == 9) {
               this.secondaryMenu.select(x - menuX, y - menuY);
               this.softKeys.select(x, y - (this.getHeight() - this.softKeys.getContentHeight()));
            } else if(type == 10) {
               this.secondaryMenu.press(x - menuX, y - menuY);
               this.softKeys.press(x, y - (this.getHeight() - this.softKeys.getContentHeight()));
            } else if(type == 11) {
               this.secondaryMenu.release(x - menuX, y - menuY);
               this.softKeys.release(x, y - (this.getHeight() - this.softKeys.getContentHeight()));
            }
         } else if(y > this.getHeight() - this.softKeys.getContentHeight()) {
            if(type == 9) {
               this.softKeys.select(x, y - (this.getHeight() - this.softKeys.getContentHeight()));
            } else if(type == 10) {
               this.softKeys.press(x, y - (this.getHeight() - this.softKeys.getContentHeight()));
            } else if(type == 11) {
               this.softKeys.release(x, y - (this.getHeight() - this.softKeys.getContentHeight()));
            }
         } else {
            // A touch outside the submenu and the soft keys closes only the submenu; the primary
            // menu stays open.
            this.setSecondMenuVisible(false);
         }
      } else if(menuOpen) {
         int menuX = 0;
         int menuY = 0;
         if(this.menuAlign == 1) {
            menuX = this.getWidth() - this.menuWidth;
            menuY = this.getHeight() - this.softKeys.getContentHeight() - this.menuHeight;
         } else if(this.menuAlign == 0) {
            menuX = 0;
            menuY = this.getHeight() - this.softKeys.getContentHeight() - this.menuHeight;
         }

         // Same hit test as the submenu branch, against the primary menu's painted rectangle.
         if(x >= menuX && x < menuX + this.menuWidth && y >= menuY && y < menuY + this.menuHeight) {
            if(type == 9) {
               this.primaryMenu.select(x - menuX, y - menuY);
               this.softKeys.select(x, y - (this.getHeight() - this.softKeys.getContentHeight()));
            } else if(type == 10) {
               this.primaryMenu.press(x - menuX, y - menuY);
               this.softKeys.press(x, y - (this.getHeight() - this.softKeys.getContentHeight()));
            } else if(type == 11) {
               this.primaryMenu.release(x - menuX, y - menuY);
               this.softKeys.release(x, y - (this.getHeight() - this.softKeys.getContentHeight()));
            }
         } else if(y > this.getHeight() - this.softKeys.getContentHeight()) {
            if(type == 9) {
               this.softKeys.select(x, y - (this.getHeight() - this.softKeys.getContentHeight()));
            } else if(type == 10) {
               this.softKeys.press(x, y - (this.getHeight() - this.softKeys.getContentHeight()));
            } else if(type == 11) {
               this.softKeys.release(x, y - (this.getHeight() - this.softKeys.getContentHeight()));
            }
         } else {
            // Here a touch outside both closes the whole menu and restores the soft keys.
            this.setMenuVisible(false);
         }
      } else if(type == 9) {
         if(this.subheadingLabel.getText().length() == 0) {
            titleLabel.select(x, y);
         }

         if(this.infoBarVisible) {
            infoBar.select(x, y - titleLabel.getContentHeight());
         }

         contentList.select(x, y - titleLabel.getContentHeight() - (infoBarVisible ? infoBar.getBarHeight() : 0));
         softKeys.select(x, y - (this.getHeight() - softKeys.getContentHeight()));
      } else if(type == 10) {
         if(this.subheadingLabel.getText().length() == 0) {
            titleLabel.press(x, y);
         }

         if(this.infoBarVisible) {
            infoBar.press(x, y - titleLabel.getContentHeight());
         }

         contentList.press(x, y - titleLabel.getContentHeight() - (infoBarVisible ? infoBar.getBarHeight() : 0));
         softKeys.press(x, y - (this.getHeight() - softKeys.getContentHeight()));
      } else if(type == 11) {
         if(this.subheadingLabel.getText().length() == 0) {
            titleLabel.release(x, y);
         }

         if(this.infoBarVisible) {
            infoBar.release(x, y - titleLabel.getContentHeight());
         }

         contentList.release(x, y - titleLabel.getContentHeight() - (infoBarVisible ? infoBar.getBarHeight() : 0));
         softKeys.release(x, y - (this.getHeight() - softKeys.getContentHeight()));
      }

   }

   /**
    * Each pointer callback repaints, so menu and focus changes show at once.
    */
   public void pointerPressed(int x, int y) {
      handlePointer(9, x, y);
      repaint();
   }

   public void pointerDragged(int x, int y) {
      handlePointer(10, x, y);
      repaint();
   }

   public void pointerReleased(int x, int y) {
      handlePointer(11, x, y);
      repaint();
   }

   /**
    * The type is 6 for key presses and 7 for repeats; other types are ignored. A mapKey result of
    * -11 only fires the right soft key action.
    */
   public void handleKey(int type, int key) {
      int mapped;
      if((mapped = mapKey(key)) == -11) {
         clearRightKey();
      } else {
         // With keypad navigation on, digits 2, 4, 5, 6 and 8 become up, left, fire, right and
         // down. The switch reads the raw key code, and any other digit in range ends handling
         // with no effect.
         if(Settings.keypadNavigation && mapped >= Canvas.KEY_NUM0 && mapped <= Canvas.KEY_NUM9) {
            switch(key) {
            case Canvas.KEY_NUM2:
               mapped = Canvas.UP;
               break;
            case Canvas.KEY_NUM4:
               mapped = Canvas.LEFT;
               break;
            case Canvas.KEY_NUM5:
               mapped = Canvas.FIRE;
               break;
            case Canvas.KEY_NUM6:
               mapped = Canvas.RIGHT;
               break;
            case Canvas.KEY_NUM8:
               mapped = Canvas.DOWN;
               break;
            default:
               return;
            }
         }

         if(menuOpen && secondMenuOpen) {
            if(type == 6) {
               // Left closes only the submenu and leaves the primary menu open.
               if(mapped == Canvas.LEFT) {
                  this.setSecondMenuVisible(false);
                  return;
               }

               // Presses go to the submenu and then to the soft keys, so the select and close keys
               // also work from the keypad.
               secondaryMenu.handleKey(mapped);
               softKeys.handleKey(mapped);
               return;
            } else if(type == 7) {
               // Repeats in each branch fall through to the soft key repeat at the end; presses
               // return before that.
               secondaryMenu.handleKeyRepeat(mapped);
            } else {
               return;
            }
         } else if(menuOpen) {
            if(type == 6) {
               // Same press routing as the submenu branch, but left is passed on to the primary
               // menu.
               primaryMenu.handleKey(mapped);
               softKeys.handleKey(mapped);
               return;
            } else {
               if(type != 7) {
                  return;
               }

               this.primaryMenu.handleKeyRepeat(mapped);
            }
         } else {
            if(type == 6) {
               // Left and right go to the info bar only while the input field is empty, so they
               // don't fight with text entry.
               if((mapped == Canvas.LEFT || mapped == Canvas.RIGHT) && !this.hasInputText()) {
                  // getInputField returns null in this class, so hasInputText is false here and
                  // the info bar gets every left and right press.
                  infoBar.handleKey(mapped);
               }

               contentList.handleKey(mapped);
               softKeys.handleKey(mapped);
               return;
            }

            if(type != 7) {
               return;
            }

            if((mapped == Canvas.LEFT || mapped == Canvas.RIGHT) && !this.hasInputText()) {
               infoBar.handleKeyRepeat(mapped);
            }

            contentList.handleKeyRepeat(mapped);
         }

         // Reached only for repeat events in all three branches.
         softKeys.handleKeyRepeat(mapped);
      }
   }

   /**
    * keyPressed and keyRepeated tag events as 6 and 7, then repaint.
    */
   public void keyPressed(int key) {
      handleKey(6, key);
      repaint();
   }

   public void keyRepeated(int key) {
      handleKey(7, key);
      repaint();
   }

   public final void setHeading(String text) {
      setHeadingAndIcon(text, null);
   }

   public final void setHeadingAndIcon(String text, SpriteImage icon) {
      titleLabel.setText(text);
      titleLabel.setIcon(icon);
   }

   public final void setSubheading(String text) {
      subheadingLabel.setText(text);
   }

   /**
    * Relayout runs only when the footer switches between empty and non-empty, because only that
    * changes the content height. text must not be null, since its length is read.
    */
   public final void setFooter(String text) {
      boolean hadFooter = footerLabel.getText().length() > 0;
      footerLabel.setText(text);
      if(hadFooter != text.length() > 0) {
         relayout();
      }

   }

   /**
    * Menus use the menu font size and all other widgets the default size. The relayout is needed
    * because row heights follow the fonts.
    */
   public void applyTheme() {
      this.theme = ColorUtil.getFont(Settings.defaultFontSize);
      titleLabel.setFont(ColorUtil.getFont(Settings.defaultFontSize));
      subheadingLabel.setFont(ColorUtil.getFont(Settings.defaultFontSize));
      softKeys.setFont(ColorUtil.getFont(Settings.defaultFontSize));
      footerLabel.setFont(ColorUtil.getFont(Settings.defaultFontSize));
      primaryMenu.setFont(ColorUtil.getFont(Settings.menuFontSize));
      secondaryMenu.setFont(ColorUtil.getFont(Settings.menuFontSize));
      infoBar.setFont(ColorUtil.getFont(Settings.defaultFontSize));
      contentList.setFont(ColorUtil.getFont(Settings.defaultFontSize));
      relayout();
   }

   public final TextFont getTheme() {
      return theme;
   }

   public final TextFont getBoldTheme() {
      // Same face and size with style 1; the small variant keeps the style and uses size 8.
      return new TextFont(theme.getFace(), 1, theme.getSize());
   }

   public final TextFont getSmallTheme() {
      return new TextFont(theme.getFace(), theme.getStyle(), 8);
   }

   public final void setContentAlignment(int alignment) {
      contentList.setAlignment(alignment);
   }

   public final void setSelectionColor(int color) {
      selectionColor = color;
   }

   public final void setBackColor(int color) {
      backColor = color;
   }

   public final void setForeColor(int color) {
      foreColor = color;
   }

   public final void setBorderColor(int color) {
      borderColor = color;
   }

   public final int getSelectionColor() {
      return selectionColor;
   }

   public final int getBackColor() {
      return backColor;
   }

   public final int getForeColor() {
      return foreColor;
   }

   public final int getBorderColor() {
      return borderColor;
   }

   public final int getDividerColor() {
      return dividerColor;
   }

   public final int getFocusColor() {
      return focusColor;
   }

   public final int getHintColor() {
      return hintColor;
   }

   public final void setContentBounds(int left, int top, int right, int bottom) {
      contentList.setMargins(left, top, right, bottom);
   }

   /**
    * Items owned by another list are re-parented to the content list first, so they call back into
    * the list that holds them.
    */
   public final void insertItem(int index, ScreenItem item) {
      if(item.getOwner() != contentList) {
         item.changeOwner(contentList);
      }

      contentList.insertItem(index, item);
   }

   /**
    * Same ownership step as insertItem; returns whatever the content list's appendItem returns.
    */
   public final int appendItem(ScreenItem item) {
      if(item.getOwner() != contentList) {
         item.changeOwner(contentList);
      }

      return contentList.appendItem(item);
   }

   public void removeItemAt(int index) {
      contentList.removeItem(index);
   }

   public void clearItems() {
      contentList.clearItems();
   }

   public ScreenItem getItem(int index) {
      return contentList.getItem(index);
   }

   public final int getItemCount() {
      return contentList.getItemCount();
   }

   /**
    * Reads the content list's focus, not the menu index stored in selectedIndex.
    */
   public final int getSelectedIndex() {
      return contentList.findFocusedIndex();
   }

   public final void setSelectedItem(int index) {
      contentList.selectItem(index);
   }

   public final int getScreenHeight() {
      return this.getHeight();
   }

   public final int getScreenWidth() {
      return this.getWidth();
   }

   public final ScreenSwitcher getDisplayHost() {
      return this.displayHost;
   }

   public void onFocusChanged(Owner list) {
   }

   /**
    * Relayout only on a real change, since the info bar's height enters the content height.
    */
   public final void setInfoBarVisible(boolean visible) {
      if(infoBarVisible != visible) {
         infoBarVisible = visible;
         this.relayout();
      }

   }

   public final boolean getInfoBarVisible() {
      return infoBarVisible;
   }

   public TextSource getInputField() {
      return null;
   }

   /**
    * True only when an input field exists and holds at least one character.
    */
   public final boolean hasInputText() {
      TextSource input;
      return (input = this.getInputField()) != null && input.getString().length() > 0;
   }

   /**
    * Fires whatever action the right soft key slot 3 holds.
    */
   public void clearRightKey() {
      softKeys.fireAction(3);
   }

   public final void showThisDisplay() {
      displayHost.show(this.asDisplayable());
   }

   /**
    * Stores next, relays out and shows this screen, not next; next appears only when
    * showPendingDisplay is called.
    */
   public void setPendingDisplayable(Displayable next) {
      pendingDisplayable = next;
      relayout();
      displayHost.show(this.asDisplayable());
   }

   public final void markDirty() {
      dirty = true;
   }

   public final Displayable asDisplayable() {
      return this;
   }

   public final void setContentPageScroll(boolean pageScroll) {
      contentList.setPageScroll(pageScroll);
   }

   public void onSelect(int index) {
   }

   public final FrameBox getSecondaryMenu() {
      return secondaryMenu;
   }

   public FrameBox getPrimaryMenu() {
      return primaryMenu;
   }

   /**
    * Title and soft keys are built before the content list and the menus, because those sizes
    * subtract their heights. The info bar is still hidden at this point, so its height is left
    * out. The final relayout resizes everything from the canvas size.
    */
   public TalkScreen(ScreenSwitcher displayHost) {
      this.displayHost = displayHost;
      pendingDisplayable = null;
      this.setFullScreenMode(true);
      theme = ColorUtil.getFont(Settings.defaultFontSize);
      titleLabel = new IconListItem(this, "");
      // Same value as focusColor; the subheading and footer share their own red background.
      titleLabel.setBackgroundColor(0x5599ff);
      titleLabel.setAllColors(0xffffff);
      softKeys = new SoftKeyBar(this);
      infoBar = new InfoBar(this, this.getWidth(), ColorUtil.getFont(Settings.rosterFontSize).getHeight());
      contentList = new ScrollableList(this, this.getWidth(), this.getHeight() - titleLabel.getContentHeight() - softKeys.getContentHeight() - (infoBarVisible ? infoBar.getBarHeight() : 0));
      primaryMenu = new FrameBox(this, this.getWidth(), this.getHeight() - this.titleLabel.getContentHeight() - this.softKeys.getContentHeight(), 100215);
      primaryMenu.setFont(ColorUtil.getFont(Settings.menuFontSize));
      secondaryMenu = new FrameBox(this, this.getWidth(), this.getHeight() - this.titleLabel.getContentHeight() - this.softKeys.getContentHeight(), 100215);
      secondaryMenu.setFont(ColorUtil.getFont(Settings.menuFontSize));
      subheadingLabel = new IconListItem(this, "");
      subheadingLabel.setBackgroundColor(0xcc4444);
      subheadingLabel.setAllColors(0xffffff);
      footerLabel = new IconListItem(this, "");
      footerLabel.setBackgroundColor(0xcc4444);
      footerLabel.setAllColors(0xffffff);
      this.commandForwarder = this;
      relayout();
   }

   public boolean hasPointerEvents() {
      return super.hasPointerEvents();
   }
}
