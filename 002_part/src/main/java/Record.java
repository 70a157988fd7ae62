import com.mascotcapsule.micro3d.v3.Vector3D;

import java.io.DataInputStream;

// A camera: its position is the eye, its transform the view from there; it can move along a path.
public class Record extends BaseActor
{
    private int eyeX, eyeY, eyeZ;
    private int[] path;
    private int[] point = new int[3];

    public void setPosition(int x, int y, int z)
    {
        eyeX = x;
        eyeY = y;
        eyeZ = z;
    }

    public void readPosition(int[] xyz)
    {
        xyz[0] = eyeX;
        xyz[1] = eyeY;
        xyz[2] = eyeZ;
    }

    public void lookAt(BaseActor target, int upX, int upY, int upZ)
    {
        target.readPosition(point);
        transform.lookAt(new Vector3D(eyeX, eyeY, eyeZ),
                         new Vector3D(point[0] - eyeX, point[1] - eyeY, point[2] - eyeZ),
                         new Vector3D(upX, upY, upZ));
    }

    // the path: a short count, then x, y, z shorts per point
    public void readBase(DataInputStream stream)
    {
        try
        {
            path = new int[stream.readShort() * 3];
            for (int i = 0; i < path.length; i++)
            {
                path[i] = stream.readShort();
            }
            stream.close();
        }
        catch (Exception e) { }
    }

    public int size()
    {
        return path.length / 3;
    }

    public void seek(int i)
    {
        pointAt(i, point);
        setPosition(point[0], point[1], point[2]);
    }

    // indices past either end give the end point
    public void pointAt(int i, int[] xyz)
    {
        i = Math.max(0, Math.min(i, size() - 1)) * 3;
        xyz[0] = path[i];
        xyz[1] = path[i + 1];
        xyz[2] = path[i + 2];
    }

    public void pointAt(int i, float t, int[] xyz)
    {
        int a = Math.max(0, Math.min(i, size() - 1)) * 3;
        int b = Math.max(0, Math.min(i + 1, size() - 1)) * 3;
        xyz[0] = path[a] + (int) ((path[b] - path[a]) * t);
        xyz[1] = path[a + 1] + (int) ((path[b + 1] - path[a + 1]) * t);
        xyz[2] = path[a + 2] + (int) ((path[b + 2] - path[a + 2]) * t);
    }
}
