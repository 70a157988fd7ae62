/**
 * Orders pictures by file name, ignoring case.
 */
public class NameComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		return ((MediaDescriptor) o1).getFileName().toLowerCase()
				.compareTo(((MediaDescriptor) o2).getFileName().toLowerCase());
	}
}
