/**
 * Wraps a single-block cipher engine in cipher block chaining. Each plaintext block is XORed with
 * the previous ciphertext block, or the IV for the first block, before it is encrypted; each
 * decrypted block is XORed with the previous ciphertext afterwards. init copies the IV from
 * ParametersWithIV, whose length must equal the block size, then calls reset, which reloads the
 * chain register from the IV and resets the inner engine. Other parameters leave the IV buffer as
 * it was, all zeros if it was never set. processBlock dispatches on the direction given to init.
 * Decryption saves the incoming ciphertext before processing and then swaps buffers, so in-place
 * decryption still chains correctly.
 */
public class CbcBlockCipher implements CipherEngine {
	private byte[] iv;
	private byte[] chain;
	private byte[] ciphertextCopy;
	private int blockSize;
	private CipherEngine cipher = null;
	private boolean encrypting;

	public CbcBlockCipher(CipherEngine cipher) {
		this.cipher = cipher;
		this.blockSize = cipher.getBlockSize();
		this.iv = new byte[blockSize];
		this.chain = new byte[blockSize];
		this.ciphertextCopy = new byte[blockSize];
	}

	public void init(
		boolean encrypting,
		CipherParameters params)
		throws IllegalArgumentException {
		this.encrypting = encrypting;

		if (params instanceof ParametersWithIV) {
			ParametersWithIV ivParam = (ParametersWithIV) params;
			byte[] iv_value = ivParam.getIv();

			if (iv_value.length != blockSize) {
				throw new IllegalArgumentException(
						"initialisation vector must be the same length as block size");
			}

			System.arraycopy(iv_value, 0, iv, 0, iv.length);

			reset();

			cipher.init(encrypting, ivParam.getParameters());
		} else {
			reset();

			cipher.init(encrypting, params);
		}
	}

	public int getBlockSize() {
		return cipher.getBlockSize();
	}

	public int processBlock(
		byte[] in,
		int inOff,
		byte[] out,
		int outOff)
		throws BaseMediaItem, IllegalStateException {
		return (encrypting)
		? encryptBlock(in, inOff, out, outOff)
		: decryptBlock(in, inOff, out, outOff);
	}

	public void reset() {
		System.arraycopy(iv, 0, chain, 0, iv.length);

		cipher.reset();
	}

	private int encryptBlock(
		byte[] in,
		int inOff,
		byte[] out,
		int outOff)
		throws BaseMediaItem, IllegalStateException {
		if ((inOff + blockSize) > in.length) {
			throw new BaseMediaItem("input buffer too short");
		}

		for (int i = 0; i < blockSize; i++) {
			chain[i] ^= in[inOff + i];
		}

		int length = cipher.processBlock(chain, 0, out, outOff);

		System.arraycopy(out, outOff, chain, 0, chain.length);

		return length;
	}

	private int decryptBlock(
		byte[] in,
		int inOff,
		byte[] out,
		int outOff)
		throws BaseMediaItem, IllegalStateException {
		if ((inOff + blockSize) > in.length) {
			throw new BaseMediaItem("input buffer too short");
		}

		System.arraycopy(in, inOff, ciphertextCopy, 0, blockSize);

		int length = cipher.processBlock(in, inOff, out, outOff);

		for (int i = 0; i < blockSize; i++) {
			out[outOff + i] ^= chain[i];
		}

		byte[] temp = chain;
		chain = ciphertextCopy;
		ciphertextCopy = temp;

		return length;
	}
}
