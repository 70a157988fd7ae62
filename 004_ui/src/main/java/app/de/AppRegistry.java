/*
 * Keeps one process-wide table of named applications, keyed by each app's getName() value, and
 * offers static helpers that pass a URL to the platform through a MIDlet. getInstance creates the
 * registry the first time it is called, and register, get and list read and write its Hashtable.
 * reset drops the static reference, so the next getInstance call starts with an empty table.
 * openUrl reports whether platformRequest threw, and configuration can make it end the application
 * afterwards.
 */
package app.de;

import com.lorvotro.de.Main;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

public final class AppRegistry {

	private Hashtable applications;
	private static AppRegistry instance;

	private AppRegistry() {
		applications = new Hashtable();
	}

	public static final AppRegistry getInstance() {
		if (instance == null) {
			instance = new AppRegistry();
		}
		return instance;
	}

	/**
	 * Registering a second app under the same name replaces the first one.
	 */
	public final void register(Named app) {
		applications.put(app.getName(), app);
	}

	public final Named get(String id) {
		return (Named) applications.get(id);

	}

	/**
	 * Returns a new Vector in the Hashtable's enumeration order, so callers can change it without
	 * touching the registry.
	 */
	public final Vector list() {
		Vector apps = new Vector();
		for (Enumeration i = applications.elements(); i.hasMoreElements();) {
			apps.addElement(i.nextElement());
		}
		return apps;
	}

	public static final boolean openUrlWithDefault(String url) {
		return openUrl(url, Main.getInstance());
	}


	/**
	 * Returns false only when platformRequest throws. The exit check below runs either way, so
	 * with a matching mwUA value or mwBrowserExit set to "on" the application exits even after a
	 * failed request.
	 */
	public static final boolean openUrl(String url, MIDlet midlet) {
		boolean success = true;
		Debug.logLine("-==openURL is call==-");
		try {
			Debug.logLine("-==first try==-");
			midlet.platformRequest(url);
		} catch (Exception ex) {
			if (Debug.isDebug()) {
				Debug.logError("openUrl", ex);
			}
			ex.printStackTrace();
			success = false;
		}
		// some devices need the application closed before the browser opens
		if (Config.getProperty("mwUA") != null && Config.getProperty("mwUA").startsWith("Nokia-7373")
				|| "on".equals(Config.getProperty("mwBrowserExit"))) {
			Debug.logLine("-==must exit application before open wap broswer==-");
			Main.exitApp();
		}
		return success;
	}

	public final String toString() {
		StringBuffer appsString = new StringBuffer("Applications:");
		for (Enumeration i = applications.elements(); i.hasMoreElements();) {
			appsString.append(" ,").append((Named) i.nextElement());
		}
		return appsString.toString();
	}

	/**
	 * Only the static reference is cleared; callers already holding the old instance keep its
	 * table.
	 */
	public final void reset() {
		instance = null;
	}

}
