/*
 * Checked exception that pairs its message with an integer code for callers to branch on.
 */
package app.ui;

public final class AuthException extends Exception {
    public int code;

    public AuthException(int code, String message) {
        super(message);
        this.code = code;
    }
}
