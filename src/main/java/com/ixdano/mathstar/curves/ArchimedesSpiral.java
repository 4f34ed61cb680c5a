/*
 * Traces a spiral whose radius grows as 2t while its angle advances at rate per unit of t, offset
 * by phase. setPoints derives rate and phase from the first control point and must run before
 * iterate, which reads them. matchesPoints accepts points whose second coordinate is within
 * tolerance of the initial one and whose first coordinate has the same sign.
 */
package com.ixdano.mathstar.curves;

import com.ixdano.mathstar.Graph;

public class ArchimedesSpiral extends Graph {

    private float rate = 0;
    private float phase = 0;

    public ArchimedesSpiral(int n) {
        super(n);
        name = "Archimedes' spiral";
        subtitle = "アルキメデスの螺旋";
        hint = "";
        note = "";
        fixedScale = true;
        scale = 1200;
        minSteps = 4;
        oneDimensional = (n == 0);
    }

    @Override
    public void iterate(float t, int step, float[] value, int[] grid) {
        float t2 = rate * t + phase;
        float t3 = t * 2;
        value[0] = Trig.cos(t2) * t3;
        value[1] = Trig.sin(t2) * t3;
        grid[0] = 0;
        grid[1] = 0;
    }

    @Override
    public void setPoints(float[][] points) {
        super.setPoints(points);
        if (graphType == 0) {
            // For graph type 0 the sign of points[0][0] picks the turning direction; e.g.
            // points[0][1] = 0 gives 2.75 × 4π ≈ 34.6 radians, 5.5 turns per unit of t.
            rate = ((points[0][0] > 0) ? 1f : -1f) * ((2.75f + points[0][1] * 2) * 12.566371f);
            phase = 0;
        } else {
            rate = (3 + points[0][0] * 1.5f) * 12.566371f;
            phase = 3.1415927f * points[0][1];
        }
    }

    @Override
    public boolean matchesPoints(float[][] points) {
        return Math.abs(points[0][1] - initialPoints[0][1]) < tolerance
                && points[0][0] * initialPoints[0][0] > 0;
    }

}
