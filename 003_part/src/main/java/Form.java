/*
 * Canvas-based form whose items live in the root ItemContainer, which points back through screen
 * so any item's invalidate repaints this canvas. Keys go from keyPressed to handleKey and then to
 * the container; unused UP and DOWN scroll by 20 px, then the item commands are refreshed and the
 * scroll is adjusted to keep the focus in view. Commands are kept in two sets: the form's own
 * (commands) and those of the chain of focused items (itemCommands). Both sets are shown and
 * hidden on the event thread, and soft keys reach fireCommand. paint measures the container every
 * time, draws the items clipped below the title, then the title bar and scroll bar.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A form drawn on a Canvas: a title bar and a column of FormItems in the form's style, scrolled to
 * the focused item. The focused item's commands are added to the form's while it has the focus;
 * they go to handleItemCommand, the others to the command listener.
 */
public class Form extends Canvas
{
	protected AttributeSet attributes;
	protected int formHeight;
	protected int titleHeight;
	protected int bottomHeight;

	public ItemContainer container;

	private CommandListener listener;
	private Vector commands = new Vector();
	private Vector itemCommands = new Vector();
	private TextItem textItem;
	private int scrollY;

	public Form(String title)
	{
		this(title, null);
	}

	public Form(String title, AttributeSet attributes)
	{
		// Canvas's setTitle is called directly because the override would lay out before the style
		// is chosen below.
		super.setTitle(title);
		container = new ItemContainer(false);
		// This back link lets invalidate on any item reach this canvas and repaint it.
		container.screen = this;
		// The listener is registered on Canvas itself; the form's own setCommandListener only
		// stores the outside listener, so every soft key passes through fireCommand.
		super.setCommandListener(new CommandListener()
		{
			public void commandAction(Command c, Displayable d)
			{
				fireCommand(c);
			}
		});
		layout(attributes != null ? attributes : Layout.formStyle);
	}

	protected void layout(AttributeSet attributes)
	{
		this.attributes = attributes;
		this.formHeight = getHeight();
		// The title bar is the title font's height plus 4 px, or 0 with no title.
		this.titleHeight = getTitle() == null ? 0 : Layout.TITLE_FONT.getHeight() + 4;
		repaint();
	}

	public void setTitle(String title)
	{
		super.setTitle(title);
		layout(attributes);
	}

	public int append(FormItem item)
	{
		container.add(item);
		updateItemCommands();
		// The result is the item's position at the time of appending; a later first setText
		// inserts at 0 and shifts it by one.
		return container.size() - 1;
	}

	public int append(FormItem item, AttributeSet attributes)
	{
		if (attributes != null)
		{
			item.applyAttributes(attributes);
		}
		return append(item);
	}

	public int append(String text)
	{
		return append(new TextItem(null, text));
	}

	public int append(Image image, AttributeSet attributes)
	{
		return append(new SeparatorItem(null, image, 0, null, attributes));
	}

	public int appendSection(String text, AttributeSet attributes)
	{
		return append(new TextItem(null, text), attributes);
	}

	public void set(int index, FormItem item)
	{
		container.set(index, item);
		updateItemCommands();
	}

	public FormItem getItem(int index)
	{
		return container.getItem(index);
	}

	public void delete(int index)
	{
		container.delete(index);
		updateItemCommands();
	}

	public int size()
	{
		return container.size();
	}

	public void setText(String text)
	{
		setText(text, null);
	}

	/** Sets the text shown at the top of the form. */
	public void setText(String text, AttributeSet attributes)
	{
		// The first call inserts the text item at the top, shifting every other index by one;
		// later calls update the same item.
		if (textItem == null)
		{
			textItem = new TextItem(null, text, 0, attributes != null ? attributes : Layout.TEXT);
			container.insert(0, textItem);
		}
		else
		{
			textItem.setText(text, attributes);
		}
	}

	public void setItemListener(ItemListener listener)
	{
		container.setItemListener(listener);
	}

	public void setFocusIndex(int index)
	{
		container.setFocusIndex(index);
		updateItemCommands();
	}

	public void setCommandListener(CommandListener listener)
	{
		this.listener = listener;
	}

	public void addCommand(Command command)
	{
		// Duplicates are ignored; commands held here are never hidden by updateItemCommands.
		if (!commands.contains(command))
		{
			commands.addElement(command);
			showCommand(command, true);
		}
	}

	public void removeCommand(Command command)
	{
		if (commands.contains(command))
		{
			commands.removeElement(command);
			showCommand(command, false);
		}
	}

	/**
	 * Adds the command to the device's menu of this form or takes it away, on the display's event
	 * thread: the emulator rebuilds one shared menu there, and is not safe from other threads.
	 */
	private void showCommand(final Command command, final boolean shown)
	{
		Layout.display.callSerially(new Runnable()
		{
			public void run()
			{
				if (shown)
				{
					Form.super.addCommand(command);
				}
				else
				{
					Form.super.removeCommand(command);
				}
			}
		});
	}

	/** Runs a command of the form or of its focused item, as a soft key would. */
	public void fireCommand(Command command)
	{
		FormItem owner = null;
		// Walks down through the nested focused fields; the outermost item that owns the command
		// wins.
		for (FormItem item = container.getFocusedField(); item != null && owner == null; )
		{
			if (item.commands.contains(command))
			{
				owner = item;
			}
			item = item instanceof ItemContainer ? ((ItemContainer) item).getFocusedField() : null;
		}
		if (owner != null)
		{
			handleItemCommand(command, owner);
		}
		else if (listener != null)
		{
			listener.commandAction(command, this);
		}
	}

	/**
	 * Empty hook: subclasses override it to act on commands that belong to items.
	 */
	public void handleItemCommand(Command command, FormItem item)
	{
	}

	/** Shows the commands of the focused item and of the containers around it. */
	public void updateItemCommands()
	{
		Vector wanted = new Vector();
		// Collects the commands of the focused item and of each nested focused field below it,
		// outermost first.
		for (FormItem item = container.getFocusedField(); item != null; )
		{
			for (int i = 0; i < item.commands.size(); i++)
			{
				wanted.addElement(item.commands.elementAt(i));
			}
			item = item instanceof ItemContainer ? ((ItemContainer) item).getFocusedField() : null;
		}
		for (int i = 0; i < itemCommands.size(); i++)
		{
			Command c = (Command) itemCommands.elementAt(i);
			// Hides commands that are no longer wanted, but not those the form itself also holds.
			if (!wanted.contains(c) && !commands.contains(c))
			{
				showCommand(c, false);
			}
		}
		for (int i = 0; i < wanted.size(); i++)
		{
			Command c = (Command) wanted.elementAt(i);
			// Shows only newly wanted commands, so a command that stays wanted is not removed and
			// added again.
			if (!itemCommands.contains(c) && !commands.contains(c))
			{
				showCommand(c, true);
			}
		}
		itemCommands = wanted;
	}

	protected void keyPressed(int keyCode)
	{
		int gameAction = 0;
		try
		{
			// getGameAction throws for keys without a mapping; the game action then stays 0.
			gameAction = getGameAction(keyCode);
		}
		catch (IllegalArgumentException e)
		{
		}
		handleKey(keyCode, gameAction);
	}

	protected void keyRepeated(int keyCode)
	{
		keyPressed(keyCode);
	}

	public boolean handleKey(int keyCode, int gameAction)
	{
		boolean used = container.handleKey(keyCode, gameAction);
		if (!used && (gameAction == UP || gameAction == DOWN))
		{
			// UP or DOWN that no item used scrolls by 20 px, for example past the last focusable
			// item to content below it.
			scrollBy(gameAction == UP ? -20 : 20);
		}
		// After each key the commands are refreshed, then showFocus may override the scroll to
		// keep the focused item visible, then the form repaints.
		updateItemCommands();
		showFocus();
		repaint();
		return used;
	}

	public void scrollBy(int dy)
	{
		container.measure(getWidth(), getHeight());
		// The limit is content height minus the visible area below the title and posY, never below
		// 0. For example, content 500, screen 320, title 20 and posY 0 give a limit of 200.
		int max = Math.max(0, container.contentHeight - (getHeight() - titleHeight - attributes.posY));
		scrollY = Math.max(0, Math.min(max, scrollY + dy));
		repaint();
	}

	private void showFocus()
	{
		int index = container.getFocusIndex();
		if (index < 0)
		{
			return;
		}
		container.measure(getWidth(), getHeight());
		int top = container.getItemTop(index);
		int bottom = top + container.getItem(index).itemHeight;
		int visible = getHeight() - titleHeight - attributes.posY;
		// An item above the view is aligned to the top; one below it is aligned to the bottom, but
		// never past its top, so a tall item shows its start. For example, visible 300, scrollY 0,
		// top 280 and bottom 400 give min(280, 100) = 100.
		if (top < scrollY)
		{
			scrollY = top;
		}
		else if (bottom > scrollY + visible)
		{
			scrollY = Math.min(top, bottom - visible);
		}
	}

	protected void showNotify()
	{
		updateItemCommands();
		repaint();
	}

	protected void paint(Graphics g)
	{
		int w = getWidth();
		int h = getHeight();
		g.setColor(0xffffff);
		g.fillRect(0, 0, w, h);
		if (attributes.callback != null)
		{
			attributes.callback.paint(0, 0, w, h, g);
		}
		// The left margin is posX plus the border margin, and the content width w - 2x makes it
		// symmetric.
		int x = attributes.posX + (attributes.owner != null ? attributes.owner.margin : 0);
		int top = titleHeight + attributes.posY;
		container.measure(w - 2 * x, h);
		// The clip keeps scrolled items from painting over the title and is reset before the title
		// is drawn.
		g.setClip(0, top, w, h - top);
		container.paintItem(x, top - scrollY, w - 2 * x, h, g);
		g.setClip(0, 0, w, h);
		if (titleHeight > 0)
		{
			Font font = Layout.TITLE_FONT;
			g.setColor(Layout.TITLE_COLOR);
			g.fillRect(0, 0, w, titleHeight);
			g.setColor(0xffffff);
			g.setFont(font);
			g.drawString(getTitle(), 4, 2, Graphics.TOP | Graphics.LEFT);
		}
		if (container.contentHeight > h - top)
		{
			// The bar length is proportional to the visible share; for example, visible 300 of 600
			// gives 150 px, and barTop moves by scrollY × 300 / 600.
			int bar = (h - top) * (h - top) / container.contentHeight;
			int barTop = top + scrollY * (h - top) / container.contentHeight;
			g.setColor(0x999999);
			g.fillRect(w - 3, barTop, 2, bar);
		}
	}
}
