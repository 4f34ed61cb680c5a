/*
 * Draws the sum of two circular motions turning at the same rate, one shifted by phaseX in x and
 * by phaseY in y, all scaled by amplitude. setPoints derives these values: type 0 from both
 * coordinates of the first point, other types from the y values of rows 0, 1 and 2.
 * randomizePoints replaces the base version and places only the first initial point.
 */
package com.ixdano.mathstar.curves;

import com.ixdano.mathstar.Graph;

/**
 * 楕円
 *
 *
 *
 */
public class Ellipse extends Graph {

    private float phaseX = 0;
    private float phaseY = 0;
    private float amplitude = 0;


    public Ellipse(int gType){
        super(gType);

        name = "Ellipse";
        subtitle = "楕円";
        hint = "";
        note = "";

        fixedScale = true;
        scale = 700;

        minSteps = 4;

        shape = gType + 1;
    }

    @Override
    public void randomizePoints(){

        // Picks a whole pixel in the middle 70% of the width and maps it to −1..1, e.g. width
        // 1000: 150.5..849.5 gives about −0.699..0.699; y works the same way.
        initialPoints[0][0] =
                (random.nextInt((int)(width * 0.70f))
                + (int)(width * 0.15f) + 0.5f) / width * 2f - 1f;
        initialPoints[0][1] =
                (random.nextInt((int)(height * 0.70f))
                + (int)(height * 0.15f) + 0.5f) / height * 2f - 1f;
    }

    @Override
    public void iterate(float iteration, int pointIndex,
                           float[] drawPoint, int[] indices) {

        // With both phases 0 the two terms are equal, giving a circle of radius 2 × amplitude.
        drawPoint[0] =
                (Trig.cos(6.2831855f * iteration + phaseX)
                + Trig.cos(6.2831855f * iteration)) * amplitude;
        drawPoint[1] =
                (Trig.sin(6.2831855f * iteration + phaseY)
                + Trig.sin(6.2831855f * iteration)) * amplitude;

        indices[0] = 0;
        indices[1] = 0;
    }

    @Override
    public void setPoints(float[][] newPoints){

        super.setPoints(newPoints);

        if(graphType == 0){
            // A coordinate of −1..1 becomes a phase of −π..π.
            phaseX = newPoints[0][0] * 3.1415927f;
            phaseY = newPoints[0][1] * 3.1415927f;
            amplitude = 0.5f;
        }else{
            phaseX = newPoints[0][1] * 3.1415927f;
            phaseY = newPoints[1][1] * 3.1415927f;
            // Maps y −1 to 0 and y 1 to 1.
            amplitude = (newPoints[2][1] + 1) / 2f;
        }
    }
}
