/*
 * Receives one network result with its status code, content type and a second object.
 */
package app.ui;

public interface NetworkCallback {
    void notifyResult(Object result, int code, String contentType, Object second);
}
