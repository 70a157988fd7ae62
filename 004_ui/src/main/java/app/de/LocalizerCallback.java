/*
 * Receives a finished request's body, status, content type and error.
 */
package app.de;

public interface LocalizerCallback {

	void onResult(Object body, int status, String contentType, Object errorInfo);
}
