/*
 * Simulates particle paths, one per 1/30 slice of t, each launched from y = periodY and pulled by
 * one attractor at the first point. iterate keeps position and velocity in fields between calls,
 * so it needs t to increase from call to call; setPoints resets lastStep so the next call launches
 * a fresh path.
 */
package com.ixdano.mathstar.curves;

import android.util.FloatMath;
import com.ixdano.mathstar.Graph;

public class GravityCurve extends Graph {

  float[] attractorX = new float[1];
  float[] attractorY = new float[1];
  int attractorCount = 0;

  int lastStep = 0;
  int step = 0;
  float totalSteps = 30;
  float posX = 0;
  float posY = 0;
  float velX = 0;
  float velY = 0;
  float gravity = 0;

  public GravityCurve(int type) {
    super(type);

    name = "Gravity";
    subtitle = "重力";
    hint = "";
    note = "";
    threshold1 = 10000;
    fixedScale = true;
    scale = 2000;
    drawStyle = 3;
  }

  @Override
  public void iterate(float t, int step_n, float point[], int grid[]) {
    // A step above lastStep launches a new path; otherwise the current path advances one Euler
    // step with the stored velocity.
    step = (int) (totalSteps * t);
    if (step <= lastStep) {
      // Accelerate towards each attractor
      for (int i = 0; i < attractorCount; i++) {
        float dx = posX - attractorX[i];
        float dy = posY - attractorY[i];
        // dx/len and dy/len form a unit vector, so the attractor adds a fixed 0.015 of speed
        // toward itself whatever the distance.
        float len = FloatMath.sqrt(dx * dx + dy * dy);
        velX += -gravity * dx / len;
        velY += -gravity * dy / len;
      }
      posX += velX;
      posY += velY;
    } else {
      // A new step starts a new path from the top
      posX = 2.0f * step / totalSteps - 1.0f;
      posY = periodY;
      velX = 0;
      velY = -posY / 12.0f;
    }
    lastStep = step;
    point[0] = posX;
    point[1] = posY;
    grid[0] = step;
    grid[1] = 0;
  }

  @Override
  public void setPoints(float[][] p) {
    super.setPoints(p);
    attractorCount = 1;
    gravity = 0.015f ;
    attractorX[0] = p[0][0];
    attractorY[0] = p[0][1];
    // -1 is below any step, so the first iterate after setPoints takes the launch branch.
    lastStep = -1;
  }
}
