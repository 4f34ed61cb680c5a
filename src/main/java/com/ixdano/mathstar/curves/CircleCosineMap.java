/*
 * Draws a 10×10 grid of small circles, passes each circle point through complexCos and scales the
 * result for drawing. iterate turns t into a cell index and an angle and reads the result back
 * from the shared mapped array. setPoints sets params and the grid size and must run before
 * iterate, since cellCount starts at 0.
 */
package com.ixdano.mathstar.curves;

import com.ixdano.mathstar.Graph;

public class CircleCosineMap extends Graph {

    float[] params = new float[2];
    float[] mapped = new float[2];
    int[] gridSize = new int[2];
    int cellCount = 0;
    float cellWidth = 0;
    float cellHeight = 0;

    public CircleCosineMap(int n) {
        super(n);
        name = "Circles Mapped by Complex Cosine";
        subtitle = "複素余弦関数による円の写像";
        hint = "";
        note = "";
        fixedScale = true;
        scale = 2400;
        maxIterations = 200;
        if (n == 0) {
            oneDimensional = true;
        }
        depth = 2;
    }

    @Override
    public void randomizePoints() {
        super.randomizePoints();
    }

    @Override
    public void iterate(float t, int step, float[] value, int[] grid) {
        // cellCount·t picks the cell, and b uses the same product, so each cell gets one full 2π
        // turn. E.g. t = 0.125 gives 12.5: cell 12 at grid (2,1), with b = 25π, halfway round its
        // circle.
        int t2 = (int) (cellCount * t);
        grid[0] = t2 % gridSize[0];
        grid[1] = t2 / gridSize[0];
        float x = cellWidth * 2 * (grid[0] + 0.5f) - 1;
        float y = cellHeight * 2 * (grid[1] + 0.5f) - 1;
        float b = 6.2831855f * (cellCount * t);
        // The first normalized coordinate stretches the real part only for graph type 1.
        float k = (graphType == 1) ? params[0] : 0;
        mapped[0] = (1 + k) * ((x + cellWidth * Trig.cos(b)) * 3.1415927f);
        mapped[1] = (y + cellHeight * Trig.sin(b)) * 3.1415927f * (0.9f + 1.2f * params[1]);
        complexCos(mapped);
        // Divides by 4π to bring the mapped result back into drawing range.
        value[0] = mapped[0] / 12.566371f;
        value[1] = mapped[1] / 12.566371f;
    }

    @Override
    public void setPoints(float[][] points) {
        super.setPoints(points);
        getNormalizedPoint(params);
        gridSize[0] = 10;
        gridSize[1] = 10;
        cellCount = gridSize[0] * gridSize[1];
        cellWidth = 1f / gridSize[0];
        cellHeight = 1f / gridSize[1];
    }
}
