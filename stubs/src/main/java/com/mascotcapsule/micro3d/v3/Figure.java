/*
 * Stand-in for MascotCapsule micro3d v3 Figure. Instead of an .mbac model it reads a plain
 * wire outline: 3 bytes RGB colour, short n, n points (3 shorts each), short m, m lines
 * (2 unsigned bytes: point indices), all big-endian.
 */
package com.mascotcapsule.micro3d.v3;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class Figure {
  int color;
  int[] points;
  int[] lines;
  Texture texture;
  ActionTable action;
  int actionIndex;
  int frame;

  public Figure(byte[] b) {
    try {
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
      color = in.readUnsignedByte() << 16 | in.readUnsignedByte() << 8 | in.readUnsignedByte();
      points = new int[in.readShort() * 3];
      for (int i = 0; i < points.length; i++) {
        points[i] = in.readShort();
      }
      lines = new int[in.readShort() * 2];
      for (int i = 0; i < lines.length; i++) {
        lines[i] = in.readUnsignedByte() * 3;
        if (lines[i] >= points.length) {
          throw new IllegalArgumentException("line to a missing point");
        }
      }
    } catch (IOException e) {
      throw new IllegalArgumentException("figure data too short");
    }
  }

  public final void setTexture(Texture t) {
    texture = t;
  }

  public final void setPosture(ActionTable act, int action, int frame) {
    if (action < 0 || action >= act.getNumActions()) {
      throw new IllegalArgumentException("no action " + action);
    }
    this.action = act;
    this.actionIndex = action;
    this.frame = frame;
  }
}
