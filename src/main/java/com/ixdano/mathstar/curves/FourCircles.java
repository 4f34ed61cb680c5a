/*
 * Draws four circles of radius one, each centred on one control point, multiplied by graphType + 1
 * and passed through wrapPoint.
 */
package com.ixdano.mathstar.curves;

import com.ixdano.mathstar.Graph;

public class FourCircles extends Graph {

    public FourCircles(int gType){
        super(gType);

        name = "4 Circles";
        subtitle = "４つの円";
        hint = "";
        note = "";

        minSteps = 5;
        maxIterations = 200;

        shape = 4;
    }

    @Override
    public void iterate(float iteration, int pointIndex,
            float[] drawPoint, int[] indices) {

        // Four full turns over iteration, one per quarter, which matches index moving to the next
        // point each quarter, e.g. iteration 0.3 gives point 1.
        float angle = 6.2831855f * 4 * iteration;
        int index = (int)(shape * iteration);

        // This local scale hides the inherited scale field.
        float scale = graphType + 1;
        drawPoint[0] = (points[index][0] - Trig.cos(angle)) * scale;
        drawPoint[1] = (points[index][1] - Trig.sin(angle)) * scale;

        wrapPoint(drawPoint, indices);
    }

    @Override
    public void setPoints(float[][] newPoints){

        super.setPoints(newPoints);
    }
}
