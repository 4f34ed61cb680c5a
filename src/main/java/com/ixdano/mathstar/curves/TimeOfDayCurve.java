/*
 * Draws a clock face with hour and minute hands whose angles come from the first point, and sets
 * the target from the current time. iterate splits t into face, hour hand and minute hand, with
 * grid[0] = 0, 1 and 2 naming the part.
 */
package com.ixdano.mathstar.curves;

import com.ixdano.mathstar.Graph;
import java.util.Date;

public class TimeOfDayCurve extends Graph {

  float hourCos, hourSin, minuteCos, minuteSin;

  public TimeOfDayCurve(int type) {
    super(type);
    name = "Do you have the time?";
    subtitle = "今、何時？";
    hint = "";
    note = "";
    threshold1 = 5000;
    minSteps = 3;
    hourCos = 0;
    hourSin = 0;
    minuteCos = 0;
    minuteSin = 0;
  }

  private float[] timeParts = new float[2];

  @Override
  public void randomizePoints() {
    Date now = new Date();
    // Hours modulo 12 map 0..11 onto -1 to about 0.83; 3 o'clock gives -0.5, and 30 minutes gives
    // y = 0.
    initialPoints[0][0] = (now.getHours()%12) / 12.0f * 2.0f - 1.0f;
    initialPoints[0][1] = now.getMinutes() / 60.0f * 2.0f - 1.0f;
  }

  @Override
  public void iterate(float t, int step_n, float point[], int grid[]) {

    if (t < 0.5f) {
      // Clock face
      point[0] = Trig.cos(12.566371f * t) * 0.96f;
      point[1] = Trig.sin(12.566371f * t) * 0.96f;
      grid[0] = 0;

    } else if (t < 0.75f) {
      // Hour hand
      float f = (t - 0.5f) / 0.25f;
      point[0] = hourCos * f * 0.54f;
      point[1] = hourSin * f * 0.54f;
      grid[0] = 1;

    } else {
      // Minute hand
      float f = (t - 0.75f) / 0.25f;
      point[0] = minuteCos * f * 0.85f;
      point[1] = minuteSin * f * 0.85f;
      grid[0] = 2;
    }
    grid[1] = 0;
  }

  @Override
  public void setPoints(float[][] p) {
    super.setPoints(p);

    getNormalizedPoint(timeParts);
    // The -0.25 shifts each hand a quarter turn, and timeParts[1]/12 adds up to 1/12 of a turn to
    // the hour hand as the minute part grows.
    hourCos = Trig.cos((timeParts[0] + timeParts[1] / 12.0f - 0.25f) * 6.2831855f);
    hourSin = Trig.sin((timeParts[0] + timeParts[1] / 12.0f - 0.25f) * 6.2831855f);
    minuteCos = Trig.cos((timeParts[1] - 0.25f) * 6.2831855f);
    minuteSin = Trig.sin((timeParts[1] - 0.25f) * 6.2831855f);
  }
}
