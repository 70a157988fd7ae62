/**
 * Orders pictures by the type their file name ends with (JPG before jpg), then by name.
 */
public class TypeComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		String n1 = ((MediaDescriptor) o1).getFileName();
		String n2 = ((MediaDescriptor) o2).getFileName();
		int c = n1.substring(n1.lastIndexOf('.') + 1).compareTo(n2.substring(n2.lastIndexOf('.') + 1));
		return c != 0 ? c : new NameComparator().compare(o1, o2);
	}
}
