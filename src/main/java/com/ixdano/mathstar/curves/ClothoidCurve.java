/*
 * Builds a curve step by step by integrating a heading vector, which turns by an angle that
 * depends on the position within each half of t. iterate keeps running state in x, y, dX, dY, ddX
 * and ddY between calls, so its output depends on calls arriving in order. Each half of t is a
 * segment that resetSegment restarts at the origin, heading +x for segment 0 and −x for segment 1.
 * setPoints derives the parameters and resets segment 0.
 */
package com.ixdano.mathstar.curves;

import com.ixdano.mathstar.Graph;

public class ClothoidCurve extends Graph {

    float x = 0;
    float y = 0;
    float dX = 1;
    float dY = 0;
    float ddX = 0;
    float ddY = 0;
    float dT = 0;
    float p1 = 0;
    float p2 = 0;
    float p3 = 0;
    int seg = 0;

    public ClothoidCurve(int n) {
        super(n);
        name = "Clothoid curve";
        subtitle = "クロソイド曲線";
        hint = "";
        note = "";
        fixedScale = true;
        scale = 600;
        minSteps = 3;
        depth = 3;
        tolerance *= 1.08f;
    }

    /**
     * An index other than 0 or 1 leaves the heading at zero.
     */
    private void resetSegment(int i) {
        x = 0;
        y = 0;
        dX = 0;
        dY = 0;
        if (i == 0) {
            dX = 1;
        } else if (i == 1) {
            dX = -1;
        }
        ddX = 0;
        ddY = 0;
    }

    @Override
    public void randomizePoints() {
        do {
            super.randomizePoints();
        } while (Math.abs(initialPoints[0][0]) < 0.2f || initialPoints[0][1] < -0.6f);
    }

    @Override
    public void iterate(float t, int step, float[] value, int[] grid) {
        float p4 = t % 0.5f;
        grid[0] = (int) (t / 0.5f);
        grid[1] = 0;

        // A segment change is found by comparing with the segment of the previous call, so
        // crossing into the other half restarts integration.
        if (seg != grid[0]) {
            resetSegment(grid[0]);
        }
        float p5 = p4 * (p1 * 20);
        x += dX * dT + ddX;
        y += dY * dT + ddY;
        dX += ddX;
        dY += ddY;
        float t2 = 0;
        // The turning angle works out to dT·(p5 + dT)/p2; it stays 0 when p5 + dT is not positive.
        if (dT + p5 > 0) {
            t2 = p2 / (p5 + dT);
            t2 = dT / t2;
        }
        float m = Trig.sin(t2);
        float n = Trig.cos(t2);
        // ddX and ddY hold half the change that turning the heading by t2 would make. One half is
        // applied here, and the stored half is added again to position and heading on the next
        // call.
        ddX = (dX * (n - 1) - dY * m) * 0.5f;
        ddY = (dX * m + dY * (n - 1)) * 0.5f;
        dX += ddX;
        dY += ddY;
        value[0] = x * 0.00525f;
        value[1] = y * 0.00525f;
        seg = grid[0];
    }

    @Override
    public void setPoints(float[][] points) {
        super.setPoints(points);
        p3 = 320 * points[0][0];
        p1 = 100 * (0.5f + points[0][1] * 0.5f);
        p2 = p1 * p3;
        // dT is the step length; e.g. points[0][1] = 0 gives p1 = 50 and dT = 1000/600 ≈ 1.67.
        dT = p1 * 20 / scale;
        resetSegment(0);
    }

}
