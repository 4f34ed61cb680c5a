/*
 * Draws a damped sine pulse centred on x = 0 whose height comes from the chosen point's offset
 * from the target. setPoints runs that offset through toPolar, and iterate scales the wave by the
 * resulting factor.
 */
package com.ixdano.mathstar.curves;

import android.util.FloatMath;
import com.ixdano.mathstar.Graph;

public class MineSweeperCurve extends Graph {

  private float[] waveParams = new float[2];

  public MineSweeperCurve(int type) {
    super(type);
    name = "Mine sweeper";
    subtitle = "マインスイーパー";
    hint = "";
    note = "";
    if (type == 0) {
      threshold2 = 32000;
      threshold3 = 80000;
      threshold4 = 110000;
    }
    minSteps = 20;
    maxIterations = 400;
    fixedScale = true;
    scale = 800;
  }

  @Override
  public void iterate(float t, int step_n, float point[], int grid[]) {
    t = 2.0f * t - 1.0f;
    point[0] = periodX * t;
    // 56.548668 is 18π, giving 18 cycles over t in [-1, 1]; (1 - |t|)^9 is 1 at the centre and 0
    // at both ends.
    point[1] = (float) (Trig.sin(56.548668f * t) * Math.pow(1.0f - Math.abs(t), 9) * waveParams[1]);
    grid[0] = 0;
    grid[1] = 0;
  }

  @Override
  public void setPoints(float[][] p) {
    super.setPoints(p);

    // Get polar form to measure amplitude and delta between start point and target
    points[0][0] -= initialPoints[0][0];
    points[0][1] -= initialPoints[0][1];
    toPolar(waveParams);
    points[0][0] += initialPoints[0][0];
    points[0][1] += initialPoints[0][1];

    // If the second polar component is a distance d, d = 0 maps to 1 and d = 2√2 maps to 0, and
    // the result is then cubed; d = √2 gives 0.5³ = 0.125.
    waveParams[1] = 1.0f - waveParams[1] / FloatMath.sqrt(2.0f) / 2.0f;
    waveParams[1] *= waveParams[1] * waveParams[1];
  }
}
