/*
 * Draws a Koch-style curve as a turtle walk of 4^level equal steps from (-1, 0). setPoints resets
 * the walk and sets depth, turn angle and step length. iterate then turns and steps once each time
 * x enters a new segment, holding the walk in fields, so calls after setPoints must come with
 * rising x. matchesPoints compares depth against edgeLevel from randomizePoints and overwrites
 * level as it does.
 */
package com.ixdano.mathstar.curves;

import com.ixdano.mathstar.Graph;

public class KochCurve extends Graph {
	private int maxDepth = 5;
	
	// Drawing state
	int level = 0;
	int edgeLevel = 0;
	int segments = 0;
	int lastIndex = 0;
	float lastPointX = 0.0f;
	float lastPointY = 0.0f;
	float pointX = 0.0f;
	float pointY = 0.0f;
	float edgeDist = 1.0f;
	float turnAngle = 0.0f;
	float angleMod = 0.0f;

	public KochCurve(int type) {
		super(type);
		name = "Koch curve";
		subtitle = "コッホ曲線";
		hint = "";
		note = "";
		threshold2 = 80 * 400;
		threshold3 = 200 * 300;
		threshold4 = 300 * 300;
		//Set the initial scale for the graph
		scale = (int)Math.pow(4, maxDepth);
		fixedScale = true; //Fixed scale or dynamic?
		maxIterations = (int)(scale / 3);
		minSteps = 7;
	}

	private int calcDepth(float[] p) {
		// Depth steps every 0.2 of |x|: 0 gives 1, and 1 gives 6.
		return (int)(Math.abs(p[0]) * maxDepth + 1.0f);
	}

	@Override
	public void randomizePoints() {
		super.randomizePoints();
		edgeLevel = calcDepth(initialPoints[0]);
	}
	
	@Override
	public void iterate(float x, int i, float[] p, int[] v) {
		x *= segments;
		final int newSegment = (int)x;
		// Each rise in the segment index takes one turn and one step, so the walk stays on course
		// only while x advances by at most one segment per call.
		if (newSegment > lastIndex) {
			lastPointX = pointX;
			lastPointY = pointY;
			boolean angle = false;

			// The segment starts a spike when its index is an odd multiple of 2 * 4^d
			for (int d = 0; d < level + 2; ++d) {
				final int ang = (int)(2 * Math.pow(4, d));
				// For segment 8, d = 0 gives 8 % 16 = 8, which is not 2, 6, 10 or 14; d = 1 gives
				// 8 % 64 = 8 = 2*4, so segment 8 is a spike.
				final int seg = newSegment % (int)Math.pow(4, d + 2);
				if ((seg == ang) ||
					(seg == ang * 3) ||
					(seg == ang * 5) ||
					(seg == ang * 7)) {
					angle = true;
					break;
				}
			}
			// At depth 1, segments 1 to 3 turn by -a, +2a, -a.
			if (angle)
				turnAngle += 2 * angleMod;
			else
				turnAngle -= angleMod;

			pointX += edgeDist * Trig.cos(turnAngle);
			pointY += edgeDist * Trig.sin(turnAngle);
		}
		x -= newSegment;

		lastIndex = newSegment;

		p[0] = (lastPointX * (1 - x)) + (pointX * x);
		p[1] = (lastPointY * (1 - x)) + (pointY * x);
		v[0] = 0;
		v[1] = 0;
	}

	@Override
	public void setPoints(float[][] newPoints) {
		super.setPoints(newPoints);
		level = calcDepth(newPoints[0]);
		// a runs from pi/6 to pi/2 as y goes from -1 to 1, and a negative x mirrors every turn.
		angleMod = 1.0471976f * ((newPoints[0][1] / 2) + 1);
		if (newPoints[0][0] < 0)
			angleMod = -angleMod;
		segments = (int)(Math.pow(4, level));

		// For a = pi/3, 1/(2(1+cos a)) = 1/3, so depth-1 steps are 2/3 long and cover
		// 2/3+1/3+1/3+2/3 = 2 along x.
		edgeDist = 1.0f/(2*(1+Trig.cos(angleMod)));
		edgeDist = 2 * (float)(Math.pow(edgeDist, level));

		//Reset drawing state:
		lastPointX = -1.0f;
		lastPointY = 0.0f;
		pointX = -1.0f + edgeDist;
		pointY = 0.0f;
		lastIndex = 0;
		turnAngle = 0.0f;
	}

	@Override
	public boolean matchesPoints(float[][] newPoints) {
		level = calcDepth(newPoints[0]);
		return (Math.abs(newPoints[0][1] - initialPoints[0][1]) < tolerance) &&
			(Math.signum(newPoints[0][0]) == Math.signum(initialPoints[0][0])) &&
			(level == edgeLevel);
	}
}
