/**
 * Orders MediaDescriptor objects with unmarked ones before marked ones, using NameComparator when
 * both have the same mark; any pair where either object is not a MediaDescriptor compares as
 * equal.
 */
public class ItemComparator implements Comparator{

	public int compare(Object arg0, Object arg1)
    {      
        if(arg0 instanceof MediaDescriptor && arg1 instanceof MediaDescriptor)
        {
            boolean item1Marked = ((MediaDescriptor)arg0).isMarked();
            boolean item2Marked = ((MediaDescriptor)arg1).isMarked();
            
            if (item1Marked && !item2Marked)
            	return 1;

            if (item2Marked && !item1Marked)        	
            	return -1;
            
            return new NameComparator().compare(arg0, arg1);
        }
               
        return 0;
    }    
}
