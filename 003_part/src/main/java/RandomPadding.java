import java.util.Random;

/**
 * Pads the last block with random bytes; the last byte is the number of bytes added.
 */
public class RandomPadding implements Cipher {

	private Random random = new Random();

	public void seedRandom(Random rnd) throws IllegalArgumentException {
		random = rnd;
	}

	/** Pads the block from inOff to its end; returns the number of bytes added. */
	public int processBlock(byte[] inBuf, int inOff) {
		int added = inBuf.length - inOff;
		for (int i = inOff; i < inBuf.length - 1; i++) {
			inBuf[i] = (byte) random.nextInt();
		}
		inBuf[inBuf.length - 1] = (byte) added;
		return added;
	}

	/** Returns the number of padding bytes at the end of the block. */
	public int decodeBlock(byte[] inBuf) throws CryptoException {
		int count = inBuf[inBuf.length - 1] & 0xff;
		if (count == 0 || count > inBuf.length) {
			throw new CryptoException("pad block corrupted");
		}
		return count;
	}
}
