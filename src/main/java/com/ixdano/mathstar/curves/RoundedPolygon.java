/*
 * Draws a regular polygon and pulls it toward a circle. Its side count comes from the y of the
 * normalized first point, and roundness from that point's raw x. iterate walks the outline: each
 * 1/sides of iteration is a straight chord between two corners on the circle, mixed with the
 * circle point at the same angle. setPoints must run before iterate to set segmentLength.
 * matchesPoints requires the raw x within tolerance and the target side count.
 */
package com.ixdano.mathstar.curves;

import android.util.FloatMath;

import com.ixdano.mathstar.Graph;

/**
 * 角丸の多角形
 *
 *
 *
 */
public class RoundedPolygon extends Graph {

    private float[] params = new float[2];
    private float[] targetParams = new float[2];

    private float roundness = 0;
    private float segmentLength = 0;

    private int sides = 0;
    private int targetSides = 0;

    public RoundedPolygon(int gType){
        super(gType);

        name = "Rounded Polygon";
        subtitle = "角丸の多角形";
        hint = "";
        note = "";

        fixedScale = true;
        scale = 800;

        minSteps = 3;
    }

    /**
     * E.g. params[1] 0.5 gives (int)6.5 = 6 sides for type 0 and (int)13.5 = 13 for other types.
     */
    private int sideCount(float[] params){
        return (graphType == 0) ?
                (int)(params[1] * 7 + 3) : (int)(params[1] * 21 + 3);
    }

    @Override
    public void randomizePoints(){
        super.randomizePoints();
        normalize(initialPoints[0], targetParams);
        targetSides = sideCount(targetParams);
    }

    @Override
    public void iterate(float iteration, int pointIndex,
            float[] drawPoint, int[] indices) {

        // 直線部分のパラメーター化
        float index = FloatMath.floor(iteration / segmentLength);
        float seg   = (iteration - index * segmentLength) / segmentLength;
        float cx0   = Trig.cos(index * segmentLength * 6.2831855f);
        float cy0   = Trig.sin(index * segmentLength * 6.2831855f);
        float cx1   = Trig.cos((index + 1) * segmentLength * 6.2831855f);
        float cy1   = Trig.sin((index + 1) * segmentLength * 6.2831855f);

        // 辺上の点
        drawPoint[0] = (cx0 * (1 - seg) + cx1 * seg) * (1 - roundness)
                       + Trig.cos(iteration * 6.2831855f) * roundness;
        drawPoint[1] = (cy0 * (1 - seg) + cy1 * seg) * (1 - roundness)
                       + Trig.sin(iteration * 6.2831855f) * roundness;

        indices[0] = 0;
        indices[1] = 0;
    }

    @Override
    public void setPoints(float[][] newPoints){

        super.setPoints(newPoints);

        getNormalizedPoint(params);

        sides = sideCount(params);
        segmentLength = 1f / sides;
        // E.g. x 0.1 with 5 sides gives 0.1 × 3 × 3 = 0.9.
        roundness = newPoints[0][0] * (sides - 2) * 3;

        // E.g. scale 800 with 5 sides gives 160.
        maxIterations = (int)(scale / sides);
    }

    @Override
    public boolean matchesPoints(float[][] newPoints){
        normalize(newPoints[0], params);

        sides = sideCount(params);

        return Math.abs(newPoints[0][0] - initialPoints[0][0]) < tolerance
                && sides == targetSides;
    }
}
