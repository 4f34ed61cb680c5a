/*
 * Traces a curve that blends two circular motions: one turns winding times per unit of t, and the
 * other turns the opposite way winding/2 + 1 times, mixed by blend. setPoints derives blend and
 * winding from the normalized first control point. randomizePoints records the target winding of
 * the initial point. matchesPoints accepts points whose first coordinate is within tolerance of
 * the initial one and whose winding equals that target.
 */
package com.ixdano.mathstar.curves;

import com.ixdano.mathstar.Graph;

public class Trochoid extends Graph {

    private float[] params = new float[2];
    private float[] point = new float[2];
    private float blend = 0;
    private int winding = 0;
    private int targetWinding = 0;
    private float phase = 0;

    public Trochoid(int n) {
        super(n);
        name = "Epitrochoid/Hypotrochoid";
        subtitle = "外トロコイド・内トロコイド";
        hint = "";
        note = "";
        if (n == 0) {
            threshold3 = 90000;
            threshold4 = 120000;
        }
        fixedScale = true;
        scale = 800;
        maxIterations = 160;
        minSteps = 3;
        depth = 5;
    }

    /**
     * Type 0 gives (int)(params[1]·3) + 3, e.g. 0.5 → 4; type 1 gives (int)(4 + params[1]·16),
     * e.g. 0.5 → 12. The casts truncate toward zero.
     */
    private int windingOf(float[] params) {
        return (graphType == 0) ? (int) (params[1] * 3) + 3
                : (int) (4 + params[1] * 16);
    }

    @Override
    public void randomizePoints() {
        do {
            super.randomizePoints();
        } while (Math.abs(initialPoints[0][0] - 0.333f) < 0.2f
                || Math.abs(initialPoints[0][0] + 0.333f) < 0.2f);
        normalize(initialPoints[0], point);
        // The target is stored here so that matchesPoints can compare against it later.
        targetWinding = windingOf(point);
    }

    @Override
    public void iterate(float t, int step, float[] value, int[] grid) {
        float t1 = 6.2831855f * t * winding + phase;
        // winding / 2 is integer division; e.g. winding 5 makes the second circle turn 3 times.
        float t2 = -6.2831855f * t * (winding / 2 + 1);
        value[0] = (Trig.cos(t1) * (1 - blend) + Trig.cos(t2) * blend) * 0.5f;
        value[1] = (Trig.sin(t1) * (1 - blend) + Trig.sin(t2) * blend) * 0.5f;
        grid[0] = 0;
        grid[1] = 0;
    }

    @Override
    public void setPoints(float[][] points) {
        super.setPoints(points);
        getNormalizedPoint(params);
        // blend is linear in params[0]: 1/3 gives 0 (first circle only), 2/3 gives 1 (second
        // circle only), and 0 gives −1.
        blend = params[0] * 3.0f - 1.0f;
        winding = windingOf(params);
        phase = 0;
    }

    @Override
    public boolean matchesPoints(float[][] points) {
        // Overwrites params and winding, so a following iterate draws with the winding of the
        // tested points until setPoints runs again.
        normalize(points[0], params);
        winding = windingOf(params);
        return Math.abs(points[0][0] - initialPoints[0][0]) < tolerance
                && winding == targetWinding;
    }
}
