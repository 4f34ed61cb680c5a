/*
 * Draws lines around a unit circle, one per 1/periodCount slice of t, with the count taken from a
 * per-type table by a point's normalised x and the tilt taken from its y. randomizePoints records
 * targetPeriod, setPoints derives count, phase and length, and matchesPoints compares the table
 * entry and y.
 */
package com.ixdano.mathstar.curves;

import com.ixdano.mathstar.Graph;

public class TangentialLineCurve extends Graph {

  private static final int[][] periods = {
    {8, 16, 32, 64, 120},
    {3, 4, 5, 6, 8, 10, 12, 16, 20, 24, 30, 36, 42, 48, 54, 60, 70, 80, 90, 100, 120}};

  private int periodCount = 0;
  private int targetPeriod = 0;
  private float invPeriod = 0;
  private float[] paramA = new float[2];
  private float[] paramB = new float[2];
  private float phase = 0;
  private float amplitude = 0;

  public TangentialLineCurve(int type) {
    super(type);
    name = "Tangential Line";
    subtitle = "接線";
    hint = "";
    note = "";
    if (type == 0) {
      threshold2 = 40000;
      threshold3 = 90000;
      threshold4 = 120000;
    }
    fixedScale = true;
    scale = 2000;
    drawStyle = 2;
  }

  private int lookupPeriod(float[] u) {
    // u[0] must be in [0, 1); 0.5 with graphType 1 picks index 10 of 21, period 30.
    return periods[graphType][(int) (periods[graphType].length * u[0])];
  }

  @Override
  public void randomizePoints() {
    super.randomizePoints();
    normalize(initialPoints[0], paramB);
    // targetPeriod holds the target's period for matchesPoints to compare against.
    targetPeriod = lookupPeriod(paramB);
  }

  @Override
  public void iterate(float t, int step_n, float point[], int grid[]) {
    grid[0] = (int) (t * periodCount);
    grid[1] = 0;

    // Rescales t to [0, 1) within its slice, so each line gets its own share of the parameter.
    t = (t % invPeriod / invPeriod);

    // Line segment touching the unit circle at the given angle
    float angle = 6.2831855f * grid[0] / periodCount;
    // With phase 0 the offset runs along angle + π/2, perpendicular to the radius, so the segment
    // is tangent. It has length 2·amplitude and is centred on the touch point.
    float scaledT = ((t * 2.0f - 1.0f)) * amplitude;
    point[0] = Trig.cos(angle) + scaledT * Trig.cos(angle + 1.5707964f + phase);
    point[1] = Trig.sin(angle) + scaledT * Trig.sin(angle + 1.5707964f + phase);
  }

  @Override
  public void setPoints(float[][] p) {
    super.setPoints(p);

    getNormalizedPoint(paramA);
    periodCount = lookupPeriod(paramA);
    invPeriod = 1.0f / periodCount;
    // paramA[1] = 0.5 gives a phase of π/4.
    phase = 3.1415927f * paramA[1] / 2.0f;
    amplitude = Math.max(periodX, periodY) * 2;
  }

  @Override
  public boolean matchesPoints(float[][] p) {
    // periodCount is overwritten here, and iterate also reads it.
    getNormalizedPoint(paramA);
    periodCount = lookupPeriod(paramA);

    return Math.abs(p[0][1] - initialPoints[0][1]) < tolerance && periodCount == targetPeriod;
  }
}
