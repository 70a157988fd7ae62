/*
 * Adds a base point and an angle, stored as 4096ths of a full turn, to the parent record, and
 * discards one extra byte after loading.
 */
import java.io.DataInputStream;

public class AngularRecord extends Record {

    protected int baseY;
    protected int baseX;
    protected int angleFixed;
    public void setRotation(int baseX, int baseY, int angle) {
        this.baseY = baseY;
        this.baseX = baseX;
        // Integer math, so 90 degrees gives 4096*90/360 = 1024, a quarter turn.
        this.angleFixed = (int) (4096 * angle / 360);
    }

    public void load(DataInputStream dis) {
        super.load(dis);
        try {
            // skip one byte
            dis.readByte();
        } catch (Exception e) {
        }
    }
}
