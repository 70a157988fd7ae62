/*
 * Focusable form item that draws a fixed 48x36 preview area with the image or a grey outline.
 * Beside it, it draws a "< current/total >" line and the wrapped text below that line. The setters
 * only store values and invalidate so the form repaints. LEFT and RIGHT are passed to the
 * EventHandler as codes, and the view never changes current itself. layout and paint wrap the text
 * to the same width beside the preview, so the measured height fits the lines drawn.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The picture being described: its preview, its position in the list and its details.
 * RIGHT fires 0 (next picture), LEFT fires 1 (previous picture).
 */
public class DetailsView extends FormItem
{
	private EventHandler listener;
	private int total;
	private int current;
	private String text = "";
	private Image preview;

	public DetailsView()
	{
		super(null, 0, 0, Layout.TEXT);
	}

	public void setListener(EventHandler listener)
	{
		this.listener = listener;
	}

	public void setTotal(int total)
	{
		this.total = total;
	}

	public void setCurrent(int current)
	{
		this.current = current;
		invalidate();
	}

	public void setText(String text)
	{
		this.text = text;
		invalidate();
	}

	public void setPreviewImage(Image preview)
	{
		this.preview = preview;
		invalidate();
	}

	public int getPreviewWidth()
	{
		return 48;
	}

	public int getPreviewHeight()
	{
		return 36;
	}

	public boolean isFocusable()
	{
		return true;
	}

	public boolean handleKey(int keyCode, int gameAction)
	{
		// Without a listener the arrow keys are not consumed and reach the enclosing container.
		if (listener != null && (gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT))
		{
			// The source is this view, the code is 0 for RIGHT and 1 for LEFT, and no data is
			// passed.
			listener.onEvent(this, gameAction == Canvas.RIGHT ? 0 : 1, null);
			return true;
		}
		return false;
	}

	public void layout(int w, int h)
	{
		contentWidth = w;
		// The +1 counts the position line above the text; the wrap width leaves out the preview
		// and a 4 px gap. For example, two wrapped lines with a 14 px font give 3 × 14 = 42 px,
		// which is taller than 36 px and so is used.
		int lines = TextWrapper.wrap(text, Font.getDefaultFont(), w - getPreviewWidth() - 4, h).length + 1;
		contentHeight = Math.max(getPreviewHeight(), lines * Font.getDefaultFont().getHeight());
	}

	public void paint(int x, int y, int left, int right, Graphics g)
	{
		if (preview != null)
		{
			g.drawImage(preview, x, y, Graphics.TOP | Graphics.LEFT);
		}
		else
		{
			// Without an image a grey outline of the preview size holds the place.
			g.setColor(0xcccccc);
			g.drawRect(x, y, getPreviewWidth() - 1, getPreviewHeight() - 1);
		}
		Font font = Font.getDefaultFont();
		int tx = x + getPreviewWidth() + 4;
		g.setColor(0);
		g.setFont(font);
		g.drawString("< " + current + "/" + total + " >", tx, y, Graphics.TOP | Graphics.LEFT);
		// right - tx equals the width used in layout, x + w - 48 - 4, so the text breaks at the
		// same points.
		String[] lines = TextWrapper.wrap(text, font, right - tx, 0);
		for (int i = 0; i < lines.length; i++)
		{
			g.drawString(lines[i], tx, y + (i + 1) * font.getHeight(), Graphics.TOP | Graphics.LEFT);
		}
	}
}
