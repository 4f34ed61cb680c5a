/*
 * Draws spiral arms from the origin, rotating each step by m/k of a turn, where {k, m} comes from
 * a fixed table indexed by a point's normalised x. randomizePoints fixes targetRatio from the
 * target, setPoints picks currentRatio for drawing, and matchesPoints needs the same table entry
 * plus a close y.
 */
package com.ixdano.mathstar.curves;

import com.ixdano.mathstar.Graph;

public class RollingPolygonCurve extends Graph {

  private static final int[][] ratios = {{2,1},{3,1},{4,1},{5,1},{5,2},{6,1},{7,1},{7,2},{7,3},{8,1},{8,3},{10,1},{10,3},{12,1},{12,5},{14,1},{14,3},{14,5},{15,1},{15,2},{15,4},{15,7},{16,1},{16,3},{16,5},{16,7},{18,1},{18,5},{18,7},{20,1},{20,3},{20,7},{20,9}};
  /**
   * graphType 0 uses only the first 15 ratios, up to {12,5}, and graphType 1 uses all 33.
   */
  private static final int[] ratioLimits = {15, ratios.length};

  private float[] ratioPoint = new float[2];

  int[] currentRatio = new int[2];
  int[] targetRatio = new int[2];
  float radius = 0;
  float gap = 0;

  public RollingPolygonCurve(int type) {
    super(type);
    name = "Rolling Polygon";
    subtitle = "回転する多角形";
    hint = "";
    note = "";
    fixedScale = true;
    scale = 500;
  }

  private void lookupRatio(float[] p, int[] ratio) {
    // p[0] must be in [0, 1) to stay inside the table; 0.5 with graphType 0 gives index 7, ratio
    // {7,2}.
    int index = (int) (p[0] * ratioLimits[graphType]);
    ratio[0] = ratios[index][0];
    ratio[1] = ratios[index][1];
  }

  @Override
  public void randomizePoints() {
    super.randomizePoints();
    normalize(initialPoints[0], ratioPoint);
    lookupRatio(ratioPoint, targetRatio);
  }

  @Override
  public void iterate(float t, int step_n, float point[], int grid[]) {

    // For ratio {k, m}, step n starts at (m·n mod k)/k of a turn, so {5,2} starts steps at 0, 2/5,
    // 4/5, 1/5 and 3/5. Along the arm, t adds ratioPoint[1]/k of a turn while the radius grows
    // with t.
    float angle = (t * ratioPoint[1] / currentRatio[0] +
                  (1.0f * (currentRatio[1] * step_n % currentRatio[0]) / currentRatio[0])) *
                  6.2831855f;
    point[0] = Trig.cos(angle) * t * radius;
    point[1] = Trig.sin(angle) * t * radius;
    grid[0] = 0;
    grid[1] = 0;
  }

  @Override
  public void setPoints(float[][] p) {
    super.setPoints(p);
    getNormalizedPoint(ratioPoint);
    lookupRatio(ratioPoint, currentRatio);
    radius = Math.min(periodX, periodY);
  }

  @Override
  public boolean matchesPoints(float[][] p) {
    // Writing ratioPoint and currentRatio here changes what iterate draws until setPoints runs
    // again.
    normalize(p[0], ratioPoint);
    lookupRatio(ratioPoint, currentRatio);

    return currentRatio[0] == targetRatio[0] &&
           currentRatio[1] == targetRatio[1] &&
           Math.abs(p[0][1] - initialPoints[0][1]) < tolerance;
  }

}
