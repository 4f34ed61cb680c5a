/*
 * Draws a curve that blends a unit circle with a circle turning currentIndex times as fast,
 * weighted by currentParams[0]. The integer index comes from the y of the normalized first point,
 * and randomizePoints stores the target index. matchesPoints requires both the raw x of the first
 * point within tolerance of the initial one and an equal index.
 */
package com.ixdano.mathstar.curves;

import com.ixdano.mathstar.Graph;

/**
 * リサージュ
 *
 *
 *
 */
public class LissajousMorphing extends Graph {

    private float[] currentParams = new float[2];
    private float[] targetParams = new float[2];

    private int currentIndex = 0;
    private int targetIndex = 0;

    public LissajousMorphing(int gType){
        super(gType);

        name = "Lissajous Morphing";
        subtitle = "変型リサージュ";
        hint = "";
        note = "";

        fixedScale = true;
        scale = 1000;
        minSteps = 3;
        depth = 3;
    }

    /**
     * E.g. params[1] 0.5 gives (int)6.5 = 6 for type 0 and (int)9 = 9 for other types.
     */
    private int morphIndex(float[] params){
        return (graphType == 0) ?
                (int)(3 + params[1] * 7) : (int)(2 + params[1] * 14);
    }

    @Override
    public void randomizePoints(){
        super.randomizePoints();

        normalize(initialPoints[0], targetParams);
        targetIndex = morphIndex(targetParams);
    }

    @Override
    public void iterate(float iteration, int pointIndex,
            float[] drawPoint, int[] indices) {
        float angle = 6.2831855f * iteration;

        // At weight 1 this gives x = cos(a), y = sin(n·a); at weight 0 it gives x = cos(n·a), y =
        // sin(a); weights in between mix the two.
        drawPoint[0] =
            Trig.cos(angle) * currentParams[0]
            + Trig.cos(currentIndex * angle) * (1 - currentParams[0]);
        drawPoint[1] =
            Trig.sin(angle) * (1 - currentParams[0])
            + Trig.sin(currentIndex * angle) * currentParams[0];

        indices[0] = 0;
        indices[1] = 0;
    }

    @Override
    public void setPoints(float[][] newPoints){

        super.setPoints(newPoints);

        getNormalizedPoint(currentParams);

        currentIndex = morphIndex(currentParams);
    }

    @Override
    public boolean matchesPoints(float[][] newPoints){
        // The index comes from the current point through getNormalizedPoint, while x is checked
        // against newPoints.
        getNormalizedPoint(currentParams);

        currentIndex = morphIndex(currentParams);

        return Math.abs(newPoints[0][0] - initialPoints[0][0]) < tolerance
                && currentIndex == targetIndex;
    }
}
