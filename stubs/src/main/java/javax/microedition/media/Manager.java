/*
 * Stand-in for JSR-135's Manager, replacing MicroEmulator's (whose createPlayer(String) returns null and
 * which has no createPlayer(DataSource)). Its players (StreamPlayer) read the media they are given but
 * decode nothing, as there is no sound device here; playTone still goes to MicroEmulator's PCTone.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.media.protocol.DataSource;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

/**
 * Unlike JSR-135's Manager, this stub has no getSupportedProtocols, no getSystemTimeBase and no
 * TONE_DEVICE_LOCATOR or MIDI_DEVICE_LOCATOR constants.
 */
public final class Manager {

  private static final String[] TYPES = { "audio/amr", "audio/amr-wb", "audio/mpeg", "audio/mp4", "audio/aac",
      "audio/3gpp", "audio/x-wav", "audio/midi", "audio/sp-midi" };

  private static final String[] EXTENSIONS = { ".amr", ".awb", ".mp3", ".mp4", ".aac", ".3gp", ".wav", ".mid",
      ".spmid" };

  private static final String[] PROTOCOLS = { "http", "https", "file" };

  private Manager() {
  }

  public static String[] getSupportedContentTypes(String protocol) {
    return protocol == null || indexOf(PROTOCOLS, protocol) >= 0 ? (String[]) TYPES.clone() : new String[0];
  }

  public static Player createPlayer(String locator) throws IOException, MediaException {
    if (locator == null) {
      throw new IllegalArgumentException("locator is null");
    }
    Connection connection;
    try {
      connection = Connector.open(locator, Connector.READ);
    } catch (ConnectionNotFoundException e) {
      throw new MediaException("no player for " + locator + ": " + e.getMessage());
    } catch (IllegalArgumentException e) {
      throw new MediaException("malformed locator " + locator);
    }
    String type = null;
    long length = -1;
    InputStream in = null;
    try {
      if (connection instanceof ContentConnection) {
        ContentConnection content = (ContentConnection) connection;
        type = content.getType();
        length = content.getLength();
      }
      if (connection instanceof InputConnection) {
        in = ((InputConnection) connection).openInputStream();
      }
    } catch (IOException e) {
      connection.close();
      throw e;
    }
    if (type != null && type.indexOf(';') >= 0) {
      type = type.substring(0, type.indexOf(';')).trim();
    }
    if (type == null || type.length() == 0) {
      String path = locator.toLowerCase();
      for (int i = 0; i < EXTENSIONS.length; i++) {
        if (path.endsWith(EXTENSIONS[i])) {
          type = TYPES[i];
        }
      }
    }
    if (in == null || type == null) {
      if (in != null) {
        in.close();
      }
      connection.close();
      throw new MediaException("no playable media at " + locator);
    }
    return add(new StreamPlayer(in, type, length, connection));
  }

  public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
    if (stream == null) {
      throw new IllegalArgumentException("stream is null");
    }
    // A null type fails here at once, while JSR-135's Manager first tries to work out the type
    // from the stream and throws MediaException only if it cannot.
    if (type == null) {
      throw new MediaException("content type unknown");
    }
    return add(new StreamPlayer(stream, type, -1, null));
  }

  public static Player createPlayer(DataSource source) throws IOException, MediaException {
    if (source == null) {
      throw new IllegalArgumentException("source is null");
    }
    source.connect();
    return add(new StreamPlayer(source));
  }

  private static Player add(Player player) {
    MIDletBridge.addMediaPlayer(player);
    return player;
  }

  private static int indexOf(String[] names, String name) {
    for (int i = 0; i < names.length; i++) {
      if (names[i].equals(name)) {
        return i;
      }
    }
    return -1;
  }

  private static final PCTone pcTone = new PCTone();

  public synchronized static void playTone(int frequency, int time, int volume) throws MediaException {
    pcTone.play(frequency, time, volume);
  }
}
