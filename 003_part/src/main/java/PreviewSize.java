/**
 * Holds a width and a height fixed at construction and read back through two getters.
 */
public class PreviewSize implements LoadSource {

	private int width;
	private int height;

	public PreviewSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
