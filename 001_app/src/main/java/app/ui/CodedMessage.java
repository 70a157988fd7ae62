/*
 * Holds a numeric code and optional text that are filled in by parsing a status line from a
 * stream. Writing is not supported, because write always throws.
 */
package app.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class CodedMessage extends Packet {

    public int code;
    public String message;

    public CodedMessage(Object sink) {
        super(sink);
    }

    public final void write(DataOutputStream os) throws IOException {
        throw new RuntimeException("Unsupported method");
    }

    public final String getDescription() {
    	// Falls back to the numeric code when no text was parsed, for example "code = 5".
    	if(message == null){
    		return "code = " + code;
    	}else{
    		return message;
    	}
    }

    public final void read(DataInputStream is) throws IOException {
        RtspCodec.readStatusLine(this, is);
    }
}
