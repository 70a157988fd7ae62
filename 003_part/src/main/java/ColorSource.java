/**
 * A colour of a style.
 */
public class ColorSource {

	private int color;

	public ColorSource(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}
}
