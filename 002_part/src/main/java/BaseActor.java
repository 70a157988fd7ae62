/*
 * Keeps an actor's placement in a 3D AffineTrans, with the translation in m03, m13 and m23, and
 * reads it from a stream as four shorts. distanceTo copies both positions into two static arrays
 * that every actor shares, then takes the straight-line distance.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;

import java.io.DataInputStream;

public class BaseActor
{
    private static int[] here = new int[3];
    private static int[] there = new int[3];

    public AffineTrans transform = new AffineTrans();

    public BaseActor()
    {
        transform.setIdentity();
    }

    // x, y, z and a turn about the z axis (4096 = full turn), as shorts
    public void load(DataInputStream stream)
    {
        try
        {
            int x = stream.readShort();
            int y = stream.readShort();
            int z = stream.readShort();
            // The rotation is set before the position. A read error skips the remaining steps and
            // is swallowed.
            transform.rotationZ(stream.readShort());
            setPosition(x, y, z);
        }
        catch (Exception e) { }
    }

    public void setPosition(int x, int y, int z)
    {
        transform.m03 = x;
        transform.m13 = y;
        transform.m23 = z;
    }

    public void readPosition(int[] xyz)
    {
        xyz[0] = transform.m03;
        xyz[1] = transform.m13;
        xyz[2] = transform.m23;
    }

    public int distanceTo(BaseActor other)
    {
        readPosition(here);
        other.readPosition(there);
        // The differences are longs so their squares do not overflow int; 50000 squared is 2.5
        // billion, which is more than an int holds.
        long dX = here[0] - there[0];
        long dY = here[1] - there[1];
        long dZ = here[2] - there[2];
        return (int) Math.sqrt((double) (dX * dX + dY * dY + dZ * dZ));
    }

    public AffineTrans getTransform()
    {
        return transform;
    }
}
