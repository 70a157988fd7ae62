/*
 * Receives a ValueSource together with an int id.
 */
package app.ui;

public interface ResultCallback {
    void onResult(ValueSource src, int id);
}
