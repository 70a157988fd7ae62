/**
 * The XTEA block cipher: 8-byte blocks, a 16-byte key (ByteSlice).
 */
public class XteaEngine implements CipherEngine {

	/**
	 * The round constant. Encryption adds it once per round, so 32 rounds start decryption at
	 * DELTA times 32, wrapped in int arithmetic.
	 */
	private static final int DELTA = 0x9E3779B9;

	private int[] key = new int[4];
	private boolean encrypting;

	public void init(boolean forEncryption, CipherParameters parameters) throws IllegalArgumentException {
		// The key must be a ByteSlice of exactly 16 bytes. It is read as four big-endian ints.
		if (!(parameters instanceof ByteSlice) || ((ByteSlice) parameters).getData().length != 16) {
			throw new IllegalArgumentException("XTEA takes a 16-byte key");
		}
		byte[] data = ((ByteSlice) parameters).getData();
		for (int i = 0; i < 4; i++) {
			key[i] = toInt(data, i * 4);
		}
		encrypting = forEncryption;
	}

	public int getBlockSize() {
		return 8;
	}

	public int processBlock(byte[] in, int inOff, byte[] out, int outOff) throws BaseMediaItem, IllegalStateException {
		// Both buffers need 8 bytes from their offsets. Otherwise nothing is read or written.
		if (inOff + 8 > in.length || outOff + 8 > out.length) {
			throw new BaseMediaItem("buffer too short");
		}
		int v0 = toInt(in, inOff);
		int v1 = toInt(in, inOff + 4);
		if (encrypting) {
			int sum = 0;
			for (int i = 0; i < 32; i++) {
				// The two halves take turns. Each mixes the other half with the sum and a key
				// word, chosen by sum & 3 before the sum advances and by bits 11 and 12 after it.
				v0 += (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ (sum + key[sum & 3]);
				sum += DELTA;
				v1 += (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ (sum + key[(sum >>> 11) & 3]);
			}
		} else {
			int sum = DELTA * 32;
			// Decryption undoes each encryption step in reverse order, subtracting instead of
			// adding.
			for (int i = 0; i < 32; i++) {
				v1 -= (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ (sum + key[(sum >>> 11) & 3]);
				sum -= DELTA;
				v0 -= (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ (sum + key[sum & 3]);
			}
		}
		putInt(v0, out, outOff);
		putInt(v1, out, outOff + 4);
		return 8;
	}

	public void reset() {
	}

	private static int toInt(byte[] b, int off) {
		// The first byte is not masked, because shifting left by 24 drops its sign-extended bits.
		return (b[off] << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
	}

	private static void putInt(int v, byte[] b, int off) {
		b[off] = (byte) (v >>> 24);
		b[off + 1] = (byte) (v >>> 16);
		b[off + 2] = (byte) (v >>> 8);
		b[off + 3] = (byte) v;
	}
}
