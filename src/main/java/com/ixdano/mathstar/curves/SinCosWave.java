/*
 * Plots Trig.sin(sinPhase·t) + Trig.cos(cosPhase·t) against an x sweep, where setPoints derives
 * both multipliers from the first control point.
 */
package com.ixdano.mathstar.curves;

import com.ixdano.mathstar.Graph;

public class SinCosWave extends Graph {

    private float sinPhase = 0;
    private float cosPhase = 0;

    public SinCosWave(int gType){
        super(gType);

        name = "Sin + Cos";
        subtitle = "sin・cos合成波";
        hint = "";
        note = "";

        threshold2 = 30000;
        threshold3 = 40000;
        threshold4 = 70000;

        minSteps = 3;
    }

    @Override
    public void iterate(float iteration, int pointIndex,
            float[] drawPoint, int[] indices) {
        // x runs from −periodX to periodX as iteration goes from 0 to 1.
        drawPoint[0] = (iteration * 2 - 1) * periodX;
        drawPoint[1] = Trig.sin(sinPhase * iteration)
                       + Trig.cos(cosPhase * iteration);

        indices[0] = 0;
        indices[1] = 0;
    }

    @Override
    public void setPoints(float[][] newPoints){

        super.setPoints(newPoints);

        if(graphType == 0){
            // x 0 gives sinPhase 2π for type 0; the cosine multiplier is twice the same form in y,
            // e.g. 4π for y 0.
            sinPhase = (newPoints[0][0] * 0.5f + 1) * 6.2831855f;
            cosPhase = (newPoints[0][1] * 0.5f + 1) * 6.2831855f * 2;
        }else{
            // Here 0 maps to 4π and 8π, and each unit of a coordinate adds 2π before the doubling.
            sinPhase = (newPoints[0][0] + 2) * 6.2831855f;
            cosPhase = (newPoints[0][1] + 2) * 6.2831855f * 2;
        }
    }
}
