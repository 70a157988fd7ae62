/*
 * Stand-in for MascotCapsule micro3d v3 Light: a direction and two intensities (4096 = 1.0).
 */
package com.mascotcapsule.micro3d.v3;

public class Light {
  Vector3D direction;
  int dirIntensity;
  int ambIntensity;

  public Light(Vector3D dir, int dirIntensity, int ambIntensity) {
    this.direction = dir;
    this.dirIntensity = dirIntensity;
    this.ambIntensity = ambIntensity;
  }

  public final void setDirection(Vector3D dir) {
    direction = dir;
  }
}
