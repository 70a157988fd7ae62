/**
 * Orders pictures newest first, then by name.
 */
public class DateComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		long t1 = ((MediaDescriptor) o1).getTimestamp();
		long t2 = ((MediaDescriptor) o2).getTimestamp();
		if (t1 != t2) {
			return t1 > t2 ? -1 : 1;
		}
		return new NameComparator().compare(o1, o2);
	}
}
