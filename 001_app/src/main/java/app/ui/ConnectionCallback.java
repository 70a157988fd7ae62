/*
 * Receives a connection's packets and its connected and lost events.
 */
package app.ui;

public interface ConnectionCallback {
    void onPacket(Packet packet);

    void onConnected();

    void onConnectionLost();
}
