/*
 * A straight ramp segment read as six shorts, start and end x,y,z. projectPoint moves a point onto
 * the ramp's line in x,y and turns a vector along the ramp.
 */
import com.mascotcapsule.micro3d.v3.Util3D;

import java.io.DataInputStream;

public class Ramp
{
    private float startX, startY, startZ;
    private float endX, endY, endZ;
    private Vector3 direction;

    public Ramp(DataInputStream stream)
    {
        // load data
        try
        {
            startX = stream.readShort();
            startY = stream.readShort();
            startZ = stream.readShort();
            endX = stream.readShort();
            endY = stream.readShort();
            endZ = stream.readShort();

            direction = new Vector3(endX - startX, endY - startY, endZ - startZ);
        }
        catch (Exception e) { }
    }

    /**
     * The vector takes the ramp direction at its old length; the point's x,y move to the nearest
     * point on the unbounded start-end line, and z is left as is. E.g. start (0,0), end (100,0)
     * and point (50,30) give t = 5000/10000 = 0.5, hence (50,0).
     */
    public void projectPoint(int[] point, Vector3 direction)
    {
        float speed = direction.length();
        direction.copyFrom(this.direction);

        // keep the original speed along the ramp direction
        direction.normalize();
        direction.scale(speed);

        // flatten point to line
        float dX, dY, dR;
        dX = (endX - startX);
        dY = (endY - startY);
        dR = Util3D.sqrt((int)((dX * dX) + (dY * dY)));
        dR = ((point[0] - startX) * (endX - startX) + (point[1] - startY) * (endY - startY)) / (dR * dR);
        point[0] = (int)(startX + (dR * dX));
        point[1] = (int)(startY + (dR * dY));
    }
}
