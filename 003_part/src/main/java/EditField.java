/*
 * One-line text form item that keeps its text, maximum size and TextField constraints. It paints a
 * white box with a border, showing stars instead of the text when the PASSWORD flag is set. FIRE
 * switches the display to a native TextBox on the current text. OK copies the edited string back
 * and notifies the item listener, and both OK and BACK return to the screen that was showing
 * before.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * A one-line text field; FIRE opens the device's text editor on it.
 */
public class EditField extends FormItem
{
	private String text;
	private int maxSize;
	private int constraints;

	public EditField(String label, String text, int maxSize, int constraints)
	{
		this(label, text, maxSize, constraints, Layout.INPUT);
	}

	public EditField(String label, String text, int maxSize, int constraints, AttributeSet attributes)
	{
		super(label, 0, 0, attributes);
		this.maxSize = maxSize;
		this.constraints = constraints;
		setText(text);
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		// null is stored as an empty string, so paint and the TextBox always get a string.
		this.text = text == null ? "" : text;
		invalidate();
	}

	public boolean isFocusable()
	{
		return true;
	}

	public boolean handleKey(int keyCode, int gameAction)
	{
		if (gameAction != Canvas.FIRE)
		{
			return false;
		}
		final Display display = Layout.display;
		// The current screen is captured before the switch so the command listener can return to
		// it.
		final Displayable back = display.getCurrent();
		// An empty title stands in for a missing label.
		final TextBox editor = new TextBox(label == null ? "" : label, text, maxSize, constraints);
		editor.addCommand(Commands.OK);
		editor.addCommand(Commands.BACK);
		editor.setCommandListener(new CommandListener()
		{
			public void commandAction(Command c, Displayable d)
			{
				// BACK leaves the text unchanged; only OK stores the edit and notifies the
				// listener.
				if (c == Commands.OK)
				{
					setText(editor.getString());
					notifyStateChanged();
				}
				display.setCurrent(back);
			}
		});
		display.setCurrent(editor);
		return true;
	}

	public void layout(int w, int h)
	{
		contentWidth = w;
		// One font line plus 2 px of margin above and below.
		contentHeight = Font.getDefaultFont().getHeight() + 4;
	}

	public void paint(int x, int y, int left, int right, Graphics g)
	{
		g.setColor(0xffffff);
		g.fillRect(x, y, right - x, contentHeight);
		// With focus, the border uses the title colour and a second inner rectangle makes it
		// double.
		g.setColor(hasFocus() ? Layout.TITLE_COLOR : 0x666666);
		g.drawRect(x, y, right - x - 1, contentHeight - 1);
		if (hasFocus())
		{
			g.drawRect(x + 1, y + 1, right - x - 3, contentHeight - 3);
		}
		String shown = text;
		if ((constraints & TextField.PASSWORD) != 0)
		{
			StringBuffer stars = new StringBuffer();
			// One star per character keeps the length visible but hides the content.
			for (int i = 0; i < text.length(); i++)
			{
				stars.append('*');
			}
			shown = stars.toString();
		}
		g.setColor(0);
		g.setFont(Font.getDefaultFont());
		// The clip is saved and narrowed so text wider than the box is cut at its edge, then
		// restored so later items paint normally.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		g.clipRect(x, y, right - x, contentHeight);
		g.drawString(shown, x + 2, y + 2, Graphics.TOP | Graphics.LEFT);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	public String getTypeName()
	{
		return "textfield";
	}
}
