/*
 * Draws a 10×10 grid of small circles, each point combined by divideComplex with the fixed complex
 * number taken from the control point. setPoints must run first to fill point and the grid sizes.
 * iterate copies point into mapped on every call because mapped is read back as the result, so it
 * cannot carry over between calls.
 */
package com.ixdano.mathstar.curves;

import com.ixdano.mathstar.Graph;

public class ComplexInverseMap extends Graph {

    float[] point = new float[2];
    float[] mapped = new float[2];
    float[] sample = new float[2];
    int[] gridSize = new int[2];
    int[] cell = new int[2];
    int cellCount = 0;
    float cellWidth = 0;
    float cellHeight = 0;

    public ComplexInverseMap(int n) {
        super(n);
        name = "Complex Function Map(1/z)";
        subtitle = "複素関数による写像(1/z)";
        hint = "";
        note = "";
        if (n == 0) {
            threshold3 = 90000;
            threshold4 = 120000;
        }
        fixedScale = true;
        scale = 2400;
        maxIterations = 200;
        depth = 3;
    }

    @Override
    public void iterate(float t, int step, float[] value, int[] grid) {
        // E.g. t = 0.37 gives 37.0: cell 37 at grid (7,3), with angle a = 74π, the start of its
        // circle.
        int t2 = (int) (cellCount * t);
        grid[0] = t2 % gridSize[0];
        grid[1] = t2 / gridSize[0];
        float x = cellWidth * 2 * (grid[0] + 0.5f) - 1;
        float y = cellHeight * 2 * (grid[1] + 0.5f) - 1;
        float a = cellCount * t * 6.2831855f;
        sample[0] = x + cellWidth * Trig.cos(a);
        sample[1] = y + cellHeight * Trig.sin(a);
        mapped[0] = point[0];
        mapped[1] = point[1];
        // point is the first operand and the circle point the second.
        divideComplex(mapped, sample);
        value[0] = mapped[0];
        value[1] = mapped[1];
    }

    @Override
    public void setPoints(float[][] points) {
        super.setPoints(points);
        getNormalizedPoint(point);
        gridSize[0] = 10;
        gridSize[1] = 10;
        cellCount = gridSize[0] * gridSize[1];
        cellWidth = 1f / gridSize[0];
        cellHeight = 1f / gridSize[1];
    }
}
