/*
 * Traces a curve that mixes a circle turning once per unit of t with a second circle turning at
 * frequency, weighted by blend. setPoints derives both values from the first control point; graph
 * type 1 allows a wider blend range and doubles the frequency.
 */
package com.ixdano.mathstar.curves;

import com.ixdano.mathstar.Graph;

public class CircleDance extends Graph {

    private float blend = 0;
    private float frequency = 0;

    public CircleDance(int n) {
        super(n);
        name = "Circle dance";
        subtitle = "円舞";
        hint = "";
        note = "";
        fixedScale = true;
        scale = 1000;
        minSteps = 3;
        depth = 3;
    }

    @Override
    public void iterate(float t, int step, float[] value, int[] grid) {
        value[0] = Trig.cos(t * 6.2831855f) * blend + Trig.cos(t * frequency) * (1 - blend) * 0.96f;
        value[1] = Trig.sin(t * 6.2831855f) * blend + Trig.sin(t * frequency) * (1 - blend) * 0.96f;
        grid[0] = 0;
        grid[1] = 0;
    }

    @Override
    public void setPoints(float[][] points) {
        super.setPoints(points);
        if (graphType == 0) {
            // Maps points[0][1] = −1 to blend 0.2 and 1 to 0.8; 25.132742 is 8π.
            blend = (points[0][1] + 1) / 2 * 0.6f + 0.2f;
            frequency = 25.132742f * (points[0][0] + 1);
        } else {
            blend = (points[0][1] + 1) / 2 * 0.8f + 0.1f;
            frequency = 50.265484f * (points[0][0] + 1);
        }
    }
}
