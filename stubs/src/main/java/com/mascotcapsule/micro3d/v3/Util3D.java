/*
 * Stand-in for MascotCapsule micro3d v3 Util3D: fixed-point math, 4096 = 1.0, angle 4096 = full turn.
 */
package com.mascotcapsule.micro3d.v3;

public class Util3D {

  /** Square root of p taken as unsigned, rounded down. */
  public static int sqrt(int p) {
    long v = p & 0xFFFFFFFFL;
    long r = (long) Math.sqrt((double) v);
    while (r * r > v) {
      r--;
    }
    while ((r + 1) * (r + 1) <= v) {
      r++;
    }
    return (int) r;
  }

  public static int sin(int a) {
    return (int) Math.round(Math.sin((a & 4095) * Math.PI / 2048) * 4096);
  }

  public static int cos(int a) {
    return (int) Math.round(Math.cos((a & 4095) * Math.PI / 2048) * 4096);
  }
}
