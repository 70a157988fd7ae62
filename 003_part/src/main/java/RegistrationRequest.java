/**
 * Activation: the gateway check on first use. Events: 100 activated, 101 failed, 103 roaming.
 */
public class RegistrationRequest extends HttpGatewayConnection implements Runnable {

	public RegistrationRequest(boolean roamingAllowed, int activated) {
		super(roamingAllowed);
	}

	public void run() {
		try {
			fetch();
			notifyListener3(100);
		} catch (ConnectionException e) {
			notifyListener3(e.getStatusCode() == 501 ? 103 : 101);
		} catch (Exception e) {
			log.error("run() " + e);
			notifyListener3(101);
		}
	}

	/** Runs the check once, without telling the listener. */
	public void send() {
		try {
			fetch();
		} catch (Exception e) {
			log.error("send() " + e);
		}
	}
}
