/**
 * A block cipher that encrypts or decrypts one fixed-length block of data at a time.
 * The direction is chosen by the <b>forEncryption</b> parameter of {@link #init}.
 */
public interface CipherEngine {

	/**
	 * Initialises the cipher.
	 * @param forEncryption   true for encryption, false for decryption.
	 * @param parameters   the parameters for the cipher.
	 * @exception IllegalArgumentException if the parameters are not accepted.
	 */
    void init(
        boolean          forEncryption,
        CipherParameters parameters)
        throws IllegalArgumentException;

	/**
	 * Returns the fixed block size of data that this cipher processes at a time.
	 * @return   the block size, in bytes.
	 */
    int getBlockSize();

	/**
	 * Processes one block of data from <b>inBuf</b> starting at <b>inOff</b>
	 * and writes the result to <b>outBuf</b> starting at <b>outOff</b>.
 	 * @param inBuf       the buffer to read from.
 	 * @param inOff       position in inBuf at which to begin reading.
 	 * @param outBuf      the buffer to write the resulting bytes to.
 	 * @param outOff      position in outBuf at which to start writing.
 	 * @return			  the number of bytes written.
	 */
    int processBlock(
        byte[] inBuf,
        int inOff,
        byte[] outBuf,
        int outOff)
        throws BaseMediaItem, IllegalStateException;

	/**
	 * Resets the cipher.
	 */
    void reset();
}
