/**
 * Logs the user in to a destination. Events (with the destination id): 100 done, 101 login failed,
 * 102 roaming, 103 denied, 600 not subscribed (start the activation).
 */
public class AuthRequestProtocol extends HttpGatewayConnection implements Runnable {

	private String destinationId;
	private String username;
	private String password;

	public AuthRequestProtocol(boolean roamingAllowed, String destinationId, String username, String password) {
		super(roamingAllowed);
		this.destinationId = destinationId;
		this.username = username;
		this.password = password;
	}

	public void run() {
		try {
			fetch();
			requestAuthentication2(destinationId, username, password);
			notifyListener2(100, destinationId);
		} catch (ConnectionException e) {
			int code = e.getStatusCode();
			notifyListener2(code == 501 ? 102 : code == 402 ? 103 : code == 601 ? 600 : 101, destinationId);
		} catch (Exception e) {
			log.error("run() " + e);
			notifyListener2(101, destinationId);
		}
	}
}
