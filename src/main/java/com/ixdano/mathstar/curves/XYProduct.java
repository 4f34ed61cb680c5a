/*
 * Draws a 32×32 grid over the saddle z = 4xy, rotated and projected obliquely to 2D. iterate
 * sweeps t twice over the cells, first joining them along x and then along y. setPoints sets the
 * rotation and view scale from control points, and for graph type 1 also the offsets from a third
 * point; iterate reads all of these.
 */
package com.ixdano.mathstar.curves;

import com.ixdano.mathstar.Graph;

public class XYProduct extends Graph {

    private int gridSize = 32;
    private int cellCount = gridSize * gridSize;
    private float rotCos = 0;
    private float rotSin = 0;
    private float viewScale = 0;
    private float offsetX = 0;
    private float offsetY = 0;

    public XYProduct(int n) {
        super(n);
        name = "Product of X and Y";
        subtitle = "XYの積";
        hint = "";
        note = "";
        fixedScale = true;
        scale = cellCount * 2;
        maxIterations = gridSize * 8;
        minSteps = 3;
        shape = n * 2 + 1;
        oneDimensional = true;
        depth = 1;
        if (n == 0) {
            threshold3 = 90000;
            threshold4 = 120000;
        }
        threshold2 = 30000;
    }

    @Override
    public void iterate(float t, int step, float[] value, int[] grid) {
        grid[0] = (int) (t * 2 * gridSize);
        grid[1] = 0;
        // E.g. t = 0.75 gives ct = 1536 % 1024 = 512 in the second pass, so x = 16/32 − 0.5 = 0
        // and y = 0/32 − 0.5 = −0.5.
        int ct = (int) (cellCount * t * 2) % cellCount;
        float x, y;
        if (grid[0] < gridSize) {
            x = (float) (ct % gridSize) / gridSize - 0.5f;
            y = (float) (ct / gridSize) / gridSize - 0.5f;
        } else {
            x = (float) (ct / gridSize) / gridSize - 0.5f;
            y = (float) (ct % gridSize) / gridSize - 0.5f;
        }
        // At (−0.5, −0.5) z is 1, so the factor 4 gives the saddle unit height.
        float z = 4 * x * y;
        value[0] = (rotCos * x - rotSin * y) * viewScale + offsetX;
        value[1] = ((x * rotSin + y * rotCos) * 0.5f - z) * viewScale + offsetY + 0.2f;
    }

    @Override
    public void setPoints(float[][] points) {
        super.setPoints(points);
        float rotation = points[0][0] * 0.5f;
        rotCos = Trig.cos(rotation * 3.1415927f);
        rotSin = Trig.sin(rotation * 3.1415927f);
        // Graph type 0 never assigns the offsets, so they keep their current field values.
        if (graphType == 0) {
            viewScale = 1.4f + points[0][1] * 0.5f;
        } else {
            viewScale = 1.4f + points[1][1] * 0.5f;
            // E.g. points[2][0] = 1.33333 gives offsetX 0, and each further 0.666667 shifts it by
            // 1.
            offsetX = (points[2][0] - 1.33333f) / 0.666667f;
            offsetY = points[2][1];
        }
    }
}
