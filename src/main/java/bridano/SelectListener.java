package bridano;

/**
 * Listener that receives a selected index.
 */

interface SelectListener {
	/**
	 * @param idx Index of the selected item.
	 */
	void onSelect(int idx);
}
