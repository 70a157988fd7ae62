/*
 * Runs on its own thread. It sends the current configuration version, the locale and the SMSC
 * country to the configuration URL, lets the config parse the reply, and reports the outcome to
 * the listener as an event number. Streams and the connection are closed in every case.
 */
import java.io.InputStream;

import javax.microedition.io.HttpConnection;

/**
 * Asks the server for a newer destination configuration of the country and merges it.
 * Events: 100 updated, 101 failed, 102 no newer configuration, 103 roaming.
 */
public class ConfigurationUpdateRequest extends HttpGatewayConnection implements Runnable {

	private DestinationConfig config;
	private String locale;

	public ConfigurationUpdateRequest(boolean roamingAllowed, DestinationConfig config, String locale) {
		super(roamingAllowed);
		this.config = config;
		this.locale = locale;
	}

	public void run() {
		HttpConnection c = null;
		InputStream in = null;
		try {
			fetch();
			String country = ModelFacade.getInstance().getSmscCountry();
			c = ConnectionFactory.open(new HttpConnectionConfig(
					DestinationConfig.getFullUrlPattern() + "/ugc-destination-config"));
			c.setRequestProperty("x-newbay-config-version", config.getVersion());
			c.setRequestProperty("x-newbay-locale", locale == null ? "" : locale);
			c.setRequestProperty("x-newbay-country", country);
			checkResponseCode(c);
			handleCountryHeader(c);
			// Saved before parseConfig so the comparison below tells an update (100) from a reply
			// that left the version unchanged (102).
			String version = config.getVersion();
			in = c.openInputStream();
			config.parseConfig(in, country);
			notifyListener3(version.equals(config.getVersion()) ? 102 : 100);
		} catch (ConnectionException e) {
			// A refusal with status 501 is reported as roaming (103); any other refusal is
			// reported as failed (101).
			notifyListener3(e.getStatusCode() == 501 ? 103 : 101);
		} catch (Exception e) {
			log.error("run() " + e);
			notifyListener3(101);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (c != null) {
					c.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
