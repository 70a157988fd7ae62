/*
 * Decodes a photo record from a stream: a size integer, a length integer from which 10 is
 * subtracted, one ignored integer, then exactly that many image bytes. Writing is not supported
 * and always throws.
 */
package app.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PhotoResponse extends BinaryRecord
{
    public PhotoResponse( Object attachmentSource )
    {
        super(attachmentSource);
    }

    public final void read( DataInputStream in ) throws IOException
    {
        try
        {
            size = StreamUtil.readInt(in);
            // e.g. a stored length of 110 yields a 100-byte array; any failure, including a short
            // readFully, is logged and rethrown as an IOException.
            int length = StreamUtil.readInt(in) - 10;
            StreamUtil.readInt(in);
            bytes = new byte[length];
            in.readFully(bytes);
        }
        catch( Exception e )
        {
            Log.logLine("PHOTResponse.read " + e);
            throw new IOException(e.toString());
        }
    }

    public final void write( DataOutputStream out ) throws IOException
    {
    	throw new RuntimeException("Unsupported method");
    }
}
