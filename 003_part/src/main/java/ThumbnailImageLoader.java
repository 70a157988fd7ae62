import javax.microedition.lcdui.Image;

public class ThumbnailImageLoader extends ImageRenderer {

	/*
	 * Loads the image from the "thumb/" subfolder next to the given path and scales it.
	 */
	public Image renderImage(String path, int width, int height) throws Exception, OutOfMemoryError {
		Image image = null, scaledImage = null;
		int i = path.lastIndexOf('/');
		String filePath = path.substring(0, i+1);
		String fileName = path.substring(i+1, path.length());
		
		if(cancelled){
			return null;
		}
		byte bytes[] = host.getFileBytes(filePath+"thumb/"+fileName);

		if(cancelled){
			return null;
		}
		scaledImage = Image.createImage(bytes, 0, bytes.length);
		bytes = null;
		if(cancelled){
			return null;
		}
		if (scaledImage == null) {
			image = super.renderImage(path, width, height); // no thumbnail, load the full image
		}
		else {
			image = ImageScaler.scaleImage(scaledImage, width, height);
		}
		
		return image;
	}
}
