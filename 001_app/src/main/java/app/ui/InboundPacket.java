/*
 * Holds an incoming protocol response whose public fields RtspCodec.readResponse fills from the
 * stream; write always throws, because this packet is only ever read.
 */
package app.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class InboundPacket extends Packet {
    public int flags;
    public long offset;
    public String name;
    public long timestamp;

    public InboundPacket(Object first) {
        super(first);
    }

    public final void read(DataInputStream dis) throws IOException {
        RtspCodec.readResponse(this, dis);
    }

    public final void write(DataOutputStream dos) throws IOException {
        throw new RuntimeException("Unsupported method");
    }
}
