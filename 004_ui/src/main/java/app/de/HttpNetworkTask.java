/*
 * A NetworkTask whose connection setup passes its jadKeys to HttpUtil.configure for the opened
 * HTTP connection.
 */
package app.de;

import java.io.IOException;

public final class HttpNetworkTask extends NetworkTask {

	public HttpNetworkTask(
		String url,
		int resultType,
		NetworkType resultTypeTag,
		ParserListener ResultListener,
		int type) {
		super(url, resultType, resultTypeTag, ResultListener, type);
	}

	public final void openConnection() throws IOException {
		HttpUtil.configure(connection, jadKeys);
	}

}
