/*
 * Stand-in for MascotCapsule micro3d v3 Vector3D: an integer vector, 4096 = 1.0 for unit vectors.
 */
package com.mascotcapsule.micro3d.v3;

public class Vector3D {
  public int x;
  public int y;
  public int z;

  public Vector3D(int x, int y, int z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  /** Scales the vector to length 4096; a zero vector stays zero. */
  public final void unit() {
    long l = (long) Math.sqrt((double) x * x + (double) y * y + (double) z * z);
    if (l == 0) {
      return;
    }
    x = (int) (((long) x << 12) / l);
    y = (int) (((long) y << 12) / l);
    z = (int) (((long) z << 12) / l);
  }
}
