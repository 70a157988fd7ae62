/*
 * Builds a collision surface from two resource streams and answers height queries against it. load
 * reads the vertex and triangle tables, derives one plane per triangle from them, then reads a
 * grid that lists which triangles to test in each cell. findTriangle finds the triangle under an
 * x,y point using that grid and records the point in hitX and hitY. getPlane then takes the
 * returned triangle offset and that recorded point to fill in the plane and the height on it. A
 * triangle is identified everywhere by its offset into indices, which is also its offset into
 * planes.
 */
import java.io.DataInputStream;

public class CollisionMesh
{
    /**
     * Flat x,y,z triples read as shorts, so each coordinate lies in short range.
     */
    private int[] vertices;
    /**
     * Four entries per triangle: three vertex offsets into vertices (vertex number times 3) and
     * one attribute byte, which getPlane returns.
     */
    private short[] indices;
    /**
     * Parallel to indices: at a triangle's offset sit its unit normal x,y,z and the constant d, so
     * the plane is n·p + d = 0.
     */
    private float[] planes;

    /**
     * The x,y of the last successful findTriangle, which getPlane uses to solve for height.
     */
    private int hitX, hitY;

    private int gridCols, gridRows;
    /**
     * X and y bounds of all vertices, used by cellIndex to place points on the grid.
     */
    private int minX, maxX, minY, maxY;
    /**
     * Inclusive spans of the bounds, e.g. minX -10 and maxX 30 give 41.
     */
    private int cellWidth, cellHeight;
    /**
     * Per grid cell, the triangle offsets into indices to test; a cell whose stored count is zero
     * or less stays null.
     */
    private int[][] cellTriangles;

    public void load()
    {
        try
        {
            // Planes need both vertex and index tables, and grid lookups need the bounds found
            // while reading vertices, so these steps must run in this order.
            loadVertices();
            computePlanes();
            loadGrid();
        }
        catch (Exception e) { }
    }

    private void loadVertices()
    {
        try
        {
            int i, j, vX, vY, vZ;
            DataInputStream stream = ImageLoader.openStream(0x8000001C);

            // Vertex count, followed by that many x,y,z short triples.
            j = stream.readShort();
            vertices = new int[j * 3];
            i = 0;
            while (i < j * 3)
            {
                vX = stream.readShort();
                vY = stream.readShort();
                vZ = stream.readShort();

                vertices[i++] = vX;
                vertices[i++] = vY;
                vertices[i++] = vZ;

                // The bounds start from the fields' initial zero, so the tracked range also covers
                // the origin.
                if (vX < minX)
                {
                    minX = vX;
                }
                if (vX > maxX)
                {
                    maxX = vX;
                }
                if (vY < minY)
                {
                    minY = vY;
                }
                if (vY > maxY)
                {
                    maxY = vY;
                }
            }
            cellWidth = maxX - minX + 1;
            cellHeight = maxY - minY + 1;

            // Triangle count; each record holds three vertex numbers and one attribute byte.
            j = stream.readShort();
            indices = new short[j * 4];
            i = 0;
            for (int q = 0; q < j; q++)
            {
                // Stored pre-multiplied by 3 so it is a direct offset into vertices, e.g. vertex 5
                // becomes 15.
                indices[i++] = (short)(stream.readShort() * 3);
                indices[i++] = (short)(stream.readShort() * 3);
                indices[i++] = (short)(stream.readShort() * 3);
                vX = stream.readByte();
                indices[i++] = (short)vX;
            }
            stream.close();
        }
        catch (Exception e) { }
    }

    private void computePlanes()
    {
        // Same length as indices, so a triangle's plane sits at the triangle's own offset.
        planes = new float[indices.length];

        // compute the plane for each triangle
        Vector3 vPos = new Vector3();
        Vector3 v1 = new Vector3();
        Vector3 v2 = new Vector3();
        int i, q = 0;
        i = 0;
        while (i < indices.length)
        {
            int k1, k2, k3;
            float v1X, v1Y, v1Z;
            float v2X, v2Y, v2Z;
            float v3X, v3Y, v3Z;
            int vJ;
            k1 = indices[i++];
            k2 = indices[i++];
            k3 = indices[i++];

            vJ = indices[i++];
            v1X = vertices[k1++];
            v1Y = vertices[k1++];
            v1Z = vertices[k1];
            v2X = vertices[k2++];
            v2Y = vertices[k2++];
            v2Z = vertices[k2];
            v3X = vertices[k3++];
            v3Y = vertices[k3++];
            v3Z = vertices[k3];

            // compute normal
            vPos.setComponents(v1X, v1Y, v1Z);
            // Two edges from the first vertex; their cross product is the face normal, whose sign
            // follows the vertex winding.
            v1.setComponents(v2X - v1X, v2Y - v1Y, v2Z - v1Z);
            v2.setComponents(v3X - v1X, v3Y - v1Y, v3Z - v1Z);
            v1.cross(v2);
            v1.normalize();

            planes[q++] = v1.xComp;
            planes[q++] = v1.yComp;
            planes[q++] = v1.zComp;
            // d = -(n · p1) puts the first vertex, and so the whole triangle, on the plane n·p + d
            // = 0.
            planes[q++] = -(v1.dot(vPos));
        }
    }

    private void loadGrid()
    {
        try
        {
            // load optimized grid space
            DataInputStream stream = ImageLoader.openStream(0x8000001B);
            // Grid size, then for each cell in row-major order a count followed by that many
            // triangle offsets.
            gridCols = stream.readShort();
            gridRows = stream.readShort();
            cellTriangles = new int[gridCols * gridRows][];
            int k, gm;
            for (gm = 0; gm < gridCols * gridRows; gm++)
            {
                k = stream.readShort();
                if (k > 0)
                {
                    cellTriangles[gm] = new int[k];

                    // load the indices
                    for (int gk = 0; gk < k; gk++)
                    {
                        cellTriangles[gm][gk] = stream.readShort();
                    }
                }
            }
        }
        catch (Exception e) { }
    }

    /**
     * Scales the point's offset from the minimum corner into grid units and returns a row-major
     * cell number. Example: minX -10, cellWidth 41, gridCols 4 and x 10 give gridX (20*4)/41 = 1;
     * with gridY 2 the result is 1 + 2*4 = 9. The point must lie within the vertex bounds to map
     * to a cell of the grid.
     */
    private int cellIndex(int x, int y)
    {
        int gridX, gridY;
        gridX = (x - minX) * gridCols / cellWidth;
        gridY = (y - minY) * gridRows / cellHeight;
        return gridX + (gridY * gridCols);
    }

    /**
     * Returns the offset into indices of the first listed triangle in the point's cell that
     * contains point[0],point[1], or -1; point[2] is not read.
     */
    public int findTriangle(int[] point)
    {
        int x, y;
        x = point[0];
        y = point[1];

        // only test the triangles listed for the point's grid cell
        int d;
        short a, b, c;
        for (int i : cellTriangles[cellIndex(x, y)])
        {
            // i is the loop's own copy of the offset, so stepping it here does not disturb the
            // iteration; after two steps it points at the third vertex entry, hence the i - 2 on a
            // hit.
            a = indices[i++];
            b = indices[i++];
            // Edge test: the 2D cross product of (b - a) and (point - a), non-negative when the
            // point is left of or on edge a→b. Example: a (0,0), b (10,0), point (5,5) gives 5*0 +
            // 5*10 = 50. The third vertex is read only once this first test passes.
            d = (x - vertices[a]) * (vertices[a + 1] - vertices[b + 1])
              + (y - vertices[a + 1]) * (vertices[b] - vertices[a]);
            if (d >= 0)
            {
                c = indices[i];
                d = (x - vertices[b]) * (vertices[b + 1] - vertices[c + 1])
                  + (y - vertices[b + 1]) * (vertices[c] - vertices[b]);
                if (d >= 0)
                {
                    d = (x - vertices[c]) * (vertices[c + 1] - vertices[a + 1])
                      + (y - vertices[c + 1]) * (vertices[a] - vertices[c]);
                    // Passing all three edge tests means the point is inside or on the border of a
                    // triangle wound the way these tests expect.
                    if (d >= 0)
                    {
                        // hit!
                        hitX = x;
                        hitY = y;
                        return i - 2; // as index, not as vertex
                    }
                }
            }
        }

        // miss :(
        return -1;
    }

    /**
     * Copies the triangle's plane into direction (normal in 0..2, d in 3), writes the height on
     * that plane at the last hit x,y into point, and returns the triangle's attribute byte, or -1
     * when triangle is -1. Call it with a triangle returned by findTriangle, since it uses that
     * call's hitX and hitY.
     */
    public int getPlane(int triangle, int[] point, float[] direction)
    {
        if (triangle == -1)
        {
            return -1;
        }

        float x, y, z, q;
        direction[0] = planes[triangle++];
        direction[1] = planes[triangle++];
        direction[2] = planes[triangle++];
        // After three steps triangle points at the fourth entry: the attribute in indices and d in
        // planes.
        int t = indices[triangle];
        direction[3] = planes[triangle++];

        // compute new z plane from normal
        x = direction[0];
        y = direction[1];
        z = direction[2];
        q = direction[3];

        // solve for contact point
        z = -(q + (x * hitX) + (y * hitY)) / z;
        // z now holds the height solved from nx*x + ny*y + nz*z + d = 0; e.g. normal (0,0,1) and d
        // -50 give 50, truncated to int below.
        point[0] = hitX;
        point[1] = hitY;
        point[2] = (int)z;

        return t;
    }
}
