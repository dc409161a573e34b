package bridano;

/**
 * List entry carrying an id and a label in addition to its text and icon.
 */
final class ListItem extends ItemScreen
{
	private int id;
	private String label;
		
	public ListItem(Owner parentScreen,int id,String label,WrappedText description,SpriteImage icon)
	{
		super(parentScreen,description,icon,true);
		this.id = id;
		this.label = label;
	}
	
	public final int getId()
	{
		return id;
	}
	
	public final String getLabel()
	{
		return label;
	}
	
	public final boolean isKind(int kind)
	{
		// Key code 30 also counts as select, in addition to whatever the base class accepts.
		if (30 == kind)
		{
			return true;
		}
		return super.isKind(kind);
	}
}
