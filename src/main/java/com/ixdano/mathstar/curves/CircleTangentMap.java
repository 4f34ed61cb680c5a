/*
 * Draws an 8×8 grid of small circles, scales each circle point by 2π and the normalized factors,
 * and passes it through complexTan, reading the result back from the shared point array. setPoints
 * must run before iterate to set params and the grid. randomizePoints redraws until neither
 * coordinate of the first initial point is below −0.8.
 */
package com.ixdano.mathstar.curves;

import com.ixdano.mathstar.Graph;

public class CircleTangentMap extends Graph {

    float[] params = new float[2];
    float[] point = new float[2];
    int[] gridSize = new int[2];
    int cellCount = 0;
    float cellWidth = 0;
    float cellHeight = 0;

    public CircleTangentMap(int i) {
        super(i);
        name = "Circles Mapped by Complex Tangent";
        subtitle = "複素正接関数による円の写像";
        hint = "";
        note = "";
        fixedScale = true;
        scale = 2400;
        maxIterations = 200;
    }

    @Override
    public void randomizePoints() {
        do {
            super.randomizePoints();
        } while (initialPoints[0][0] < -0.8f || initialPoints[0][1] < -0.8f);
    }

    @Override
    public void iterate(float t, int step, float[] value, int[] grid) {
        // The 64 cells share t. E.g. t = 0.5 gives 32.0: cell 32 at grid (0,4), with angle a =
        // 64π, the start of its circle.
        int t2 = (int) (cellCount * t);
        grid[0] = t2 % gridSize[0];
        grid[1] = t2 / gridSize[0];
        float x = cellWidth * 2 * (grid[0] + 0.5f) - 1;
        float y = cellHeight * 2 * (grid[1] + 0.5f) - 1;
        float a = cellCount * t * 6.2831855f;
        // Coordinates scale by 2π times the normalized factor before complexTan is
        // applied in place.
        point[0] = (x + cellWidth * Trig.cos(a)) * 6.2831855f * params[0];
        point[1] = (y + cellHeight * Trig.sin(a)) * 6.2831855f * params[1];
        complexTan(point);
        value[0] = point[0];
        value[1] = point[1];
    }

    @Override
    public void setPoints(float[][] points) {
        super.setPoints(points);
        getNormalizedPoint(params);
        gridSize[0] = 8;
        gridSize[1] = 8;
        cellCount = gridSize[0] * gridSize[1];
        cellWidth = 1f / gridSize[0];
        cellHeight = 1f / gridSize[1];
    }
}
