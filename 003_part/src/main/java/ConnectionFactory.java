import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Opens the HTTP connections of the application with their common headers.
 */
public class ConnectionFactory {

	/** the user's MSISDN, when the network told it */
	public static String userMsisdn;
	/** the country prefix that overrides the SMSC's, when set */
	public static String countryPrefix;

	public static HttpConnection open(HttpConnectionConfig config) throws IOException {
		HttpConnection c = (HttpConnection) Connector.open(config.getUrl(), Connector.READ_WRITE, true);
		c.setRequestProperty("User-Agent", "Java Client: Profile/MIDP-2.0 Configuration/CLDC-1.1");
		c.setRequestProperty("X-newbay-client", "Carrier_UGC_JC_2.09.13");
		if (userMsisdn != null) {
			c.setRequestProperty("wap-network-info", "mUserMsisdn:" + userMsisdn);
		}
		config.setRequestHeaders(c);
		return c;
	}
}
