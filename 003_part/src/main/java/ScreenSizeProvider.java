/**
 * Reports PixotaMIDlet's static thumbnail width and height as a LoadSource.
 */
public class ScreenSizeProvider implements LoadSource {

	public int getWidth() {
		return PixotaMIDlet.thumbWidth;
	}

	public int getHeight() {
		return PixotaMIDlet.thumbHeight;
	}
	
	

}
