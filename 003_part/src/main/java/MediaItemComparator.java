/**
 * Puts unmarked media descriptors before marked ones, then orders by name; any pair not both
 * descriptors compares equal.
 */
public class MediaItemComparator
	implements Comparator
{
	public int compare(Object o1, Object o2)
	{
		if (((o1 instanceof MediaDescriptor)) && ((o2 instanceof MediaDescriptor)))
		{
			boolean b1 = ((MediaDescriptor)o1).isMarked();
			boolean b2 = ((MediaDescriptor)o2).isMarked();

			if ((b1) && (!b2))
				return 1;
			if ((!b1) && (b2))
				return -1;

			return new NameComparator().compare(o1, o2);
		}
		return 0;
	}
}
