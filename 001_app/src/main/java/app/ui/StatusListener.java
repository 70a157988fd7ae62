/*
 * Callback through which an implementer receives a position status update.
 */
package app.ui;

public interface StatusListener {
  void onStatus(long position);
}
