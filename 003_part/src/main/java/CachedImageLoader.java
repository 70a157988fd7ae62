/*
 * Passes every render request for a path and size straight to the parent ImageRenderer and returns
 * the image it gives back.
 */
import javax.microedition.lcdui.Image;

public class CachedImageLoader extends ImageRenderer {
	
	public CachedImageLoader() {
	}
	
	public Image renderImage(String path, int width, int height) throws Exception, OutOfMemoryError {
		
		Image image = null;

		if (image == null) {
			image = super.renderImage(path, width, height);
		}

		return image;
	}
}
