/*
 * A wrapped-text item that can also carry a list of objects (ChatView stores a message's
 * selectable words there); it reports kind 32 as well as its parent's kinds.
 */
package bridano;

final class ItemList extends ItemScreen {
	private ObjectList items = null;

	public ItemList(Owner owner, WrappedText content, boolean wordWrap) {
		super(owner, content, null, true, null, wordWrap);
	}

	public final boolean hasItems() {
		return (items != null && items.size() > 0);
	}

	public final ObjectList getItems() {
		return items;
	}

	public final void setItems(ObjectList items) {
		this.items = items;
	}

	public boolean isKind(int kind) {
		if (32 == kind) {
			return true;
		}
		return super.isKind(kind);
	}
}
