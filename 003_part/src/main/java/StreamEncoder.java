/*
 * Interface for codecs writing encoded or decoded array ranges, or an encoded string, to a stream.
 */
import java.io.IOException;
import java.io.OutputStream;

public interface StreamEncoder {

	public int encodeTo(byte[] data, int inOff, int len, OutputStream ostream)
			throws IOException;

	public int decodeTo(byte[] data, int inOff, int len, OutputStream ostream)
			throws IOException;
	
	public int encodeStringTo(String s, OutputStream ostream) throws IOException;
}
