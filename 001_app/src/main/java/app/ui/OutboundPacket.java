/*
 * Outgoing request packet: params collects request fields in an OrderedHashtable, and write
 * encodes RtspCodec.buildRequest output as UTF-8 and flushes it; read always throws.
 */
package app.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public final class OutboundPacket extends Packet {
    public long receivedAt;
    public long sentAt;
    public Hashtable params = new OrderedHashtable();

    public OutboundPacket(Object first) {
        super(first);
    }

    public final void read(DataInputStream dis) throws IOException {
        throw new RuntimeException("Unsupported method");
    }

    public final void write(DataOutputStream dos) throws IOException {
        dos.write(RtspCodec.buildRequest(this).getBytes("UTF-8"));
        dos.flush();
    }
}
