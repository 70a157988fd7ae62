/*
 * Fetches an image's bytes from the host by URN, decodes them and scales the result to the given
 * size; returns null when there are no bytes or cancelled is set.
 */
import javax.microedition.lcdui.Image;

public class ImageRenderer {	
		
	public ModelFacade host;
	public boolean cancelled;
	
	public void setHost(ModelFacade host)
	{
		this.host = host;	
	}
		
	public Image renderImage(String urn, int defaultWidth, int defaultHeight) throws Exception, OutOfMemoryError
	{
		byte[] bytes = host.getFileBytes(urn);
		// cancelled is checked after the fetch, so a cancel set while getFileBytes ran still skips
		// decoding.
		if (cancelled || bytes == null) {
			return null;
		}
		Image image = Image.createImage(bytes, 0, bytes.length);
		return ImageScaler.scaleImage(image, defaultWidth, defaultHeight);
	}
		
}
