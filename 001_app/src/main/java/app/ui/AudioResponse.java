/*
 * Reads an AUDI-typed record body from a stream: a size field, then a total length that counts its
 * own 8 header bytes, then the remaining payload, which is copied in chunks of up to 4096 bytes.
 * Any failure is logged and rethrown as an IOException.
 */
package app.ui;

import java.io.DataInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public final class AudioResponse extends BinaryRecord {

  public AudioResponse(Object type) {
    super(type);
  }

  public final void read(DataInputStream istream) throws IOException {
    try {
      size = StreamUtil.readInt(istream);
      // The total includes the two 4-byte ints just read, so a total of 108 leaves 100 payload
      // bytes; anything under 8 would give a negative length.
      int total = StreamUtil.readInt(istream);
      if (total < 8) {
        throw new IOException("Invalid length: " + total);
      }
      bytes = readBytes(istream, total - 8);
    } catch (Exception ex) {
      Log.logLine("AUDIResponse.read " + ex);
      throw new IOException(ex.toString());
    }
  }

  private static byte[] readBytes(DataInputStream istream, int length) throws IOException {
    // The buffer is capped at 4096 bytes so a large declared length doesn't allocate one big chunk
    // up front; a length of 0 skips the loop and returns an empty array.
    int chunkSize = Math.min(length, 4096);
    ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
    byte[] chunk = new byte[chunkSize];
    int remaining = length;
    while (remaining > 0) {
      // read may return fewer bytes than asked, so the loop runs until remaining reaches zero; a
      // negative count means the stream ended early.
      int n = istream.read(chunk, 0, Math.min(remaining, chunk.length));
      if (n < 0) {
        throw new EOFException();
      }
      out.write(chunk, 0, n);
      remaining -= n;
    }
    return out.toByteArray();
  }

  public final void write(DataOutputStream ostream) throws IOException {
    throw new RuntimeException("Unsupported method");
  }
}
