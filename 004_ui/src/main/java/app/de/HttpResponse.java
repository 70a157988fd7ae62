/*
 * Immutable result of an HTTP request: the URL, body, content type and status code, with a
 * one-line text form for logs.
 */
package app.de;

public final class HttpResponse {

	public final String url;
	public final Object body;
	public final String contentType;
	public final int statusCode;

	public HttpResponse(String url, Object body, String contentType, int statusCode) {
		this.url = url;
		this.body = body;
		this.contentType = contentType;
		this.statusCode = statusCode;
	}

	public final String toString() {
		return "HttpResponse " + statusCode + " " + url + " " + contentType;
	}
}
