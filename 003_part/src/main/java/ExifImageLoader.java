import java.io.InputStream;

import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Image;

/**
 * Loads the thumbnail stored in a JPEG's EXIF data, or the picture when it has none.
 */
public class ExifImageLoader extends ImageRenderer {

	public Image renderImage(String path, int width, int height) throws Exception, OutOfMemoryError {
		byte[] thumbnail = null;
		InputConnection ic = host.openFileConnection(path);
		if (ic != null) {
			InputStream in = ic.openInputStream();
			try {
				thumbnail = new ExifThumbnailExtractor(in).getThumbnail();
			} catch (Exception e) {
			} finally {
				in.close();
				ic.close();
			}
		}
		if (thumbnail == null || cancelled) {
			return super.renderImage(path, width, height);
		}
		return ImageScaler.scaleImage(Image.createImage(thumbnail, 0, thumbnail.length), width, height);
	}
}
