/*
 * Gallery list screen with a header of three titles that the left and right keys cycle through,
 * wrapping at both ends, and the chosen title is set as the label of every item. paint draws the
 * inherited screen and then the header: two grey rules, an arrow image at each side and the
 * current title centred between them. Thumbnails are sized by a ScreenSizeProvider.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MediaGalleryList extends MediaGalleryScreen 
{
	/**
	 * Indexed by selectedIndex, so that value must stay between 0 and 2.
	 */
	public String[] titles = new String[3];
	public int selectedIndex = 0;

	private Image navLeftImage;
	private Image navRightImage;
	
    public MediaGalleryList(AppController app, AttributeSet attributes)
    {
        super(Strings.get(45), app);
        titles[0] = Strings.get(123);
        titles[1] = Strings.get(14);
        titles[2] = Strings.get(143);
        layout(attributes);
        log = Logger.getLogger("ListMediaGallery");
        log.setLevel(LogLevel.DEBUG);
        
        // A failed load is ignored and leaves the image field null.
        try {
        	navLeftImage = Image.createImage("/navLeftS.png");
        } catch (IOException e) {
        	
        }
        try {
        	navRightImage = Image.createImage("/navRightS.png");
        } catch (IOException e) {
        	
        }
        
    }

	public MediaItem createItem(MediaDescriptor descriptor) {
		MediaItemView view = new MediaItemView(descriptor, Layout.MEDIA_ITEM);
		return view;
	}    
    
	/**
	 * Each item on the screen is cast to MediaItem and relabelled with the chosen title, so the
	 * index must be valid for titles.
	 */
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		
		for (int i = 0; i < size(); i++) {
			((MediaItem) getItem(i)).setLabel(titles[selectedIndex]);
		}
	}
	
    /**
     * The header uses fixed coordinates: rules at y 30 and 55 from x 5 to 235, arrows centred
     * vertically on y 44 at each edge, and the title top-aligned at y 35 and centred on x 120.
     */
    public void paint(Graphics g) {
    	super.paint(g);
    	g.setColor(0xaa, 0xaa, 0xaa);
    	
    	g.drawLine(5, 30, 235, 30);
    	
    	g.drawImage(navLeftImage, 5, 44, Graphics.VCENTER|Graphics.LEFT);
    	g.setColor(0x4d, 0x4d, 0x4d);
    	
    	g.drawString(titles[selectedIndex], 120, 35, Graphics.TOP|Graphics.HCENTER);
    	
    	g.drawImage(navRightImage, 234, 44, Graphics.VCENTER|Graphics.RIGHT);

    	g.setColor(0xaa, 0xaa, 0xaa);
    	g.drawLine(5, 55, 235, 55);
    }
    
    public boolean handleKey(int keyCode, int gameAction)
    {
        // Example: LEFT at index 0 wraps to 2 and RIGHT at index 2 wraps to 0. Both consume the
        // key, and every other action goes to the parent screen.
        switch (gameAction)
        {
        	case Canvas.LEFT:
        		selectedIndex--;
        		if (selectedIndex < 0) {
        			selectedIndex = titles.length-1;
        		}
        		setSelectedIndex(selectedIndex);
        		return true;
        	case Canvas.RIGHT:
        		selectedIndex++;
        		if (selectedIndex >= titles.length) {
        			selectedIndex = 0;
        		}
        		setSelectedIndex(selectedIndex);
        		return true;
        	default: 
        		return super.handleKey(keyCode, gameAction);
        }
    }
    
	public LoadSource createLoadSource() {
		return new ScreenSizeProvider();
	}

	public void addCommands() {
		addCommand(selectCommand);
		addCommand(backCommand);
		addCommand(PhotoalbumController.MARK);
		addCommand(PhotoalbumController.UNMARK);
		addCommand(PhotoalbumController.POSTCARD);
		addCommand(PhotoalbumController.DELETE);
		addCommand(PhotoalbumController.SORT);
		addCommand(PhotoalbumController.GRID);
		addCommand(PhotoalbumController.PAUSE);
		addCommand(PhotoalbumController.RESUME);
		addCommand(PhotoalbumController.CANCEL_UPLOADS);
	}

	/** Upload and unmark all are offered while pictures are marked. */
	public void updateCommands() {
		if (mediaStore.countMarked() > 0) {
			addCommand(Commands.UPLOAD);
			addCommand(PhotoalbumController.UNMARK_ALL);
		} else {
			removeCommand(Commands.UPLOAD);
			removeCommand(PhotoalbumController.UNMARK_ALL);
		}
	}
}
