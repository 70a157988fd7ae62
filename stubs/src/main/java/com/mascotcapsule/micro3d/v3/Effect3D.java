/*
 * Stand-in for MascotCapsule micro3d v3 Effect3D: light, shading and transparency of a render call.
 */
package com.mascotcapsule.micro3d.v3;

public class Effect3D {
  Light light;
  int shading;
  boolean transparency;
  Texture toon;

  public Effect3D(Light light, int shading, boolean isEnableTrans, Texture toon) {
    this.light = light;
    this.shading = shading;
    this.transparency = isEnableTrans;
    this.toon = toon;
  }
}
