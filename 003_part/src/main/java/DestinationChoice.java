import javax.microedition.lcdui.Canvas;

/**
 * An exclusive choice shown as a pop-up: closed it shows the selected entry; FIRE opens it, UP and
 * DOWN move in it and FIRE selects the focused entry.
 */
public class DestinationChoice extends ItemContainer
{
	private int selectedIndex = -1;
	private boolean open;

	public DestinationChoice(String label, int type, AttributeSet attributes)
	{
		super(false, attributes);
		this.label = label;
	}

	public void setItem(int index, CheckableItem item)
	{
		if (index < size())
		{
			set(index, item);
		}
		else
		{
			add(item);
		}
		if (selectedIndex < 0)
		{
			setSelected(index, true);
		}
	}

	public void insert(int index, CheckableItem item)
	{
		super.insert(index, item);
		if (selectedIndex < 0)
		{
			setSelected(index, true);
		}
	}

	public int getSelectedIndex()
	{
		return selectedIndex;
	}

	public void setSelected(int index, boolean selected)
	{
		if (!selected)
		{
			return;
		}
		selectedIndex = index;
		for (int i = 0; i < size(); i++)
		{
			((CheckableItem) getItem(i)).setChecked(i == index);
		}
		setFocusIndex(index);
	}

	public void setSelectedFlags(boolean[] flags)
	{
		for (int i = 0; i < flags.length; i++)
		{
			if (flags[i])
			{
				setSelected(i, true);
				return;
			}
		}
	}

	public String getLabel(int index)
	{
		return ((CheckableItem) getItem(index)).getText();
	}

	public boolean isFocusable()
	{
		return size() > 0;
	}

	public void layout(int w, int h)
	{
		if (open || selectedIndex < 0)
		{
			super.layout(w, h);
		}
		else
		{
			contentWidth = w;
			contentHeight = getItem(selectedIndex).measure(w, h);
		}
	}

	public void paintItem(int x, int y, int w, int h, javax.microedition.lcdui.Graphics g)
	{
		if (open || selectedIndex < 0)
		{
			super.paintItem(x, y, w, h, g);
		}
		else
		{
			getItem(selectedIndex).paintFrame(x, y, w, g);
		}
	}

	public boolean handleKey(int keyCode, int gameAction)
	{
		if (gameAction == Canvas.FIRE)
		{
			if (open)
			{
				setSelected(getFocusIndex(), true);
				open = false;
				notifyStateChanged();
			}
			else
			{
				open = true;
			}
			invalidate();
			return true;
		}
		if (open && (gameAction == Canvas.UP || gameAction == Canvas.DOWN))
		{
			int index = getFocusIndex() + (gameAction == Canvas.UP ? -1 : 1);
			if (index >= 0 && index < size())
			{
				setFocusIndex(index);
			}
			return true;
		}
		return false;
	}

	public String getTypeName()
	{
		return "popup";
	}
}
