/*
 * Packet subclass that adds a public byte array and an integer size.
 */
package app.ui;

public abstract class BinaryRecord extends Packet {
    public int size;
    public byte[] bytes;

    public BinaryRecord(Object obj) {
        super(obj);
    }
}
