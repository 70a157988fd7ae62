/*
 * Static helpers for closing HTTP connections and streams without throwing IOException, reading
 * raw bytes, decoding images, formatting durations and matching tracks by artist and title. The
 * close helpers ignore null arguments and log failures instead of passing them on, which lets
 * callers use them in cleanup paths without extra try blocks.
 */
package app.ui;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public final class StreamUtil {
  private StreamUtil() {
  }
  
  /**
   * Close failures are logged when debug logging is on and printed in every case.
   */
  public static final void closeConnection(HttpConnection connection) {
    try {
      if (connection != null) {
        connection.close();
      }
    } catch (IOException e) {
      if (Log.isDebugOn()) {
        Log.logError(e.getMessage(), e);
      }
      
      e.printStackTrace();
    }
  }
  
  /**
   * Null streams are ignored, and close errors are logged and printed, never thrown.
   */
  public static final void closeStream(InputStream stream) {
    try {
      if (stream != null) {
        stream.close();
        return;
      }
    } catch (IOException e) {
      Log.logLine("close");
      e.printStackTrace();
    }
  }
  
  /**
   * Close errors are logged only when debug logging is on.
   */
  public static final void closeStream(OutputStream stream) {
    try {
      if (stream != null) {
        stream.close();
      }
    } catch (IOException e) {
      if (Log.isDebugOn()) {
        Log.logError(e.getMessage(), e);
      }
    }
  }
  
  /**
   * Returns null for a null stream or a decode failure; a non-null stream is closed either way.
   */
  public static final Image createImage(InputStream stream) {
    Image image = null;
    if (stream != null) {
      try {
        image = Image.createImage(stream);
      } catch (Exception e) {
        e.printStackTrace();
      }
      
      closeStream(stream);
    }
    
    return image;
  }
  
  /**
   * Returns null for a null stream.
   */
  public static final byte[] readBytes(InputStream stream, int length) throws IOException {
    byte[] data = null;
    if (stream != null) {
      int count = 0;
      // With a positive length the array always has that size; reads repeat until it is full or
      // the stream ends, and any bytes past the end stay zero.
      if (length > 0) {
        data = new byte[length];
        for (int read = 0; count != length && read != -1; count += read) {
          read = stream.read(data, count, length - count);
        }
      } else {
        // no length given: read until end of stream
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);

        int b;
        while((b = stream.read()) != -1) {
          out.writeByte(b);
        }
        
        data = bytes.toByteArray();
        closeStream(bytes);
        closeStream(out);
      }
      
    }
    
    return data;
  }
  
  public static final int readInt(DataInputStream stream) throws IOException {
    return stream.readInt();
  }

  /**
   * Minutes are not wrapped into hours; for example, 125,000,000 microseconds is 125 seconds and
   * gives 2:05.
   */
  public static final String formatDuration(int micros) {
    int seconds = microsToSeconds(micros);
    int s = seconds % 60;
    return new StringBuffer().append(seconds / 60).append(s < 10 ? ":0" : ":").append(s).toString();
  }

  public static final int microsToSeconds(long micros) {
    // Integer division truncates, so 1,999,999 microseconds gives 1 second.
    return (int)(micros / 1000000L);
  }
  
  /**
   * Tracks match when their "artist - title" strings are equal; String.valueOf and
   * StringBuffer.append turn null fields into the text null, and the whole vector is scanned
   * without stopping early.
   */
  public static final boolean containsTrack(Vector vector, TrackInfo other) {
    boolean found = false;
    Enumeration e = vector.elements();
    while (e.hasMoreElements()) {
      TrackInfo item = (TrackInfo)e.nextElement();
      if ((new StringBuffer(String.valueOf(item.artist)))
              .append(" - ")
              .append(item.title)
              .toString()
              .equals((new StringBuffer(String.valueOf(other.artist)))
              .append(" - ")
              .append(other.title)
              .toString())) {
        found = true;
      } 
    } 
    
    return found;
  }
}
