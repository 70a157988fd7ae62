/**
 * A container that shows its items as a list.
 */
public class ListContainer extends ItemContainer
{
	public ListContainer()
	{
		super(false);
	}
}
