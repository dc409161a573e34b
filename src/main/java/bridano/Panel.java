package bridano;

/**
 * List of subtitle entries
 */
class  Panel extends ScrollableList
{
  /**
   * Constructor for Panel
   */
  public Panel(Owner owner, int width, int height)
    { super(owner, width, height); }

  /**
   * Adds a new entry to the list
   */
  public final void addEntry(String text, int action, ItemData data, int expiration, boolean wrap)
    {
      //remove old entries
      removeExpired(expiration-2);

      //get focused item
      int ind = findFocusedIndex();
      // With no focused item the new entry goes to the top of the list.
      if (ind < 0) ind = 0;

      //create subtitle item
      SubtitleItem newItem = new SubtitleItem(this, data, text, expiration, wrap);
      // Both attributes get the same action.
      newItem.putAttr(1, action);
      newItem.putAttr(4, action);

      //insert item
      insertItem(ind, newItem);

      //select item
      if (ind >= 0) selectItem(ind);
    }

  /**
   * Removes all entries belonging to the given data
   */
  public final void removeEntriesFor(ItemData data)
    {
      //get focused item
      int ind = findFocusedIndex();

      //remove old entries
      for (int i = items.size() - 1; i >= 0; i--)
      {
        // Walking from the end keeps removals from shifting items not yet visited.
        ScreenItem item = (ScreenItem)items.elementAt(i);

        // Only items that answer true for kind 8 are cast to SubtitleItem, so no other item type
        // may return true for 8.
        if (item.isKind(8))
        {
          SubtitleItem subtitle = (SubtitleItem)item;

          if (subtitle.getEntry() == data)
            removeItem(i);
        }
      }

      //select previous item
      if (ind >= 0) selectItem(ind);
    }

  /**
   * Removes all expired entries
   */
  public final void removeExpired(int expiration)
    {
      //get focused item
      int ind = findFocusedIndex();

      //remove old entries
      for (int i = items.size() - 1; i >= 0; i--)
      {
        ScreenItem item = (ScreenItem)items.elementAt(i);

        if (item.isKind(8))
        {
          SubtitleItem subtitle = (SubtitleItem)item;
          // addEntry passes expiration-2, so adding an entry with expiration 10 removes every
          // entry whose id is 8 or less.
          if (subtitle.getId() <= expiration) removeItem(i);
        }
      }

      //select previous item
      if (ind >= 0) selectItem(ind);
    }

  /**
   * Kind 15 always matches here; every other kind is decided by the parent list.
   */
  public boolean isKind(int kind)
    {
      if (15 == kind) return true;
      return super.isKind(kind);
    }

}
