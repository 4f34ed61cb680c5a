/*
 * Draws the Lagrange polynomial through shape points (3 or 5) that sit at fixed, evenly spaced x
 * positions, using only each control point's y. matchesPoints likewise compares only the y values,
 * each within tolerance.
 */
package com.ixdano.mathstar.curves;

import com.ixdano.mathstar.Graph;

public class LagrangeInterpolation extends Graph {

    private float spacing = 0;

    public LagrangeInterpolation(int gType){
        super(gType);

        shape = gType == 0 ? 3 : 5;

        name = "Lagrange Interpolation(" + shape + " Points)";
        subtitle = "ラグランジュ補間(" + shape + "点)";
        hint = "";
        note = "";

        threshold1 = 3200;

        // Nodes sit at (k + 0.5) × spacing − 1, e.g. for 3 points at −2/3, 0 and 2/3.
        spacing = 2f / shape;
        scale = 0.5f;

        minSteps = 6;
    }

    @Override
    public void iterate(float iteration, int pointIndex,
            float[] drawPoint, int[] indices) {

        // Sweeps x from −1 to 1 when periodX is 1, stretched about the centre by periodX.
        drawPoint[0] = 2 * ((iteration - 0.5f) * periodX + 0.5f) - 1;
        drawPoint[1] = 0;

        // ラグランジュ補間
        for(int tempIndex = 0; tempIndex < shape; tempIndex++){
            // Basis L_k(x) is the product of (x − x_j) / (x_k − x_j) over j ≠ k. It is 1 at node k
            // and 0 at the others, so the curve passes through each point's y.
            float basis = 1;

            for(int tempIndex2 = 0; tempIndex2 < shape; tempIndex2++){
                if(tempIndex2 != tempIndex){
                    basis *= (drawPoint[0] - ((tempIndex2 + 0.5f) * spacing - 1))
                             / ((tempIndex - tempIndex2) * spacing);
                }
            }
            drawPoint[1] += basis * points[tempIndex][1];
        }

        indices[0] = 0;
        indices[1] = 0;
    }

    @Override
    public boolean matchesPoints(float[][] newPoints){
        boolean matches = true;
        // Once one point misses, && skips further comparisons, but the loop still runs to the end.
        for(int tempIndex = 0; tempIndex < shape; tempIndex++){
            matches = matches
                      && Math.abs(newPoints[tempIndex][1]
                                  - initialPoints[tempIndex][1]) < tolerance;
        }
        return matches;
    }
}
