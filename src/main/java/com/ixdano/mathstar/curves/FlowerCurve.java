/*
 * Traces a polar curve whose radius is a weighted sum of sines at 4, 8 and 16 times the base
 * angle, so the weights shape the petals. setPoints sets the weights from control points, and
 * iterate reads them.
 */
package com.ixdano.mathstar.curves;

import com.ixdano.mathstar.Graph;

public class FlowerCurve extends Graph {

    private float weight4 = 0;
    private float weight8 = 0;
    private float weight16 = 0;

    public FlowerCurve(int n) {
        super(n);
        name = "Flower";
        subtitle = "お花";
        hint = "";
        note = "";

        shape = n * 2 + 1;
        oneDimensional = (n == 1);
        fixedScale = true;
        scale = 800;
        depth = 2;
    }

    @Override
    public void iterate(float t, int step, float[] value, int[] grid) {
        // Graph type 1, which also uses the 16-fold term, divides by 1.5. E.g. weights 1, 1, 0 at
        // t = 1/16 give r = sin(π/2) + sin(π) ≈ 1.
        float r = (Trig.sin(t * 6.2831855f * 4) * weight4
                + Trig.sin(t * 6.2831855f * 8) * weight8 + Trig.sin(t * 6.2831855f * 16) * weight16)
                / (1 + graphType * 0.5f);
        value[0] = Trig.cos(t * 6.2831855f) * r;
        value[1] = Trig.sin(t * 6.2831855f) * r;
        grid[0] = 0;
        grid[1] = 0;
    }

    @Override
    public void setPoints(float[][] points) {
        super.setPoints(points);
        if (graphType == 0) {
            weight4 = (points[0][0] + 1) / 2;
            weight8 = (points[0][1] + 1) / 2;
            weight16 = 0;
        } else {
            // Graph type 1 reads the second coordinate of three control points, so points needs at
            // least three rows.
            weight4 = (points[0][1] + 1) / 2;
            weight8 = (points[1][1] + 1) / 2;
            weight16 = (points[2][1] + 1) / 2;
        }
    }
}
