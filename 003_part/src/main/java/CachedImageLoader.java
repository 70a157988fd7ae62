import javax.microedition.lcdui.Image;

public class CachedImageLoader extends ImageLoaderBase {
	
	public CachedImageLoader() {
	}
	
	public Image loadImage(String path, int width, int height) throws Exception, OutOfMemoryError {
		
		Image image = null;

		if (image == null) {
			image = super.loadImage(path, width, height);
		}

		return image;
	}
}
