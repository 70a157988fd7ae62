/*
 * Keeps one shared registry that maps names to Nameable objects, plus a list of Radio listeners
 * that are told about timer ticks. Callers get the registry through getInstance, which creates it
 * on first use.
 */
package app.ui;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class ApplicationRegistry
{
	/**
	 * Keyed by each object's getName(), so registering a second object with the same name replaces
	 * the first.
	 */
	private Hashtable/*<String, Nameable>*/ applications = new Hashtable();

	private static ApplicationRegistry instance = null;
	private ApplicationRegistry() {
	}

	public static final ApplicationRegistry getInstance()
	{

		if ( instance == null )
			instance = new ApplicationRegistry();

		return instance;
	}

	public final void register( Nameable n )
	{
		applications.put( n.getName(), n );
	}

	public final Nameable find( String name )
	{
		return (Nameable)applications.get( name );
	}

	public final String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append( "Applications:" );
		// Hashtable enumeration order is not the order of registration, and each entry is preceded
		// by " ,", giving for example "Applications: ,a ,b".
		for( Enumeration e = applications.elements(); e.hasMoreElements(); )
		{
			sb.append( " ," ).append( (Nameable)e.nextElement() );
		}
		return sb.toString();
	}

	/**
	 * Only drops the shared reference, so the next getInstance builds a fresh, empty registry;
	 * references already held elsewhere keep the old one.
	 */
	public final void reset() {
		instance = null;
	}

	private Vector listeners = null;

	public final void addListener(Radio rad) {
		if (listeners == null) listeners = new Vector();
		listeners.addElement(rad);
	}

	/**
	 * Calls onTimer(t) on each registered Radio in the order added, skipping null entries; it does
	 * nothing before the first addListener.
	 */
	public final void notifyListeners(int t) {
		if (listeners==null) return;
		Object o;
		Radio rad;
		for (Enumeration e = listeners.elements(); e.hasMoreElements();) {
			if ((o = e.nextElement()) != null) {
				rad = ( (Radio) (o));
				rad.onTimer(t);
			}
		}
	}
}
