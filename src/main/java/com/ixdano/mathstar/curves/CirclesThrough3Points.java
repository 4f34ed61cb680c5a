/*
 * Draws, one after another, the circle through each chosen set of three control points: with 4
 * points each step leaves one point out, and with 5 points each step leaves out one pair from
 * pairIndices. setPoints sets stepCount, stepSize and scale, and iterate depends on them, since
 * stepCount is 0 before then. For its step, iterate builds the triangle, intersects two
 * perpendicular bisectors to find the centre, measures the radius and traces one full circle.
 */
package com.ixdano.mathstar.curves;

import android.util.FloatMath;

import com.ixdano.mathstar.Graph;

public class CirclesThrough3Points extends Graph {

    /**
     * All 10 unordered pairs from 0 to 4, one per step when five points are used.
     */
    private static final int[][] pairIndices = {
        {0, 1}, {0, 2}, {0, 3}, {0, 4}, {1, 2},
        {1, 3}, {1, 4}, {2, 3}, {2, 4}, {3, 4}
    };

    private int stepCount = 0;
    private float stepSize = 0;

    private int lastIndex = 0;

    /**
     * Three rows taken from points for the current step, plus the centre and radius found from
     * them.
     */
    private float[][] triangle = new float[3][2];
    private float[] center = new float[2];
    private float radius = 0;

    public CirclesThrough3Points(int gType){
        super(gType);

        name = "Circles through 3 points";
        subtitle = "３点を通る円";
        hint = "";
        note = "";

        if(gType == 0){
            threshold3 = 80000;
            threshold4 = 110000;
        }

        minSteps = 3;

        shape = gType == 0 ? 4 : 5;
    }

    @Override
    public void iterate(float iteration, int pointIndex,
            float[] drawPoint, int[] indices) {

        // Step index, e.g. stepCount 10 and iteration 0.37 give 3.
        indices[0] = (int)(iteration / stepSize) % stepCount;
        indices[1] = 0;

        // Fraction through the step, 0.7 in the example above.
        float seg = (iteration - indices[0] * stepSize) / stepSize;

        if(indices[0] != lastIndex){
            // この手順で除外しない３点を集める
            int index = 0;
            // Keeps three points: 4 minus the one at the step index, or 5 minus the step's pair.
            for(int tempIndex = 0; tempIndex < shape; tempIndex++){
                if(shape == 4){
                    if(tempIndex != indices[0]){
                        // Assigning a row stores a reference to it, not a copy, so triangle reads
                        // the current values in points.
                        triangle[index] = points[tempIndex];
                        index++;
                    }
                }else if(shape != 5
                        || !(tempIndex == pairIndices[indices[0]][0]
                             || tempIndex == pairIndices[indices[0]][1]))
                {
                    triangle[index] = points[tempIndex];
                    index++;
                }
            }

            // Slope of the perpendicular bisector of edge 0–1, the negative reciprocal −dx/dy,
            // computed through divide.
            float upperSlope =
                    -divide(triangle[1][0] - triangle[0][0],
                            triangle[1][1] - triangle[0][1]);

            float lowerSlope =
                    -divide(triangle[2][0] - triangle[1][0],
                            triangle[2][1] - triangle[1][1]);

            // Midpoints of edges 0–1 and 1–2, which each bisector passes through.
            float upperSegmentX = (triangle[0][0] + triangle[1][0]) * 0.5f;
            float lowerSegmentX = (triangle[1][0] + triangle[2][0]) * 0.5f;
            float upperSegmentY = (triangle[0][1] + triangle[1][1]) * 0.5f;
            float lowerSegmentY = (triangle[1][1] + triangle[2][1]) * 0.5f;

            // 外心を求める
            center[0] = divide(
                            (lowerSegmentX * lowerSlope
                                - upperSlope * upperSegmentX
                                - lowerSegmentY + upperSegmentY),
                            (lowerSlope - upperSlope)
                        );
            // With x known, y follows from the upper bisector line.
            center[1] = upperSegmentY
                    + upperSlope * (center[0] - upperSegmentX);

            // 半径を求める
            radius = FloatMath.sqrt(
                    (triangle[0][0] - center[0]) * (triangle[0][0] - center[0])
                    + (triangle[0][1] - center[1]) * (triangle[0][1] - center[1]));
        }

        // 円を描く
        seg *= 6.2831855f;
        // Scaling seg by 2π traces one full turn over each step.
        drawPoint[0] = Trig.cos(seg) * radius + center[0];
        drawPoint[1] = Trig.sin(seg) * radius + center[1];
    }

    @Override
    public void setPoints(float[][] newPoints){

        super.setPoints(newPoints);

        lastIndex = -1;

        // One step per left-out point for 4 points, and one per left-out pair (10) for 5.
        stepCount = shape == 4 ? 4 : 10;
        stepSize = 1f / stepCount;

        fixedScale = true;
        scale = shape == 4 ? 800 : 1000;
    }
}
