/*
 * Stand-in for MascotCapsule micro3d v3 Graphics3D. It renders no surfaces: a figure is drawn as
 * its wire outline in its colour, point sprites as small white dots, with the layout's transform
 * and perspective, straight onto the bound Graphics; lines behind the near plane are cut there.
 */
package com.mascotcapsule.micro3d.v3;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {
  private Graphics target;
  private int[] a = new int[3];
  private int[] b = new int[3];

  public Graphics3D() {
  }

  public final void bind(Graphics g) {
    if (target != null) {
      throw new IllegalStateException("already bound");
    }
    target = g;
  }

  public final void release(Graphics g) {
    target = null;
  }

  public final void flush() {
    if (target == null) {
      throw new IllegalStateException("not bound");
    }
  }

  public final void renderFigure(Figure figure, int x, int y, FigureLayout layout, Effect3D effect) {
    if (target == null) {
      throw new IllegalStateException("not bound");
    }
    if (figure == null) {
      return;
    }
    int scale = scale(layout);
    target.setColor(figure.color);
    int[] p = figure.points;
    int[] l = figure.lines;
    for (int i = 0; i < l.length; i += 2) {
      toView(layout.trans, p, l[i], a);
      toView(layout.trans, p, l[i + 1], b);
      if ((a[2] < layout.near && b[2] < layout.near) || (a[2] > layout.far && b[2] > layout.far)) {
        continue;
      }
      if (a[2] < layout.near) {
        cut(a, b, layout.near);
      } else if (b[2] < layout.near) {
        cut(b, a, layout.near);
      }
      target.drawLine(x + layout.centerX + a[0] * scale / a[2], y + layout.centerY + a[1] * scale / a[2],
          x + layout.centerX + b[0] * scale / b[2], y + layout.centerY + b[1] * scale / b[2]);
    }
  }

  public final void renderPrimitives(Texture texture, int x, int y, FigureLayout layout, Effect3D effect,
      int command, int numPrimitives, int[] vertexCoords, int[] normals, int[] textureCoords, int[] colors) {
    if (target == null) {
      throw new IllegalStateException("not bound");
    }
    int scale = scale(layout);
    target.setColor(0xFFFFFF);
    for (int i = 0; i < numPrimitives; i++) {
      toView(layout.trans, vertexCoords, i * 3, a);
      if (a[2] >= layout.near && a[2] <= layout.far) {
        target.fillRect(x + layout.centerX + a[0] * scale / a[2], y + layout.centerY + a[1] * scale / a[2], 2, 2);
      }
    }
  }

  /** Screen distance of the projection plane: half the screen width over tan(half the angle). */
  private static int scale(FigureLayout layout) {
    int half = layout.angle >> 1;
    return layout.centerX * Util3D.cos(half) / Math.max(1, Util3D.sin(half));
  }

  private static void toView(AffineTrans t, int[] p, int i, int[] out) {
    long x = p[i];
    long y = p[i + 1];
    long z = p[i + 2];
    out[0] = (int) ((t.m00 * x + t.m01 * y + t.m02 * z + 2048 >> 12) + t.m03);
    out[1] = (int) ((t.m10 * x + t.m11 * y + t.m12 * z + 2048 >> 12) + t.m13);
    out[2] = (int) ((t.m20 * x + t.m21 * y + t.m22 * z + 2048 >> 12) + t.m23);
  }

  /** Moves the end p of the line p-q to where it crosses depth near. */
  private static void cut(int[] p, int[] q, int near) {
    long t = ((long) (near - p[2]) << 12) / (q[2] - p[2]);
    p[0] += (int) ((q[0] - p[0]) * t >> 12);
    p[1] += (int) ((q[1] - p[1]) * t >> 12);
    p[2] = near;
  }
}
