/*
 * Encodes bytes to Base64 text in groups of three and decodes Base64 text back to bytes, writing
 * to a caller-given stream and returning the number of output bytes; the static decode is a
 * shortcut for a whole string.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Base64.
 */
public class Codec implements StreamEncoder {

	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	public static byte[] decode(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A ByteArrayOutputStream does not throw on write, so ignoring the IOException still
		// leaves the decoded output complete.
		try {
			byte[] data = s.getBytes();
			new Codec().decodeTo(data, 0, data.length, out);
		} catch (IOException e) {
		}
		return out.toByteArray();
	}

	public int encodeTo(byte[] data, int inOff, int len, OutputStream out) throws IOException {
		int written = 0;
		for (int i = inOff; i < inOff + len; i += 3) {
			// Packs up to three bytes into 24 bits, and missing bytes stay zero; e.g. the single
			// byte 0x4D gives n = 0x4D0000, written as "TQ==".
			int n = (data[i] & 0xff) << 16;
			if (i + 1 < inOff + len) n |= (data[i + 1] & 0xff) << 8;
			if (i + 2 < inOff + len) n |= data[i + 2] & 0xff;
			out.write(ALPHABET.charAt((n >> 18) & 63));
			out.write(ALPHABET.charAt((n >> 12) & 63));
			out.write(i + 1 < inOff + len ? ALPHABET.charAt((n >> 6) & 63) : '=');
			out.write(i + 2 < inOff + len ? ALPHABET.charAt(n & 63) : '=');
			written += 4;
		}
		return written;
	}

	public int decodeTo(byte[] data, int inOff, int len, OutputStream out) throws IOException {
		int written = 0;
		int n = 0;
		int bits = 0;
		for (int i = inOff; i < inOff + len; i++) {
			// Characters outside the alphabet, including '=' padding and line breaks, are skipped,
			// so padding never yields a byte.
			int v = ALPHABET.indexOf((char) data[i]);
			if (v < 0) {
				continue;
			}
			n = (n << 6) | v;
			bits += 6;
			// Emits a byte once eight bits are pending; e.g. "TQ==" supplies 12 bits, giving the
			// one byte 0x4D, and the 4 leftover bits are dropped.
			if (bits >= 8) {
				bits -= 8;
				out.write((n >> bits) & 0xff);
				written++;
			}
		}
		return written;
	}

	public int encodeStringTo(String s, OutputStream out) throws IOException {
		byte[] data = s.getBytes();
		return encodeTo(data, 0, data.length, out);
	}
}
