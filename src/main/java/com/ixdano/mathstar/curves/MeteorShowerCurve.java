/*
 * Draws straight lines whose slope and intercept come from the first point, scaled by
 * type-dependent frequency and offset, then passes each sample to wrapPoint.
 */
package com.ixdano.mathstar.curves;

import com.ixdano.mathstar.Graph;

public class MeteorShowerCurve extends Graph {

  float frequency = 0;
  float offset = 0;

  public MeteorShowerCurve(int type) {
    super(type);
    name = "Meteor shower";
    subtitle = "流星群";
    hint = "";
    note = "";
    frequency = 2.0f + type;
    offset = 0.25f + 0.25f * type;
    threshold3 = 80000;
    threshold4 = 110000;
    minSteps = 3;
  }

  @Override
  public void iterate(float t, int step_n, float point[], int grid[]) {

    // x runs from -1 to 11 as t goes from 0 to 1, far past [-1, 1], before wrapPoint is applied.
    point[0] = (2.0f * t) * 6.0f - 1.0f;
    point[1] = point[0] * points[0][0] * frequency + points[0][1] * offset;

    wrapPoint(point, grid);
  }
}
