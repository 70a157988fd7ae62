/**
 * Orders pictures by their full path: folder by folder.
 */
public class MediaComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		return ((MediaDescriptor) o1).getLocator().compareTo(((MediaDescriptor) o2).getLocator());
	}
}
