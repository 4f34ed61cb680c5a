/*
 * Draws a number's bits as a row of small curves on a grid and tests whether the current point
 * encodes the target number. randomizePoints fixes the grid and takes targetBits from the
 * normalized first initial point; setPoints and matchesPoints recompute bits from the current
 * point through the same bitPattern. iterate then draws a curve in each grid cell whose bit in
 * bits is set.
 */
package com.ixdano.mathstar.curves;

import com.ixdano.mathstar.Graph;

/**
 * 2進数
 *
 *
 *
 */
public class BinaryDigits extends Graph {

    private float[] params = new float[2];
    private float[] targetParams = new float[2];

    private int bits = 0;
    private int targetBits = 0;

    private int gridSize = 5;
    private float cellSize = 0;

    public BinaryDigits(int gType){
        super(gType);

        name = "Binary";
        subtitle = "２進数";
        hint = "";
        note = "";

        threshold1 = 4000;
        threshold2 = 40000;

        fixedScale = true;
        scale = 450;
        minSteps = 1;
        maxIterations = 30;
    }

    /**
     * Type 0 uses one value, e.g. params[0] 0.5 gives (int)16.5 = 16; other types combine two,
     * e.g. 0.25 and 0.5 give 4 * 16 + 8 = 72.
     */
    private int bitPattern(float[] params){
       return (graphType == 0)
               ? (int)(params[0] * 31 + 1)
               : (int)(params[0] * 16) * 16 + (int)(params[1] * 16);
    }

    @Override
    public void randomizePoints(){
        super.randomizePoints();

        // Type 0 uses 5 cells, others 8; scale becomes 500 or 800, replacing the constructor's
        // 450.
        gridSize = graphType == 0 ? 5 : 8;
        cellSize = 1f / gridSize;
        scale = gridSize * 100;
        fixedScale = true;

        normalize(initialPoints[0], targetParams);
        targetBits = bitPattern(targetParams);
    }

    @Override
    public void iterate(float iteration, int pointIndex,
            float[] drawPoint, int[] indices) {

        // The cell index is also the bit tested, e.g. gridSize 5 and iteration 0.45 give cell 2.
        indices[0] = (int)(gridSize * iteration);
        indices[1] = 0;

        // Position inside the cell from 0 to 1, e.g. 0.45 % 0.2 = 0.05, / 0.2 = 0.25.
        float seg = (iteration % cellSize) / cellSize;

        // ビット内の位置からパターンを生成
        if((1 << indices[0] & bits) > 0){
            // Maps seg from 0..1 onto -1..1 around the cell centre.
            float position = (seg - 0.5f) * 2;
            drawPoint[0] = -(2f / gridSize * (indices[0] + 0.5f) - 1)
                           * (Trig.sin(position) * 0.5f + 0.5f);
            drawPoint[1] =
                    position * (position * position * position * position)
                    * periodY * 1.1f;
        }else{
            // Cells whose bit is clear get a fixed sentinel value instead of a curve point.
            drawPoint[0] = 99;
            drawPoint[1] = 99;
        }
    }

    @Override
    public void setPoints(float[][] newPoints){
        super.setPoints(newPoints);

        getNormalizedPoint(params);

        bits = bitPattern(params);
    }

    @Override
    public boolean matchesPoints(float[][] newPoints){
        normalize(newPoints[0], params);

        // Storing bits here also makes the drawn pattern follow the candidate point.
        bits = bitPattern(params);

        return bits == targetBits;
    }
}
