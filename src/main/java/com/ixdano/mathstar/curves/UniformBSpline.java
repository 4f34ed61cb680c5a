/*
 * Draws a closed uniform cubic B-spline over shape control points (4 or 6), with one span per
 * 1/shape of iteration. Like the Catmull-Rom class, each span takes four consecutive points,
 * wrapping around and remapped through swapIndex. Here they are weighted by the uniform B-spline
 * basis, so the curve passes near the points rather than through them. The constructor also raises
 * the inherited tolerance by 8%.
 */
package com.ixdano.mathstar.curves;

import com.ixdano.mathstar.Graph;

  /**
   * 一様 B-スプライン曲線
   *
   *
   *
   */
public class UniformBSpline extends Graph {

    private float knotSpacing = 0;

    public UniformBSpline(int gType){
        super(gType);

        name = "Uniform B-Spline Curve";
        subtitle = "一様Bスプライン曲線";
        hint = "";
        note = "";

        shape = 4 + gType * 2;

        fixedScale = true;
        scale = 900;
        maxIterations = 300;

        minSteps = 8;
        knotSpacing = 1f / shape;

        depth = 3;
        tolerance *= 1.08f;
    }

    @Override
    public void iterate(float iteration, int pointIndex,
                           float[] drawPoint, int[] indices) {
        // Span index, e.g. shape 6 and iteration 0.5 give (int)3.0 = 3.
        indices[0] = (int)(iteration / knotSpacing);
        indices[1] = 0;

        int point1Index = swapIndex(indices[0]);
        int point2Index = swapIndex((indices[0] + 1) % shape);
        int point3Index = swapIndex((indices[0] + 2) % shape);
        // Adding shape before the modulo keeps span 0's predecessor at shape − 1.
        int point0Index = swapIndex((indices[0] - 1 + shape) % shape);

        float seg = (iteration - indices[0] * knotSpacing) / knotSpacing;

        float p0x = points[point0Index][0];
        float p0y = points[point0Index][1];
        float p1x = points[point1Index][0];
        float p1y = points[point1Index][1];
        float p2x = points[point2Index][0];
        float p2y = points[point2Index][1];
        float p3x = points[point3Index][0];
        float p3y = points[point3Index][1];

        // Weights are (1−t)³/6, t³/2 − t² + 2/3, −t³/2 + t²/2 + t/2 + 1/6 and t³/6, which always
        // sum to 1.
        float segCube = seg * seg * seg;
        float segSquare = seg * seg;
        float restCube = (1 - seg) * (1 - seg) * (1 - seg);

        // At seg 0 this is (p0 + 4p1 + p2) / 6 and at seg 1 it is (p1 + 4p2 + p3) / 6, the next
        // span's start, so spans join.
        drawPoint[0] = p1x * (0.5f * segCube - segSquare + (4.0f / 6.0f)) +
                       p0x * (1.0f/6.0f * restCube) +
                       p2x * (-0.5f * segCube + 0.5f * segSquare + 0.5f * seg + (1.0F / 6.0f)) +
                       1.0f/6.0f * segCube * p3x;

        drawPoint[1] = p1y * (0.5f * segCube - segSquare + (4.0f / 6.0f)) +
                       p0y * (1.0f/6.0f * restCube) +
                       p2y * (-0.5f * segCube + 0.5f * segSquare + seg * 0.5f + (1.0F / 6.0f)) +
                       1.0f/6.0f * segCube * p3y;
    }
}
