/*
 * Frames messages as a type header followed by a body. readMessage reads the header with readBody,
 * asks createMessage for a matching Packet, then lets that packet read the rest of the stream;
 * writeMessage mirrors this, writing the packet's payload as the header and then the packet
 * itself. Subclasses supply the header format and the mapping from type to packet.
 */
package app.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class MessageCodec
{

  public final Packet readMessage(DataInputStream istream)
      throws IOException
  {
    if (istream == null) {
       throw new IOException("NULL");
    }
    Object type = readBody(istream);
    Packet message = createMessage(type);
    message.read(istream);
    return message;
  }

  public final void writeMessage(Packet message, DataOutputStream ostream)
      throws IOException
  {
    // A null message or stream makes writing a silent no-op, while reading from a null stream
    // throws.
    if ((message != null) && (ostream != null)) {
      writeBody(message.payload, ostream);
      message.write(ostream);
    }
  }

  public abstract void writeBody(Object paramObject, DataOutputStream paramDataOutputStream)
      throws IOException;

  public abstract Object readBody(DataInputStream paramDataInputStream)
      throws IOException;

  public abstract Packet createMessage(Object paramObject);
}
