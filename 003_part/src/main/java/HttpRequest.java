import java.io.IOException;

import javax.microedition.io.HttpConnection;

/**
 * The upload status request of an upload id ("0" for a new upload).
 */
public class HttpRequest extends HttpConnectionConfig {

	private String uploadId;

	public HttpRequest(String url, String uploadId, int offset) {
		super(url);
		this.uploadId = uploadId;
	}

	public void setRequestHeaders(HttpConnection c) throws IOException {
		c.setRequestProperty("x-newbay-upload-id", uploadId);
	}
}
