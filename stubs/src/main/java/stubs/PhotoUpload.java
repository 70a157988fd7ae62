/*
 * Stands in for the PixOTA upload server's record of one upload (a photo to a destination, or a
 * postcard to "PC"): its id, destination, the metadata XML part (sequence 0) and the image bytes
 * received so far, from which an interrupted upload resumes.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhotoUpload {

  private final String id;
  private final String destinationId;
  private byte[] xml;
  private final ByteArrayOutputStream image = new ByteArrayOutputStream();
  private int imageLength = -1;

  PhotoUpload(String id, String destinationId) {
    this.id = id;
    this.destinationId = destinationId;
  }

  public String getDestinationId() {
    return destinationId;
  }

  /** Bytes received: the XML part, then the image bytes. */
  public synchronized int getReceived() {
    return xml == null ? 0 : xml.length + image.size();
  }

  public synchronized boolean isComplete() {
    return xml != null && image.size() == imageLength;
  }

  public synchronized String getXml() {
    return xml == null ? null : PhotoRequest.text(xml);
  }

  public synchronized byte[] getImage() {
    return image.toByteArray();
  }

  /** The text of the first {@code <name>} element of the metadata XML, unescaped. */
  public String getElement(String name) {
    return find("<" + name + ">(.*?)</" + name + ">");
  }

  /** The value of {@code <tag id="id">value</tag>}, unescaped. */
  public String getTag(String tagId) {
    return find("<tag id=\"" + Pattern.quote(tagId) + "\"\\s*>(.*?)</tag>");
  }

  private String find(String regex) {
    String x = getXml();
    if (x == null) {
      return null;
    }
    Matcher m = Pattern.compile(regex, Pattern.DOTALL).matcher(x);
    return m.find() ? PhotoServer.unescape(m.group(1)) : null;
  }

  /** Sequence 0: the metadata XML part; the image starts again from nothing. */
  synchronized void start(byte[] xmlPart, int imageLength) {
    xml = xmlPart;
    this.imageLength = imageLength;
    image.reset();
  }

  /** Sequence 1, 2...: image bytes; false if they do not fit the announced image length. */
  synchronized boolean append(byte[] chunk) {
    if (xml == null || image.size() + chunk.length > imageLength) {
      return false;
    }
    image.write(chunk, 0, chunk.length);
    return true;
  }

  public String toString() {
    return "upload " + id + " to " + destinationId + ": " + getReceived() + " bytes" + (isComplete() ? ", complete" : "");
  }
}
