/**
 * An immutable named resource: a string value with a width and a height, all set in the
 * constructor and read back through getters.
 */
public class ResourceEntry {
	
	private String name;
	private String value;
	
	private int width;
	private int height;

	public ResourceEntry( String name, String value, int width, int height ) {
		this.name = name;
		this.value = value;
		this.width = width;
		this.height = height;
	}
	
	public String getName() {
		return name;
	}
	
	public String getValue() {
		return value;
	}
	
	public int getWidth() {
		return width;
	}
	
	public int getHeight() {
		return height;
	}
	
}
