package com.ixdano.mathstar.curves;

import com.ixdano.mathstar.Graph;

public class TangentInversion extends Graph {

    private float frequency = 0;

    public TangentInversion(int n) {
        super(n);
        name = "Inversion of Tangent";
        subtitle = "正接の反転";
        hint = "";
        note = "";
        fixedScale = true;
        scale = 2100;
        maxIterations = 350;
        depth = 3;
    }

    @Override
    public void iterate(float t, int step, float[] value, int[] grid) {
        // t in [0, 1] maps to x in [-5, 5].
        value[0] = t * 10 - 5;
        // Tangent has poles where x * frequency is an odd multiple of π/2, so y can be very large
        // before inversion.
        value[1] = (float) (Math.tan(value[0] * frequency) * points[0][1]);
        complexReciprocal(value);
        grid[0] = 0;
        grid[1] = 0;
    }

    @Override
    public void setPoints(float[][] points) {
        super.setPoints(points);
        float x = 3.1415927f * (1 + points[0][0] * 0.9f);
        // Mode 0 uses the base frequency; other modes double it.
        frequency = x * (graphType == 0 ? 1 : 2);
    }

}
