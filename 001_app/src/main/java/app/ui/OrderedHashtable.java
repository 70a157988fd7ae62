/*
 * A Hashtable that remembers key insertion order in a parallel Vector, so keys, elements and
 * toString enumerate in that order. Every mutating override keeps the Vector and the table in
 * step.
 */
package app.ui;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class OrderedHashtable extends Hashtable
{
	private Vector keyOrder;

	public OrderedHashtable()
	{
		keyOrder = new Vector();
	}

	/**
	 * Builds a snapshot Vector of values, so changes made after this call are not seen by the
	 * returned enumeration.
	 */
	public Enumeration elements()
	{
		Vector ret = new Vector();
		for( Enumeration e = keyOrder.elements(); e.hasMoreElements(); )
		{
			ret.addElement( super.get( e.nextElement() ) );
		}
		return ret.elements();
	}

	public Object put( Object key, Object value )
	{
		Object ret = super.put( key, value );
		
		// Removing before appending moves a re-put key to the end, so each key appears exactly
		// once in keyOrder.
		keyOrder.removeElement( key );

		keyOrder.addElement( key );

		return ret;
	}


	public Object remove( Object key )
	{
		Object o = super.remove( key );

		// A Hashtable cannot hold null values, so a null result means the key was absent and
		// keyOrder needs no change.
		if( o != null )
			keyOrder.removeElement( key );

		return o;
	}

	public void clear()
	{
		super.clear();
		keyOrder.removeAllElements();
	}

	// Override to return in the user order
	public Enumeration keys()
	{
		// Enumerates the live Vector rather than a copy.
		return keyOrder.elements();
	}

	public String toString()
	{
		StringBuffer buf = new StringBuffer( 91 );

		for( Enumeration e = keys(); e.hasMoreElements(); )
		{
			Object key = e.nextElement();
			buf.append( " key=" );
			buf.append( key );

			buf.append( " value=" );
			buf.append( get(key) );
			buf.append( '\n' );
		}

		buf.append( ']' );

		return buf.toString();
	}

}
