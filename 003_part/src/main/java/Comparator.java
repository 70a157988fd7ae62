/**
 * Orders two objects, giving a negative, zero or positive result.
 */
public interface Comparator {

	public int compare(Object o1, Object o2);
}
