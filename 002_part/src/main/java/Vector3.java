/*
 * A mutable float 3-vector whose operations overwrite its own components. Lengths go through
 * Util3D.sqrt on an int, so squared lengths are truncated before the root; normalize and
 * scaleNormalize rescale first to keep that loss small.
 */
import com.mascotcapsule.micro3d.v3.Util3D;

public class Vector3
{
    public float xComp, yComp, zComp;

    public Vector3()
    {
        xComp = yComp = zComp = 0.0f;
    }

    public Vector3(float x, float y, float z)
    {
        setComponents(x, y, z);
    }

    public void setComponents(float x, float y, float z)
    {
        xComp = x;
        yComp = y;
        zComp = z;
    }

    public void copyFrom(Vector3 rhs)
    {
        xComp = rhs.xComp;
        yComp = rhs.yComp;
        zComp = rhs.zComp;
    }

    /**
     * Each result component reads old values of the other two, so all three go into temporaries
     * before any is stored.
     */
    public void cross(Vector3 rhs)
    {
        float vX = (yComp * rhs.zComp - zComp * rhs.yComp);
        float vY = (zComp * rhs.xComp - xComp * rhs.zComp);
        float vZ = (xComp * rhs.yComp - yComp * rhs.xComp);
        xComp = vX;
        yComp = vY;
        zComp = vZ;
    }

    public float dot(Vector3 rhs)
    {
        return (xComp * rhs.xComp + yComp * rhs.yComp + zComp * rhs.zComp);
    }

    public void add(Vector3 rhs)
    {
        xComp += rhs.xComp;
        yComp += rhs.yComp;
        zComp += rhs.zComp;
    }

    public void subtract(Vector3 rhs)
    {
        xComp -= rhs.xComp;
        yComp -= rhs.yComp;
        zComp -= rhs.zComp;
    }

    public void scale(float scool)
    {
        xComp *= scool;
        yComp *= scool;
        zComp *= scool;
    }

    /**
     * Scaling by 20 before the truncated root keeps small vectors from collapsing: (0.3,0.4,0)
     * becomes (6,8,0), length 10, giving (0.6,0.8,0) where an unscaled int squared length would be
     * 0. A zero vector divides by 1 and stays zero.
     */
    public void scaleNormalize()
    {
        xComp *= 20;
        yComp *= 20;
        zComp *= 20;
        float vL = Util3D.sqrt((int)(xComp * xComp + yComp * yComp + zComp * zComp));
        vL = (vL == 0 ? 1 : vL);
        xComp /= vL;
        yComp /= vL;
        zComp /= vL;
    }

    /**
     * Doubles or halves the vector until its squared length lies between 4096 and 10000000, so the
     * int cast neither overflows nor loses much; powers of two keep the direction. E.g. (1,0,0)
     * doubles six times to (64,0,0), squared 4096, root 64, giving (1,0,0) again. A zero vector
     * divides by 1 and stays zero.
     */
    public void normalize()
    {
        float vL = (xComp * xComp + yComp * yComp + zComp * zComp);
        if (vL == 0)
        {
            vL = 1;
        }
        else if (vL < 4096)
        {
            do
            {
                xComp *= 2; yComp *= 2; zComp *= 2;
                vL = (xComp * xComp + yComp * yComp + zComp * zComp);
            }
            while (vL < 4096);
        }
        else if (vL > 10000000)
        {
            do
            {
                xComp *= 0.5f; yComp *= 0.5f; zComp *= 0.5f;
                vL = (xComp * xComp + yComp * yComp + zComp * zComp);
            }
            while (vL > 10000000);
        }
        vL = Util3D.sqrt((int)vL);
        xComp /= vL;
        yComp /= vL;
        zComp /= vL;
    }

    /**
     * The squared length is truncated to int first, so lengths under 1 come out as 0.
     */
    public float length()
    {
        return Util3D.sqrt((int)(xComp * xComp + yComp * yComp + zComp * zComp));
    }
}
