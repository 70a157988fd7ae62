/**
 * Media item with an optional name passed to its base item.
 */
public class BaseMediaItem
	extends BaseItem
{
	public BaseMediaItem()
	{
	}

	public BaseMediaItem(String name)
	{
		super(name);
	}
}
