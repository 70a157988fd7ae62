/*
 * A form item that can draw a radio or check image to the left of its content. The type code sets
 * the kind: codes 1 and 2 get an image, 2 uses the square check style, and other codes behave as
 * plain items. applyAttributes may load custom images. layout builds default images where none
 * were loaded, measures them and lays the content out in the space left beside them. paintItem
 * draws the current image before the content, and setChecked and toggle swap that image without a
 * new layout.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CheckableItem extends BaseFormItem {
	
	/**
	 * Default images are static, so all instances share them; each is drawn once, in the
	 * foreground color of the instance that first needs it.
	 */
	private static Image radioImageOn;
	private static Image radioImageOff;
	private static Image checkImageOn;
	private static Image checkImageOff;

	// instance variables
	
	private boolean checkable;
	private Image checkedImage;
	private Image uncheckedImage;	
	private Image currentImage;
	private int imageWidth;
	private int imageOffsetY;
	private int imageOffsetX;
	
	public boolean checked;
	public boolean hasCheckbox;
	private int itemType;
	public Font smallFont;
	private int foreground;
	private boolean noImage;
	
	public CheckableItem(String label, Image img, int type)
	{
		this(label,img,type,null);
	}
	
	public CheckableItem(String label, Image img, int type, AttributeSet attrs)
	{
		super(label,img,attrs);
		this.itemType = type;
		this.hasCheckbox = type==1 || type==2;
		this.checkable = type==2;
		this.itemLayout = 3;
	}


	public String getTypeName()
	{
		if (itemType==1)
			return "radiobox";
		else if (itemType==2)
			return "checkbox";
		else if (itemType==3)
			return "listitem";
		else
			return "popup";
	}

	
	public void layout(int viewWidth, int viewHeight)
	{		
		
		if (!this.hasCheckbox) {
			
			super.layout(viewWidth, viewHeight);
			
		}
		else {
			
			if (checkedImage==null)
				checkedImage = createCheckedImage();
			// With noImage set, no unchecked image is built, so an unchecked item shows no image
			// and only the checked image sets the size.
			if (uncheckedImage==null && !noImage)
				uncheckedImage = createUncheckedImage();
			
			int checkwidth = checkedImage.getWidth();
			if (!noImage && uncheckedImage.getWidth()>checkwidth)
				checkwidth = uncheckedImage.getWidth();
			// The image column is the wider image plus FormItem.padding; for example, a 12 pixel
			// default check with a padding of 2 reserves 14 pixels.
			int checkext = checkwidth+FormItem.padding;
			imageWidth = checkext;
			
			int checkheight = checkedImage.getHeight();
			if (!noImage && uncheckedImage.getHeight()>checkheight)
				checkheight = uncheckedImage.getHeight();
									
			// The content is laid out in the space left after the image column and is then shifted
			// right past it.
			super.layout(viewWidth-checkext, viewHeight-checkext);
			contentX += checkext;
			
			// grow the content to the image height if it is lower
			if (contentHeight < checkheight) {
				// A taller image grows the content height, and imageOffsetY pushes the content
				// down by the difference; for example, text 8 high beside a 12 high image gives an
				// offset of 4.
				imageOffsetY = checkheight - contentHeight;
				contentHeight = checkheight;
				imageOffsetX = 0;
			}
			// otherwise align the image within the content height
			else {
				// imageOffsetX is used as the image's vertical offset within the content height: 0
				// for TOP, the full gap for BOTTOM, else half the gap (content 20, image 12 gives
				// 4).
				if ((anchor & Graphics.TOP) == Graphics.TOP)
					imageOffsetX = 0;
				else if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM)
					imageOffsetX = contentHeight - checkheight;
				else
					imageOffsetX = (contentHeight - checkheight)/2;			
				imageOffsetY = 0;
			}

			// The current image is also chosen here because the images may not exist until the
			// first layout.
			if (checked)
				currentImage = checkedImage;
			else
				currentImage = uncheckedImage;
			
		}
	}
	

	private Image createCheckedImage()
	{
		if (this.checkable) {
			
			if (checkImageOn==null) {
				
				checkImageOn = Image.createImage(12,12);
				
				Graphics g = checkImageOn.getGraphics();
				g.setColor(foreground);
				g.drawRect(0,0,11,11);
				g.drawRect(1,1,9,9);
				g.drawLine(0,0,11,11);
				g.drawLine(11,0,0,11);
				
			}
			
			return checkImageOn;
			
		}
		else {
			
			if (radioImageOn==null) {
				
				radioImageOn = Image.createImage(11,11);
				
				Graphics g = radioImageOn.getGraphics();
				g.setColor(foreground);
				// Radio images are a filled square holding a white disc; the checked one adds a
				// smaller filled dot in the centre.
				g.fillRect(0,0,12,12);
				g.setColor(0xffffff);
				g.fillArc(1,1,9,9,0,360);
				g.setColor(foreground);
				g.fillArc(3,3,5,5,0,360);
				
			}
			
			return radioImageOn;
		}
	}
	
	private Image createUncheckedImage()
	{
		if (this.checkable) {
			
			if (checkImageOff==null) {
				
				checkImageOff = Image.createImage(12,12);
				
				Graphics g = checkImageOff.getGraphics();
				g.setColor(foreground);
				g.drawRect(0,0,11,11);
				g.drawRect(1,1,9,9);
				
			}
			
			return checkImageOff;
			
		}
		else {
			
			if (radioImageOff==null) {
				
				radioImageOff = Image.createImage(11,11);
				
				Graphics g = radioImageOff.getGraphics();
				g.setColor(foreground);
				g.fillRect(0,0,12,12);
				g.setColor(0xffffff);
				g.fillArc(1,1,9,9,0,360);
			}
			
			return radioImageOff;
		}
	}
			

	public void paintItem(int x, int y, int width, int height, Graphics g)
	{
		if (hasCheckbox) {
			if (currentImage!=null)
				g.drawImage(currentImage, x,y+imageOffsetX, Graphics.TOP|Graphics.LEFT);
			x += imageWidth;
			width += imageWidth;
			y += imageOffsetY;
		}		
		super.paintItem(x,y,width,height,g);
	}
		
    public void applyAttributes(AttributeSet attrs)
    {
        super.applyAttributes(attrs);
        
        if (hasCheckbox) {
        	
        	AttributeSet parentAttrs = null;
        	if (this.parent!=null)
        		parentAttrs = this.parent.attributes;
        	
       		if (itemType==2) {
       			// Keys 9 and 10 name the checked and unchecked image files, and a value on the
       			// item wins over the parent's; "none" for key 10 suppresses the unchecked image.
       			String imageFile = attrs.getString(9);
        		if (imageFile==null && parentAttrs!=null)
        			imageFile = parentAttrs.getString(9);
        		loadImage(imageFile,false);       
        	}
       		
       		if (itemType==2) {
       			String imageFile = attrs.getString(10);
       			if ("none".equals(imageFile))
       				this.noImage = true;
       			else {
	       			if (imageFile==null && parentAttrs!=null)
	       				imageFile = parentAttrs.getString(10);
	       			loadImage(imageFile,true);
       			}
       		}
       		
        }
                
    }
    
    private void loadImage(String imageFile, boolean unchecked)
    {
    	// A missing name or an IOException keeps the current image, so layout later falls back to
    	// the default.
    	if (imageFile==null)
    		return;
    	try {
    		if (unchecked)
    			this.uncheckedImage = Layout.loadImage(imageFile,this,true);
    		else
    			this.checkedImage = Layout.loadImage(imageFile,this,true);
    	}
    	catch (IOException x) {
    	}
    }
    
    public void setChecked(boolean value)
    {
    	this.checked = value;
    	if (this.checked)
    		this.currentImage = checkedImage;
    	else
    		this.currentImage = uncheckedImage;
    }
    
    public void toggle()
    {
    	setChecked(!this.checked);
    }
    				
}
