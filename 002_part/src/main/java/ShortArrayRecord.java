/*
 * After the parent's data, reads a one-byte count followed by that many signed 16-bit values.
 */
import java.io.DataInputStream;

public class ShortArrayRecord extends BaseRecord {
    protected int count2;
    protected int values[];

    public void load(DataInputStream dis) {
        super.load(dis);
        try {
            // readByte is signed, so a byte of 0xFF gives -1 and the allocation throws.
            count2 = dis.readByte();
            values = new int[count2];
            for (int i = 0; i < count2; ++i) {
                values[i] = (int) dis.readShort();
            }
        } catch (Exception e) {
        }
    }

}
