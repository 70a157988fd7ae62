import java.util.Random;

/**
 * the interface that a transform class must support.
 */
public interface Cipher {

	public abstract void seedRandom(Random rnd) throws IllegalArgumentException;

	public abstract int processBlock(byte[] inBuf, int inOff);

	public abstract int decodeBlock(byte[] inBuf) throws CryptoException;

}
