/*
 * Draws one gallery picture as a focusable form item sized from the MIDlet's thumbnail dimensions.
 * Inside a container with a positive cell width it draws only the thumbnail, marking square and
 * progress bar; otherwise it adds the file name and a detail line to the right. Each setter that
 * changes what is shown, except releaseImage and setSelected, calls invalidate().
 */
import java.util.Date;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A picture of the gallery: its thumbnail, its name, date or size (the label chosen), whether it
 * is marked for upload and how far its upload went.
 */
public class MediaItemView extends FormItem implements MediaItem
{
	private MediaDescriptor data;
	private Image image;
	private boolean loading = true;
	private boolean selected;
	private String detailLabel = "";

	public MediaItemView(MediaDescriptor data, AttributeSet attributes)
	{
		super(null, 0, 0, attributes);
		this.data = data;
	}

	public String getName()
	{
		return data.getLocator();
	}

	public void releaseImage()
	{
		// Back to the grey loading placeholder; no invalidate(), so it shows on the next repaint.
		image = null;
		loading = true;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	public void setImage(Image image)
	{
		this.image = image;
		invalidate();
	}

	public void setLoading(boolean loading)
	{
		this.loading = loading;
		invalidate();
	}

	public void setData(MediaDescriptor data)
	{
		this.data = data;
		invalidate();
	}

	public void setLabel(String label)
	{
		this.detailLabel = label;
		invalidate();
	}

	public boolean isFocusable()
	{
		return true;
	}

	private boolean inGrid()
	{
		// Grid mode is read from the parent on every call, so toggling the container's cell width
		// changes layout and painting at once.
		return parent instanceof ItemContainer && ((ItemContainer) parent).cellWidth > 0;
	}

	/** The text under the label chosen: the date, the size or the name. */
	private String getDetail()
	{
		// The label is matched against localized strings; any other label, including "", falls
		// through to the file name.
		if (detailLabel.equals(Strings.get(14)))
		{
			return new Date(data.getTimestamp()).toString();
		}
		if (detailLabel.equals(Strings.get(143)))
		{
			// Integer division drops the remainder: 1500 bytes shows as 1, 2048000 as 2000.
			return (data.getSize() / 1024) + " " + Strings.get(176);
		}
		return data.getFileName();
	}

	public void layout(int w, int h)
	{
		contentWidth = w;
		// In list mode the cell is at least two default-font lines high, because paint draws two
		// text rows.
		contentHeight = inGrid() ? PixotaMIDlet.thumbHeight : Math.max(PixotaMIDlet.thumbHeight, 2 * Font.getDefaultFont().getHeight());
	}

	public void paint(int x, int y, int left, int right, Graphics g)
	{
		int tw = PixotaMIDlet.thumbWidth;
		int th = PixotaMIDlet.thumbHeight;
		if (image != null)
		{
			g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
		}
		else
		{
			// Grey while loading, pink once loading ended with no image.
			g.setColor(loading ? 0xdddddd : 0xffcccc);
			g.fillRect(x, y, tw, th);
		}
		if (data.isMarked())
		{
			g.setColor(0x00aa00);
			// An 8 by 8 square in the thumbnail's top-right corner.
			g.fillRect(x + tw - 8, y, 8, 8);
		}
		if (data.getStatus() == 22 || data.getStatus() == 23)
		{
			g.setColor(0x0000cc);
			// Status 23 draws the bar full; for 22 with a width of 64 and progress 25 it is 64 *
			// 25 / 100 = 16 wide.
			g.fillRect(x, y + th - 3, data.getStatus() == 23 ? tw : tw * data.getProgress() / 100, 3);
		}
		if (inGrid())
		{
			return;
		}
		Font font = Font.getDefaultFont();
		g.setFont(font);
		g.setColor(0);
		g.drawString(data.getFileName(), x + tw + 4, y, Graphics.TOP | Graphics.LEFT);
		g.setColor(0x555555);
		g.drawString(getDetail(), x + tw + 4, y + font.getHeight(), Graphics.TOP | Graphics.LEFT);
	}
}
