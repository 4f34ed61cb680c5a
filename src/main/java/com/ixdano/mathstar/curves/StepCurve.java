package com.ixdano.mathstar.curves;

import android.util.FloatMath;
import com.ixdano.mathstar.Graph;

/**
 * Draws a staircase whose step width and height come from the first point. randomizePoints samples
 * the target at four fixed t values. matchesPoints accepts a point close to the target, or one
 * whose curve matches those samples within tolerance and is flat between each pair.
 */
public class StepCurve extends Graph {

  float stepWidth = 0;
  float stepHeight = 0;

  private float[][] sampleValues = new float[4][2];
  private int[][] sampleIndices = new int[4][2];
  private float[][] targetValues = new float[4][2];
  private int[][] targetIndices = new int[4][2];

  public StepCurve(int type) {
    super(type);

    name = "Step";
    subtitle = "ステップ関数";
    hint = "";
    note = "";
    minSteps = 7;
    maxIterations = 200;
  }

  private void applyParams(float[][] p) {
    // x in [-1, 1] maps to width 0.001 to 1.001; the 0.001 keeps the divisor in iterate above zero
    // at x = -1.
    stepWidth = (p[0][0] + 1.0f) / 2.0f + 0.001f;
    stepHeight = p[0][1] * 2.0f;
  }

  @Override
  public void randomizePoints() {
    super.randomizePoints();
    applyParams(initialPoints);
    // The samples sit just inside both ends of each half of the x range and stay off x = 0, where
    // floor changes value.
    iterate(0.0001f, 0, targetValues[0], targetIndices[0]);
    iterate(0.4999f, 0, targetValues[1], targetIndices[1]);
    iterate(0.5001f, 0, targetValues[2], targetIndices[2]);
    iterate(0.9999f, 0, targetValues[3], targetIndices[3]);
  }

  @Override
  public void iterate(float t, int step_n, float point[], int grid[]) {
    point[0] = (t * 2.0f - 1.0f) * periodX;
    // Example: stepWidth 0.5, stepHeight 1 and x = 0.7 give floor(1.4) · 0.5 = 0.5.
    point[1] = FloatMath.floor(point[0] / stepWidth * stepHeight) * stepWidth;
    grid[0] = 0;
    grid[1] = 0;
  }

  @Override
  public void setPoints(float[][] p) {
    super.setPoints(p);
    applyParams(points);
  }

  @Override
  public boolean matchesPoints(float[][] p) {
    // stepWidth and stepHeight now hold p's values, so iterate draws p's staircase until setPoints
    // runs again.
    applyParams(p);

    iterate(0.0001f, 0, sampleValues[0], sampleIndices[0]);
    iterate(0.4999f, 0, sampleValues[1], sampleIndices[1]);
    iterate(0.5001f, 0, sampleValues[2], sampleIndices[2]);
    iterate(0.9999f, 0, sampleValues[3], sampleIndices[3]);

    // A half matches when both samples are near the target and equal to each other, so that half
    // of p's curve is one flat step between them.
    boolean leftMatches = Math.abs(sampleValues[0][1] - targetValues[0][1]) < tolerance &&
                          Math.abs(sampleValues[1][1] - targetValues[1][1]) < tolerance &&
                          sampleValues[0][1] == sampleValues[1][1];

    boolean rightMatches = Math.abs(sampleValues[2][1] - targetValues[2][1]) < tolerance &&
                           Math.abs(sampleValues[3][1] - targetValues[3][1]) < tolerance &&
                           sampleValues[2][1] == sampleValues[3][1];

    // A point within tolerance of the target in straight-line distance matches even if its samples
    // differ.
    return (p[0][0] - initialPoints[0][0]) * (p[0][0] - initialPoints[0][0]) +
           (p[0][1] - initialPoints[0][1]) * (p[0][1] - initialPoints[0][1]) < tolerance * tolerance ||
            (leftMatches && rightMatches);
  }
}
