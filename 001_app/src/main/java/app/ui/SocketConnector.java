/*
 * Opens a TCP socket to host:port through the MIDP Connector, retrying a set number of times with
 * a two-second pause after each failed attempt, and exposes the resulting data streams as public
 * fields. close2 closes the connection and both streams and clears their references; getLocalPort
 * reports the local port or -1.
 */
package app.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class SocketConnector {

  private SocketConnection connection;
  public DataInputStream input;
  public DataOutputStream output;
  private String host;
  private int port;
  /**
   * Number of attempts; zero or a negative value means connect makes none and returns false.
   */
  private int retries;

  public SocketConnector(String host, int port, int retries) {
    this.host = host;
    this.port = port;
    this.retries = retries;
  }

  public final boolean connect() {
    boolean connected = false;
    String url = "socket://" + host + ":" + port;
    Log.logLine("host = " + url);
    for (int counter = retries; counter > 0; counter--) {
      Log.logLine(new StringBuffer().append("<ConnectorHelper> connecting to ").append(url).toString());
      try {
        connection = (SocketConnection)Connector.open(url);
        input = connection.openDataInputStream();
        output = connection.openDataOutputStream();
        Log.logLine("<ConnectorHelper> connected successfully");
        connected = true;
        // Breaking here skips the pause, so a successful attempt returns at once.
        break;
      } catch (IOException ex) {
        Log.logLine(new StringBuffer().append("<ConnectorHelper> connection failed: ").append(ex).toString());
      } catch (Exception ex) {
        Log.logLine(new StringBuffer().append("<ConnectorHelper> unhandled exception: ").append(ex).toString());
      }
      // The pause also follows the last failed attempt, so three failing tries take at least six
      // seconds in all.
      try {
        Thread.sleep(2000L);
      } catch (InterruptedException ex) {
        ex.printStackTrace();
      }
    }
    return connected;
  }

  public final void close2() {
    // Each reference is set to null after its close, so a second call skips what was already
    // closed.
    try {
      if (connection != null) {
        connection.close();
        connection = null;
      }
      if (input != null) {
        input.close();
        input = null;
      }
      if (output != null) {
        output.close();
        output = null;
      }
    } catch (IOException ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Returns -1 when there is no connection or when the connection can't report its port.
   */
  public final int getLocalPort() {
    try {
      if (connection == null) {
        return -1;
      }
      return connection.getLocalPort();
    } catch (IOException ex) {
      ex.printStackTrace();
    }
    return -1;
  }
}
