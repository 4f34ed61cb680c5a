/*
 * Draws a fixed-scale circle of radius 0.75 centred on the first stored point; iterate samples it
 * as t runs over [0, 1].
 */
package com.ixdano.mathstar.curves;

import com.ixdano.mathstar.Graph;

public class CircleCurve extends Graph {
  
  public CircleCurve(int type) {
    super(type);
    name = "Circle";
    subtitle = "円";
    hint = "";
    note = "";
    threshold1 = 5000;
    minSteps = 8;
    maxIterations = 100;
    fixedScale = true;
    scale = 800;
  }

  @Override
  public void iterate(float t, int step_n, float point[], int grid[]) {
    // 6.2831855 is 2π, so t from 0 to 1 sweeps one full turn; t = 0.25 gives angle π/2.
    point[0] = Trig.cos(6.2831855f * t) * 0.75f + points[0][0];
    point[1] = Trig.sin(6.2831855f * t) * 0.75f + points[0][1];
    grid[0] = 0;
    grid[1] = 0;
  }
  
  @Override
  public void setPoints(float[][] newPoints) {
    super.setPoints(newPoints);
  }
}
