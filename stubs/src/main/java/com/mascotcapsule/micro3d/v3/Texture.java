/*
 * Stand-in for MascotCapsule micro3d v3 Texture: takes a Windows bitmap (.bmp) and keeps its size.
 */
package com.mascotcapsule.micro3d.v3;

public class Texture {
  int width;
  int height;

  public Texture(byte[] b, boolean isForModel) {
    if (b.length < 26 || b[0] != 'B' || b[1] != 'M') {
      throw new IllegalArgumentException("not a bitmap");
    }
    width = (b[18] & 0xFF) | (b[19] & 0xFF) << 8;
    height = (b[22] & 0xFF) | (b[23] & 0xFF) << 8;
  }
}
