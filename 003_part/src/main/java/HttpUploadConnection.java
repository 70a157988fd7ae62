/*
 * Uploads one media item to the gateway on its own worker thread. processUpload runs fixed steps
 * in order: fetch, a start notice, optional authentication, an HTTP GET whose "Upload:" value is
 * the resume offset, then a raw port-80 socket carrying hand-built HTTP POSTs, first an XML chunk
 * and then image chunks, each acknowledged before the next. Between steps checkConnected aborts
 * once connected is cleared, which TimeoutTask does while closing all streams when a 45-second
 * period passes without resetTimeoutFlag2. Each failure kind becomes a numeric code for
 * notifyListener3, and success reports 200.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.SocketConnection;

public class HttpUploadConnection extends HttpGatewayConnection implements
		Runnable {

	public Logger logger = Logger.getLogger("UploadHttpGatewayConnection");

	public static String contentType = "jpg";
	public static String mediaTypePi = "PI";
	public static String mediaTypeEp = "EP";
	public static String mediaTypeBb = "BB";

	/**
	 * Value of the "Upload:" field that checkUploadAuthorization treats as a refused upload;
	 * checkAuthFailed tests the same value as the literal string "-3".
	 */
	public static int authFailedOffset = -3;

	private ModelFacade session;

	private Thread worker;

	private HttpConnection httpConnection;

	private DataOutputStream socketOut;

	public DataInputStream socketIn;

	private String destinationKey;

	private MediaValueSet uploadRequest;

	/**
	 * Read by checkConnected between protocol steps and written from both the worker and the timer
	 * thread; once false, the next check throws ConnectionInterruptedException.
	 */
	private boolean connected = false;

	private boolean finished = false;

	/**
	 * Sum of the XML and body byte counts from calculateLengths; with imageLength it forms the
	 * document length sent in every chunk header and the base of the progress percentage.
	 */
	private int xmlLength = 0;

	private int imageLength = 0;

	private TimeoutTask timeoutTask;

	private boolean sendHeader = true;

	/**
	 * Resume position reported by the server, counted in document bytes with the XML part first; 0
	 * means a fresh upload that still needs the XML chunk.
	 */
	private int offset = 0;

	/**
	 * Stays -1 until a chunk response contains "Success:"; checkSuccessCode2 accepts only 1.
	 */
	private int successCode = -1;

	/**
	 * Picks retry code 300 instead of 700 when an InterruptedIOException ends the upload.
	 */
	private boolean useShortRetry = false;

	/**
	 * Progress heartbeat: resetTimeoutFlag2 sets it, each timer tick clears it, and a tick that
	 * finds it already false declares a timeout.
	 */
	private boolean timeoutFlag = false;

	private SocketConnection socket;

	public HttpUploadConnection(boolean isRoamingAllowed, ModelFacade session,
			MediaValueSet mediaUpload, String destinationKey) {
		super(isRoamingAllowed);
		this.session = session;
		uploadRequest = mediaUpload;
		this.destinationKey = destinationKey;
		logger.setLevel(LogLevel.DEFAULT);
	}

	/**
	 * Runs processUpload on a new thread and returns that thread so the caller can track it.
	 */
	public Thread startUpload() {
		worker = new Thread(this);
		worker.start();
		return worker;
	}

	public void run() {
		processUpload();
	}

	private void processUpload() {
		logger.info("run() UPLOAD PROTOCOL STARTED FOR: " + destinationKey
				+ ", _theThread=" + worker);
		try {
			setConnected(true);
			setFinished(false);

			// The timer starts before the first network step so a stall anywhere in the protocol
			// is caught; the finally block stops it.
			startTimeoutTimer();

			fetch();
			// Each step is followed by checkConnected because the timeout task may have cleared
			// connected and closed the streams from its own thread while the step ran.
			checkConnected();

			sendUploadStart();
			checkConnected();

			requestAndValidateAuthentication2();
			checkConnected();

			// Server offset where the upload resumes, 0 for a new upload.
			int requestUploadStatus = requestUploadStatus2();
			checkConnected();

			uploadFromOffset(requestUploadStatus);
			checkConnected();

			finishUpload();

		} catch (InterruptedIOException ex) {
			logger.error("processUploadProtocol() InterruptedIOException: "
					+ ex);
			setConnected(false);
			notifyListener3(useShortRetry ? 300 : 700);
		} catch (ConnectionInterruptedException cie) {
			logger.info("processUploadProtocol() Connection was interrupted:"
					+ cie);
			setConnected(false);
			notifyListener3(300);
		} catch (ConnectionException e) {
			logger.error("processUploadProtocol() ConnectionException: " + e);
			setConnected(false);
			// Status 401 reports 400, 501 reports 500, 601 reports 600 and 801 reports 800; any
			// other status ends the upload with no notification.
			if (e.getStatusCode() == 401) {
				logger.info("processUploadProtocol() EXCEPTION_ID_AUTH_FAILED");
				notifyListener3(400);
			} else if (e.getStatusCode() == 501) {
				logger.info("processUploadProtocol() EXCEPTION_ID_ILLEGAL_ROAMING_ACCESS");
				notifyListener3(500);
			} else if (e.getStatusCode() == 601) {
				notifyListener3(600);
			} else if (e.getStatusCode() == 801) {
				notifyListener3(800);
			}
		} catch (AbortException e) {
			// An abort also cancels the session's registration before reporting 700.
			markSessionInactive();
			setConnected(false);
			notifyListener3(700);
		} catch (Exception e) {
			logger.error("processUploadProtocol() Exception: " + e);
			e.printStackTrace();
			setConnected(false);
			// Any other failure, including the plain Exceptions for a wrong offset, refused
			// authorization or a missing success code, reports 100.
			notifyListener3(100);
		} finally {
			logger.info("run() END UPLOAD, _theThread=" + worker);
			// Runs on every exit so the timer does not keep ticking after the upload ends.
			stopTimeoutTimer();
		}
	}

	private void markSessionInactive() {
		session.cancelRegistration(false);
	}

	private void sendUploadStart() {
		notifyListener3(900);
		// Status 22 is set before any upload traffic; finishUpload moves it to 23.
		session.setMediaStatus2(destinationKey, 22);
	}

	private void requestAndValidateAuthentication2() throws Exception {

		// Items of type 2 skip authentication entirely.
		if (uploadRequest.getItem().getType() == 2) {
			return;
		}

		String did = uploadRequest.getDestinationId();
		Destination d = session.getDestination(did);
		logger.info("requestAndValidateAuthentication() DESTINATION AUTH TYPE="
				+ d.getAuthType());

		// Holds only when the auth type is 1, in which case no authentication request is sent.
		if (d.getAuthType() * 10 == 10) {
			logger
					.info("requestAndValidateAuthentication() Not Firing authentication request");
			return;
		}

		logger
				.info("requestAndValidateAuthentication() firing authentication reuqest");
		// The stored password is decrypted just before use and passed with the destination's
		// username.
		requestAuthentication2(did, d.getUsername(), PhotoalbumController.decryptPassword(d
				.getPassword()));

	}

	/**
	 * Reached only after every step passed checkConnected: marks the media 23, sets finished and
	 * reports 200.
	 */
	private void finishUpload() {
		session.setMediaStatus2(destinationKey, 23);
		setFinished(true);
		notifyListener3(200);
	}

	/**
	 * Opens a GET to base URL plus pattern plus destination path, reads the reply into an
	 * AuthResponse and returns its "Upload:" value as the resume offset. The raw value "-3" is
	 * rejected before a first-request id is stored, then the parsed value is checked again against
	 * authFailedOffset.
	 */
	public int requestUploadStatus2() throws Exception {
		InputStream is = null;
		String response = null;
		int status = 0;

		try {
			logger.info("requestUploadStatus() UPLOAD ID="
					+ uploadRequest.getUploadId());
			httpConnection = createUploadHttpGetConnection2(uploadRequest.getUploadId(),
					0);
			// For a new upload (id "0") the headers tell the server the content type and
			// destination.
			setRequestHeaders(httpConnection, uploadRequest);
			checkResponseCode(httpConnection);
			is = httpConnection.openInputStream();
			response = readMessage(is, httpConnection.getLength());
			AuthResponse authResponse = new AuthResponse(response);
			checkAuthFailed(authResponse);
			// Only on a first request does the response's "Id:" become the upload id that every
			// later chunk header carries.
			assignUploadIdOnFirstRequest(authResponse);
			// A non-numeric value throws NumberFormatException, which processUpload reports as
			// 100.
			status = Integer.parseInt(authResponse.getValue("Upload:"));
			checkUploadAuthorization(authResponse);
			logger.info("requestUploadStatus() UPLOAD OFFSET=" + status);

		} finally {
			// Both are closed even when a step above threw; close failures are ignored so they
			// cannot replace the original exception.
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
				}
			if (httpConnection != null)
				try {
					httpConnection.close();
				} catch (IOException e) {
				}
		}
		return status;
	}

	private void checkUploadAuthorization(AuthResponse authResponse)
			throws Exception {
		if (Integer.parseInt(authResponse.getValue("Upload:")) == authFailedOffset) {
			// Resetting the id to "0" makes the next attempt start a new upload and resend the
			// first-request headers.
			uploadRequest.setUploadId("0");
			throw new Exception("Authorization failed for entity ");
		}

	}

	private void setRequestHeaders(HttpConnection conn,
			MediaValueSet requestEntry) throws IOException {
		// "0" marks an upload the server has not yet given an id.
		if (requestEntry.getUploadId().equals("0")) {
			conn.setRequestProperty("x-newbay-content-type", contentType);
			Destination destination = session.getDestination(requestEntry
					.getDestinationId());
			conn.setRequestProperty("x-newbay-destination-id", destination
					.getId());
		}

	}

	private void assignUploadIdOnFirstRequest(AuthResponse authResponse)
			throws Exception {

		// Resumed uploads keep their existing id.
		if (!uploadRequest.getUploadId().equals("0"))
			return;

		String id = authResponse.getValue("Id:");
		logger.info("processAndAssignUploadIdOnFirstRequest() upload id=" + id);
		if (id == null) {
			new Exception("[GatewayUploadConnection] No upload ID returned.");
		}
		if (id.equals("")) {
			new Exception("[GatewayUploadConnection] No upload ID returned.");
		}
		uploadRequest.setUploadId(id);

	}

	/**
	 * Computes the lengths before any header is built, since every chunk header and the progress
	 * value depend on them, then streams from the given offset. The finally block closes output,
	 * input, the GET connection and the socket in that order, each independently, whether or not
	 * the upload succeeded.
	 */
	public void uploadFromOffset(int requestUploadStatus) throws Exception {
		try {
			calculateLengths();
			logger.info("processUploadFromOffset() calculated xml length="
					+ xmlLength + " image length = " + imageLength);
			uploadHttp2(requestUploadStatus);
		} finally {
			logger.info("processUploadFromOffset() CLOSE ALL STREAMS+CONNECTION");
			if (socketOut != null) {
				try {
					logger.info("processUploadFromOffset() cloing outputstream");
					socketOut.close();
				} catch (IOException e) {
				}
			}
			if (socketIn != null) {
				try {
					logger
							.info("processUploadFromOffset() closing inputstream");
					socketIn.close();
				} catch (IOException e) {
				}
			}
			if (httpConnection != null) {
				try {
					logger.info("processUploadFromOffset() closing connection");
					httpConnection.close();
					logger
							.info("processUploadFromOffset() connection closed");
				} catch (IOException e) {
					logger
							.info("processUploadFromOffset() cannot close due to "
									+ e.getMessage());
				}
			}
			if (socket != null) {
				try {
					logger
							.info("processUploadFromOffset() closing socket connection");
					socket.close();
					logger
							.info("processUploadFromOffset() socket connection closed");
				} catch (IOException e) {
					logger
							.info("processUploadFromOffset() socket cannot close due to "
									+ e.getMessage());
				}
			}
		}
	}

	private void uploadHttp2(int theOffset) throws Exception {
		long start = System.currentTimeMillis();
		// The flag is set both before and after opening the socket so a slow connect is not
		// mistaken for a stall.
		resetTimeoutFlag2();

		socket = createUploadSocketConnection2();
		socketIn = socket.openDataInputStream();
		socketOut = socket.openDataOutputStream();
		offset = theOffset;
		resetTimeoutFlag2();
		// The XML chunk must be acknowledged before any image chunk is sent.
		writeSocketHeader2();
		uploadBody();
		logger.info("uploadHttp() uploaded "
				+ (imageLength + xmlLength) + " bytes in "
				+ (System.currentTimeMillis() - start) + " millis");
	}

	/**
	 * Only a fresh upload (offset 0) sends the XML chunk, as sequence 0, and then requires the
	 * server to confirm xml.length() bytes; a resumed upload assumes the server already has it.
	 */
	private void writeSocketHeader2() throws Exception {

		String xml = buildXmlBody();
		if (offset == 0) {
			logger.info("writeSocketHeader() writing xml header");
			socketOut.write(getHttpHeaderBytes2(xml.length(), 0).getBytes());
			socketOut.write(xml.getBytes());
			readResponse(xml.length());
		} else {
			logger
					.info("writeSocketHeader() media offset past header, not sending header chunk");
		}
	}

	/**
	 * Reads one HTTP reply from the socket and checks it against the running byte total. A body
	 * without "Success:" must carry an "Upload:" count equal to numBytesWritten, or the upload
	 * fails with "Wrong Upload offset."; a body with "Success:" stores the number after it in
	 * successCode.
	 */
	private void readResponse(int numBytesWritten) throws Exception {
		String line = "";
		// Polls every 10 ms until any reply byte is available; this loop has no limit of its own.
		do {
			int count = socketIn.available();
			if (count != 0) {
				break;
			} else {
				ThreadUtil.sleep(10);
				continue;
			}
		} while (true);
		int contentLength = 0;
		int start = 0;
		int httpResponseCode = 0;
		do {
			// Header lines are read until the blank line that ends them.
			line = readLine();
			if (line.equals(""))
				break;
			// For example "Content-Length: 42" gives 42.
			if (line.indexOf("Content-Length:") != -1) {
				String cl = line.substring("Content-Length:".length())
						.trim();
				contentLength = Integer.parseInt(cl);
			}
			// From "HTTP/1.1 200 OK" the three characters after the prefix give 200; a reply
			// without this line leaves 0, which handleHttpResponseCode2 rejects.
			start = line.indexOf("HTTP/1.1 ");
			if (start != -1) {
				String code = line.substring(start + "HTTP/1.1 ".length(),
						start + "HTTP/1.1 ".length() + 3);
				httpResponseCode = Integer.parseInt(code);
			}
		} while (true);
		logger.info("readResponseFromConnection() Content-Length:"
				+ contentLength);
		// If no Content-Length header was seen, the body is read as empty.
		byte[] temp = new byte[contentLength];
		socketIn.read(temp);
		String response = new String(temp);
		logger.info("readResponseFromConnection() Content : " + response);
		// The status is checked only after the body has been consumed from the socket.
		handleHttpResponseCode2(httpResponseCode);
		int len = response.indexOf("Success:");
		if (len == -1) {
			AuthResponse aResp = new AuthResponse(response);
			logger.info("readResponseFromConnection() numBytesWritten="
					+ numBytesWritten);
			logger.info("readResponseFromConnection() UPLOAD_STATUS="
					+ Integer.parseInt(aResp.getValue("Upload:")));
			logger.info("readResponseFromConnection() _offset=" + offset);
			if (Integer.parseInt(aResp.getValue("Upload:")) != numBytesWritten) {
				throw new Exception("Wrong Upload offset.");
			}
		} else {
			// For example a body "Success: 1\nMore" gives " 1", trimmed and parsed to 1.
			String code = response.substring(response.indexOf("Success:")
					+ "Success:".length());
			if (code.indexOf("\n") != -1) {
				code = code.substring(0, code.indexOf("\n"));
			}
			successCode = Integer.parseInt(code.trim());
			logger.info("readResponseFromConnection() Success Code : "
					+ successCode);

		}
	}

	/**
	 * Reads bytes one at a time up to a line feed (10), casting each to a char; trim then drops
	 * the carriage return, so "HTTP/1.1 200 OK\r\n" becomes "HTTP/1.1 200 OK" and the blank
	 * separator line becomes "".
	 */
	private String readLine() throws IOException {
		int b = 0;
		StringBuffer sb = new StringBuffer();
		do {
			b = socketIn.read();
			if (b != 10)
				sb.append((char) b);
			else
				break;
		} while (true);

		return sb.toString().trim();
	}

	/**
	 * The XML bytes and body bytes, each decoded with the platform default charset, concatenated
	 * in that order.
	 */
	private String buildXmlBody() {
		return new StringBuffer().append(
				new String(uploadRequest.getXmlBytes())).append(
				new String(uploadRequest.getBodyBytes())).toString();
	}

	private String getHttpHeaderBytes2(int chunkLength, int sequence) {
		Destination destination = session.getDestination(uploadRequest
				.getDestinationId());
		DestinationConfig config = session.getDestinationConfig();

		String destinationPath = new StringBuffer().append("POST ").append(
				config.getUrlPattern()).append(destination.getPath()).append(
				" HTTP/1.1\r\n").toString();
		destinationPath = new StringBuffer().append(destinationPath).append(
				"Host: ").append(
				config.getUrlBase().substring("http://".length())).append(
				"\r\n").toString();
		destinationPath = new StringBuffer().append(destinationPath).append(
				"HTTP-Version: HTTP/1.1\r\n").toString();
		destinationPath = new StringBuffer().append(destinationPath).append(
				"Connection: Keep-Alive\r\n").toString();
		destinationPath = new StringBuffer().append(destinationPath).append(
				"Content-Type: text/xml;charset=ISO-8859-1\r\n").toString();
		destinationPath = new StringBuffer()
				.append(destinationPath)
				.append("Content-Length: ")
				.append(Integer.toString(chunkLength))
				.append("\r\n")
				.toString();
		destinationPath = new StringBuffer()
				.append(destinationPath)
				.append(
						"x-newbay-user-agent: Java Client: Profile/MIDP-2.0 Configuration/CLDC-1.1\r\n")
				.toString();
		destinationPath = new StringBuffer().append(destinationPath).append(
				"X-newbay-client: Carrier_UGC_JC_2.09.13\r\n")
				.toString();
		destinationPath = new StringBuffer().append(destinationPath).append(
				"x-newbay-locale: ").append(session.getSmscCountry()).append(
				"\r\n").toString();
		destinationPath = new StringBuffer().append(destinationPath).append(
				"x-newbay-upload-id: ").append(uploadRequest.getUploadId())
				.append("\r\n").toString();
		destinationPath = new StringBuffer().append(destinationPath).append(
				"x-newbay-document-length: ").append(
				imageLength + xmlLength).append("\r\n").toString();
		destinationPath = new StringBuffer().append(destinationPath).append(
				"x-newbay-image-length: ").append(imageLength).append("\r\n")
				.toString();
		destinationPath = new StringBuffer().append(destinationPath).append(
				"x-newbay-xml-length: ").append(xmlLength).append("\r\n")
				.toString();
		// This header is added only when the factory holds a user number.
		if (ConnectionFactory.userMsisdn != null) {
			destinationPath = new StringBuffer().append(destinationPath)
					.append("wap-network-info: mUserMsisdn:").append(
							ConnectionFactory.userMsisdn).append("\r\n")
					.toString();
		}
		destinationPath = new StringBuffer().append(destinationPath).append(
				"x-newbay-base64: false\r\n").toString();
		// 0 for the XML chunk, then 1, 2 and so on for image chunks.
		destinationPath = new StringBuffer().append(destinationPath).append(
				"x-newbay-sequence: ").append(sequence).append("\r\n")
				.toString();
		destinationPath = new StringBuffer().append(destinationPath).append(
				"\r\n").toString();

		logger.info("getHttpHeaderBytes() HTTP HEADER=" + destinationPath);
		return destinationPath;
	}

	private void handleHttpResponseCode2(int httpResponseCode) throws Exception {
		// All 2xx (successful) codes indicate that the client's request was
		// accepted successfully.
		if (200 <= httpResponseCode && httpResponseCode < 300) {
			logger.info("handleHttpResponseCode() HTTP OK");
			return;
		} else {

			// Any other status, including 0 when no status line was parsed, fails the upload.
			throw new Exception("[HttpGatewayConnection] Error Code101");

		}
	}

	/**
	 * Builds the status request URL from base URL, pattern and destination path; the upload id and
	 * interfaceGroupOffset travel in the HttpRequest given to ConnectionFactory, and the method is
	 * set to GET after opening.
	 */
	private javax.microedition.io.HttpConnection createUploadHttpGetConnection2(
			String uploadId, int interfaceGroupOffset) throws IOException {
		String destinationId = uploadRequest.getDestinationId();
		logger
				.info("createUploadHttpGetConnection() Create connection to destination, ID="
						+ destinationId);
		Destination destination = session.getDestination(destinationId);
		DestinationConfig config = session.getDestinationConfig();
		StringBuffer urlBuilder = new StringBuffer();

		urlBuilder.append(config.getUrlBase());
		urlBuilder.append(config.getUrlPattern());
		urlBuilder.append(destination.getPath());
		logger.debug("createUploadHttpGetConnection() UPLOAD URL="
				+ urlBuilder.toString());

		HttpConnection httpConnection = ConnectionFactory
				.open(new HttpRequest(urlBuilder.toString(), uploadId,
						interfaceGroupOffset));

		httpConnection.setRequestMethod(HttpConnection.GET);
		return httpConnection;
	}

	private SocketConnection createUploadSocketConnection2() throws IOException {
		SocketConnection socketConn = null;

		StringBuffer urlBuilder = new StringBuffer();
		urlBuilder.append("socket://");
		urlBuilder.append(session.getDestinationConfig().getUrlBase()
				.substring("http://".length()));
		int port = 80;
		urlBuilder.append(":").append(port);
		logger
				.info("createUploadSocketConnection() SOCKET ADDRESS="
						+ urlBuilder.toString());
		String socketAddress = urlBuilder.toString();
		socketConn = (SocketConnection) Connector.open(socketAddress,
				Connector.READ_WRITE);
		printSocketConnectionDetails2(socketConn);
		return socketConn;

	}

	/**
	 * Logging only: reads and prints the standard socket options.
	 */
	private void printSocketConnectionDetails2(SocketConnection socketConn)
			throws IOException {
		logger
				.info("printSocketConnectionDetails() -----------------------------------------");
		logger.info("printSocketConnectionDetails() Target domain="
				+ socketConn.getAddress());
		logger.info("printSocketConnectionDetails() DELAY="
				+ socketConn.getSocketOption(SocketConnection.DELAY));
		logger.info("printSocketConnectionDetails() KEEPALIVE="
				+ socketConn.getSocketOption(SocketConnection.KEEPALIVE));
		logger.info("printSocketConnectionDetails() LINGER="
				+ socketConn.getSocketOption(SocketConnection.LINGER));
		logger.info("printSocketConnectionDetails() RCVBUF="
				+ socketConn.getSocketOption(SocketConnection.RCVBUF));
		logger.info("printSocketConnectionDetails() SNDBUF="
				+ socketConn.getSocketOption(SocketConnection.SNDBUF));
		logger
				.info("printSocketConnectionDetails() -----------------------------------------");
	}

	/**
	 * xmlLength counts the XML and body arrays; imageLength is what available() reports on a newly
	 * opened stream of the media file, so it relies on that stream reporting the whole file.
	 */
	private void calculateLengths() throws IOException {
		this.xmlLength = getXmlBytesLength() + getBodyBytesLength();
		InputConnection inputConnection = openSourceConnection();
		DataInputStream din = inputConnection.openDataInputStream();
		this.imageLength = din.available();
		logger.info("XML Length: " + xmlLength);
		logger.info("Image Length: " + imageLength);
	}

	private int getBodyBytesLength() {
		return uploadRequest.getBodyBytes().length;
	}

	private int getXmlBytesLength() {
		return uploadRequest.getXmlBytes().length;
	}

	/**
	 * Each call opens a new stream positioned at the start of the file, which is why uploadBody
	 * skips to the offset.
	 */
	private InputStream openImageStream() throws IOException {
		InputConnection inputConnection = openSourceConnection();
		return inputConnection.openDataInputStream();
	}

	private InputConnection openSourceConnection() throws IOException {
		return session.openFileConnection(destinationKey);
	}

	/**
	 * Sends the image in chunks of at most 20400 bytes, each with its own header and sequence
	 * number, and waits for the server to confirm the running total before reading the next.
	 * totalWrite counts document bytes: with 500 XML bytes and a 30000-byte image, chunks of 20400
	 * and 9600 expect confirmations of 20900 and 30500. The loop ends when the stream reports
	 * nothing left, and the last reply must have set success code 1.
	 */
	private void uploadBody() throws Exception {

		InputStream in = null;
		byte data[];
		int bufSize = 20400;
		int available;
		int nRead = 0;
		in = openImageStream();
		skipToOffset(in);
		available = in.available();
		if (available > bufSize)
			nRead = bufSize;
		else {
			nRead = available;
		}
		int totalWrite = xmlLength;
		// On resume the count continues from the server's offset instead of the XML length.
		if (offset != 0)
			totalWrite = offset;
		setPercentage2(totalWrite);
		int seq = 1;
		while (nRead > 0) {
			totalWrite += nRead;
			// Each chunk marks progress so a long upload does not trip the timeout.
			resetTimeoutFlag2();
			socketOut.write(getHttpHeaderBytes2(nRead, seq++).getBytes());
			data = new byte[nRead];
			in.read(data, 0, nRead);
			socketOut.write(data);
			socketOut.flush();
			readResponse(totalWrite);
			available = in.available();
			if (available > bufSize)
				nRead = bufSize;
			else {
				nRead = available;
			}
			setPercentage2(totalWrite);
		}
		checkSuccessCode2();
	}

	/**
	 * successCode holds the value from the latest "Success:" reply; anything but 1, including -1
	 * when none arrived, resets the upload id to "0" so a retry starts over, and fails the upload.
	 */
	private void checkSuccessCode2() throws Exception {

		if (successCode != 1) {
			logger
					.info("checkSuccessCode() NO SUCCESSFUL UPLOAD! RESET THE UPLOAD ID.");
			uploadRequest.setUploadId("0");
			throw new Exception("connection_failure");
		}
	}

	/**
	 * Truncated integer percentage of the document sent: 20900 of 30500 bytes gives 68. The value
	 * is stored on the media's value set and pushed to the session.
	 */
	private void setPercentage2(double fCBytes) {
		double totalBytes = imageLength + xmlLength;
		double percentage = fCBytes / totalBytes;
		int percentageInt = (int) (percentage * 100);
		logger.info("setPercentage() " + percentageInt + " %");
		MediaValueSet seMediaExt = session.getOrCreateMedia(destinationKey).getValueSet();
		seMediaExt.setPercentage(percentageInt);
		session.setMediaProgress(destinationKey, percentageInt);

	}

	/**
	 * The offset counts the XML bytes first, so only the part beyond them is skipped in the image:
	 * offset 700 with 500 XML bytes skips 200 image bytes, and an offset not beyond the XML length
	 * skips nothing.
	 */
	private void skipToOffset(InputStream in) throws IOException {
		if (offset == 0)
			return;

		if (offset > xmlLength) {
			in.skip(offset - xmlLength);
		}

	}

	private void checkConnected() throws ConnectionInterruptedException {
		if (!connected) {
			throw new ConnectionInterruptedException(
					"[GatewayUploadConnection] Connection was interrupted.");
		}
	}

	/**
	 * A raw "Upload:" value of "-3" becomes ConnectionException(800, 801) for processUpload to map
	 * to a notification.
	 */
	private void checkAuthFailed(AuthResponse authResponse)
			throws ConnectionException {
		if (authResponse.getValue("Upload:").equals("-3")) {
			throw new ConnectionException(800, 801);
		}
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean conn) {
		this.connected = conn;
	}

	public String getDestinationKey() {
		return destinationKey;
	}

	/**
	 * Constructing TimeoutTask schedules it at once through its instance initializer.
	 */
	private void startTimeoutTimer() {
		timeoutTask = new TimeoutTask();
	}

	/**
	 * Closes the connections when no progress was flagged within one period.
	 */
	private class TimeoutTask extends TimerTask {

		private final int timeoutMillis = 45000;

		private Timer timer = new Timer();
		{
			// First tick after 45 s, then every 45 s, on the Timer's own thread.
			timer.schedule(this, timeoutMillis, timeoutMillis);
		}

		/**
		 * A tick that finds the flag set only clears it; one that finds it still clear means no
		 * progress for a whole period, so a stall is caught 45 to 90 seconds after the last reset.
		 * It then marks disconnected, closes everything and cancels its timer, so the timeout
		 * fires once.
		 */
		public void run() {
			logger.info("run() schedule, TimeoutTask=" + this);
			if (timeoutFlag) {
				logger.info("run() timeout set to false");
				timeoutFlag = false;
			} else {
				logger.info("run() TIMEOUT KICKS IN!");
				setConnected(false);
				forceCloseConnections();
				stopTimer();
			}
		}

		/**
		 * Close errors are ignored, so it may also run from processUpload's finally block after a
		 * timeout already cancelled the timer.
		 */
		public void stopTimer() {
			logger.info("stopTimer() Stopping the timer");
			try {
				this.timer.cancel();
			} catch (Exception e) {
			}
		}

	}

	private void stopTimeoutTimer() {
		if (timeoutTask != null) {
			timeoutTask.stopTimer();
		}
	}

	/**
	 * Called at each point of progress to keep the timeout task from firing.
	 */
	private void resetTimeoutFlag2() {
		logger.info("resetTimeoutFlag()");
		timeoutFlag = true;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public boolean isFinished() {
		return finished;
	}

	/**
	 * Closes output (after flushing), input, GET connection and socket, each in its own try so one
	 * failure does not skip the rest, then clears connected so the worker's next checkConnected
	 * throws. Public, so it may be called from outside the worker as well as by the timer.
	 */
	public void forceCloseConnections() {
		logger.info("forceInterrupByCloseConnection() CALLED!");
		try {
			if (socketOut != null) {
				socketOut.flush();
				socketOut.close();
			}
		} catch (Exception e) {
		}
		try {
			if (socketIn != null)
				socketIn.close();
		} catch (Exception e) {
		}
		try {
			if (httpConnection != null)
				httpConnection.close();
		} catch (Exception e) {
		}
		try {
			if (socket != null)
				socket.close();
		} catch (Exception e) {
		}
		setConnected(false);
		logger.info("forceInterrupByCloseConnection() END!");
	}

}
