/*
 * Talks to an HTTP gateway and turns its plain-text reply into stored state or exceptions. fetch
 * and requestAuthentication2 follow one pattern: open a connection through ConnectionFactory,
 * reject bad status codes in checkResponseCode, read the body as text, check headers and body
 * fields, and close the stream and connection in finally while ignoring close errors. Body fields
 * are located by getHeaderValue as "Name:" followed by text up to the next semicolon. Results end
 * up in the locale and countryId fields, the static roaming flag, and events sent to an optional
 * listener.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.HttpConnection;

public class HttpGatewayConnection {
	public Logger log = Logger.getLogger("HttpGatewayConnection");
	public boolean roamingAllowed = false;
	/**
	 * Static, so it is shared by every instance; checkRoaming writes it only when roaming is not
	 * allowed.
	 */
	public static boolean roaming = false;

	private String countryId;
	private String locale;

	public EventHandler listener;

	public HttpGatewayConnection(boolean roamingAllowed) {
		this.log.setLevel(LogLevel.DEBUG);
		this.roamingAllowed = roamingAllowed;
	}
	/**
	 * The status code is checked before the body is read, and roaming is checked before the user
	 * status, so a roaming rejection takes precedence; the locale is stored only after all checks
	 * pass.
	 */
	public void fetch() throws Exception { 
		InputStream input       = null;
		HttpConnection con      = null;
		StringBuffer roamingMsg = null; 

		try {
			con = openConnection();
			checkResponseCode(con);
			input = con.openInputStream();
			String responseMsg = readMessage(input, con.getLength());
			checkRoaming(con);
			checkUserStatus(responseMsg);
			storeLocale(responseMsg);
		} 
		finally {

			if(input != null) {
				try { 
					input.close(); 
				}
				catch(IOException ioe) {}
			}

			if(con != null) {
				try { 
					con.close(); 
				}
				catch(IOException ioe) {} 
			}

		}
	}

	/**
	 * Follows the same flow as fetch, but builds the connection from destination credentials and
	 * judges the body through AuthResponse and checkAuthorization. It touches no locale or roaming
	 * state, and the log line masks the password.
	 */
	public void requestAuthentication2 ( String destinationId
								       , String username
								       , String password
							         ) throws Exception { 
		HttpConnection         con   = null;
		InputStream            input = null;
		AuthResponse           response;
		DestinationAuthConfig  auth;

		this.log.debug    ( "requestAuthentication() destinationId=" + destinationId + ", username=" + username + ", password=****" );

		try {
			auth = new DestinationAuthConfig ( destinationId, username, password );

			this.log.debug    ( "requestAuthentication() create connection for " + auth );

			con  = ConnectionFactory.open ( auth );

			this.log.debug    ( "requestAuthentication() handle response for " + con );
			checkResponseCode ( con );

			this.log.debug ( "requestAuthentication() open the stream" );
			input = con.openInputStream ( );

			this.log.debug ( "requestAuthentication() stream=" + input );

			response = new AuthResponse ( readMessage ( input, con.getLength() ) );

			this.log.debug ( "requestAuthentication() response=" + response );
			checkAuthorization ( response );
		} 
		finally {

			if(input != null) {
				try { 
					input.close ( ); 
				}
				catch(IOException ioe) {}
			}

			if ( con != null ) {
				try { 
					con.close ( ); 
				}
				catch ( IOException ioe ) {}
			}
		}
	}

	private void storeLocale(String responseMsg) {
		String locale = parseLocale(responseMsg);
		// A reply without a Locale: field keeps the previously stored locale.
		if (locale != null) {
			this.locale = locale;
		}
	}

	public void checkUserStatus(String responseMsg) throws IOException, Exception {
		String statusCode = parseSub(responseMsg);
		log.debug("throwExceptionForInvalidUserStatus() USER STATUS CODE IS=" + statusCode);
		// A status of -1 raises a plain Exception and 0 raises ConnectionException(600, 601); any
		// other value, including a missing field (null), passes.
		if ("-1".equals(statusCode)) {
			throw new Exception("-1");
		}
		if ("0".equals(statusCode)) {
			throw new ConnectionException(600, 601);
		}
	}

	public void checkRoaming(HttpConnection con) throws IOException, Exception {
		if (this.roamingAllowed) return;

		String roamingCode = con.getHeaderField("X-newbay-roaming");

		log.debug("throwExceptionForIllegalRoamingAccess() roamingCode=" + roamingCode);
		// A roaming header of "1" sets the static flag and throws ConnectionException(500, 501);
		// any other value clears the flag.
		if (roamingCode.equals(("1"))) {
			roaming = true;
			throw new ConnectionException(500, 501);
		}
		roaming = false;
	}

	public void checkAuthorization(AuthResponse authResponse) throws IOException, Exception {
		String authCode = authResponse.getValue("Auth:");
		log.debug("throwExceptionForUnauthorizedAccess() AUTH CODE=" + authCode);
		// Auth codes -1 and -2 map to ConnectionException(400, 401) and 0 maps to (400, 402); all
		// other codes pass.
		if ((authCode.equals(("-1"))) || (authCode.equals(("-2")))) {
			throw new ConnectionException(400, 401);
		}

		if (authCode.equals(("0"))) {
			throw new ConnectionException(400, 402);
		}
	}

	public HttpConnection openConnection() throws IOException {
		RequestInfo info = new RequestInfo();
		return ConnectionFactory.open(info);
	}

	private String parseLocale(String message) {
		String result = getHeaderValue(message, "Locale:");
		return result;
	}

	public void checkResponseCode(HttpConnection con) throws IOException, RedirectException, Exception {
		int responseCode = con.getResponseCode();
		this.log.debug("handleHttpResponseCode() responseCode=" + responseCode);
		this.log.debug("handleHttpResponseCode() responseMessage=" + con.getResponseMessage());
		// 2xx returns quietly, 3xx throws RedirectException carrying the Location header, and
		// every other code, 1xx included, throws a generic Exception.
		if ((responseCode >= 200) && (responseCode < 300)) {
			this.log.debug("handleHttpResponseCode() HTTP OK");
			return;
		}
		if ((responseCode >= 300) && (responseCode < 400)) {
			String location = con.getHeaderField("Location");
			this.log.debug("handleHttpResponseCode() HTTP REDIRECT, Location:" + location);
			throw new RedirectException("HTTP REDIRECT=" + responseCode, location);
		}
		throw new Exception("[HttpGatewayConnection] Error Code101");
	}

	public void handleCountryHeader(HttpConnection con) {
		try {
			String countryHeader = con.getHeaderField("X-newbay-country");
			// Only a non-empty country header updates countryId and fires event 10 with that id;
			// an IOException while reading the header is swallowed.
			if ((countryHeader != null) && (!(countryHeader.equals("")))) {
				this.countryId = countryHeader;
				log.debug("handleCountryHttpHeader() _requestedCountryId=" + this.countryId);

				this.notifyListener2(
						10,
						this.countryId);
			}
		} 
		catch (IOException ioe) {}
	}
	
	public String parseSub(String responseMsg) {
		return getHeaderValue(responseMsg, "Sub:");
	}

	/**
	 * Works on the trimmed message, and only the first occurrence of the name counts. For
	 * "Sub:1;Locale:en" and "Locale:", the name is found at index 6, the value starts at 13, no
	 * ";" follows, so it ends at 15 and yields "en". Returns null when the name is absent.
	 */
	public String getHeaderValue(String responseMsg, String headerName) {
		String responseTrimmed = responseMsg.trim();

		int subBeginIndex = responseTrimmed.indexOf(headerName);

		if (subBeginIndex == -1) return null;

		subBeginIndex += headerName.length();

		int subEndIndex = responseTrimmed.indexOf(";", subBeginIndex);

		if (subEndIndex == -1) subEndIndex = (responseTrimmed.length());

		return responseTrimmed.substring(subBeginIndex, subEndIndex).trim();
	}

	public String readMessage(InputStream is, long length) throws IOException {
		this.log.debug("readMessageFromInputStream() readMessage");

		StringBuffer bufferResult = new StringBuffer();
		int tempChar;

		// With a known length, exactly that many reads are made and end-of-stream results are
		// skipped, so a short body yields fewer chars. A length of -1 reads until end of stream.
		// Each byte becomes one char, so multi-byte text is not decoded.
		if(length != -1) {

			for(int i = 0; i < length; i++) {

				if((tempChar = is.read()) != -1) {

					bufferResult.append((char)tempChar); 
				}
			}
		}
		else {
			while((tempChar = is.read()) != -1) {

				bufferResult.append((char)tempChar); 
			}
		}

		return bufferResult.toString();
	}

	public void setListener(EventHandler listener) {
		this.listener = listener;
	}


	public void notifyListener3(int eventState) {
		notifyListener2(eventState, null);
	}

	public void notifyListener2(int eventState, Object data) {
		log.debug("notifyListener() called eventstate=" + eventState );

		log.debug("notifyListener() listener=" + this.listener );
		// With no listener set, the event is dropped and only a debug line is logged.
		if (this.listener != null) {
			listener.onEvent(this, eventState, data);
		}
		else log.debug("getRequestedCountryId() NULL");
	}

	public String getCountryId() {
		return this.countryId;
	}

	public String getLocale() {
		return locale;
	}

	public void setRoamingAllowed(boolean allowed) {
		this.roamingAllowed = allowed;
	}

}
