/*
 * Draws 20 parabolas, one per slice of t, each with its own leading coefficient but all passing
 * through the two stored points. The coefficients are cached across calls and recomputed only when
 * the slice index changes.
 */
package com.ixdano.mathstar.curves;

import com.ixdano.mathstar.Graph;

public class ParabolaCurve extends Graph {

  private int lastIndex = 0;

  float a, b, c;

  public ParabolaCurve(int type) {
    super(type);
    name = "Parabola Through 2 Points";
    subtitle = "２点を通る放物線";
    hint = "";
    note = "";
    if (type == 0) {
      threshold3 = 80000;
      threshold4 = 110000;
    }
    minSteps = 5;
    maxIterations = 200;
    shape = 2;
  }

  @Override
  public void iterate(float t, int step_n, float point[], int grid[]) {

    grid[0] = (int) (20.0f * t);
    grid[1] = 0;

    // Recompute coefficients so the parabola passes through both points
    if (grid[0] != lastIndex) {
      // a runs from -4 for slice 0 to 3.6 for slice 19, and b and c follow from y = ax² + bx + c
      // at both points.
      a = (grid[0] - 10) * 0.4f;
      // Subtracting the two point equations removes c and leaves b, which needs the two points to
      // have different x.
      b = (points[0][1] - points[1][1] - a * points[0][0] * points[0][0] + a * points[1][0] * points[1][0]) /
          (points[0][0] - points[1][0]);
      c = points[0][1] - a * points[0][0] * points[0][0] - b * points[0][0];
    }

    point[0] = 2.0f * ((((t % (1.0f/20.0f))/(1.0f/20.0f)) - 0.5f) * periodX + 0.5f) - 1.0f;
    point[1] = a * point[0] * point[0] + b * point[0] + c;

    lastIndex = grid[0];
  }

  @Override
  public void setPoints(float[][] newPoints) {
    super.setPoints(newPoints);
    // -1 matches no slice index, so the first iterate after setPoints recomputes a, b and c.
    lastIndex = -1;
  }

}
