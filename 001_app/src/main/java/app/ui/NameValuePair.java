package app.ui;

/**
 * <P>
 * A NameValuePair object is composed of a name and a value.
 */
public final class NameValuePair {

    public String value;
    public String name;

    public NameValuePair(String name, String value) {
        super();
        this.value = value;
        this.name = name;
    }

    /**
     * Construct a new NameValuePair.
     */
    public NameValuePair() {
    }

    /**
     * Returns true of the value is the empty string or null.
     */
    public final boolean isValueEmpty() {
        return value == null || value.length() == 0;
    }

    /**
     * Returns true of the name is the empty string or null.
     */
    public final boolean isNameEmpty() {
        return name == null || name.length() == 0;
    }

    /**
     * Provides a human-readable form of the name value pair.
     */
    public final String toString() {
        return "name"+
	       "("
                + (name)
                + "):"
                + "value"
                + "("
                + (value)
                + ")";
    }
}
