package app.ui;

public class RingBuffer{
	/** Used to send packets through to player - byte[] */
	private byte[] buffer = null;
	/** Offset to first element in buffer */
	private int beginOffset = 0;
	/** Offset to last element in buffer */
	private int endOffset = 0;

	public int totalWritten = 0;
	public int totalRead = 0;

	private boolean ended = false;

	public final void markEnded() {
		Log.logLine("******  Rotate Buffer Ended  ***** / endOffset = "+ endOffset +" / beginOffset = "+ beginOffset );
		this.ended = true;
	}

	public RingBuffer(int buffersize) {
		this.buffer = new byte[buffersize];
	}

	/**
	 * Writes buffer onto ringbuffer
	 */
	public final int write(byte [] b) {
		if (b == null)
			return -1;
		else
			return this.write(b, 0, b.length);
	}

	/**
	 * Writes buffersequence 'of'-'of+n' onto ringbuffer
	 */
	public final int write(byte[] b, int of, int n) {
		int totalwrite = 0;
		if (this.buffer.length - this.totalWritten + this.totalRead < n) return 0; // not enough space

		int w1 = Math.min(n, this.buffer.length - this.endOffset);
		System.arraycopy( b, of, this.buffer, this.endOffset, w1);
		this.endOffset = (this.endOffset + w1 >= this.buffer.length)? 0 : this.endOffset+w1;
		this.totalWritten += w1;
		totalwrite += w1;
		if (w1 != n) { /* es passt nicht da rein */
			if(this.beginOffset > this.endOffset + n - w1) { // es passt noch dahinter rein
				totalwrite += this.write(b, of + w1, n - w1);
			}
		}
		return totalwrite;
	}

	/**
	 * Reads data from ringbuffer into buffer
	 */
	public final int read(byte[] b) {
		if (b == null)
			return -1;
		else
			return this.read(b, 0, b.length);
	}

	/**
	 * Reads n bytes out of ringbuffer beginning at offset of into b
	 *@param b Buffer to write read data into
	 *@param of Offset in buffer b
	 *@param n Number of bytes to read from packet
	 *@return number of readed bytes
	 */
	public int read(byte[] b, int of, int n) {
		int totalread = 0;

		if (this.ended && this.getDataLength() == 0 ) {
			Log.logLine("****** " + this + " ended && (getDataLength() == 0) *****" + " / endOffset = "+ endOffset +" / beginOffset = "+ beginOffset );
			return -1;
		}

		if (this.ended && n > this.getDataLength()) {
			Log.logLine("****** " + this + " ended && (getDataLength() > 0) *****" + " / endOffset = "+ endOffset +" / beginOffset = "+ beginOffset );
			return this.read(b, of, this.getDataLength());
		}

		if (this.totalWritten - this.totalRead < n) return 0; // not enough bytes in
		int r1 = Math.min(n, this.buffer.length - this.beginOffset);
		System.arraycopy(this.buffer, this.beginOffset, b, of, r1);
		this.beginOffset = (this.beginOffset + r1 >= this.buffer.length)? 0 : this.beginOffset+r1;
		this.totalRead += r1;
		totalread += r1;
		if (r1 != n) { // noch nicht alle gelesen
			if (this.beginOffset + n - r1 < this.endOffset) { // es sind Daten enthalten
				totalread += this.read(b, of + r1, n - r1);
			}
		}
		return totalread;
	}


	/**
	 * Number of bytes that can be read until buffer underflow
	 */
	public final int getDataLength() {
		return this.totalWritten - this.totalRead;
	}


    public final void clear() {
           Log.logLine("!!!!!!!!!!!!FLUSHBUFFER()!!!!!!!!!!!");
           totalWritten = 0;
           totalRead = 0;
           endOffset = 0;
           beginOffset = 0;
    }

	/**
	 * returns the total buffersize
	 */
	public final int getCapacity() {
		return this.buffer.length;
	}

    /**
     * Moves the read position back by n bytes.
     **/
    public final void unread(int n) {
             this.totalRead -= n;
             if (beginOffset - n<0) {
            	 beginOffset =  buffer.length - n + beginOffset;
            } else {
            	 beginOffset -= n;
            }
    }

    public final void release() {
        this.buffer = null;
    }
}
