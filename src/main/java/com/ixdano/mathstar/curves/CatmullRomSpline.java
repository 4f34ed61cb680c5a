/*
 * Draws a closed Catmull-Rom spline through shape control points, 4 for type 0 and 6 for type 1,
 * giving each point an equal span of iteration. For each span, iterate takes four consecutive
 * points, wrapping around the loop and remapped through swapIndex, and evaluates the cubic Hermite
 * form with Catmull-Rom tangents. The constructor has to set shape before knotSpacing, which is
 * computed from it.
 */
package com.ixdano.mathstar.curves;

import com.ixdano.mathstar.Graph;

  /**
   * Catmull-Romスプライン曲線
   *
   *
   *
   */
public class CatmullRomSpline extends Graph {

    /**
     * Width of one span in iteration units, 1 / shape.
     */
    private float knotSpacing = 0;

    public CatmullRomSpline(int gType){
        super(gType);

        name = "Catmull-Rom Spline Curve";
        subtitle = "Catmull-Romスプライン曲線";
        hint = "";
        note = "";

        if(gType == 0){
            threshold3 = 80000;
            threshold4 = 110000;
        }

        shape = 4 + gType * 2;

        knotSpacing = 1f / shape;
        fixedScale = true;
        scale = 800;

        minSteps = 4;

        depth = 2;
    }

    @Override
    public void iterate(float iteration, int pointIndex,
                           float[] drawPoint, int[] indices) {
        // Span index, e.g. shape 4 and iteration 0.6 give (int)2.4 = 2.
        indices[0] = (int)(iteration / knotSpacing);
        indices[1] = 0;

        int point1Index = swapIndex(indices[0]);
        int point2Index = swapIndex((indices[0] + 1) % shape);
        int point3Index = swapIndex((indices[0] + 2) % shape);
        // Adding shape before the modulo keeps span 0's predecessor non-negative: (0 - 1 + 4) % 4
        // = 3.
        int point0Index = swapIndex((indices[0] - 1 + shape) % shape);

        // Local parameter in the span, e.g. (0.6 - 0.5) / 0.25 = 0.4.
        float seg = (iteration - indices[0] * knotSpacing) / knotSpacing;

        float p0x = points[point0Index][0];
        float p0y = points[point0Index][1];
        float p1x = points[point1Index][0];
        float p1y = points[point1Index][1];
        float p2x = points[point2Index][0];
        float p2y = points[point2Index][1];
        float p3x = points[point3Index][0];
        float p3y = points[point3Index][1];

        // The Catmull-Rom tangents at p1 and p2: half of (p2−p0) and (p3−p1).
        float startTangentX = 0.5F * (p2x - p0x);
        float startTangentY = 0.5F * (p2y - p0y);
        float endTangentX = 0.5F * (p3x - p1x);
        float endTangentY = 0.5F * (p3y - p1y);

        // Hermite form p1 + m1·t + (3(p2−p1) − 2m1 − m2)t² + (2(p1−p2) + m1 + m2)t³; at seg 0 it
        // gives p1 and at seg 1 it sums to p2, so neighbouring spans join.
        drawPoint[0] =
                p1x +
                ((3.0F * p2x + -3.0F * p1x - 2.0F * startTangentX - endTangentX) * seg * seg +
                (2.0F * p1x - 2.0F * p2x + startTangentX + endTangentX) * seg * seg * seg +
                startTangentX * seg);

        drawPoint[1] =
                p1y +
                ((3.0F * p2y + -3.0F * p1y - 2.0F * startTangentY - endTangentY) * seg * seg +
                (2.0F * p1y - 2.0F * p2y + startTangentY + endTangentY) * seg * seg * seg +
                startTangentY * seg);
    }
}
