/*
 * Renders an image from a path at a requested size, taking it from one of three sources. A media
 * entry uses the thumbnail data the host already holds. A file larger than the configured JPEG
 * maximums is fully decoded here. Anything else goes to the inherited renderer. Images from the
 * first two sources are scaled before they are returned.
 */
import java.io.InputStream;

import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Image;

public class DecodingImageLoader extends ImageRenderer {

	public ImageDecoder 	_decoder = null;
	
	public Image renderImage(String path, int width, int height) throws Exception, OutOfMemoryError {
		Image image = null;
		
		if(host.hasMediaEntry(path)){
			// The cancelled flag is checked after each costly step, so a cancelled render stops
			// early and returns null.
			if(cancelled){
				return null;
			}
			byte[] thumb = host.getThumbnailData(path);
			
			if(cancelled){
				return null;
			}
			int[] raw = ByteConverter.toIntArray(thumb);
			if(cancelled){
				return null;
			}

			// Each array is released before the next large allocation so it can be reclaimed,
			// since these steps can raise OutOfMemoryError.
			thumb = null;
			
			int w_h[] = host.getImageDimensions(path);

			if(cancelled){
				return null;
			}
			int width_ = w_h[0];
			int height_ = w_h[1];
			
			image = Image.createRGBImage(raw, width_, height_, false);
			if(cancelled){
				return null;
			}
			
			raw = null;
			
			return ImageScaler.scaleImage(image, width, height);
			
		}
		
		ImageDecoder decoder = new ImageDecoder();
		InputConnection ic = host.openFileConnection(path);
		if(ic != null){
			InputStream is = ic.openInputStream();
			int dim[] = decoder.readDimensions(is);
			is.close();
			ic.close();
			// Only the dimensions are read at first. A missing connection, a null result or a size
			// within both limits leaves image null, which falls through to super.renderImage.
			if(dim != null && (dim[0] > PixotaMIDlet.maximumJpegWidth || dim[1] > PixotaMIDlet.maximumJpegHeight)){
				byte[] bytes = host.getFileBytes(path);
				decoder.decode(bytes);
				bytes = null;
				int raw[] = decoder.getPixels();
				int width_ = decoder.getWidth();
				int height_ = decoder.getHeight();
				image = Image.createRGBImage(raw, width_, height_, false);
				raw = null;
			}
		}
		
		if (image == null) {
			image = super.renderImage(path, width, height);
		}
		else {
			image = ImageScaler.scaleImage(image, width, height);
		}

		return image;
	}
}
