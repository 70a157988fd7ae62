/*
 * Stand-in for MascotCapsule micro3d v3 AffineTrans: a 3x4 fixed-point matrix (4096 = 1.0,
 * angle 4096 = full turn). Rotations set the 3x3 part only; mul multiplies on the right.
 */
package com.mascotcapsule.micro3d.v3;

public class AffineTrans {
  public int m00, m01, m02, m03;
  public int m10, m11, m12, m13;
  public int m20, m21, m22, m23;

  public AffineTrans() {
  }

  public final void setIdentity() {
    m00 = 4096; m01 = 0; m02 = 0; m03 = 0;
    m10 = 0; m11 = 4096; m12 = 0; m13 = 0;
    m20 = 0; m21 = 0; m22 = 4096; m23 = 0;
  }

  public final void set(AffineTrans a) {
    m00 = a.m00; m01 = a.m01; m02 = a.m02; m03 = a.m03;
    m10 = a.m10; m11 = a.m11; m12 = a.m12; m13 = a.m13;
    m20 = a.m20; m21 = a.m21; m22 = a.m22; m23 = a.m23;
  }

  /** this = this * a */
  public final void mul(AffineTrans a) {
    int r00 = m00 * a.m00 + m01 * a.m10 + m02 * a.m20 + 2048 >> 12;
    int r01 = m00 * a.m01 + m01 * a.m11 + m02 * a.m21 + 2048 >> 12;
    int r02 = m00 * a.m02 + m01 * a.m12 + m02 * a.m22 + 2048 >> 12;
    int r03 = (int) (((long) m00 * a.m03 + (long) m01 * a.m13 + (long) m02 * a.m23 + 2048 >> 12) + m03);
    int r10 = m10 * a.m00 + m11 * a.m10 + m12 * a.m20 + 2048 >> 12;
    int r11 = m10 * a.m01 + m11 * a.m11 + m12 * a.m21 + 2048 >> 12;
    int r12 = m10 * a.m02 + m11 * a.m12 + m12 * a.m22 + 2048 >> 12;
    int r13 = (int) (((long) m10 * a.m03 + (long) m11 * a.m13 + (long) m12 * a.m23 + 2048 >> 12) + m13);
    int r20 = m20 * a.m00 + m21 * a.m10 + m22 * a.m20 + 2048 >> 12;
    int r21 = m20 * a.m01 + m21 * a.m11 + m22 * a.m21 + 2048 >> 12;
    int r22 = m20 * a.m02 + m21 * a.m12 + m22 * a.m22 + 2048 >> 12;
    int r23 = (int) (((long) m20 * a.m03 + (long) m21 * a.m13 + (long) m22 * a.m23 + 2048 >> 12) + m23);
    m00 = r00; m01 = r01; m02 = r02; m03 = r03;
    m10 = r10; m11 = r11; m12 = r12; m13 = r13;
    m20 = r20; m21 = r21; m22 = r22; m23 = r23;
  }

  public final void rotationX(int r) {
    int c = Util3D.cos(r);
    int s = Util3D.sin(r);
    m00 = 4096; m01 = 0; m02 = 0;
    m10 = 0; m11 = c; m12 = -s;
    m20 = 0; m21 = s; m22 = c;
  }

  public final void rotationY(int r) {
    int c = Util3D.cos(r);
    int s = Util3D.sin(r);
    m00 = c; m01 = 0; m02 = s;
    m10 = 0; m11 = 4096; m12 = 0;
    m20 = -s; m21 = 0; m22 = c;
  }

  public final void rotationZ(int r) {
    int c = Util3D.cos(r);
    int s = Util3D.sin(r);
    m00 = c; m01 = -s; m02 = 0;
    m10 = s; m11 = c; m12 = 0;
    m20 = 0; m21 = 0; m22 = 4096;
  }

  /** The older name of rotationZ. */
  public final void setRotationZ(int r) {
    rotationZ(r);
  }

  /**
   * View transform of an eye at pos looking along look: row 0 = look x up (screen right),
   * row 1 = look x row 0 (screen down), row 2 = look (depth).
   */
  public final void lookAt(Vector3D pos, Vector3D look, Vector3D up) {
    Vector3D f = new Vector3D(look.x, look.y, look.z);
    f.unit();
    Vector3D r = new Vector3D(f.y * up.z - f.z * up.y, f.z * up.x - f.x * up.z, f.x * up.y - f.y * up.x);
    r.unit();
    Vector3D d = new Vector3D(f.y * r.z - f.z * r.y, f.z * r.x - f.x * r.z, f.x * r.y - f.y * r.x);
    d.unit();
    m00 = r.x; m01 = r.y; m02 = r.z;
    m10 = d.x; m11 = d.y; m12 = d.z;
    m20 = f.x; m21 = f.y; m22 = f.z;
    m03 = -(int) ((long) r.x * pos.x + (long) r.y * pos.y + (long) r.z * pos.z + 2048 >> 12);
    m13 = -(int) ((long) d.x * pos.x + (long) d.y * pos.y + (long) d.z * pos.z + 2048 >> 12);
    m23 = -(int) ((long) f.x * pos.x + (long) f.y * pos.y + (long) f.z * pos.z + 2048 >> 12);
  }
}
