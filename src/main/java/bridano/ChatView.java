/*
 * Shows chat messages as a scrolling list of items, with an optional strip below them for a text
 * editor. addMessage turns a sender name and a message into one wrapped-text item, keeps the
 * message's plain words as that item's selectable items, and then either selects the item or only
 * marks the panel dirty. While editing is on, setSize shrinks the panel by editorHeight, and
 * paintContent, handleKey and handlePointerAction send drawing, keys and pointer events for that
 * strip to the editor, which is created on first use. A non-empty prompt is painted over the
 * message area until the next message or item is added.
 */
package bridano;

import javax.microedition.lcdui.Graphics;

/** 
 * Chat panel showing the messages, with an optional text editor below them.
 */

final class ChatView extends Panel {
	/**
	 * Replaced by new SentTime() whenever a message or item is added, and by SentTime(0) after a
	 * sent-time line is shown; getSentTime hands it out.
	 */
	private SentTime sentTime;
	private TextLabelItem promptItem;
	private ChoiceBar promptImage;
	private boolean autoScroll;
	private EditableTextItem editor = null;
	private boolean editing;
	/**
	 * Editor content height plus one pixel for the divider line drawn at the top of the editor
	 * strip.
	 */
	private int editorHeight;
	private int areaHeight; // full height including the editor area
	/**
	 * Set while pointer events land in the editor strip; the editor is painted as selected, with a
	 * border, only while this is set.
	 */
	private boolean selecting;
	/**
	 * Zero means addMessage puts no attributes on new messages.
	 */
	private int selectionStyle = 0;

	public boolean focused;

	public ChatView(Owner owner, int width, int height, boolean scroll) {
		super(owner, width, height);
		this.setFocusable(true);
		sentTime = new SentTime(0);
		editing = false;
		focused = false;
			areaHeight = height;
		autoScroll = scroll;
		setFont(ColorUtil.getFont(Settings.chatFontSize));
		promptImage = new ChoiceBar(this,null);
		promptItem = new TextLabelItem(this, "", new TextFont(0, 0, 8), 1);
		promptItem.setAllColors(0x999999);
		setBackColor(16777215);
		setSelectionColor(14080485);
		editorHeight = 0;
		selecting = false;
		setWrapping(false, true);
		this.setSize(this.width, this.height);
	}

	public final void setPromptImage(SpriteImage image) {
		promptImage.setImage(image);
	}

	public final void setPrompt(String prompt) {
		promptItem.setText(prompt);
		promptItem.setAllColors(0x999999);
	}

	public final void paintContent(GraphicsWrapper g, boolean selected) {
		super.paintContent(g, selected);

		// Paint editing area.
		if (editing) {
			// Background and border.
			g.setColor(getBackColor());
			g.fillRect(0, height, width, editorHeight);
			g.setColor(dividerColor);
			g.setStrokeStyle(Graphics.SOLID);
			g.drawLine(0, height, width - 1, height);
			// Text.
			int gx = g.getTranslateX();
			int gy = g.getTranslateY();
			// Centres the editor vertically in the strip below the divider; for example,
			// editorHeight 30 and content height 29 give an offset of height + 1.
			g.translate(marginLeft, height + 1 + (editorHeight - editor.getContentHeight()) / 2);
			editor.paintContent(g, selected && selecting);
			// Translating by the difference restores the translation that was in effect before the
			// editor was drawn.
			g.translate(gx - g.getTranslateX(), gy - g.getTranslateY());
			// Selection border.
			if (selected && selecting) {
				g.setStrokeStyle(Graphics.SOLID);
				g.setColor(0x223ABB);
				// Two nested rectangles, each inset one pixel more, form a border two pixels
				// thick.
				for (int i = 0; i < 2; i++)
					g.drawRect(i, height + i, width - i * 2 - 1, editorHeight - i * 2
							- 1);
			}
		}

		// A non-empty prompt covers the whole message area with the prompt image and prompt centred
		// as a block; if they are taller than the area they start at the top.
		if (promptItem.getText().length() > 0) {
			g.setColor(16777215);
			g.fillRect(0, 0, width, height);
			int gx = g.getTranslateX();
			int gy = g.getTranslateY();
			int h = promptImage.getContentHeight() + promptItem.getContentHeight();
			// Centres the block; for example, height 200 and h 80 start it at 60.
			g.translate(0, h > height ? 0 : (height - h) / 2);
			promptImage.paintContent(g, false);
			g.translate(0, promptImage.getContentHeight());
			promptItem.paintContent(g, false);
			g.translate(gx - g.getTranslateX(), gy - g.getTranslateY());
		}
	}

	public final void setSize(int width, int height) {
		// Set size of editor.
		areaHeight = height;
		if (editor != null) {
			// The editor is sized before the panel so that the shrink below uses the current
			// editorHeight.
			editor.setSize(getVisibleBreadth(), getVisibleLength());
			editorHeight = editor.getContentHeight() + 1;
		}
		// The panel shrinks by the editor height only while editing.
		super.setSize(width, height - (editing ? editorHeight : 0));
		// The prompt items take the full height given, so the prompt can be laid out over the
		// whole area.
		promptItem.setSize(width, height);
		promptImage.setSize(width, height);
	}

	public final void addMessage(String senderDisplayName,
			String messageContent, boolean scroll, int senderColor,
			TextFont senderFont, int textColor, TextFont textFont) {
		// Build from name and text.
		ObjectList name = new ObjectList();
		// The sender entry comes first, so the WrappedText renders the name and then the message
		// parts.
		name.addElement(new ListEntry(senderDisplayName, senderFont,
				senderColor, senderColor, null, Settings.chatTextAlignRight));
		ObjectList words = new ObjectList();
		ListEntry entry = new ListEntry(messageContent, textFont,
				textColor, textColor);
		ObjectList parts = WrappedText.splitWords(entry);
		for (int i = 0; i < parts.size(); i++) {
			ListEntry part = (ListEntry) parts.elementAt(i);
			// Enabled parts count as words: the displayed part stays as it is, while a trimmed
			// copy with one trailing dot or comma removed ("hello," becomes "hello") goes into the
			// selectable words.
			if (part.enabled) {
				String word = part.label.trim();
				// Ignore special chars at the end of a word when selecting it
				if (word.endsWith(".") || word.endsWith(",")) {
					word = word.substring(0, word.length() - 1);
				}
				words.addElement(word);
				name.addElement(part);
			} else if (Settings.useSmiles) {
				ObjectList spl = WrappedText.parseLinks(part);
				for (int j = 0; j < spl.size(); j++) {
					ListEntry splPart = (ListEntry) spl.elementAt(j);
					if (splPart.hasImage()) {
						name.addElement(splPart);
					} else {
						ObjectList wrd = WrappedText.parseEmphasis(splPart);
						for (int k = 0; k < wrd.size(); k++) {
							name.addElement(wrd.elementAt(k));
						}
					}
				}
			} else {
				ObjectList wrd = WrappedText.parseEmphasis(part);
				for (int j = 0; j < wrd.size(); j++) {
					name.addElement(wrd.elementAt(j));
				}
			}
		}
		ItemList message = new ItemList(this,
				new WrappedText(name), autoScroll);
		// Alignment 2 is used for right-aligned chat text, 0 otherwise.
		message.setTextAlign(Settings.chatTextAlignRight ? 2
				: 0);
		message.sidePadding = 5;
		// Re-applies the item's current size after the padding change.
		message.setSize(message.width, message.height);
		int y = appendItem(message);
		// Words are attached only when the message had enabled parts, and the three attributes are
		// set only for a positive selection style.
		if (words.size() > 0) {
			message.setItems(words);
			if (selectionStyle > 0) {
				message.putAttr(1, selectionStyle);
				message.putAttr(4, selectionStyle);
				message.putAttr(5, selectionStyle);
			}
		}
		if (scroll) {
			selectItem(y);
		} else {
			markDirty();
		}
		// Adding a message clears the prompt, so paintContent stops covering the messages.
		promptImage.setImage(null);
		promptItem.setText("");
		sentTime = new SentTime();
	}

	/**
	 * Shows the time a message was sent as a line in this chat.
	 * @param remoteTime The time the message was sent.
	 */
	public final void showSentTime(SentTime remoteTime) {
		// The line scrolls into view only when the focus is on the last item or beyond; for
		// example, with 10 items it scrolls only when the focus is at index 9 or higher.
		this.addMessage("", "Sent at " + remoteTime.formatTime() + ", "
				+ remoteTime.formatDate(), findFocusedIndex() >= items.size() - 1,
				0x999999, font, 0x999999, font);
		// Overrides the new SentTime() that addMessage has just stored.
		sentTime = new SentTime(0);
	}

	public final void addItem(ScreenItem item) {
		selectItem(appendItem(item));
		promptImage.setImage(null);
		promptItem.setText("");
		sentTime = new SentTime();
	}

	public final ItemData getSelectedEntry() {
		int i = findFocusedIndex();
		ScreenItem s;
		// A negative index, or an item not of kind 8, gives null; only kind-8 items are cast to
		// SubtitleItem.
		if (i >= 0 && ((s = (ScreenItem) items.elementAt(i)).isKind(8))) {
			return ((SubtitleItem) s).getEntry();
		} else {
			return null;
		}
	}

	public final SentTime getSentTime() {
		return sentTime;
	}

	/**
	 * Keys 1, 6 and 8 are handled by the panel, all others go to the editor.
	 * @param key
	 */
	public void handleKey(int key) {
		if (key == 1 || key == 6 || key == 8) {
			// A single press runs with page scroll turned off, while handleKeyRepeat sets page
			// scroll back to Settings.pageScroll.
			if (Settings.pageScroll)
				setPageScroll(false);
			super.handleKey(key);
		} else {
			// Other keys go to the editor.
			if (editor != null)
				editor.handleKey(key);
		}
	}

	/**
	 *
	 * @param key
	 * @see bridano.ScrollableList#handleKeyRepeat(int)
	 */
	public void handleKeyRepeat(int key) {
		if (key == 1 || key == 6 || key == 8) {
				setPageScroll(Settings.pageScroll);
			super.handleKeyRepeat(key);
		} else {
			if (editor != null)
				editor.handleKeyRepeat(key);
		}
	}

	public void setEditing(boolean on) {
		boolean wasEditing = editing;
		if (editor == null)
			createEditor();
		// editing must be set before setSize, because setSize reads it to decide whether to shrink
		// the panel.
		editing = on;
		if (!on)
			selecting = false;
		// Only a real change resizes the panel, fires 15 (on) or 16 (off) on the editor and
		// repaints; asking for the current state returns without doing anything.
		if (!wasEditing && on) {
			setSize(width, areaHeight);
			editor.fireAction(15);
		}
		else if (wasEditing && !on) {
			setSize(width, areaHeight);
			editor.setText("");
			editor.fireAction(16);
		} else {
			return;
		}
		markDirty();
	}

	// Pointer events inside the editor area go to the editor.
	public void handlePointerAction(int action, int x, int y) {
		if (editing) {
			// Points below the panel belong to the editor strip; y is made relative to the divider
			// row, and points past the strip are swallowed without reaching the panel.
			if (y > height) {
				if (y - height <= editorHeight) {
					setSelecting(true);
					y -= height;
					if (action == 9) {
						editor.select(x, y);
					} else if (action == 10) {
						editor.press(x, y);
					} else if (action == 11) {
						editor.release(x, y);
					}
				}
				return;
			}
			// A pointer event in the message area ends editor selection before the panel handles
			// it.
			setSelecting(false);
		}
		super.handlePointerAction(action, x, y);
	}

	public EditableTextItem getEditor() {
		if (editor == null)
			createEditor();
		return editor;
	}

	public boolean isKind(int kind) {
		return 16 == kind || super.isKind(kind);
	}

	private void createEditor() {
		editor = new EditableTextItem(getOwner(), "", "", 0, Settings.numberOfLinesInEdit);
		// The editor's borders and gradient take the panel background, and its font matches the
		// chat font.
		editor.setBorderColor(getBackColor());
		editor.setSelectedBorderColor(getBackColor());
		editor.setGradientColor(getBackColor());
		editor.setFont(ColorUtil.getFont(Settings.chatFontSize));
		editorHeight = editor.getContentHeight() + 1;
	}

	public boolean isSelecting() {
		return selecting;
	}

	public void setSelecting(boolean selecting) {
		this.selecting = selecting;
	}

	public void setSelectionStyle(int style) {
		selectionStyle = style;
	}
}
