/*
 * Stands in for one exchange with the PixOTA photo servers (gateway, destination auth, upload
 * status, upload socket chunk, config update, album sync): the request as PhotoListener read it
 * off the wire, and the reply PhotoServer gives it.
 */
package stubs;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

public class PhotoRequest {

  public String method;
  public String path;
  public String query = "";
  /** Header names in lower case. */
  public final Hashtable headers = new Hashtable();
  public byte[] body = new byte[0];

  public int status = 200;
  public String contentType = "text/plain";
  public final Vector replyHeaders = new Vector();
  public byte[] reply = new byte[0];
  public boolean close;

  public String header(String name) {
    return (String) headers.get(name.toLowerCase());
  }

  public int intHeader(String name, int dflt) {
    try {
      return Integer.parseInt(header(name).trim());
    } catch (Exception e) {
      return dflt;
    }
  }

  public String param(String name) {
    String[] pairs = query.split("&");
    for (int i = 0; i < pairs.length; i++) {
      if (pairs[i].startsWith(name + "=")) {
        return pairs[i].substring(name.length() + 1);
      }
    }
    return null;
  }

  public String bodyText() {
    return text(body);
  }

  public void answer(int code, String type, String text) {
    status = code;
    contentType = type;
    try {
      reply = text.getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }
  }

  public void addHeader(String name, String value) {
    replyHeaders.addElement(name + ": " + value);
  }

  static String text(byte[] b) {
    try {
      return new String(b, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }
  }
}
