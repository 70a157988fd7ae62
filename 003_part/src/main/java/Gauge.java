/*
 * Form item drawn as a 10 px bar with a grey outline. When maxValue is positive it fills
 * value/maxValue of the inner width in the title colour. Otherwise it fills a row of 4 px blocks
 * every 8 px.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A progress bar; a maximum of -1 shows an activity of unknown length.
 */
public class Gauge extends FormItem
{
	private int maxValue;
	private int value;

	public Gauge(String label, boolean interactive, int maxValue, int value)
	{
		this(label, interactive, maxValue, value, Layout.gaugeStyle);
	}

	public Gauge(String label, boolean interactive, int maxValue, int value, AttributeSet attributes)
	{
		super(label, 0, 0, attributes);
		this.maxValue = maxValue;
		this.value = value;
	}

	public void layout(int w, int h)
	{
		contentWidth = w;
		contentHeight = 10;
	}

	public void paint(int x, int y, int left, int right, Graphics g)
	{
		int w = right - x;
		g.setColor(0x999999);
		g.drawRect(x, y, w - 1, 9);
		g.setColor(Layout.TITLE_COLOR);
		if (maxValue > 0)
		{
			// Multiplying before dividing keeps integer precision; for example, width 104, value
			// 25 and max 100 give 100 × 25 / 100 = 25 px.
			g.fillRect(x + 2, y + 2, (w - 4) * value / maxValue, 6);
		}
		else
		{
			// Blocks stop 6 px before the right edge so the last one stays inside the border.
			for (int i = x + 2; i < x + w - 6; i += 8)
			{
				g.fillRect(i, y + 2, 4, 6);
			}
		}
	}
}
