import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * A list screen of the device.
 */
public class AlbumListView extends List
{
	public AlbumListView(String title, int type)
	{
		super(title, type);
	}

	public AlbumListView(String title, int type, AttributeSet attributes)
	{
		super(title, type);
	}

	/** The screen of the selected entry: the list itself, whose entries open no screen of their own. */
	public Displayable getSelectedScreen()
	{
		return this;
	}
}
