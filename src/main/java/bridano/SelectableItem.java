package bridano;

/**
 * Grid menu listing the smiles; the selected smile is returned as its text.
 */
final class SelectableItem extends ImageGridMenu
{
	public SelectableItem(ScreenSwitcher parentScreen,String listTitle,CommandHandler callback,int requestCode)
	{
		super(parentScreen,listTitle,callback,requestCode);
	}
	
	public final int getCellSize()
	{
		// Each cell is 6 larger than a smile.
		return Smiles.getSmileSize() + 6;
	}
	public final int getCellCount()
	{
		return Smiles.getSmileCount();
	}
	public final SpriteImage getCellImage(int index)
	{
		return Smiles.getSmileImage(index);
	}
	public final String getSelectedName()
	{
		int selectedIdx = getSelectedCell();
		// A negative index means nothing is selected, which gives "".
		return (selectedIdx >= 0) ? Smiles.getSmileText(selectedIdx) : "";
	}
}
