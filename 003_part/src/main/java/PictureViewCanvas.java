/*
 * Full-screen LCDUI canvas that shows a picture preview inside a theme frame and turns command
 * presses into controller state changes. load stores the path and starts a PictureLoader thread,
 * which fills the preview and raw bytes through the setters and then shows this canvas;
 * startLoading sets the skip flag and stops that loader. paint fills the screen white, draws the
 * scaled theme frame, then shows a skip notice, the centered preview, or an error text. Mode 1
 * offers OK and Themes and draws the selected theme, while mode 2 clears the theme and offers only
 * Back.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class PictureViewCanvas extends Canvas
implements CommandListener {
	
	private final Command themesCommand = new Command("Themes", Command.SCREEN, 2);
	
	private Canvas 		 canvas;
	private AppController controller;
	private Logger log;
	private int    mode;
	private String path;
	private Image  image;
	private Image  theme;
	private String themeName = "No Theme";
	private byte[] imageData;
	private boolean rotated = false;
	private int viewX = 0;
	private int viewY = 0;
	
	private boolean enabled = true;
	
	private PictureLoader loader;
	
	/**
	 * Volatile because the loader thread polls it while the UI thread sets it.
	 */
	private volatile boolean skipLoading = false;
	
	public PictureViewCanvas(AppController controller) {
		
		canvas = this;
		
		super.setTitle("Show Picture");
		
		this.controller = controller;
		this.mode       = controller.getMode();
		this.log        = Logger.getLogger("PictureViewCanvas");
		
		// A screen taller than wide counts as rotated: paint turns the theme frame 90 degrees, and
		// the loader orients the preview to match.
		if (getWidth() < getHeight()) {

			rotated = true;
		}
		
		if (mode == 1) {

			addCommand ( Commands.OK    );
			addCommand ( themesCommand);
		}
		
		addCommand(Commands.BACK);
		setCommandListener(this);
	}

	public void paint(Graphics g) {
		
		// commandAction disables painting while a state change is pending, and the loader
		// re-enables it on its next run.
		if (!enabled) return;
		
		int width   = getWidth();
		int height  = getHeight();
		
		g.setColor(0xff, 0xff, 0xff);
		g.fillRect(0, 0, width, height);
		
		try {
			if (mode == 1) {
				
				// The theme is reloaded from the model on every repaint, because it is cleared
				// after each draw.
				showTheme(themeName);
			}
			else if (mode == 2) {

				theme = null;
			}
			
			// Falls back to the bundled plain frame and resets the view offsets to zero.
			if (this.theme == null) {
				
				try {

					this.theme = Image.createImage("/no_theme_frame.png");
				} 
				catch (IOException e) {

					this.log.error("paint(), IOException: " + e);
				}
				
				viewX = 0;
				viewY = 0;
			}
			
			if (rotated) {

				// The rotated frame is drawn into an image with swapped sides, then scaled to the
				// whole canvas below.
				Image rotatedTheme = Image.createImage(theme.getHeight(), theme.getWidth());
				
				Graphics rotatedGraphics = rotatedTheme.getGraphics();
				rotatedGraphics.drawRegion(
						theme, 
						0, 0, 
						theme.getWidth(), 
						theme.getHeight(), 
						Sprite.TRANS_ROT90, 
						0, 0, 
						0);
				
				theme = rotatedTheme;
				rotatedTheme = null;
			}
			
			theme = ImageScaler.scaleImage(theme, width, height);
			
			g.drawImage(this.theme, 0, 0, Graphics.TOP | Graphics.LEFT);
			
			// Dropped after drawing so the scaled frame is not kept between repaints.
			theme = null;
		}
		catch(OutOfMemoryError e) {

			this.log.error("paint(), #1 OutOfMemoryError:" + e);
			// Releasing the preview makes the second block show the error text, unless loading was
			// skipped.
			image = null;
		}

		try {
			
			int halfHeight = getHeight() / 2;
			
			log.debug("paint() _image=" + image);
			log.debug("paint() _theme=" + theme);

			// A cancelled load shows the skip notice even when a preview exists.
			if ( skipLoading == true ) {

				Font font = Font.getFont ( Font.FONT_STATIC_TEXT, Font.STYLE_PLAIN, Font.SIZE_SMALL );
				g.setFont(font);
				
				int fontHeight = font.getHeight();

				int startY = 20;
				int offsetX = 40;
				g.setColor(0x00, 0x00, 0x00);
				g.drawString( "Loading preview",   offsetX, startY + (fontHeight*2), Graphics.LEFT|Graphics.TOP );
				g.drawString( "image was skipped.",offsetX, startY + (fontHeight*3), Graphics.LEFT|Graphics.TOP );

				try {

					startY += fontHeight*5;
					Image imageError = Image.createImage("/imgerror.png");
					g.drawImage(imageError, getWidth()/2, startY, Graphics.HCENTER | Graphics.TOP);
				} 
				catch (IOException e) {
					
					this.log.error("Standard error image could not be loaded!");
				}
			}
			else if (image != null) {
				
				// Centers the preview, overwriting whatever offsets the loader set.
				viewX = (width  - image.getWidth())  / 2;
				viewY = (height - image.getHeight()) / 2;
				
				g.drawImage(image, viewX, viewY, Graphics.LEFT | Graphics.TOP);
			}
			else {
					
				Font font = Font.getFont ( Font.FONT_STATIC_TEXT, Font.STYLE_PLAIN, Font.SIZE_SMALL );
				g.setFont(font);
				
				int fontHeight = font.getHeight();

				int startY = 20;
				int startX = 20;
				g.setColor(0x00, 0x00, 0x00);
				g.drawString("Preview picture could not ",    startX, startY,                   Graphics.LEFT|Graphics.TOP);
				g.drawString("be loaded because of big ",     startX, startY + fontHeight,      Graphics.LEFT|Graphics.TOP);
				g.drawString("picture size.",                 startX, startY + (fontHeight*2),  Graphics.LEFT|Graphics.TOP);
				g.drawString("This does not affect ",         startX, startY + (fontHeight*3),  Graphics.LEFT|Graphics.TOP);
				g.drawString("sending negatively.",           startX, startY + (fontHeight*4),  Graphics.LEFT|Graphics.TOP);

				try {

					startY += fontHeight*5;
					Image imageError = Image.createImage("/imgerror.png");
					g.drawImage(imageError, getWidth()/2, startY, Graphics.HCENTER | Graphics.TOP);
				} 
				catch (IOException e) {
					
					log.error("Standard error image could not be loaded!");
				}
			}
		}

		catch(OutOfMemoryError e) {

			this.log.error("paint(), #2 OutOfMemoryError:" + e);
		}
	}
	
	public void commandAction(Command command, Displayable displayable) {

		// Within commandAction, only Themes turns painting back on.
		this.enabled = false;

		if (this.mode == 1) {

			if (command == Commands.OK) {

				this.controller.setState(25);
			}
			else if (command == themesCommand) {

				this.enabled = true;

				this.controller.setState(24);
			}
			else if (command == Commands.BACK) {

				this.image     = null;
				this.imageData = null;
				this.theme     = null;
				
				// Back goes to state 21 from 40 and to 50 from 41; in any other state it only
				// clears the images.
				if (this.controller.getState() == 40) {

					this.controller.setState(21);
				}
				else if (this.controller.getState() == 41) {

					this.controller.setState(50);
				}
			}
		}
		else if (mode == 2) {
			
			if (command == Commands.BACK) {

				this.image     = null;
				this.imageData = null;
				this.theme     = null;
				
				// Requests garbage collection after dropping the image references, before
				// switching to state 0.
				System.gc();

				this.controller.setState(0);
			}
		}
	}

	public void setImageData(byte[] imageData) {

		// Unlike setImageDataOf, this also drops the current preview.
		this.image     = null;
		this.imageData = imageData;
	}

	public void showTheme(String themeName) {
		
		this.themeName = themeName;
		
		PostcardController controller = (PostcardController) this.controller;
		
		// Each album entry is a String array: index 1 is compared with the theme name, and index 4
		// is decoded into the frame image. A later match overwrites an earlier one.
		Vector albums = controller.getModel().getAlbumsForStatus(controller.getCaption());
		
		for(int i = 0, size = albums.size(); i < size; i++) {

			String[] values = (String[]) albums.elementAt(i);
			
			if (values[1].equals(themeName)) {
				
				byte[] data = Codec.decode(values[4]);
				
				theme = Image.createImage(data, 0, data.length);
			}
		}
		
		// Name "1" clears the theme, which paint then replaces with the plain frame. Name "4"
		// makes a 25x20 solid fill, which paint scales to the canvas.
		if (themeName.equals("1")) {
			
			theme = null;
		} 
		else if (themeName.equals("4")) {
			
			theme = Image.createImage(25, 20);
			Graphics g = theme.getGraphics();
			g.setColor(0xF4, 0x7C, 0x1F);
			g.fillRect(0, 0, super.getWidth(), super.getHeight());
		}
	}

	public void startLoading() {

		// The skip flag is set before the loader is stopped, so its next poll returns early. The
		// canvas is shown here because the loader's early return skips that step. load must have
		// run first, since loader is null until then.
		this.skipLoading = true;
		loader.stop2();
		
		this.controller.getDisplay().setCurrent ( this.canvas );
	}

	public void load(String path) {

		this.path = path;
		this.loader = new PictureLoader(this);
		// Each call starts a new thread and replaces the loader reference, so stop2 reaches only
		// the latest loader.
		new Thread(this.loader).start();
	}

	public void setEnabled(boolean enabled) {

		this.enabled = enabled;
	}

	public void setSkipLoading(boolean skipLoading) {

		this.skipLoading = skipLoading;
	}

	public boolean isSkipLoading() {

		return this.skipLoading;
	}

	public AppController getController() {

		return this.controller;
	}

	public void setPreviewX(int viewX) {

		this.viewX = viewX;
	}

	public void setPreviewY(int viewY) {

		this.viewY = viewY;
	}

	public int getMode() {

		return this.mode;
	}

	public String getPath() {

		return this.path;
	}

	public void setPreview(Image image) {

		this.image = image;
	}

	public Image getPreview() {

		return this.image;
	}

	public Canvas getCanvas() {

		return this.canvas;
	}

	public Logger getLog() {

		return this.log;
	}

	// only replaces the raw data, the current preview image stays
	public void setImageDataOf(byte[] imageData) {

		this.imageData = imageData;
	}

	public byte[] getImageData() {

		return this.imageData;
	}

	public boolean isRotated() {

		return this.rotated;
	}
	
}
