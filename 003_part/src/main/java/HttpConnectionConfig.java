import java.io.IOException;

import javax.microedition.io.HttpConnection;

/**
 * A request to open: its URL and the headers it adds.
 */
public class HttpConnectionConfig {

	private String url;

	public HttpConnectionConfig(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setRequestHeaders(HttpConnection c) throws IOException {
	}
}
