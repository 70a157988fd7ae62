/*
 * Performs a blocking HTTP request for its URL when executed and follows redirects by recursing on
 * the Location header. Depending on returnType, it reads a successful body into a byte array or
 * into the caller's dataOutput, or hands back the open stream. Subclasses supply transfer, which
 * runs on the freshly opened connection before the response code is read. Every exit goes through
 * fetch's finally block, which closes what the mode allows and passes the result, status code,
 * content type and an extra value to the optional callback. Read progress goes to the listener,
 * and setting cancelled stops the read loops between reads.
 */
package app.ui;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

public abstract class NetworkTask implements Task
{

	private final int priority;
    private final ReturnType returnType;
    public final String url;
    private final Refreshable listener;
    private InputStream inputStream = null;
    public DataInputStream dataInput;
    public DataOutputStream dataOutput;
    public HttpConnection connection;
    /**
     * Read by transfer and printed by toString, which casts keys and values to String, so only
     * String entries belong here.
     */
    public Hashtable jadKeys = new Hashtable();
    public NetworkCallback callback;
    /**
     * Checked after transfer and before each read in the read loops; a cancelled fetch still
     * notifies the callback from the finally block.
     */
    public boolean cancelled = false;

    public NetworkTask(String url, int priority, ReturnType type, Refreshable listener)
    {
        this.url = url;
        this.priority = priority;
        this.returnType = type;
        this.listener = listener;
    }

    public final void fetch( String url ) throws Exception
    {
        // -2 stays as the reported code when an exception occurs before a response code is read,
        // or when the task is cancelled after transfer.
        int code = -2;
        Object result = null;
        Object second = null;
        String contentType = null;

        try
        {
            connection = (HttpConnection) Connector.open(url);

            transfer();

            if (cancelled)
            {
                return;
            }

            code = connection.getResponseCode();

            // Each listed redirect status closes this connection and fetches the Location value
            // recursively; the nested call notifies for the new URL, and this call's finally block
            // still runs afterwards.
            if (code == HttpConnection.HTTP_TEMP_REDIRECT || code == HttpConnection.HTTP_MOVED_TEMP
                    || code == HttpConnection.HTTP_MOVED_PERM || code == HttpConnection.HTTP_MULT_CHOICE
                    || code == HttpConnection.HTTP_USE_PROXY)
            {
                String loc = connection.getHeaderField("location");

                StreamUtil.closeConnection(connection);
                fetch(loc);
                return;
            }
            else if (code < HttpConnection.HTTP_OK || code > 299)
            {
                // For a non-2xx status no body is read: second carries the request URL, except on
                // 404, where it stays null.
                second = code == HttpConnection.HTTP_NOT_FOUND ? null : url;
                return;
            }

            inputStream = ((InputConnection) connection).openInputStream();
            contentType = ((ContentConnection) connection).getType();
            // getLength returns -1 when the length is unknown, which sends both readers to their
            // byte-by-byte paths.
            int Len = (int) ((ContentConnection) connection).getLength();

            if (returnType == HttpUtil.returnBytes)
                result = readBytes(inputStream, Len);
            else if (returnType == HttpUtil.returnToStream)
                result = readToStream(inputStream, Len, dataOutput);
            else if (returnType == HttpUtil.returnStream)
            {
                // In stream mode the caller gets the still-open input stream, with its length
                // boxed in second; closeStreams leaves it open for them.
                result = inputStream;
                second = new Integer(Len);
            }

        }
        catch (ClassCastException cce)
        {
             // A failed cast means Connector.open did not yield an HttpConnection; the finally
             // block still notifies the callback before this exception leaves fetch.
             throw new IllegalArgumentException("Not an HTTP URL");
        }
        catch (SecurityException se)
        {
             // A SecurityException is reported to the callback with code -3 rather than thrown.
             code = -3;
        }
        catch (Throwable th)
        {
             // Any other failure is only logged in debug mode; the callback still receives the
             // code reached so far and a null result.
             if (Log.isDebugOn())
                   Log.logError("NetworkTask() " + th.getMessage(), th);
        }
        finally
        {
             closeStreams();
             // Clearing the field means a later closeStreams call does not touch this stream
             // again; in stream mode the caller still holds it through result.
             inputStream = null;
             notifyResult(result, code, contentType, second);
        }
    }

    public void closeStreams()
    {
        // In stream mode nothing is closed here, because the stream has been handed to the
        // callback as the result.
        if( returnType != HttpUtil.returnStream )
        {
            StreamUtil.closeStream(inputStream);
            StreamUtil.closeConnection(connection);
        }
    }

    public final void notifyResult(Object result, int code, String contentType, Object second)
    {
        // The connection is closed again here on every path, after closeStreams; in stream mode
        // this is the only close of the connection in this class.
        StreamUtil.closeConnection(connection);
        if (callback != null) callback.notifyResult(result, code, contentType, second);
    }

    public final void execute() throws Exception
    {
    	Log.logLine("---- NET THREAD: " + Thread.currentThread());
        fetch(url);
    }

    public abstract void transfer() throws IOException;

    public final String toString()
    {
        StringBuffer sb = new StringBuffer("NetworkTask:");
        Enumeration e;

        sb.append(" URL=");
        sb.append(url);
        sb.append(" priority=");
        sb.append(priority);
        sb.append(" return type=");
        sb.append(HttpUtil.describe(returnType));
        sb.append(" Jad Keys={");

        // Entries are appended as key=value, with no separator between entries.
        for (e = jadKeys.keys(); e.hasMoreElements();)
        {
            String k = (String) e.nextElement();
            sb.append(k).append('=').append((String) jadKeys.get(k));
        }

        sb.append('}');
        return sb.toString();
    }

    public final Object readToStream( InputStream stream, int size, DataOutputStream out ) throws IOException
    {
        if (size > 0)
        {
            int total = 0;
          	int read = 0;

          	// The chunk size is the smaller of 10 KB and a fifth of free heap, e.g. with 20,000
          	// bytes free the buffer is 4,000 bytes.
          	byte[] data = new byte[Math.min(10 * 1024, (int) (Runtime.getRuntime().freeMemory() / 5))];

                   // Stops once size bytes have been counted, at end of stream, or when cancelled;
                   // each chunk is written, flushed and reported as progress.
                   while ((total != size) && read != -1 && cancelled != true)
                   {
                        read = stream.read(data, 0, data.length);
                        total += read;
                        out.write( data, 0, read );
                        out.flush();
                        reportProgress( url, size, total );
                   }

        }
        else
        {
            // Unknown length: copies one byte at a time until end of stream or cancellation, then
            // reports progress once.
            int b;
            while ( (b = stream.read()) != -1 && cancelled != true)
            {
                 out.writeByte(b);
            }

            // 3322 is reported as both values when the size is unknown
            reportProgress( url, 3322, 3322 );
         }

         // Returns the same stream it was given, so in returnToStream mode the callback's result
         // is dataOutput itself.
         return out;
    }

    public final byte[] readBytes( InputStream stream, int size ) throws IOException
     {        
        byte[] bytes;

        if (size > 0)
        {
            // The array has exactly the declared length, and each read fills from offset total,
            // e.g. size 1000 with a first read of 600 asks for the remaining 400 at offset 600.
            bytes = new byte[size];
            int total = 0;
            int read = 0;

            while ((total != size) && read != -1 && cancelled != true)
            {
                read = stream.read(bytes, total, size - total);
                total += read;
                reportProgress(url, size, total);
            }
        }
        else
        {
        	int b;
            // Unknown length: bytes are collected one at a time in memory until end of stream or
            // cancellation, so the array is as long as what arrived.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bos);

            while ((b = stream.read()) != -1 && cancelled != true)
            {
                out.writeByte(b);
            }

            bytes = bos.toByteArray();
            // 3322 is reported as both values when the size is unknown
            reportProgress(url, 3322, 3322);
            StreamUtil.closeStream(bos);
            StreamUtil.closeStream(out);
        }

        return bytes;
     }

    public final void reportProgress(String url, int maxValue, int curValue)
    {
     // Progress is dropped when no listener was given.
     if (listener != null)
            listener.update( url,maxValue,curValue );
    }    
	
}
