/**
 * Sleeps for the given milliseconds. An interrupt ends the sleep early and is ignored.
 */
public class ThreadUtil {

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}
}
