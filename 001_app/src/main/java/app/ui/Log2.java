/*
 * Formats log lines that carry the time elapsed since the class loaded, with an optional class and
 * method and an optional format prefix. The public log overloads all route to one builder, passing
 * null for the parts they omit.
 */
package app.ui;

public final class Log2
{
	private static final long startTime = System.currentTimeMillis();

	private static void logEntry(String clazz, String method, String format, String message, int level )
	{
		StringBuffer buf = new StringBuffer();
		buf.append( "###### ");


		// The layout is "###### [mm:ss:mmm Class.method] format :: message". The method part
		// appears only when a class is given.
		buf.append( "[" );
		buf.append( formatTime() );
		if ( clazz != null )
		{
			buf.append(" ");
			buf.append( clazz );
			if ( method != null )
			{
				buf.append( "." );
				buf.append( method );
			}
		}
		buf.append( "] ");

		if( format != null ) {
			buf.append( format ).append( " :: " );
		}

		if( message != null ) {
			buf.append( message );
		}

		buf.toString();
	}

	/**
	 * Example: 75042 ms elapsed gives m = 1, s = 15, ms = 42, formatted as "01:15:042". Minutes
	 * are not wrapped, so they grow past two digits after 99.
	 */
	private static String formatTime()
	{
		int t = (int)( System.currentTimeMillis() - startTime );

		int m = t / 60000;
		int s = (t - 60000*m) / 1000;
		int ms = t - 60000*m - s * 1000;

		StringBuffer buf = new StringBuffer();
		if( m < 10 ) buf.append( '0' );
		buf.append( m ).append( ':' );
		if( s < 10 ) buf.append( '0' );
		buf.append( s ).append( ':' );
		if( ms < 100 ) buf.append( '0' );
		if( ms < 10 ) buf.append( '0' );
		buf.append( ms );
		return buf.toString();
	}

	public static final void log(String clazz, String method, String format, String message)
	{
		logEntry( clazz, method, format, message, 1 );
	}

	public static final void log(String clazz, String method, String message)
	{
		logEntry( clazz, method, null, message, 1 );
	}

	public static final void log(String clazz, String method)
	{
		logEntry( clazz, method, null, null, 1 );
	}

	public static final void log(String message)
	{
		logEntry( null, null, null, message, 2 );
	}
}
