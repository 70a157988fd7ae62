/*
 * FormItem that holds an ordered list of child FormItems and sets each child's parent to itself,
 * so focus checks, notifications and invalidation climb to the form. layout computes each child's
 * top, left and width, either as a stacked column (cellWidth 0) or as a grid of fixed cells.
 * paintItem takes a snapshot of those arrays under the lock and paints only children that cross
 * the clip, reporting visibility changes to the listener. focusIndex tracks one focused child and
 * keeps the focused flags in step. handleKey offers keys to the focused child first, then moves
 * focus to the next focusable child in that direction.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Items in a column, or in a grid of cellWidth x cellHeight cells, with one focused item.
 * A listener set by setListener gets 200 when an item comes into view and 300 when it leaves it.
 */
public class ItemContainer extends FormItem
{
	public int cellWidth;
	public int cellHeight;
	/** the form, for the root container of a form */
	public Form screen;

	private Vector items = new Vector();
	private int focusIndex = -1;
	/**
	 * These arrays are rebuilt by layout; until then paint draws only as many items as have
	 * positions.
	 */
	private int[] tops = new int[0];
	private int[] lefts = new int[0];
	private int[] widths = new int[0];
	private EventHandler listener;
	/**
	 * Holds the items last reported as visible, so each entry into or exit from view is reported
	 * once.
	 */
	private Vector shown = new Vector();

	public ItemContainer(boolean focusFirst)
	{
		this(focusFirst, null);
	}

	public ItemContainer(boolean focusFirst, AttributeSet attributes)
	{
		super(null, 0, 0, attributes);
	}

	public synchronized void add(FormItem item)
	{
		insert(items.size(), item);
	}

	public synchronized void insert(int index, FormItem item)
	{
		item.parent = this;
		items.insertElementAt(item, index);
		// Keeps focus on the same item when inserting at or before it; for example, focus 2 with
		// an insert at 1 becomes 3.
		if (focusIndex >= index)
		{
			focusIndex++;
		}
		// The first focusable item added to a container without focus takes the focus.
		if (focusIndex < 0 && item.isFocusable())
		{
			setFocusIndex(index);
		}
		invalidate();
	}

	public synchronized void set(int index, FormItem item)
	{
		FormItem old = getItem(index);
		old.focused = false;
		item.parent = this;
		// The replacement inherits the focus state of its slot.
		item.focused = index == focusIndex;
		items.setElementAt(item, index);
		invalidate();
	}

	public synchronized void delete(int index)
	{
		getItem(index).focused = false;
		items.removeElementAt(index);
		// Focus shifts down if the removed item was before it, or if the last item was removed
		// while focused. For example, three items focused at 2: deleting 2 gives focus 1. Deleting
		// a focused middle item keeps the index, so the next item takes focus, and removing the
		// only item leaves -1.
		if (focusIndex > index || focusIndex == items.size())
		{
			focusIndex--;
		}
		setFocusIndex(focusIndex);
		invalidate();
	}

	public synchronized FormItem getItem(int index)
	{
		return (FormItem) items.elementAt(index);
	}

	public synchronized int size()
	{
		return items.size();
	}

	public synchronized int indexOf(Object item)
	{
		return items.indexOf(item);
	}

	public int getFocusIndex()
	{
		return focusIndex;
	}

	public synchronized void setFocusIndex(int index)
	{
		// The old item's flag is cleared only while its index is still in range.
		if (focusIndex >= 0 && focusIndex < items.size())
		{
			getItem(focusIndex).focused = false;
		}
		// An index past the end clears the focus to -1.
		focusIndex = index < items.size() ? index : -1;
		if (focusIndex >= 0)
		{
			getItem(focusIndex).focused = true;
		}
		invalidate();
	}

	public FormItem getFocusedField()
	{
		int index = focusIndex;
		return index >= 0 && index < size() ? getItem(index) : null;
	}

	public void focusItem(int index, FormItem item, int direction)
	{
		setFocusIndex(index);
	}

	public void deleteField(EditField field)
	{
		int index = indexOf(field);
		if (index >= 0)
		{
			delete(index);
			notifyStateChanged();
		}
	}

	public void setListener(EventHandler listener)
	{
		this.listener = listener;
		// Clearing shown makes the new listener get 200 for every visible item at the next paint.
		shown.removeAllElements();
	}

	public ListContainer getListContainer()
	{
		return this instanceof ListContainer ? (ListContainer) this : null;
	}

	public boolean isFocusable()
	{
		for (int i = 0; i < size(); i++)
		{
			if (getItem(i).isFocusable())
			{
				return true;
			}
		}
		return false;
	}

	public int columns(int w)
	{
		// For example, width 176 and cellWidth 48 give 3 columns; there is always at least one.
		return cellWidth > 0 ? Math.max(1, w / cellWidth) : 1;
	}

	public synchronized void layout(int w, int h)
	{
		int n = items.size();
		tops = new int[n];
		lefts = new int[n];
		widths = new int[n];
		int columns = columns(w);
		int y = 0;
		for (int i = 0; i < n; i++)
		{
			FormItem item = getItem(i);
			if (cellWidth > 0)
			{
				item.measure(cellWidth, cellHeight);
				// Grid cells always take cellHeight, whatever height the item measured.
				item.itemHeight = cellHeight;
				// With 3 columns, item 4 lands in row 1, column 1, so its top is cellHeight and
				// its left is cellWidth.
				tops[i] = (i / columns) * cellHeight;
				lefts[i] = (i % columns) * cellWidth;
				widths[i] = cellWidth;
				y = tops[i] + cellHeight;
			}
			else
			{
				tops[i] = y;
				widths[i] = w;
				// In a column each item gets the full width and the items stack by their measured
				// heights.
				y += item.measure(w, h);
			}
		}
		contentWidth = w;
		contentHeight = y;
	}

	/** The top of the item at index, inside the container's content, after layout. */
	public synchronized int getItemTop(int index)
	{
		return index < tops.length ? tops[index] : 0;
	}

	public void paintItem(int x, int y, int w, int h, Graphics g)
	{
		FormItem[] all;
		int[] t, l, wd;
		synchronized (this)
		{
			// The snapshot is taken under the lock. min skips items added since the last layout,
			// which have no positions yet. Painting then runs outside the lock.
			all = new FormItem[Math.min(items.size(), tops.length)];
			for (int i = 0; i < all.length; i++)
			{
				all[i] = getItem(i);
			}
			t = tops;
			l = lefts;
			wd = widths;
		}
		int clipTop = g.getClipY();
		int clipBottom = clipTop + g.getClipHeight();
		for (int i = 0; i < all.length; i++)
		{
			int top = y + t[i];
			// An item counts as visible if any of its rows overlaps the clip vertically.
			boolean visible = top + all[i].itemHeight > clipTop && top < clipBottom;
			if (visible)
			{
				all[i].paintFrame(x + l[i], top, wd[i], g);
			}
			// Only changes fire events: 200 when an item enters view and 300 once when it leaves.
			if (listener != null && visible != shown.contains(all[i]))
			{
				if (visible)
				{
					shown.addElement(all[i]);
				}
				else
				{
					shown.removeElement(all[i]);
				}
				listener.onEvent(this, visible ? 200 : 300, all[i]);
			}
		}
	}

	public boolean handleKey(int keyCode, int gameAction)
	{
		FormItem focusedItem = getFocusedField();
		// The focused child goes first, so a nested container or an open pop-up can use the key
		// before focus moves.
		if (focusedItem != null && focusedItem.handleKey(keyCode, gameAction))
		{
			return true;
		}
		int step = 0;
		if (gameAction == Canvas.UP || gameAction == Canvas.DOWN)
		{
			step = gameAction == Canvas.UP ? -1 : 1;
			if (cellWidth > 0)
			{
				// In a grid, UP and DOWN move a whole row; for example, with 3 columns DOWN from 1
				// tries 4, then 7. LEFT and RIGHT move focus only in grids.
				step *= columns(contentWidth);
			}
		}
		else if (cellWidth > 0 && (gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT))
		{
			step = gameAction == Canvas.LEFT ? -1 : 1;
		}
		if (step == 0)
		{
			return false;
		}
		// Non-focusable items are skipped; if none lies in that direction, false lets the form
		// scroll instead.
		for (int i = focusIndex + step; i >= 0 && i < size(); i += step)
		{
			if (getItem(i).isFocusable())
			{
				setFocusIndex(i);
				return true;
			}
		}
		return false;
	}
}
