/*
 * Draws a 30×30 grid of lines over a radial ripple surface and projects it obliquely to 2D,
 * sweeping t first along x and then along y. setPoints must run first: it fills params from the
 * first control point and takes the view rotation and scale from the second, which iterate reads.
 */
package com.ixdano.mathstar.curves;

import android.util.FloatMath;

import com.ixdano.mathstar.Graph;

public class Wave3D extends Graph {

    private float[] params = new float[2];
    private int gridSize = 30;
    private int cellCount = gridSize * gridSize;
    private float rotCos = 0;
    private float rotSin = 0;
    private float viewScale = 0;
    private float offsetX = 0;
    private float offsetY = 0;

    public Wave3D(int n) {
        super(n);
        name = "3D Wave";
        subtitle = "3D 波紋";
        hint = "";
        note = "";
        fixedScale = true;
        scale = cellCount * 2;
        maxIterations = gridSize * 4;
        depth = 1;
        shape = n + 1;
        tolerance *= 1.08f;
    }

    @Override
    public void iterate(float t, int step, float[] value, int[] grid) {
        grid[0] = (int) (t * 2 * gridSize);
        grid[1] = 0;
        // E.g. t = 0.25 gives ct = 450, so x = 0/30 − 0.5 = −0.5 and y = 15/30 − 0.5 = 0. From t =
        // 0.5 on, x and y swap so the cells are joined the other way.
        int ct = (int) (cellCount * t * 2) % cellCount;
        float x, y;
        if (grid[0] < gridSize) {
            x = (float) (ct % gridSize) / gridSize - 0.5f;
            y = (float) (ct / gridSize) / gridSize - 0.5f;
        } else {
            x = (float) (ct / gridSize) / gridSize - 0.5f;
            y = (float) (ct % gridSize) / gridSize - 0.5f;
        }
        float r = FloatMath.sqrt(x * x + y * y) * 2;
        // The amplitude falls linearly to zero at r = √2, reached at the corner (−0.5, −0.5).
        // params[0] sets the ripple frequency and params[1] the height.
        float z = (1.41421356f - r)
                * Trig.cos(12.566371f * r * (0.25f + 1.25f * params[0]))
                * (0.03f + 0.12f * params[1]);
        value[0] = (rotCos * x - rotSin * y) * viewScale + offsetX;
        value[1] = ((x * rotSin + y * rotCos) * 0.6f - z) * viewScale + offsetY;
    }

    @Override
    public void setPoints(float[][] points) {
        super.setPoints(points);
        getNormalizedPoint(params);
        // E.g. points[1][1] = 0 gives a rotation of 0.1π; viewScale also reads the second control
        // point.
        float rotation = 0.1f + points[1][1] * 0.5f;
        rotCos = Trig.cos(rotation * 3.1415927f);
        rotSin = Trig.sin(rotation * 3.1415927f);
        viewScale = 1.75f + points[1][0] * 0.4f;
        offsetX = 0;
        offsetY = 0;
    }
}
