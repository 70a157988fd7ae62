/*
 * Container that paints its children into an off-screen image shifted by a scroll offset, with
 * optional vertical and horizontal ProgressBars serving as scroll bars. scrollBy and layout keep
 * the offset inside the content size, and paint copies the image to the screen.
 */
package app.de;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollView extends Container
{
	private int offsetX;
	private int offsetY;
	private Image buffer;
	public int bufferPadding = 0;
	private int vBarRange;
	private int hBarRange;
	private ProgressBar vBar;
	private ProgressBar hBar;
	private boolean hasVBar = false;
	private boolean hasHBar = false;
	

	public final void setScrollBars(ProgressBar vBarPar, ProgressBar hBarPar,
			WrappedLabel lbl) {
		if (vBarPar != null) {
			// The range is the height difference, at least 1, and the thumb is the view height
			// squared over the content height; for example, a view of 100 and content of 400 give
			// a range of 300 and a thumb of 25.
			this.vBarRange = Math.abs(lbl.getHeight2() - getHeight2());
			if (this.vBarRange == 0) {
				this.vBarRange = 1;
			}
			this.hasVBar = true;
			this.add(vBarPar);
			vBarPar.maxValue = this.vBarRange;
			vBarPar.setThumbSize(getHeight2() * getHeight2()
					/ lbl.getHeight2());
			this.vBar = vBarPar;
		}
		if (hBarPar != null) {
			this.hBarRange = Math.abs(lbl.width - width);
			if (this.hBarRange <= 0) {
				this.hBarRange = 1;
			}
			this.hasHBar = true;
			this.add(hBarPar);
			hBarPar.maxValue = this.hBarRange;
			hBarPar.setThumbSize(this.width * width / lbl.width);
			this.hBar = hBarPar;
		}
	}

	public final void layout()
	{
		super.layout();

		this.clampOffset();
	}

	public final void paint(Graphics gr)
	{
		if (!this.isVisible() || this.width < 1 || this.getHeight2() < 1) {
			return;
		}

		if (this.width == 0 || this.getHeight2() == 0)
			return;
		// The buffer is recreated when the size changes, narrowed or shortened by bufferPadding
		// for each bar present.
		if (this.buffer == null || this.width != this.buffer.getWidth() || this.getHeight2() != this.buffer
				.getHeight()) {
			int addw=0,addh=0;
			if(hasHBar)
			{
				addh=this.bufferPadding;
			}
			if(hasVBar)
			{
				addw = this.bufferPadding;
			}
			this.buffer = Image.createImage(this.width-addw, this.getHeight2()-addh);
		}
		if (this.buffer == null)
			return;
		Graphics buf = this.buffer.getGraphics();
		// Shifting by the view's position makes drawing in screen coordinates land at the buffer's
		// origin; drawContent draws unscrolled, while the children, drawn after the second shift,
		// are scrolled.
		buf.translate(-x, -y);
		
		this.drawContent(buf);
		buf.translate(-this.offsetX, -this.offsetY);
		
		super.paint(buf);
		
		if(this.hasVBar)
			this.vBar.paint(gr);
		if(this.hasHBar)
			this.hBar.paint(gr);
		
		// Anchor 20 is TOP | LEFT.
		gr.drawImage(this.buffer, this.x, this.y, 20);
		
	}

	private void clampOffset()
	{
		// Keeps each offset between 0 and the preferred size minus the view size; for example,
		// preferredHeight 400, height 100 and offsetY 350 give 300.
		if (this.preferredWidth - this.offsetX <= this.width) {
			this.offsetX = this.preferredWidth - this.width;
		}
		if (this.offsetX < 0) {
			this.offsetX = 0;
		}
		if (this.preferredHeight - this.offsetY <= this.getHeight2()) {
			this.offsetY = this.preferredHeight - this.getHeight2();
		}
		if (this.offsetY < 0) {
			this.offsetY = 0;
		}
	}

	public final void scrollBy(int dx, int dy)
	{
		this.offsetX += dx;
		this.offsetY += dy;
		if(dy!=0 && this.hasVBar)
		{
			// Because maxValue equals the range, the bar moves by the same amount as the offset;
			// for example, dy 12 increments it by 12.
			vBar.increment((this.vBar.maxValue*dy)/this.vBarRange);
		}
		if(dx!=0 && this.hasHBar)
		{
			this.hBar.increment((this.hBar.maxValue*dx)/this.hBarRange);
		}
		this.clampOffset();
	}

	public ScrollView(String name)
	{
		super(name);
	}

	public ScrollView()
	{
	}
}
