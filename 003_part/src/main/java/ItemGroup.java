/**
 * A group of items inside a form.
 */
public class ItemGroup extends ItemContainer
{
	public ItemGroup()
	{
		super(false);
	}
}
