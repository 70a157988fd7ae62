import java.io.InputStream;

import javax.microedition.io.HttpConnection;

/**
 * Activation on first use: the gateway check, then the registration of the client, whose answer
 * ("Reg: 1; Msisdn: n;") gives the number the network knows the user by.
 * Events: 100 activated, 101 failed, 103 roaming.
 */
public class RegistrationRequest extends HttpGatewayConnection implements Runnable {

	public RegistrationRequest(boolean roamingAllowed, int activated) {
		super(roamingAllowed);
	}

	public void run() {
		try {
			fetch();
			AuthResponse response = new AuthResponse(request(false));
			if (!"1".equals(response.getValue("Reg:"))) {
				throw new Exception("not registered: " + response);
			}
			ConnectionFactory.userMsisdn = response.getValue("Msisdn:");
			notifyListener3(100);
		} catch (ConnectionException e) {
			notifyListener3(e.getStatusCode() == 501 ? 103 : 101);
		} catch (Exception e) {
			log.error("run() " + e);
			notifyListener3(101);
		}
	}

	/** Ends the registration of the client, without telling the listener. */
	public void send() {
		try {
			request(true);
		} catch (Exception e) {
			log.error("send() " + e);
		}
	}

	private String request(boolean unregister) throws Exception {
		HttpConnection c = ConnectionFactory.open(new HttpConnectionConfig(
				DestinationConfig.getFullUrlPattern() + "/ugc-registration"));
		InputStream in = null;
		try {
			if (unregister) {
				c.setRequestProperty("X-newbay-unregister", "1");
			}
			checkResponseCode(c);
			in = c.openInputStream();
			return readMessage(in, c.getLength());
		} finally {
			if (in != null) {
				in.close();
			}
			c.close();
		}
	}
}
