/*
 * Stand-in for MascotCapsule micro3d v3 ActionTable. Instead of an .mtra file it reads, for each
 * action, its number of frames as a big-endian short.
 */
package com.mascotcapsule.micro3d.v3;

public class ActionTable {
  private int[] frames;

  public ActionTable(byte[] b) {
    if (b.length < 2) {
      throw new IllegalArgumentException("no action");
    }
    frames = new int[b.length / 2];
    for (int i = 0; i < frames.length; i++) {
      frames[i] = (b[2 * i] << 8) | (b[2 * i + 1] & 0xFF);
    }
  }

  public final int getNumActions() {
    return frames.length;
  }

  /** Frames of the action, in 1/65536 frame units. */
  public final int getNumFrames(int action) {
    return frames[action] << 16;
  }
}
