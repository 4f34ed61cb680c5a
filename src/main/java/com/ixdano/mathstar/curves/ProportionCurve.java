/*
 * Draws a line through the origin at the angle of the first point. Matching compares angles modulo
 * π, so a point on either ray of the target line counts, and clearPoints moves the stored target
 * to the side of the drawn point.
 */
package com.ixdano.mathstar.curves;

import com.ixdano.mathstar.Graph;

public class ProportionCurve extends Graph {

  private float angle = 0;
  private float radius = 0;

  public ProportionCurve(int type) {
    super(type);
    name = "Proportion";
    subtitle = "正比例";
    hint = "";
    note = "";
    threshold1 = 5000;
    // 0.04712389 is 0.015π, about 2.7 degrees; it is the largest angle error matchesPoints
    // accepts.
    tolerance = 0.04712389f;
    minSteps = 4;
    scale = 500;
    fixedScale = true;
    maxIterations = 125;
  }

  @Override
  public void iterate(float t, int step_n, float point[], int grid[]) {
    // r runs from -radius to +radius, so the line passes through the origin in both directions.
    float r = radius * (-1.0f + 2.0f * t);
    point[0] = r * Trig.cos(angle);
    point[1] = r * Trig.sin(angle);
    grid[0] = 0;
    grid[1] = 0;
  }

  @Override
  public void setPoints(float[][] p) {
    super.setPoints(p);
    angle = (float) Math.atan2(points[0][1], points[0][0]);
    radius = Math.max(periodX, periodY);
  }

  @Override
  public boolean matchesPoints(float[][] p) {
    float pi = (float) Math.PI;
    // Adding 2π and taking % π folds the atan2 result into [0, π), so opposite directions agree:
    // -π/2 and π/2 both give π/2.
    double a1 = (Math.atan2(p[0][1], p[0][0]) + 2.0 * pi) % pi;
    double a2 = (Math.atan2(initialPoints[0][1], initialPoints[0][0]) + 2.0 * pi) % pi;
    float delta = (float) Math.abs(a1 - a2);
    // Either angle difference is small, or it is about 180 degrees
    return delta < tolerance || delta > pi - tolerance;
  }

  @Override
  public void clearPoints(float[][] p) {
    // If p's sign differs from the target's on either axis, the target is reflected through the
    // origin, so a p on the opposite ray pulls the target onto its own side.
    boolean flipDelta[] = {
        Math.signum(initialPoints[0][0]) != Math.signum(p[0][0]),
        Math.signum(initialPoints[0][1]) != Math.signum(p[0][1])
    };
    if (flipDelta[0] || flipDelta[1]) {
      initialPoints[0][0] = -initialPoints[0][0];
      initialPoints[0][1] = -initialPoints[0][1];
    }
  }
}
