/* Stand-in for JSR-135's javax.microedition.media.protocol.ContentDescriptor, which MicroEmulator 2.0.4 lacks. */
package javax.microedition.media.protocol;

public class ContentDescriptor {

  private String encoding;

  public ContentDescriptor(String contentType) {
    encoding = contentType;
  }

  public String getContentType() {
    return encoding;
  }
}
