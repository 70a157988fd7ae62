/**
 * Prints the messages of a named component at or above its level.
 */
public class Logger {

	private String name;
	/**
	 * Starts at INFO, so debug messages are dropped until setLevel(LogLevel.DEBUG).
	 */
	private int level = LogLevel.INFO;

	private Logger(String name) {
		this.name = name;
	}

	public static Logger getLogger(String name) {
		// Each call makes a new Logger, so a level set on one is not shared by another of the same
		// name.
		return new Logger(name);
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void debug(String message) {
		print(LogLevel.DEBUG, message);
	}

	public void info(String message) {
		print(LogLevel.INFO, message);
	}

	public void error(String message) {
		print(LogLevel.DEFAULT, message);
	}

	private void print(int messageLevel, String message) {
		// error() uses DEFAULT (2), which prints unless the level was set above 2.
		if (messageLevel >= level) {
			System.out.println("[" + name + "] " + message);
		}
	}
}
