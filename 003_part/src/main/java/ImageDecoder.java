import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Reads a JPEG's size from its frame header and decodes it into pixels (with the platform's decoder).
 */
public class ImageDecoder {

	private int[] pixels;
	private int width;
	private int height;

	/** @return {width, height}, or null when the stream is no JPEG */
	public int[] readDimensions(InputStream in) throws IOException {
		if (in.read() != 0xff || in.read() != 0xd8) {
			return null;
		}
		while (true) {
			int b = in.read();
			while (b == 0xff) {
				b = in.read();
			}
			if (b < 0) {
				return null;
			}
			int length = (in.read() << 8) | in.read();
			if (b >= 0xc0 && b <= 0xcf && b != 0xc4 && b != 0xc8 && b != 0xcc) {
				in.read();
				int h = (in.read() << 8) | in.read();
				int w = (in.read() << 8) | in.read();
				return new int[] { w, h };
			}
			if (length < 2) {
				return null;
			}
			in.skip(length - 2);
		}
	}

	public void decode(byte[] data) {
		Image image = Image.createImage(data, 0, data.length);
		width = image.getWidth();
		height = image.getHeight();
		pixels = new int[width * height];
		image.getRGB(pixels, 0, width, 0, 0, width, height);
	}

	public int[] getPixels() {
		return pixels;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void close() {
		pixels = null;
	}
}
