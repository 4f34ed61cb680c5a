/*
 * Draws a family of 20 cubic curves, one per slice of t, sharing coefficients from the first point
 * and scaled by each curve's index offset from 10.
 */
package com.ixdano.mathstar.curves;

import com.ixdano.mathstar.Graph;

public class CubicCurve extends Graph {


  public CubicCurve(int type) {
    super(type);
    name = "Cubic Curve";
    subtitle = "３次曲線";
    hint = "";
    note = "";
    scale = 1.6f;
    maxIterations = 150;
    minSteps = 2;
  }

  @Override
  public void iterate(float t, int step_n, float point[], int grid[]) {

    // 20 curves, each drawn over its own slice of t
    grid[0] = (int)(20.0f * t);
    grid[1] = 0;

    // Each 0.05 slice of t is rescaled to [-1, 1] and stretched by periodX.
    point[0] = ((t % 0.05f)/0.05f * 2.0f - 1.0f) * periodX;

    float a = point[0] * 3.0f;

    // grid[0] - 10 runs from -10 to 9, so curve 10 is flat at zero and curves 9 and 11 are mirror
    // images in sign.
    point[1] = a * a * a * points[0][0] * (grid[0] - 10) * 0.08f +
               a * a * points[0][1] * (grid[0] - 10) * 0.24f +
               a * 0.25f * (grid[0] - 10);
  }

  @Override
  public void setPoints(float[][] newPoints) {
    super.setPoints(newPoints);
  }
}
