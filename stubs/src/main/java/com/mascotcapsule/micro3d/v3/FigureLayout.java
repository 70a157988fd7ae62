/*
 * Stand-in for MascotCapsule micro3d v3 FigureLayout: screen centre, perspective (near, far,
 * field of view with 4096 = full turn) and the view-model transform of the next render call.
 */
package com.mascotcapsule.micro3d.v3;

public class FigureLayout {
  int centerX;
  int centerY;
  int near = 1;
  int far = 32767;
  int angle = 512;
  AffineTrans trans = new AffineTrans();

  public FigureLayout() {
    trans.setIdentity();
  }

  public final void setCenter(int x, int y) {
    centerX = x;
    centerY = y;
  }

  public final void setPerspective(int zNear, int zFar, int angle) {
    this.near = zNear;
    this.far = zFar;
    this.angle = angle;
  }

  public final void setAffineTrans(AffineTrans a) {
    trans.set(a);
  }
}
