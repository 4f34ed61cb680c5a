/*
 * Draws a 32×32 grid of lines lifted onto a funnel-shaped height field and projected obliquely to
 * 2D. iterate maps t to a grid cell and computes a height from the cell's distance to the centre.
 * It then rotates, scales and offsets the point with values that setPoints fills, so setPoints
 * must run first.
 */
package com.ixdano.mathstar.curves;

import android.util.FloatMath;

import com.ixdano.mathstar.Graph;

public class BlackholeLens extends Graph {

    private float[] params = new float[2];
    private int gridSize = 32;
    private int cellCount = gridSize * gridSize;
    private float rotCos = 0;
    private float rotSin = 0;
    private float viewScale = 0;
    private float offsetX = 0;
    private float offsetY = 0;

    public BlackholeLens(int n) {
        super(n);
        name = "Blackhole";
        subtitle = "ブラックホール";
        hint = "";
        note = "";
        threshold2 = 32000;
        fixedScale = true;
        scale = cellCount * 2;
        maxIterations = gridSize * 8;
        minSteps = 2;
        depth = 1;
    }

    @Override
    public void iterate(float t, int step, float[] value, int[] grid) {
        grid[0] = (int) (t * 2 * gridSize);
        grid[1] = 0;
        // t·2 runs twice through all 1024 cells. While grid[0] is below 32 (t < 0.5), lines follow
        // x; the second pass swaps x and y so the same cells are joined along y. E.g. t = 0.25
        // gives ct = 512, so x = 0/32 − 0.5 = −0.5 and y = 16/32 − 0.5 = 0.
        int ct = (int) (cellCount * t * 2) % cellCount;
        float x, y;
        if (grid[0] < gridSize) {
            x = (float) (ct % gridSize) / gridSize - 0.5f;
            y = (float) (ct / gridSize) / gridSize - 0.5f;
        } else {
            x = (float) (ct / gridSize) / gridSize - 0.5f;
            y = (float) (ct % gridSize) / gridSize - 0.5f;
        }
        float r = FloatMath.sqrt(x * x + y * y) * 4
                + params[0] * 2;
        // An r of zero takes a fixed depth instead of raising 1/0 to a power; the exponent grows
        // from 0.05 with params[1].
        float z = (float) (r == 0 ? -999.9f
                : -Math.pow(1 / r, 0.05f + params[1] * 0.75f));
        value[0] = (rotCos * x - rotSin * y) * viewScale + offsetX;
        value[1] = ((x * rotSin + y * rotCos) * 0.5f - z) * viewScale + offsetY + 0.2f;
    }

    @Override
    public void setPoints(float[][] points) {
        super.setPoints(points);
        getNormalizedPoint(params);
        float rotation = 0.1f;
        rotCos = Trig.cos(rotation * 3.1415927f);
        rotSin = Trig.sin(rotation * 3.1415927f);
        viewScale = 1.6f;
        offsetX = 0;
        offsetY = -1.5f;
    }
}
