/*
 * Draws Lissajous figures controlled by the normalized first control point. Type 0 turns the point
 * into two integer frequencies and matches when their ratio equals the target's. Other types use a
 * continuous frequency factor and phase and leave matching to the base class. randomizePoints,
 * setPoints and matchesPoints all write the shared params and gridCell fields.
 */
package com.ixdano.mathstar.curves;

import com.ixdano.mathstar.Graph;

/**
 * リサージュ曲線
 *
 *
 *
 */
public class LissajousCurve extends Graph {

    private float[] params = new float[2];
    private float[] targetParams = new float[2];

    private int[] gridCell = new int[2];
    private int[] targetCell = new int[2];

    private float phaseScale = 0;
    private float phaseOffset = 0;

    public LissajousCurve(int gType){
        super(gType);

        name = "Lissajous";
        subtitle = "リサージュ曲線";
        hint = "";
        note = "";

        fixedScale = true;
        scale = 1000;
        maxIterations = 200;
        minSteps = 2;

        if(gType == 0){
            threshold3 = 90000;
            threshold4 = 120000;

            oneDimensional = true;
        }
    }

    /**
     * Each value × 4, truncated, plus 1, e.g. 0.6 gives (int)2.4 + 1 = 3.
     */
    private void quantize(float[] params, int[] indices){
        indices[0] = (int)(params[0] * 4) + 1;
        indices[1] = (int)(params[1] * 4) + 1;
    }

    @Override
    public void randomizePoints(){

        if(graphType == 0){
            // Rolls again while the two target frequencies are equal, so a 1:1 ratio is never the
            // target.
            do{
                super.randomizePoints();

                normalize(initialPoints[0], targetParams);
                quantize(targetParams, targetCell);

            }while(targetCell[0] == targetCell[1]);
        }else{
            super.randomizePoints();
        }
    }

    @Override
    public void iterate(float iteration, int pointIndex,
            float[] drawPoint, int[] indices) {
        // 9.424778f is 3π, so iteration 0..1 covers one and a half turns of the base angle.
        float angle = 9.424778f * iteration;

        if(graphType == 0){
            // x uses the second frequency and y the first; 0.96 keeps the curve just inside ±1.
            drawPoint[0] = Trig.cos(angle * gridCell[1]) * 0.96f;
            drawPoint[1] = Trig.sin(angle * gridCell[0]) * 0.96f;
        }else{
            drawPoint[0] = Trig.cos(angle) * 0.96f;
            drawPoint[1] = Trig.sin(angle * phaseScale + phaseOffset) * 0.96f;
        }

        indices[0] = 0;
        indices[1] = 0;
    }

    @Override
    public void setPoints(float[][] newPoints){
        super.setPoints(newPoints);

        getNormalizedPoint(params);

        if(graphType == 0){
            quantize(params, gridCell);
        }else{
            // phaseScale runs from 0.5 at params[0] = 0 to 2 at 1; phaseOffset runs from −π/2 to
            // π/2.
            phaseScale = params[0] * 1.5f + 0.5f;
            phaseOffset = 3.1415927f * (params[1] - 0.5f);
        }
    }

    @Override
    public boolean matchesPoints(float[][] newPoints){
        boolean matches = true;

        if(graphType == 0){
            // Type 0 reads the current point through getNormalizedPoint, not through newPoints.
            getNormalizedPoint(params);
            quantize(params, gridCell);

            // 整数比が同じかを調べる
            matches = (float)gridCell[0] / gridCell[1] ==
                      (float)targetCell[0] / targetCell[1];
        }else{
            matches = super.matchesPoints(newPoints);
        }
        return matches;
    }

    @Override
    public void clearPoints(float[][] newPoints){
        // Copies only the first point's coordinates and does not call the base version.
        initialPoints[0][0] = newPoints[0][0];
        initialPoints[0][1] = newPoints[0][1];
    }
}
