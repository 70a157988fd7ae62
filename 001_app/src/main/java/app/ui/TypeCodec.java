/*
 * Implements MessageCodec with a 4-byte UTF-8 type tag as the header and maps the tags RTSP, AUDI,
 * PHOT and TEXT to their packet classes. One shared instance is used, and readBody reuses a single
 * 4-byte buffer.
 */
package app.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class TypeCodec extends MessageCodec
{
  private static final TypeCodec INSTANCE = new TypeCodec();
  /**
   * Reused by every readBody call on the shared instance; the tag string is built from a copy of
   * it before returning.
   */
  private final byte[] buffer = new byte[4];

  private TypeCodec()
  {
  }

  public static final TypeCodec getInstance()
  {
    return INSTANCE;
  }

  public final void writeBody(Object type, DataOutputStream ostream)
      throws IOException
  {
    String strType = (String)type;
    // The tag is written with no length prefix, and readBody expects exactly 4 bytes, so a tag
    // must encode to 4 UTF-8 bytes.
    ostream.write(strType.getBytes("UTF-8"));
  }

  public final Object readBody(DataInputStream istream)
      throws IOException
  {
    istream.readFully(this.buffer);
    String strType = new String(this.buffer, "UTF-8");
    return strType;
  }

  public final Packet createMessage(Object type)
  {
    if ("RTSP".equals(type))
      return new InboundPacket(type);
    if ("AUDI".equals(type))
      return new AudioResponse(type);
    if ("PHOT".equals(type))
        return new PhotoResponse(type);
    if ("TEXT".equals(type))
      return new CodedMessage(type);
    // Any other tag, including one read from a stream, raises a RuntimeException rather than an
    // IOException.
    throw new RuntimeException(new StringBuffer().append("Unsupported message type: ").append(type).toString());
  }

}
