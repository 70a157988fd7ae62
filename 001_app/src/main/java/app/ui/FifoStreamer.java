/*
 * Streams network audio bytes through two ring buffers into a file-backed FIFO. setData takes
 * network data into netBuffer and, when room allows, moves it on into internalBuffer. reset opens
 * the FIFO file, pre-fills it until minPrefetch bytes have passed, then starts a feeder thread
 * that writes one chunk per feedDelay milliseconds while opened stays true. The writable flag is
 * shared by that thread and writeChunk, and internalBuffer is the lock for transfers into and out
 * of it. stop ends the thread by clearing opened, and release frees the buffers, so it must come
 * last.
 */
package app.ui;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class FifoStreamer extends AbstractErrorManager implements MediaController {
    /**
     * Static, so one value sizes every instance built by the no-argument constructor;
     * setAttributes writes it, so it only takes effect when called on an earlier instance before
     * that constructor runs.
     */
    public static int netBufferSize;
    private String bufferUrl = "file:///e/^buffer-fifo0.mp4";
    private RingBuffer internalBuffer = null;
    private RingBuffer netBuffer = null;
    private int internalBufferSize = 2048;
    private volatile int feedDelay;
    /**
     * Number of idle feeder passes tolerated after a failed write before writable is switched back
     * on.
     */
    private int threshold = 7;
    private int minPrefetch;
    private volatile boolean draining = false;
    private volatile boolean opened = false;
    private volatile boolean writable = false;
    private volatile boolean paused = false;
    private byte[] chunk = null;
    private volatile boolean prefetched = false;
    private volatile boolean bufferingDone = false;

    private volatile boolean flushRequested = false;

    private OutputStream fifoOutput = null;

    private FileConnection fifoConnection = null;

    private StatusListener listener = null;

    public FifoStreamer() {
        this(netBufferSize);
    }

    public FifoStreamer(int size) {
        netBufferSize = size;
        // The network buffer gets 16384 bytes of headroom over internalBuffer; with the default
        // size of 2048 it holds 18432 bytes.
        this.netBuffer = new RingBuffer(netBufferSize + 16384);
        this.internalBuffer = new RingBuffer(netBufferSize);
        this.chunk = new byte[this.internalBufferSize];
    }

    public final Object getData() {
        return bufferUrl;
    }

    public final void setData(byte[] data) {
        Log.logLine(new StringBuffer().append("method:storeData()").append(data.length).append(" nexted=").append(this.flushRequested).toString());
        // A pending flush, requested through setMuted, moves everything left in netBuffer into
        // internalBuffer and switches to draining mode, which bypasses the direct transfer further
        // down.
        if (this.flushRequested) {
            this.draining = true;
            synchronized (this.internalBuffer) {
                while (this.netBuffer.getDataLength() > 0) {
                    if (this.netBuffer.read(this.chunk) > 0) {
                        this.internalBuffer.write(this.chunk);
                    } else {
                        // When a chunk-sized read yields nothing, the remaining byte count is read
                        // into an array of exactly that length so the tail is not left behind.
                        byte[] bArr = new byte[this.netBuffer.getDataLength()];
                        this.netBuffer.read(bArr);
                        this.internalBuffer.write(bArr);
                    }
                }
            }
            Log.logLine("buffer from net:flush");
            this.netBuffer.clear();
            this.flushRequested = false;
            this.prefetched = false;
        }
        // When the network buffer is full, the incoming data is dropped and an error is raised
        // instead of writing over unread bytes.
        if (this.netBuffer.getDataLength() >= this.netBuffer.getCapacity()) {
            Log.logLine("!!!!!!!!!!!!!!!FAILED ON BUFFERING!!!!!!!!!!!!!!");
            fireError(-1);
        } else {
            this.netBuffer.write(data);
        }
        if (!this.draining) {
            synchronized (this.internalBuffer) {
                // Bytes move on only when internalBuffer has strictly more free space than the
                // incoming length; the caller's array is reused as the transfer buffer.
                if (this.internalBuffer.getCapacity() - this.internalBuffer.getDataLength() > data.length) {
                    if (this.netBuffer.read(data) > 0) {
                        this.internalBuffer.write(data);
                    }
                }
            }
            return;
        }
        // In draining mode, once netBuffer has taken in at least minPrefetch bytes in total (55296
        // by default), playback is marked ready; the prefetched flag makes statuses -9 and -789
        // fire once until the next flush clears it.
        if (this.netBuffer.totalWritten >= this.minPrefetch) {
            Log2.log("ENOUGH DATA");
            this.bufferingDone = true;
            if (!this.prefetched) {
                fireStatus2(-9);
                fireStatus2(-789);
                this.prefetched = true;
            }
        }
    }

    public final boolean isPlaying() {
        return this.bufferingDone;
    }

    /**
     * A true value stops the feeder thread's writes, but the thread keeps looping and sleeping.
     */
    public final void setEnabled(boolean value) {
        this.paused = value;
    }

    /**
     * A true value requests the flush that the next setData call carries out.
     */
    public final void setMuted(boolean value) {
        this.flushRequested = value;
    }

    public final void setVolume(int value) {
    }

    public final void reset() {
        Log.logLine("method:openFIFO()");
        // Same locator as bufferUrl; mode 3 is Connector.READ_WRITE.
        final String fifoLocator = "file:///e/^buffer-fifo0.mp4";
        this.chunk = new byte[this.internalBufferSize];
        try {
            this.fifoConnection = (FileConnection) Connector.open(fifoLocator, 3);
            if (this.fifoConnection != null) {
                this.fifoOutput = this.fifoConnection.openOutputStream();
                if (this.fifoOutput != null) {
                    this.opened = true;
                    this.writable = true;
                    synchronized (this.internalBuffer) {
                        this.internalBuffer.clear();
                        // Pre-fill loop copies chunk-sized pieces from netBuffer into
                        // internalBuffer and on to the FIFO until internalBuffer has received
                        // minPrefetch bytes in total.
                        while (this.internalBuffer.totalWritten < this.minPrefetch) {
                            this.netBuffer.read(this.chunk);
                            this.internalBuffer.write(this.chunk);
                            writeChunk(this.chunk);
                        }
                    }
                    fireStatus2(-888);
                    this.draining = false;
                    this.bufferingDone = false;
                    // The feeder thread holds the internalBuffer lock for each write, so transfers
                    // in setData wait until a chunk is out.
                    new Thread() {
                        public void run() {
                            // Progress is reported as a percentage of capacity; 1024 bytes in a
                            // 2048-byte buffer reports 50.
                            fireStatus2(internalBuffer.totalRead * 100 / internalBuffer.getCapacity());
                            int counter = 0;

                            while (FifoStreamer.this.opened) {
                                if (!paused) {
                                    if (writable) {
                                        synchronized (internalBuffer) {
                                            // writable is checked again under the lock because
                                            // writeChunk or stop may clear it between the unlocked
                                            // check and taking the lock.
                                            if (writable) {
                                                if (!draining) {
                                                    fireStatus2(internalBuffer.getDataLength() * 100 / internalBuffer.getCapacity());
                                                }
                                                if (writable) {
                                                    writeChunk(chunk);
                                                }
                                            }
                                        }
                                    } else {
                                        // After a failed write leaves writable false, the counter
                                        // re-enables writing after threshold + 1 passes; with the
                                        // defaults of 7 and 450 ms that is 8 sleeps, about 3.6
                                        // seconds.
                                        counter++;
                                        if (counter > threshold) {
                                            writable = true;
                                            counter = 0;
                                        }
                                    }
                                }
                                try {
                                    Log.logLine("FIFO_FEED_DELAY");
                                    Thread.sleep((long) feedDelay);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }.start();
                }
            }
        } catch (Exception e) {
            Log.logLine(new StringBuffer().append("error:openFIFO():").append(e.getMessage()).toString());
            stop();
            fireError(-1);
        }
    }

    private void writeChunk(byte[] data) {
        if (this.writable && this.fifoOutput != null && data != null) {
            int readBytes = -1;
            try {
                // writable stays false while a write is in progress and is set back only on
                // success, so a failure leaves the feeder idle until its retry counter turns
                // writing back on.
                this.writable = false;
                Log.logLine("------=audioBuffer.read()=---------");
                if (this.internalBuffer.read(data) > 0) {
                    this.fifoOutput.write(data);
                } else if (this.draining && this.internalBuffer.getDataLength() > 0) {
                    Log.logLine("------=audioBuffer.read()less than 2048");
                    byte[] tmpData = new byte[this.internalBuffer.getDataLength()];
                    readBytes = tmpData.length;
                    this.internalBuffer.read(tmpData);
                    this.fifoOutput.write(tmpData);
                    System.gc();
                }
                this.writable = true;
            } catch (Exception e) {
                this.writable = false;
                if (!this.fifoConnection.canWrite()) {
                    Log.logLine("ERROR: cannot write to fifo");
                    fireError(-1);
                } else {
                    Log.logLine("ERROR: can write to fifo");
                    // If the connection still accepts writes, the bytes just read are pushed back
                    // into internalBuffer for the next pass: a full chunk size on the chunk path
                    // (readBytes still -1), otherwise the tail length.
                    if (readBytes < 0) {
                        this.chunk = new byte[this.internalBufferSize];
                        this.internalBuffer.unread(this.internalBufferSize);
                    } else {
                        this.internalBuffer.unread(readBytes);
                    }
                }
            }
        }
    }

    public final void stop() {
        Log.logLine("method:closeFIFO()");
        if (this.fifoOutput != null) {
            try {
                this.fifoOutput.flush();
            } catch (IOException e) {
                Log.logLine(new StringBuffer().append("error:closeFIFO():").append(e.getMessage()).toString());
                e.printStackTrace();
            }
        }
        StreamUtil.closeStream(this.fifoOutput);
        try {
            if (this.fifoConnection != null) {
                this.fifoConnection.close();
            }
        } catch (Exception e2) {
            Log.logLine(new StringBuffer().append("error:closeFIFO():").append(e2.getMessage()).toString());
            e2.printStackTrace();
        } finally {
            // Flags are cleared in finally so the feeder loop exits and writeChunk stops writing
            // even when closing throws.
            this.opened = false;
            this.writable = false;
            this.fifoOutput = null;
            this.fifoConnection = null;
        }
    }

    public final void setCallback(StatusListener callback) {
        this.listener = callback;
    }

    public final void fireStatus2(long status) {
        if (this.listener != null) {
            this.listener.onStatus(status);
            Log.logLine(new StringBuffer().append("public void fireStatus(long status):").append(status).toString());
        }
    }

    /**
     * Drops both ring buffers and the chunk; no other method may use this instance afterwards.
     */
    public final void release() {
        this.chunk = null;
        this.netBuffer.release();
        this.netBuffer = null;
        this.internalBuffer.release();
        this.internalBuffer = null;
    }

    public final void setAttributes(Hashtable attributes) {
        // Defaults are 2048 network bytes, 131072-byte chunks, a 450 ms feed delay and 55296
        // prefetch bytes; a non-numeric value throws NumberFormatException, and a new chunk size
        // applies from the next reset, which reallocates chunk.
        netBufferSize = attributes.get("fifo_buf_from_net") == null ? 2048 : Integer.parseInt((String) attributes.get("fifo_buf_from_net"));
        this.internalBufferSize = attributes.get("fifo_buf_internal") == null ? 131072 : Integer.parseInt((String) attributes.get("fifo_buf_internal"));
        this.feedDelay = attributes.get("fifo_feed_delay") == null ? 450 : Integer.parseInt((String) attributes.get("fifo_feed_delay"));
        this.minPrefetch = attributes.get("fifo_min_prefetch") == null ? 55296 : Integer.parseInt((String) attributes.get("fifo_min_prefetch"));
    }

    private void fireError(int errorCode) {
        // Every error carries the localized generic message, the "preview" context and the given
        // code.
        String msg = (String) ResourceManager.getInstance().getLocalized("error_global");
        RuntimeException Exc = new RuntimeException(msg);
        notifyListeners(msg, new ErrorInfo(this, Exc, getErrorMessage(Exc, "preview"), errorCode));
    }
}
