/*
 * Plots y = tan(angleScale*x) times the player's y over p[0] in [-periodX, periodX], with
 * angleScale set from the player's x.
 */
package com.ixdano.mathstar.curves;

import com.ixdano.mathstar.Graph;

public class TangentCurve extends Graph {
	private float angleScale = 0.0f;
	
	public TangentCurve(int type) {
		super(type);
		name = "Tangent";
		subtitle = "正接";
		hint = "";
		note = "";
		maxIterations = 150;
		minSteps = 5;
		
		if (type == 0) {
			threshold3 = 300 * 300;
			threshold4 = 400 * 300;
		}
	}
	
	@Override
	public void iterate(float x, int i, float[] p, int[] v) {
		p[0] = (2 * x - 1) * periodX;
		p[1] = (float) (Math.tan(angleScale * x) * points[0][1]);
		// v[0] steps up each time the angle passes an odd multiple of pi/2, so each branch between
		// asymptotes gets its own number.
		v[0] = (int) Math.floor((angleScale * x - 1.5707964f) / 3.1415927f);
		v[1] = 0;
	}
	
	@Override
	public void setPoints(float[][] newPoints) {
		super.setPoints(newPoints);
		// x in [-1, 1] gives theta from 0.5pi to 2.5pi; x = 0 with graphType 0 gives 1.25*1.5pi =
		// 1.875pi.
		float theta = (newPoints[0][0] + 1.5f) * 3.1415927f;
		float modifiedY = 2.0f;
		if (graphType == 0) {
			modifiedY = 1.25f;
		}
		angleScale = modifiedY * theta;
	}
	
	
}
