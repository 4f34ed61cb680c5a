/*
 * Plots a cosine wave across the x range whose amplitude and frequency come from the first point.
 * randomizePoints picks a target, setPoints turns the chosen point into amplitude and angular
 * frequency, and iterate samples the wave.
 */
package com.ixdano.mathstar.curves;

import com.ixdano.mathstar.Graph;

public class CosCurve extends Graph {
  
  private float angularFrequency = 0;
  private float amplitude = 0;

  public CosCurve(int type) {
    super(type);
    name = "Cos";
    subtitle = "余弦";
    hint = "";
    note = "";
    threshold1 = 4000;
    if (type == 0) {
      threshold3 = 90000;
      threshold4 = 120000;
    }
    minSteps = 4;
    maxIterations = 200;
    fixedScale = true;
    scale = 800;
  }
  
  @Override
  public void randomizePoints() {
    // x lands on a multiple of 2/width in [-1, 1); y has magnitude 0.25 to 1 with a random sign,
    // so the target is never within 0.25 of the axis.
    initialPoints[0][0] = 2.0f * random.nextInt((int)width) / width - 1.0f;
    initialPoints[0][1] = (0.25f + random.nextFloat() * 0.75f) * (random.nextBoolean() ? -1.0f : 1.0f);
  }

  @Override
  public void iterate(float t, int step_n, float point[], int grid[]) {
    point[0] = (2.0f * t - 1.0f) * periodX;
    point[1] = amplitude * Trig.cos(point[0] * angularFrequency);
    grid[0] = 0;
    grid[1] = 0;
  }

  @Override
  public void setPoints(float[][] newPoints) {
    super.setPoints(newPoints);
    // y from -1 to 1 maps amplitude from 0.1 to 1.0; y = 0 gives 0.55.
    amplitude = (0.1f + (newPoints[0][1] + 1) * 0.45f);
    // The factor is 1 + 1.25x, so x = 0 gives one cycle per unit, x = 1 gives 2.25 and x = -0.8
    // gives 0.
    angularFrequency = 6.2831855f * (1.00f + 0.25f * 5 * newPoints[0][0]);
  }
}
