import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * An item of a Form, laid out and painted by the form in the style (AttributeSet) applied to it:
 * background, border, padding, anchor. Subclasses measure their content in layout(w, h) and paint it
 * in paint(x, y, left, right, g).
 */
public class FormItem
{
	public static int padding = 2;

	public String label;
	/** preferred size, for items without content (Spacer) */
	public int width;
	public int height;
	/** the size the item takes in its container, set by measure */
	public int itemHeight;
	public int contentWidth;
	public int contentHeight;
	public int contentX;
	public int spacing;
	public int anchor;
	public int itemLayout;
	public int type;
	public boolean centered;
	public boolean rightAligned;
	public boolean focused;
	public FormItem parent;
	public AttributeSet attributes;
	public Vector commands = new Vector(2);
	public ItemListener itemListener;

	public FormItem()
	{
	}

	public FormItem(String label, int layout, int type, AttributeSet attributes)
	{
		this.label = label;
		this.itemLayout = layout;
		this.type = type;
		if (attributes != null)
		{
			applyAttributes(attributes);
		}
	}

	public void applyAttributes(AttributeSet as)
	{
		this.attributes = as;
		this.anchor = as.anchor;
		this.centered = (as.anchor & Graphics.HCENTER) != 0;
		this.rightAligned = (as.anchor & Graphics.RIGHT) != 0;
		relayout();
	}

	/** The space between the item's bounds and its content. */
	public int inset()
	{
		int inset = attributes == null ? 0 : attributes.padding;
		if (attributes != null && attributes.owner != null)
		{
			inset += attributes.owner._size;
		}
		return inset;
	}

	private int labelHeight()
	{
		return label == null || label.length() == 0 ? 0 : Font.getDefaultFont().getHeight();
	}

	/** Lays the item out in the given width; returns the height it takes. */
	public int measure(int availableWidth, int availableHeight)
	{
		int inset = inset();
		layout(availableWidth - 2 * inset, availableHeight);
		itemHeight = contentHeight + 2 * inset + labelHeight();
		return itemHeight;
	}

	public void layout(int w, int h)
	{
		contentWidth = width;
		contentHeight = height;
	}

	/** Paints background, border, focus, label and content in the bounds. */
	public void paintFrame(int x, int y, int w, Graphics g)
	{
		int h = itemHeight;
		if (attributes != null && attributes.callback != null)
		{
			attributes.callback.paint(x, y, w, h, g);
		}
		if (hasFocus() && isFocusable() && !(this instanceof ItemContainer))
		{
			g.setColor(Layout.FOCUS_COLOR);
			g.fillRect(x, y, w, h);
		}
		if (attributes != null && attributes.owner != null)
		{
			attributes.owner.paint(x, y, w, h, g);
		}
		int inset = inset();
		int labelHeight = labelHeight();
		if (labelHeight > 0)
		{
			g.setFont(Font.getDefaultFont());
			g.setColor(0x333333);
			g.drawString(label, x + inset, y + inset, Graphics.TOP | Graphics.LEFT);
		}
		paintItem(x + inset, y + inset + labelHeight, w - 2 * inset, contentHeight, g);
	}

	public void paintItem(int x, int y, int width, int height, Graphics g)
	{
		paint(x, y, x, x + width, g);
	}

	public void paint(int x, int y, int left, int right, Graphics g)
	{
	}

	/** Links (type 1) and buttons (type 2) take the focus. */
	public boolean isFocusable()
	{
		return type == 1 || type == 2;
	}

	/** True when the item and every container above it are focused. */
	public boolean hasFocus()
	{
		for (FormItem item = this; item.parent != null; item = item.parent)
		{
			if (!item.focused)
			{
				return false;
			}
		}
		return true;
	}

	/** Handles a key while the item has the focus; true when the item used it. */
	public boolean handleKey(int keyCode, int gameAction)
	{
		return false;
	}

	public void setItemListener(ItemListener listener)
	{
		this.itemListener = listener;
	}

	/** Tells the nearest item listener (the item's, a container's or the form's) that the item changed. */
	public void notifyStateChanged()
	{
		for (FormItem item = this; item != null; item = item.parent)
		{
			if (item.itemListener != null)
			{
				item.itemListener.itemStateChanged(this);
				return;
			}
		}
	}

	public void relayout()
	{
		invalidate();
	}

	public void invalidate()
	{
		FormItem root = this;
		while (root.parent != null)
		{
			root = root.parent;
		}
		if (root instanceof ItemContainer && ((ItemContainer) root).screen != null)
		{
			((ItemContainer) root).screen.repaint();
		}
	}

	public void addCommand(Command command)
	{
		if (!commands.contains(command))
		{
			commands.addElement(command);
		}
	}

	public void setLabel(String label)
	{
		this.label = label;
		invalidate();
	}

	public String getTypeName()
	{
		return "item";
	}
}
