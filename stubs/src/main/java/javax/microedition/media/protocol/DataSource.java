/* Stand-in for JSR-135's javax.microedition.media.protocol.DataSource, which MicroEmulator 2.0.4 lacks. */
package javax.microedition.media.protocol;

import java.io.IOException;

import javax.microedition.media.Controllable;

public abstract class DataSource implements Controllable {

  private String sourceLocator;

  public DataSource(String locator) {
    sourceLocator = locator;
  }

  public String getLocator() {
    return sourceLocator;
  }

  public abstract String getContentType();

  public abstract void connect() throws IOException;

  public abstract void disconnect();

  public abstract void start() throws IOException;

  public abstract void stop() throws IOException;

  public abstract SourceStream[] getStreams();
}
