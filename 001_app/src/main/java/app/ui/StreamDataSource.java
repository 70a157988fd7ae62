/*
 * Adapts a ThrottledBufferedStream into a MIDP media DataSource with a single
 * RingBufferSourceStream of the given content type. connect or start creates that stream once,
 * getStreams returns it only after that, and stop closes it.
 */
package app.ui;

import java.io.IOException;

public final class StreamDataSource extends javax.microedition.media.protocol.DataSource {
  private static String TAG = "CustomDataSource";
  private ThrottledBufferedStream source = null;
  private RingBufferSourceStream[] streams = null;
  private String contentType;
  /**
   * Guards openStream so the stream is created only once; both connect and start call it, and
   * disconnect doesn't reset it.
   */
  private boolean connected;

  public StreamDataSource(ThrottledBufferedStream source, String type) {
    // No locator is given; data comes only from source.
    super(null);
    this.contentType = type;
    this.source = source;
    connected = false;
  }

  public final javax.microedition.media.Control[] getControls() {
    return null;
  }

  public final javax.microedition.media.Control getControl(String controlType) {
    return null;
  }

  public final String getContentType() {
    return contentType;
  }

  public final void connect() throws IOException {
    Log2.log(TAG, "connect");
    openStream();
    connected = true;
  }

  private void openStream() throws IOException {
    Log2.log(TAG, "openStream");
    if (!connected) {
      RingBufferSourceStream stream = new RingBufferSourceStream(source, contentType);
      streams = new RingBufferSourceStream[] { stream };
      connected = true;
    }
  }

  public final void disconnect() {
  }

  public final void start() throws IOException {
    openStream();
  }

  public final void stop() throws IOException {
    if (streams != null)
      for (int k2 = 0; k2 < streams.length; k2++)
        streams[k2].close();
  }

  public final javax.microedition.media.protocol.SourceStream[] getStreams() {
    Log2.log(TAG, "getStreams");
    if (!connected) {
      Log2.log("DataSource not connected");
      // Before connect or start, an empty array is returned rather than null.
      return new javax.microedition.media.protocol.SourceStream[0];
    }
    return streams;
  }
}
