/*
 * Static debug logger configured from MIDlet application properties. initLogging must run first;
 * until it does, every flag is false and nothing is logged. When debug is on, events go to
 * DebugConsole and/or System.out. Certain event names also record timestamps, and "PLAYER.STARTED"
 * shows the elapsed times since them.
 */
package app.ui;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Log {
	
	private static boolean consoleOn = false;
	private static boolean debugOn = false;
	private static boolean systemOutOn = false;

	public static final void initLogging(MIDlet midlet) {
		consoleOn    = isFlagOn(midlet, "com-lorvotro-midp-ui-Debug-output-console");
		debugOn      = isFlagOn(midlet, "com-lorvotro-midp-ui-Debug-debug");
		systemOutOn  = isFlagOn(midlet, "com-lorvotro-midp-ui-Debug-output-system");
		isFlagOn(midlet, "mw-DownloadFulltrack");
	}

	private static boolean isFlagOn(MIDlet midlet, String property) {
		String value = midlet.getAppProperty(property);
		// Only the exact strings "on" or "true" count, so a missing property (null) or "TRUE"
		// yields false.
		if ("on".equals(value) || "true".equals(value)) {
			return true;
		}
		return false;
	}
	
	public static final void setDisplay(Display display) {
		DebugConsole.setDisplay(display);
	}
	
	public static final void logLine(String event) {
		// The appended newline means events sent through logLine never equal the timing event
		// names below. Only direct logEvent calls start or stop a measurement.
		logEvent(event + '\n');
	}
	
	public static final void logError(String event, Throwable throwable) {
		logLine("ERROR: " + event + " - " + throwable);
	}

	// timestamps of events, used to measure the delays between them
	private static long rtspNextTime;
	private static long playerClosedTime;
	private static long endOfMediaTime;
	private static long launchStartTime;

	public static final void logEvent(String event) {
		// With debug off, the method returns before any timestamp is recorded, so no timings are
		// measured either.
		if (!isDebugOn()) {
			return;
		}
		if (consoleOn) {
			DebugConsole.append(event);
		}
		if (systemOutOn) {
			System.out.print(event);
		}
		
		if (event.equals("RTSP.NEXT")) {
			rtspNextTime = System.currentTimeMillis();
		}
		if (event.equals("PLAYER.CLOSED")) {
			playerClosedTime = System.currentTimeMillis();
		}
		if (event.equals("PLAYER.END_OF_MEDIA")) {
			endOfMediaTime = System.currentTimeMillis();
		}

		if (event.equals("BOOTLOADER.LAUNCH")) {
			launchStartTime = System.currentTimeMillis();
		}
		if (event.equals("RADIOHOME.LAUNCH")) {
			// launchStartTime is not reset here, so "Total Launch Time" at "PLAYER.STARTED" still
			// measures from the same launch.
			long currentTime = System.currentTimeMillis();
			long timeDifference = currentTime - launchStartTime;
			DebugConsole.showMessage("Splash Screen Time = " + timeDifference + " ms");
		}
		
		if (event.equals("PLAYER.STARTED")) {
			long currentTime = System.currentTimeMillis();
			// Zero marks "no pending start". Each time is shown once and then reset. For example,
			// "PLAYER.CLOSED" at 1000 ms and "PLAYER.STARTED" at 1750 ms shows "Blank Time = 750
			// ms".
			if (playerClosedTime > 0) {
				long timeDifference = currentTime - playerClosedTime;
				DebugConsole.showMessage("Blank Time = " + timeDifference + " ms");
				playerClosedTime = 0;
			}
			if (rtspNextTime > 0) {
				long timeDifference = currentTime - rtspNextTime;
				DebugConsole.showMessage("Buffering Time = " + timeDifference + " ms");
				rtspNextTime = 0;
			}
			if (endOfMediaTime > 0) {
				long timeDifference = currentTime - endOfMediaTime;
				DebugConsole.showMessage("Automatic Next Time = " + timeDifference + " ms");
				endOfMediaTime = 0;
			}
			if (launchStartTime > 0) {
				long timeDifference = currentTime - launchStartTime;
				DebugConsole.showMessage("Total Launch Time = " + timeDifference + " ms");
				launchStartTime = 0;
			}
		}
	}
	
	public static final boolean isDebugOn() {
		return debugOn;
	}
}
