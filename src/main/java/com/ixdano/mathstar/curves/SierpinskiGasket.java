/*
 * Builds a Sierpinski-style gasket as a flat list of line segments, with start points in pointsA
 * and end points in pointsB, and draws it point by point. setPoints takes the recursion depth from
 * the x of the normalized first point and the split weight from its y, writes the three outer
 * edges, then calls subdivide, which adds three inner edges per triangle and recurses into the
 * corner triangles. iterate reads the list by pointIndex, and matchesPoints requires the raw y
 * within tolerance and the depth chosen in randomizePoints.
 */
package com.ixdano.mathstar.curves;

import android.util.FloatMath;

import com.ixdano.mathstar.Graph;

public class SierpinskiGasket extends Graph {

    /**
     * Sized for depth 5: 3 segments plus 3 for each of the 1 + 3 + ... + 3^4 subdivisions.
     */
    final static int maxSegments = (int)((Math.pow(3, 6) + 3) / 2);

    /**
     * currentDepth limits recursion in subdivide; targetDepth is the depth matchesPoints must
     * reach.
     */
    int currentDepth;
    int targetDepth;

    /**
     * Number of filled rows in pointsA and pointsB; each subdivide call adds 3.
     */
    int segmentCount;

    float[][] pointsA;
    float[][] pointsB;

    private float[] params = new float[2];
    private float[] targetParams = new float[2];

    /**
     * Each new point lies at weightA of one vertex plus weightB of the next, and weightB = 1 −
     * weightA.
     */
    float weightA;
    float weightB;

    public SierpinskiGasket(int gType){
        super(gType);

        pointsA = new float[maxSegments][2];
        pointsB = new float[maxSegments][2];

        currentDepth = 0;
        targetDepth = 0;
        segmentCount = 0;
        weightA = 0;
        weightB = 0;

        name = "Sierpinski Gasket";
        subtitle = "シルピンスキーのギャスケット";
        hint = "";
        note = "";

        threshold1 = 1250;
        threshold2 = 12500;
    }

    /**
     * For triangle P1, P2, P3, writes the inner triangle m12 → m23 → m31 → m12, where m12 = wA·P1
     * + wB·P2 and so on.
     */
    private void subdivide(float x1, float y1, float x2, float y2,
                           float x3, float y3, int depth){

        // 線分1の分割
        pointsA[segmentCount][0] = weightA * x1 + weightB * x2;
        pointsA[segmentCount][1] = weightA * y1 + weightB * y2;
        pointsB[segmentCount][0] = weightA * x2 + weightB * x3;
        pointsB[segmentCount][1] = weightA * y2 + weightB * y3;
        segmentCount++;

        // 線分2の分割
        pointsA[segmentCount][0] = pointsB[segmentCount - 1][0];
        pointsA[segmentCount][1] = pointsB[segmentCount - 1][1];
        pointsB[segmentCount][0] = weightA * x3 + weightB * x1;
        pointsB[segmentCount][1] = weightA * y3 + weightB * y1;
        segmentCount++;

        // 線分3の分割
        pointsA[segmentCount][0] = pointsB[segmentCount - 1][0];
        pointsA[segmentCount][1] = pointsB[segmentCount - 1][1];
        pointsB[segmentCount][0] = pointsA[segmentCount - 2][0];
        pointsB[segmentCount][1] = pointsA[segmentCount - 2][1];
        segmentCount++;

        // 再帰呼び出しで線分をさらに分割
        if(depth < currentDepth){
            // segmentCount is saved first because the recursive calls move it on; this level's
            // m12, m23 and m31 stay at end − 3, end − 2 and end − 1.
            int end = segmentCount;
            // Recurses into the three corner triangles (P1, m12, m31), (m23, P2, m12) and (m31,
            // m23, P3), leaving the middle one open.
            subdivide(x1, y1,
                      pointsA[end - 3][0],
                      pointsA[end - 3][1],
                      pointsA[end - 1][0],
                      pointsA[end - 1][1],
                      depth + 1);
            subdivide(pointsA[end - 2][0],
                      pointsA[end - 2][1],
                      x2, y2,
                      pointsA[end - 3][0],
                      pointsA[end - 3][1],
                      depth + 1);
            subdivide(pointsA[end - 1][0],
                      pointsA[end - 1][1],
                      pointsA[end - 2][0],
                      pointsA[end - 2][1],
                      x3, y3,
                      depth + 1);
        }
    }

    private int depthOf(float[] params){
        // E.g. params[0] 0.5 gives (int)3 = 3.
        return (int)(params[0] * 4 + 1);
    }

    @Override
    public void randomizePoints(){
        float limit;

        do{
            super.randomizePoints();
            normalize(initialPoints[0], targetParams);
            targetDepth = depthOf(targetParams);
            // Deeper targets get a narrower band, e.g. depth 3 gives 0.65 − 0.09 = 0.56.
            limit = 0.65f - targetDepth * 0.03f;
        }while(initialPoints[0][1] < -limit || initialPoints[0][1] > limit);
    }

    @Override
    public void iterate(float iteration, int pointIndex,
            float[] drawPoint, int[] indices) {

        // Indices past the end are clamped to the last end point.
        if(pointIndex >= segmentCount * 2){
            pointIndex = segmentCount * 2 - 1;
        }
        // Even indices give a segment's start and odd ones its end, e.g. pointIndex 5 is the end
        // of segment 2.
        if(pointIndex % 2 == 0){
            drawPoint[0] = pointsA[pointIndex / 2][0];
            drawPoint[1] = pointsA[pointIndex / 2][1];
        }else{
            drawPoint[0] = pointsB[pointIndex / 2][0];
            drawPoint[1] = pointsB[pointIndex / 2][1];
        }

        indices[0] = pointIndex / 2;
        indices[1] = 0;
    }

    @Override
    public void setPoints(float[][] newPoints){

        super.setPoints(newPoints);

        getNormalizedPoint(params);

        currentDepth = depthOf(params);
        if(graphType == 0){
            // params[1] 0.5 gives weightA 0.5 for both types, which places each new point at the
            // midpoint of its edge.
            weightA = params[1] * 0.8f + 0.1f;
        }else{
            weightA = params[1] * 0.3f + 0.35f;
        }
        weightB = 1 - weightA;

        // 座標設定
        segmentCount = 0;
        // y = 2(1 − √2) ≈ −0.828, so the outer triangle is (−1, 0.828), (1, 0.828), (0, −0.828).
        float y = (1 - FloatMath.sqrt(2)) * 2;
        float y1 = -y, y2 = -y;

        pointsA[segmentCount][0] = -1f;
        pointsA[segmentCount][1] = y1;
        pointsB[segmentCount][0] = 1f;
        pointsB[segmentCount][1] = y2;
        segmentCount++;

        pointsA[segmentCount][0] = 1f;
        pointsA[segmentCount][1] = y2;
        pointsB[segmentCount][0] = 0f;
        pointsB[segmentCount][1] = y;
        segmentCount++;

        pointsA[segmentCount][0] = 0f;
        pointsA[segmentCount][1] = y;
        pointsB[segmentCount][0] = -1f;
        pointsB[segmentCount][1] = y1;
        segmentCount++;

        // Starts at depth 1, so depth d makes 1 + 3 + … + 3^(d−1) calls, e.g. depth 2 gives 4
        // calls and 3 + 12 = 15 segments.
        subdivide(-1f, y1, 1f, y2, 0f, y, 1);

        // Two points per segment, e.g. 30 for depth 2.
        scale = segmentCount * 2;
        fixedScale = true;
        // Integer division by 6 − depth: 40, 50, 66, 100 and 200 for depths 1 to 5.
        maxIterations = 200 / (5 - currentDepth + 1);
    }

    @Override
    public boolean matchesPoints(float[][] newPoints){
        normalize(newPoints[0], params);

        currentDepth = depthOf(params);

        return Math.abs(newPoints[0][1] - initialPoints[0][1]) < tolerance
                && currentDepth == targetDepth;
    }
}
