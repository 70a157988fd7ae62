/*
 * Buffers streamed audio bytes for a player through two ThrottledBufferedStream instances.
 * setMuted(true) arms a switch. After that, setData fills a fresh pending buffer, wrapped in a new
 * StreamDataSource that getData connects and returns, until its byte count reaches threshold. It
 * then ends the current buffer and promotes the pending one. Between switches setData writes
 * straight into the current buffer, and progress goes to a single StatusListener through
 * fireStatus codes. setAttributes reads tuning values, one of them into a static size shared by
 * later instances.
 */
package app.ui;

import java.io.IOException;
import java.util.Hashtable;

public final class FifoDataSource implements MediaController {
    private int feedDelay;
    /**
     * Static and rewritten by setAttributes, so it sets bufferSize only for instances built
     * afterwards.
     */
    public static int fifoBufSize = 131072;
    private StatusListener listener;
    /**
     * While true, setData writes into a new pending buffer instead of the current one.
     */
    private boolean nexted;
    public boolean firstPacket;
    private boolean ready;
    private boolean parallelizePlayers;
    private int bufferSize;
    /**
     * Byte count the pending buffer must reach before it is promoted; it stays 0 until setMuted or
     * setVolume sets it.
     */
    private int threshold;
    private int minPrefetch;
    private String contentType;
    private ThrottledBufferedStream pendingBuffer;
    private ThrottledBufferedStream currentBuffer;
    private StreamDataSource connection;

    public final void setEnabled(boolean value) {
    }

    public final void setMuted(boolean enabled) {
        Log2.log("DataSourceImpl :: setNexted");
        this.nexted = enabled;
        this.firstPacket = true;
        this.threshold = this.minPrefetch;
    }

    public FifoDataSource() {
        this(fifoBufSize);
    }

    /**
     * bufferSize is copied from the static fifoBufSize at this moment; threshold is left at 0.
     */
    public FifoDataSource(int i) {
        this.listener = null;
        this.currentBuffer = null;
        this.pendingBuffer = null;
        this.contentType = "audio/3gp";
        this.nexted = false;
        this.ready = false;
        this.feedDelay = 150;
        this.minPrefetch = 55296;
        this.parallelizePlayers = false;
        this.bufferSize = fifoBufSize;
        Log2.log(new StringBuffer().append("bufferSize = ").append(this.bufferSize).toString());
    }

    /**
     * Requires a first packet after setMuted(true), since connection is only created there; a
     * failed connect is logged and the connection is still returned.
     */
    public final Object getData() {
        Log2.log("DataSourceImpl :: getSource");
        try {
            this.connection.connect();
        } catch (IOException e) {
            Log2.log(new StringBuffer().append("DSIMPL :: getSource ").append(e).toString());
        }
        return this.connection;
    }

    /**
     * When not switching, currentBuffer must already exist, so the first data after construction
     * has to follow setMuted(true).
     */
    public final void setData(byte[] data) {
        if (this.nexted) {
            // Each switch starts with a fresh buffer and data source, and code -888 is fired right
            // after they are created.
            if (this.firstPacket) {
                Log2.log("DataSourceImpl :: FIRST PACKET");
                this.pendingBuffer = new ThrottledBufferedStream(this.bufferSize);
                this.connection = new StreamDataSource(this.pendingBuffer, this.contentType);
                fireStatus(-888L);
                this.firstPacket = false;
                Log2.log("DataSourceImpl :: FIRST PACKET ok");
            }
            this.pendingBuffer.write(data);
            // Once enough data is prefetched, the pending buffer replaces the current one.
            if (this.pendingBuffer.totalWritten >= this.threshold) {
                // With minPrefetch 55296 and 4096-byte packets, 13 packets give 53248 and stay
                // pending; the 14th gives 57344 and triggers the switch.
                if (this.currentBuffer != null) {
                    // The outgoing buffer is ended and its wait set to 0, while the promoted one
                    // takes feedDelay as its wait.
                    this.currentBuffer.markEnded();
                    this.currentBuffer.waitMillis = 0;
                }
                this.currentBuffer = this.pendingBuffer;
                this.currentBuffer.waitMillis = this.feedDelay;
                ThrottledBufferedStream throttledBufferedStream = this.currentBuffer;
                // The promoted buffer's own threshold becomes the number of bytes already written
                // into it.
                throttledBufferedStream.threshold = throttledBufferedStream.totalWritten;
                this.pendingBuffer = null;
                // Clearing nexted sends later setData calls to the promoted buffer until the next
                // setMuted(true).
                this.nexted = false;
                this.ready = true;
                if (this.parallelizePlayers) {
                    Log2.log("DataSourceImpl :: fires prefetching");
                    // -789 is fired only when parallelize-players was yes, and always before -9.
                    fireStatus(-789L);
                }
                Log2.log("DataSourceImpl :: fires closing");
                fireStatus(-9L);
                return;
            }
            return;
        }
        this.currentBuffer.write(data);
    }

    public final boolean isPlaying() {
        return this.ready;
    }

    /**
     * Clears ready, so isPlaying reports false until the next switch, then fires code 100.
     */
    public final void reset() {
        Log2.log("DataSourceImpl :: open");
        Log.logLine("method:dataSource openFIFO()");
        try {
            this.ready = false;
            fireStatus(100L);
        } catch (Exception e) {
            Log.logLine(new StringBuffer().append("error:openFIFO():").append(e.getMessage()).toString());
            e.printStackTrace();
            stop();
        }
    }

    public final void stop() {
        Log.logLine(" method:datasource.close()");
    }

    public final void setCallback(StatusListener statusListener) {
        this.listener = statusListener;
    }

    /**
     * Listener exceptions are logged and swallowed, so they never propagate into setData or reset.
     */
    public final void fireStatus(long l) {
        try {
            if (this.listener != null) {
                this.listener.onStatus(l);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.logLine(new StringBuffer().append("+++fireStatus +++ ").append(e.getMessage()).toString());
        }
    }

    /**
     * Only the current buffer is released; the pending buffer of an unfinished switch is left as
     * is.
     */
    public final void release() {
        if (this.currentBuffer != null) {
            this.currentBuffer.release();
            this.currentBuffer = null;
        }
    }

    /**
     * Values go through Integer.parseInt, so a non-numeric entry throws NumberFormatException.
     * Absent keys fall back to 2048, 150 and 55296, and the buffer fallback of 2048 differs from
     * the initial 131072. parallelize-players must equal yes exactly.
     */
    public final void setAttributes(Hashtable parameters) {
        fifoBufSize = parameters.get("fifo_buf_from_net") != null ? Integer.parseInt((String) parameters.get("fifo_buf_from_net")) : 2048;
        this.feedDelay = parameters.get("fifo_feed_delay") != null ? Integer.parseInt((String) parameters.get("fifo_feed_delay")) : 150;
        this.minPrefetch = parameters.get("fifo_min_prefetch") != null ? Integer.parseInt((String) parameters.get("fifo_min_prefetch")) : 55296;
        this.parallelizePlayers = parameters.get("parallelize-players") != null ? "yes".equals((String) parameters.get("parallelize-players")) : false;
        Log2.log(new StringBuffer().append("FIFO FEED DELAY = ").append(this.feedDelay).toString());
        Log2.log(new StringBuffer().append("PARALLELIZE_PLAYERS = ").append(parameters.get("parallelize-players")).toString());
        Log2.log(new StringBuffer().append("parallelizePlayers = ").append(this.parallelizePlayers).toString());
    }

    /**
     * Sets the switch threshold directly; the next setMuted resets it to minPrefetch.
     */
    public final void setVolume(int threshold) {
        this.threshold = threshold;
    }
}
