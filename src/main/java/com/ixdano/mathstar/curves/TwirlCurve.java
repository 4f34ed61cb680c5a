/*
 * Draws 30 evenly rotated spokes through the origin, each bent sideways by a sine wave. The wave's
 * frequency and damping come from the first point, and its strength and frequency factor depend on
 * type.
 */
package com.ixdano.mathstar.curves;

import com.ixdano.mathstar.Graph;

public class TwirlCurve extends Graph {

  float radius = 0;
  float strength = 0;
  float twistFrequency = 0;

  public TwirlCurve(int type) {
    super(type);
    name = "Twirl";
    subtitle = "捲り";
    hint = "";
    note = "";
    fixedScale = true;
    scale = 3000;
    maxIterations = 150;
    drawStyle = 2;
    strength = type == 0 ? 0.3f : 0.5f;
    twistFrequency = type == 0 ? 0.6f : 1.0f;
  }

  @Override
  public void iterate(float t, int step_n, float point[], int grid[]) {

    // 30 wavy spokes, each drawn over its own slice of t
    grid[0] = (int) (30.0f * t);
    grid[1] = 0;

    // Maps t within each 1/30 slice to [-1, 1], so each spoke crosses the centre from one side to
    // the other.
    t = ((t % (1.0f/30f))/(1.0f/30f) * 2.0f - 1.0f);
    float angle = 6.2831855f * grid[0] * (1.0f/30f);
    // 25.132742 is 8π. With y the first point's y, the damping 1 - |t|(1 + y)/2 is 1 at the centre
    // and (1 - y)/2 at the tips.
    float y2 = ((1.0f - Math.abs(t) * (1.0f + points[0][1]) * 0.5f)) * strength * Trig.sin(25.132742f * t * points[0][0] * twistFrequency);

    // The spoke runs along angle + π/2 with length t·radius, and y2 pushes it along angle,
    // perpendicular to the spoke.
    point[0] = Trig.cos(angle + 1.5707964f) * t * radius +
               Trig.cos(angle) * y2;
    point[1] = t * Trig.sin(angle + 1.5707964f) * radius +
               Trig.sin(angle) * y2;
  }

  @Override
  public void setPoints(float[][] p) {
    super.setPoints(p);
    radius = Math.max(periodX, periodY);
  }
}
