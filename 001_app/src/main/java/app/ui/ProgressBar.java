/*
 * Draws a bar for a value between 0 and maximum in one of five styles, horizontally or vertically.
 * Whenever the value, size or icon changes, updateLayout converts the value into pixel offsets and
 * extents. paint then draws from those cached fields. Because the layout divides by maximum,
 * maximum must stay above zero once layout runs.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProgressBar extends Widget
{
	public boolean vertical = false;

	public int value = 0;
	public int maximum = 100;

	/**
	 * Styles outside the known constants are reset to STYLE_DEFAULT the first time the layout
	 * runs.
	 */
	public byte style = STYLE_DEFAULT;
	public static final byte STYLE_DEFAULT = 0;
	public static final byte STYLE_IMAGE = 1;
	public static final byte STYLE_ICON = 2;
	public static final byte STYLE_GRAYOUT = 3;
	public static final byte STYLE_SCROLLBAR = 4;

	private Image icon;
	
	public Image tileImage;
	public Image leftCap;
	public Image rightCap;

	public Image startCap;
	public Image endCap;
	public Image thumbImage;
	
	/**
	 * A negative value disables the border; zero or more is used as the color.
	 */
	public int borderColor = -1;

	public ProgressBar(String caption, boolean vertical, byte style)
	{
		super( caption );
			
		this.vertical = vertical;
		this.style = style;

	}

	/**
	 * Clamps to the range 0 to maximum and recomputes the layout only when the value actually
	 * changes.
	 */
	public void computeX(int p)
	{
		if (p > maximum)
			p = maximum;
		if (p < 0)
			p = 0;

		if (value == p)
			return;

		value = p;
		updateLayout();
	}

	/**
	 * Relative move. With value 90 and maximum 100, computeY(20) clamps to 100.
	 */
	public void computeY(int p)
	{
		computeX(value + p);
	}

	// Layout state computed by updateLayout()
	private int trackLength;
	/**
	 * In the default style these two also hold the fixed thumb size. They are computed once, when
	 * still zero, and otherwise kept from setThickness or an earlier layout.
	 */
	private int trackThickness;
	private int trackSpan;
	private int offsetX;
	private int offsetY;


	public void setWidth(int width)
	{
		super.setWidth(width);
		updateLayout();
	}

	public void setHeight(int height)
	{
		super.setHeight(height);
		updateLayout();
	}


	private void updateLayout()
	{
		trackSpan = vertical ? getHeight2() : width;

		switch (style)
		{
			// The icon moves along the span left after subtracting its own size. offsetX and
			// offsetY are the icon's center, because paint draws it with anchor 3, which combines
			// the MIDP HCENTER and VCENTER flags.
			case STYLE_ICON :
			case STYLE_SCROLLBAR :
				if ( icon == null )
					return;

				if ( vertical )
				{
					trackSpan = getHeight2() - icon.getHeight();
					offsetX = width/2;
					offsetY = icon.getHeight()/2 + (value * trackSpan) / maximum;

					if ( offsetY > getHeight2() - icon.getHeight()/2 )
					{					
						offsetY = getHeight2() - icon.getHeight()/2;
						return;
					}					
					else if ( value == maximum )
					{
						trackThickness = getHeight2() - icon.getHeight()/2;
						return;
					}
				}
				else
				{
					trackSpan = width - icon.getWidth();
					offsetY = getHeight2()/2;
					// Example: width 100 and icon width 20 give a span of 80. A value of 50 out of
					// 100 places the center at 40. At the maximum the center is pinned to width
					// minus half the icon, which is 90.
					offsetX = (value * trackSpan) / maximum;
					
					if ( offsetX > width - icon.getWidth()/2 )
					{					
						offsetX = width - icon.getWidth()/2;
						return;
					}
					else if ( value == maximum )
					{
						offsetX = width - icon.getWidth()/2;
						return;
					}
				}
				
				break;
				
			// The filled part grows from the origin. trackLength or trackThickness is value times
			// span divided by maximum, pinned to the full size at the maximum.
			case STYLE_IMAGE :
			case STYLE_GRAYOUT :
				if ( vertical )
				{
					trackSpan = getHeight2();
					offsetX = 0;
					offsetY = 0;
					trackLength = width;
					trackThickness = (value * trackSpan) / maximum;

					if ( trackThickness > getHeight2() )
					{					
						trackThickness = getHeight2();
						return;
					}
					else if ( value == maximum )
					{
						trackThickness = getHeight2();
						return;
					}
				}
				else
				{
					trackSpan = width;
					offsetX = 0;
					offsetY = 0;
					trackThickness = getHeight2();
					trackLength = (value * trackSpan) / maximum;

					if ( trackLength > width )
					{					
						trackLength = width;
						return;
					}
					else if ( value == maximum )
					{
						trackLength = width;
						return;
					}
				}

				break;
			
			// The default style moves a fixed-size thumb at least 4 pixels long. Example: width
			// 100 and maximum 100 give an initial length of 1, raised to 4. The span is then 96,
			// and value 50 puts the thumb at offsetX 48.
			case 0 : default :
				style = STYLE_DEFAULT;

				if ( vertical )
				{
					trackLength = width;
                                        if ( trackThickness == 0 )
				              trackThickness = trackSpan / maximum;				

					if ( trackThickness < 4 )
						trackThickness = 4;

					trackSpan = getHeight2() - trackThickness;
					offsetX = 0;
					offsetY = (value * trackSpan) / maximum;

					if ( offsetY + trackThickness > getHeight2() )
					{					
						offsetY = getHeight2() - trackThickness;
						return;
					}
					else if ( value == maximum )
					{
						offsetY = getHeight2() - trackThickness;
						return;
					}
				}
				else
				{
                                        if ( trackLength == 0 )
					      trackLength = width/maximum;

					trackThickness = getHeight2();

					if ( trackLength < 4 )
						trackLength = 4;
					
					trackSpan = width - trackLength;
					offsetY = 0;
					offsetX = (value * trackSpan) / maximum;

					if ( offsetX + trackLength > width )
					{					
						offsetX = width - trackLength;
						return;
					}
					else if ( value == maximum )
					{
						offsetX = width - trackLength;
						return;
					}
				}

				break;
		}
	}
	
	/**
	 * Takes effect only in the default and grayout styles. In the default style the size is kept
	 * by the next layout, because that layout recomputes it only when it is zero.
	 */
	public void setThickness(int pixel)
	{
		if ( !(style == ProgressBar.STYLE_DEFAULT || style == ProgressBar.STYLE_GRAYOUT) )
			return;

		if ( vertical )
			trackThickness = pixel;
		else
			trackLength = pixel;
	}

	/**
	 * Returns the size along the direction of travel: the height when vertical, the width when
	 * horizontal.
	 */
	public int getThickness()
	{
		return vertical ? trackThickness : trackLength;
	}

	public void paint(Graphics g)
	{
		if (!this.isVisible())
			return;
		super.paint(g);

		Image leftImg;
		Image rightImg;
		int OffsetPx;

		switch (style)
		{				
			// Draws a slice one tenth of the width wide that ends at the filled length. Example:
			// width 100 and trackLength 60 draw x 50 to 60. When value is zero the slice has zero
			// width.
			case STYLE_GRAYOUT :
				g.setColor(color);
				g.fillRect(posX + offsetX + (value != 0 ? trackLength - width/10 : trackLength), posY + offsetY, value != 0 ? width/10 : 0, trackThickness);
				break;				
			case STYLE_IMAGE :
				g.setColor(color);
				g.fillRect(posX + offsetX, posY + offsetY, trackLength, trackThickness);
				break;
			case STYLE_ICON :
			    if ( icon == null )
			    	return;

				g.drawImage(icon, posX + offsetX , posY +offsetY , 3);

				break;
				
			// Needs all seven images, or nothing of this style is drawn. tileImage fills from the
			// left cap's center to the current position, and thumbImage fills from there to the
			// right cap's center. The caps are then drawn over the ends, with startCap used once
			// the value is above zero and endCap once the position reaches the right cap.
			case STYLE_SCROLLBAR :
				if ( icon == null || tileImage == null || leftCap == null || rightCap == null || startCap == null || endCap == null || thumbImage == null )
					return;

				rightImg = rightCap;
				leftImg = leftCap;

				OffsetPx = 0;
				if ( (value * trackSpan) / maximum > width-rightImg.getWidth()/2 )
					OffsetPx = rightImg.getWidth()/2;

				for (int i=leftImg.getWidth()/2;i<((value * trackSpan) / maximum)-OffsetPx;i=i+tileImage.getWidth())
					g.drawImage(tileImage, posX + i, posY, Graphics.TOP | Graphics.LEFT);

				OffsetPx = 0;
				if ( (value * trackSpan) / maximum < leftImg.getWidth()/2 )
					OffsetPx = leftImg.getWidth()/2;

				for (int i=((value * trackSpan) / maximum)+OffsetPx;i<trackSpan-rightImg.getWidth()/2;i=i+tileImage.getWidth())
					g.drawImage(thumbImage, posX + i, posY, Graphics.TOP | Graphics.LEFT);

				if ( value != 0 )
					leftImg = startCap;
					
				if ( (posX + offsetX) >= (posX + width-rightImg.getWidth()/2) )
					rightImg = endCap;

				g.drawImage(rightImg, posX + (width-rightImg.getWidth()/2), posY + rightImg.getHeight()/2, Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage(leftImg, posX + (leftImg.getWidth()/2), posY + leftImg.getHeight()/2, Graphics.HCENTER | Graphics.VCENTER);

				break;
			case STYLE_DEFAULT : default :
				g.setColor(color);
				g.fillRect(posX + offsetX, posY + offsetY, trackLength, trackThickness);
				break;
		}

		if (borderColor > -1)
		{
			g.setColor(borderColor);
			g.drawRect(posX, posY, width - 1, getHeight2() - 1);
		}
	}

	/**
	 * The icon is used only by the icon and scrollbar styles; those layouts return early while it
	 * is null.
	 */
	public void setIcon(Image icon)
	{
		this.icon = icon;
		updateLayout();
	}
}
