import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * A form of a controller: it listens to its own commands and items, keeps the index of its
 * fields by name (metaDataMap) and grows tag containers by a field when their hint is fired.
 */
public class BaseScreen extends Form implements CommandListener, ItemListener
{
	public AppController controller;
	public CommandListener previousScreen;
	public boolean selectingMode;
	public boolean changed;
	public boolean dirty;
	public boolean pendingInput;
	public FormItem separator;
	public Hashtable metaDataMap = new Hashtable();
	public String title;

	public BaseScreen(String title)
	{
		this(title, null);
	}

	public BaseScreen(String title, AttributeSet attributes)
	{
		super(title, attributes);
		this.title = title;
		Image image = null;
		try
		{
			image = Image.createImage("/separator.png");
		}
		catch (Exception e)
		{
		}
		separator = new SeparatorItem(null, image, 2048, null, Layout.SEPARATOR);
		setCommandListener(this);
	}

	public BaseScreen(AppController controller, String title)
	{
		this(title);
		this.controller = controller;
	}

	public void commandAction(Command c, Displayable d)
	{
		if (controller != null)
		{
			controller.commandAction(c, d);
		}
	}

	public void itemStateChanged(FormItem item)
	{
		changed = true;
	}

	public FormItem getCurrentItem()
	{
		return container.getFocusedField();
	}

	public int getCurrentIndex()
	{
		return container.getFocusIndex();
	}

	public void setFocusedItem(Object item)
	{
		int index = container.indexOf(item);
		if (index >= 0)
		{
			setFocusIndex(index);
		}
	}

	public void updateItem(int index, FormItem item)
	{
		set(index, item);
	}

	public void updateTitleBar()
	{
		setTitle(title);
	}

	public boolean isChoice(Object item)
	{
		return item instanceof DestinationChoice;
	}

	public boolean isEditable(Object item)
	{
		return item instanceof EditField
				|| (item instanceof ItemContainer && ((ItemContainer) item).getFocusedField() instanceof EditField);
	}

	/** True when the focus is on a field of the container. */
	public boolean focusInside(ItemContainer container)
	{
		return container.getFocusedField() instanceof EditField;
	}

	/** True when the focus is on the hint that ends a tag container. */
	public boolean canAddTag(ItemContainer container)
	{
		return !(container instanceof DestinationChoice) && container.size() > 0
				&& container.getFocusIndex() == container.size() - 1
				&& container.getFocusedField() instanceof TextItem;
	}

	/** Puts a tag field with the value at the index of the container. */
	public void setTagValue(ItemContainer container, int index, String value)
	{
		EditField field = new EditField(null, value, 50, 0, Layout.TEXT_FIELD);
		container.insert(index, field);
	}

	public int metaDataIndex(String name)
	{
		Integer index = (Integer) metaDataMap.get(name);
		return index == null ? -1 : index.intValue();
	}

	public int getIntParameter(Hashtable parameters, String name)
	{
		Object value = parameters.get(name);
		return value instanceof Integer ? ((Integer) value).intValue() : 0;
	}

	public boolean handleKey(int keyCode, int gameAction)
	{
		FormItem current = getCurrentItem();
		if (gameAction == FIRE && current instanceof ItemContainer && canAddTag((ItemContainer) current))
		{
			ItemContainer tags = (ItemContainer) current;
			setTagValue(tags, tags.size() - 1, "");
			tags.setFocusIndex(tags.size() - 2);
		}
		return super.handleKey(keyCode, gameAction);
	}

	public void showNotify()
	{
		super.showNotify();
	}

	public boolean isActive()
	{
		return isShown();
	}

	public void handleCommand(Command c, Command originalCommand)
	{
		commandAction(c, this);
	}
}
