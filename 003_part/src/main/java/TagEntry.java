/**
 * Holds a name and an array of values, which start as an empty name and an empty array.
 */
public class TagEntry {

	private String name = "";
	private String[] values = new String[0];

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String[] getValues() {
		return values;
	}

	public void setValues(String[] values) {
		this.values = values;
	}
}
