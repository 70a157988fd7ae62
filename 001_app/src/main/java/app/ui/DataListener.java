/*
 * Callback interface that delivers a byte array, with a size, for a named location.
 */
package app.ui;

public interface DataListener {
    void onReceive(String location, int size, byte[] data);
}
