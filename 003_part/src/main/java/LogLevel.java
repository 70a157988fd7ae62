/**
 * Logger levels in rising order; a message prints at or above the set level.
 */
public class LogLevel {

	public static final int DEBUG = 0;
	public static final int INFO = 1;
	/** errors only */
	public static final int DEFAULT = 2;
}
