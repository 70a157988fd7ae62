/*
 * Container that paints its children into an offscreen image shifted by a scroll offset, then
 * copies that image to the screen, with optional scroll bars drawn beside it. setScrollBars sizes
 * the bars from a label's extent against the view's. scrollBy moves the offset and the bars, and
 * clampOffset, also run after each layout, keeps the offset inside the content size.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollView extends Container {
   /**
    * Width taken from the buffer on each side that has a bar.
    */
   public int barThickness = 0;
   private Image buffer;
   private int scrollStepV;
   private int scrollStepH;
   private ProgressBar verticalBar;
   private ProgressBar horizontalBar;
   private boolean hasVerticalBar = false;
   private boolean hasHorizontalBar = false;
   private int offsetY;
   private int offsetX;

   public ScrollView(String name) {
      super(name);
   }

   public ScrollView() {
   }

   /**
    * The vertical step is the height difference between the label and the view, at least 1, and
    * the bar thickness is the view height squared over the label height: a 100-high view over a
    * 400-high label gives step 300 and thickness 25. The horizontal bar uses widths the same way.
    */
   public final void setScrollBars(ProgressBar vb, ProgressBar hb, TextLabel l) {
      if (vb != null) {
         this.scrollStepV = Math.abs(l.getHeight2() - this.getHeight2());
         if (this.scrollStepV == 0) {
            this.scrollStepV = 1;
         }

         this.hasVerticalBar = true;
         this.addChild(vb);
         vb.maximum = this.scrollStepV;
         vb.setThickness(this.getHeight2() * this.getHeight2() / l.getHeight2());
         this.verticalBar = vb;
      }

      if (hb != null) {
         this.scrollStepH = Math.abs(l.width - this.width);
         if (this.scrollStepH <= 0) {
            this.scrollStepH = 1;
         }

         this.hasHorizontalBar = true;
         this.addChild(hb);
         hb.maximum = this.scrollStepH;
         hb.setThickness(this.width * this.width / l.width);
         this.horizontalBar = hb;
      }

   }

   public final void layout() {
      super.layout();
      this.clampOffset();
   }

   public final void paint(Graphics g) {
      if (this.isVisible() && this.width >= 1 && this.getHeight2() >= 1) {
         if (this.width == 0 || this.getHeight2() == 0) {
            return;
         }

         // The buffer is reallocated only when the view size changes.
         if (this.buffer == null || this.width != this.buffer.getWidth() || this.getHeight2() != this.buffer.getHeight()) {
            int barTickness = 0;
            int vbarThickness = 0;
            if (this.hasHorizontalBar) {
               barTickness = this.barThickness;
            }

            if (this.hasVerticalBar) {
               vbarThickness = this.barThickness;
            }

            this.buffer = Image.createImage(this.width - vbarThickness, this.getHeight2() - barTickness);
         }

         if (this.buffer != null) {
            Graphics bg = this.buffer.getGraphics();
            // The first translate maps the view's own position to the buffer origin for its
            // background; the second adds the scroll offset before the children paint.
            bg.translate(-this.posX, -this.posY);
            this.paintContent(bg);
            bg.translate(-this.offsetX, -this.offsetY);
            super.paint(bg);
            // Anchor 20 is Graphics.TOP | Graphics.LEFT; the bars paint directly on g, outside the
            // buffer.
            g.drawImage(this.buffer, this.posX, this.posY, 20);
            if (this.hasVerticalBar) {
               this.verticalBar.paint(g);
            }

            if (this.hasHorizontalBar) {
               this.horizontalBar.paint(g);
            }
         }

      }
   }

   /**
    * Keeps each offset no larger than content size minus view size and not below zero: content 300
    * high in a 100-high view with offsetY 250 becomes 200, and content shorter than the view gives
    * 0.
    */
   private void clampOffset() {
      if (this.contentWidth - this.offsetX <= this.width) {
         this.offsetX = this.contentWidth - this.width;
      }

      if (this.offsetX < 0) {
         this.offsetX = 0;
      }

      if (this.contentHeight - this.offsetY <= this.getHeight2()) {
         this.offsetY = this.contentHeight - this.getHeight2();
      }

      if (this.offsetY < 0) {
         this.offsetY = 0;
      }

   }

   /**
    * The offset moves first and is clamped last. Each bar moves by maximum times the delta over
    * the step, which equals the delta itself while maximum still holds the step set in
    * setScrollBars.
    */
   public final void scrollBy(int dx, int dy) {
      this.offsetX += dx;
      this.offsetY += dy;
      if (dy != 0 && this.hasVerticalBar) {
         this.verticalBar.computeY(this.verticalBar.maximum * dy / this.scrollStepV);
      }

      if (dx != 0 && this.hasHorizontalBar) {
         this.horizontalBar.computeY(this.horizontalBar.maximum * dx / this.scrollStepH);
      }

      this.clampOffset();
   }
}
