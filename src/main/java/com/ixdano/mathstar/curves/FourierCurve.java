/*
 * Evaluates a 30-term trigonometric series with fixed coefficient tables for x and y, giving a
 * closed curve over one unit of t. setPoints sets amplitude and phaseShift from how far the first
 * control point has moved from its initial position. At that initial position both are zero and
 * the tables are used unchanged.
 */
package com.ixdano.mathstar.curves;

import com.ixdano.mathstar.Graph;

public class FourierCurve extends Graph {

    /**
     * Each table has 30 entries, one per harmonic, matching the loop bound in iterate; coefA and
     * coefB feed x, while coefC and coefD feed y.
     */
    float[] coefA = {-180.25f, 65.333336f, -28.666666f, -65.5f, 34.07143f, 27.0f, -14.5f, 13.6f, 0.1f, 5.75f, 0.0f, -9.5f, -4.047619f, 0.6666667f, 5.4f, 1.75f, 1.8888888f, -4.0f, -0.5f, 0.16666667f, 0.85714287f, -0.125f, 0.33333334f, 1.5f, 2.6f, 1.0f, -2.0f, 0.6f, -0.2f, 0.2f};
    float[] coefB = {292.125f, -8.6f, 64.4f, -23.4f, -5.2f, -7.6666665f, 35.75f, -2.75f, -10.333333f, -3.25f, -4.5f, 2.05f, 8.0f, 0.6666667f, 6.0f, 4.25f, -1.5f, -2.9f, 1.8333334f, 2.4f, 1.5f, 0.9166667f, -0.8f, 1.0f, 2.125f, -3.5f, -0.8333333f, -1.1f, 0.5f, -0.2f};
    float[] coefC = {-318.5f, -37.6f, -1.5714285f, -2.4f, 3.6666667f, -9.25f, 2.6666667f, 10.833333f, -6.4f, -10.25f, -12.666667f, -5.875f, 1.25f, -5.857143f, -2.3333333f, -1.8571428f, 4.25f, -2.25f, 0.8888889f, 0.6f, -0.4f, 0.75f, 0.33333334f, 0.6f, -0.6f, 1.2f, -0.2f, 1.1111112f, 0.33333334f, -0.75f};
    float[] coefD = {-62.5f, -57.88889f, -119.666664f, 15.666667f, -16.5f, -1.25f, 3.875f, 0.9f, -29.75f, -8.5f, 7.3333335f, 3.75f, -2.5f, 3.1666667f, 1.75f, 7.75f, -1.0f, 1.1f, -0.6666667f, 4.3333335f, -1.25f, 0.6666667f, 0.25f, 0.8333333f, 0.0f, 0.75f, -0.5f, -0.1f, -0.33333334f, -0.05263158f};
    float amplitude = 0;
    float phaseShift = 0;

    public FourierCurve(int n) {
        super(n);
        name = "Unknown";
        subtitle = "不明";
        hint = "";
        note = "";
        threshold1 = 5000;
        minSteps = 3;
        maxIterations = 80;
        fixedScale = true;
        scale = 400;
        depth = 3;
    }

    @Override
    public void iterate(float t, int step, float[] value, int[] grid) {
        value[0] = 0;
        value[1] = 0;
        float omega = 6.2831855f * t;
        for (int i = 0; i < 30; i++) {
            // phaseShift offsets the harmonic number, so a non-integer value gives non-integer
            // frequencies and the values at t = 0 and t = 1 generally differ.
            float k = (i + 1 + phaseShift) * omega;
            // Higher harmonics are scaled more: term i gets the factor amplitude·i/3 + 1. E.g.
            // amplitude 0.3 makes term 29 about 3.9 times as large.
            float a = Trig.sin(k) * (amplitude / 3 * i + 1);
            float b = Trig.cos(k) * (amplitude / 3 * i + 1);
            value[0] += a * coefA[i] + b * coefB[i];
            value[1] += a * coefC[i] + b * coefD[i];
        }
        value[0] *= 0.002f;
        value[1] *= -0.002f;
        grid[0] = 0;
        grid[1] = 0;
    }

    @Override
    public void setPoints(float[][] points) {
        super.setPoints(points);
        // E.g. moving points[0][0] by 0.5 from its initial value gives amplitude 0.32.
        amplitude = (points[0][0] - initialPoints[0][0]) * 0.64f;
        phaseShift = points[0][1] - initialPoints[0][1];
    }
}
