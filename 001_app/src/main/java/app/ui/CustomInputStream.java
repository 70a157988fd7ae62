package app.ui;

import java.io.IOException;
import java.io.InputStream;

public final class CustomInputStream extends InputStream
{
    private byte[]                   buffer;
    private int                      frameMark   = 0;
    private int                      frameIndex  = 0;
    private int                      indexMark   = 0;
    private int                      index       = 0;
    private int                      readLimit   = -1;
    private RecordStoreChunks        source;

    public CustomInputStream(RecordStoreChunks source)
    {
        this.source         =   source;
        buffer              =   source.readCurrent();
    }

    public final void mark(int readLimit_)
    {
        super.mark(readLimit);
        readLimit       = readLimit_;
        frameMark       = frameIndex;
        indexMark       = index;

        if (source != null) {
            source.mark();
        }
    }

    public final boolean markSupported()
    {
        if (source != null) {
            return source.shared;
        } else {
            return super.markSupported();
        }
    }

    public final void reset()
    {
        index              = indexMark;
        frameIndex         = frameMark;
        source.resetToMark();
        buffer             =   source.readCurrent();
    }

    public final int available()
    {
        int ret;

        ret = -1;

        if (buffer != null) {
            ret = (int)source.timestamp - index;
        }

        return ret;
    }

    public final long skip(long count)
    {
        long remains     = 0;

        if (source != null) {
            remains  = (source.timestamp < (index + count))
                       ? source.timestamp - index : count;
            index   += remains;

            if ((buffer.length - frameIndex) >= remains) {
                frameIndex += remains;
            } else {
                frameIndex = (int)((remains - (buffer.length - frameIndex)) %
                                   source.recordLimit);
            }
        }

        return remains;
    }

    private void fetchNextChunk()
    {
        if (index < source.timestamp) {
            if ((buffer != null) && (frameIndex >= buffer.length)) {
                // there is nothing left in the current chunk
                // reads a new one
                buffer      = source.readNext();
                frameIndex  = 0;
            }
        } else {
            // there's nothing to read anymore.
            buffer = null;
        }
    }

    public final int read()
    {
        int ret;

        ret = -1;

        if ((buffer != null) && (source != null) && (index < source.timestamp)) {
            if ((buffer.length - frameIndex) > 0) {
                ret     = (int)buffer[frameIndex] & 0xFF;
                index++;
                frameIndex++;

                if ((readLimit != -1) && ((readLimit + indexMark) <= index)) {
                    readLimit   =   -1;
                    indexMark   =   0;
                    frameMark   =   0;
                }
            } else {
                fetchNextChunk();

                if (buffer != null) {
                    ret = (int)buffer[frameIndex] & 0xFF;
                    index++;
                    frameIndex++;
                }
            }
        }

        return ret;
    }

    public final int read(byte[] b) throws IOException
    {
        return read(b, 0, b.length);
    }

    public final int read(byte[] b, int off, int len)
    {
        int maxOff              =   off;
        int arrayLen;
        int copyArrayLen;

        if (b == null) {
            throw new NullPointerException();
        } else if ((off < 0) || (off > b.length) || (len < 0) ||
                   ((off + len) > b.length) || ((off + len) < 0)) {
            throw new IndexOutOfBoundsException();
        }

        arrayLen = 0;

        if (buffer == null) {
            return -1;
        }

        if ((buffer.length - frameIndex) > len) {
            // The requested number of bytes does not pass the current chunk.
            // So we only need to use the method arraycopy and return len
            System.arraycopy(buffer, frameIndex, b, off, len);
            frameIndex += len;
            index      += len;
            arrayLen    = len;
        } else {
            // This part of the method is used if a chunk bound is being
            // passed, that is if there aren't enough remaining bytes in the
            // current chunk to satisfy the request, and a new chunk must be
            // fetched
            while ((maxOff < (off + len)) && (buffer != null)) {
                // len - (maxOff - off) gives the number of bytes that we still
                // need to put into b.
                // buffer.length - frameIndex indicates the number of bytes
                // that are still unread in the buffer.
                // Thus, the number of bytes we're going to re-arrange with
                // arraycopy is the smaller of the two.

                copyArrayLen = Math.min(len - (maxOff - off),
                                        buffer.length - frameIndex);

                if (copyArrayLen > 0) {
                    System.arraycopy(buffer, frameIndex, b, maxOff,
                                     copyArrayLen);

                    frameIndex += copyArrayLen;
                    index      += copyArrayLen;
                    maxOff     += copyArrayLen;
                }

                // calls a new chunk to be loaded into the buffer.
                fetchNextChunk();
            }

            arrayLen = maxOff - off;
        }

        return arrayLen;
    }

    public final String toString()
    {
        StringBuffer  buffer;

        buffer      =   new StringBuffer("CustomInputStream[");

        buffer.append(" Assistant=");
        buffer.append(source);
        buffer.append(" frameMark=");
        buffer.append(frameMark);
        buffer.append(" frameIndex=");
        buffer.append(frameIndex);
        buffer.append(" indexMark=");
        buffer.append(indexMark);
        buffer.append(" index=");
        buffer.append(index);
        buffer.append(" readlimit=");
        buffer.append(readLimit);
        buffer.append(']');
        return buffer.toString();
    }
}
