/*
 * Draws one arc t -> (t - 0.5, t^a + (1-t)^b - 0.5), with the powers multiplied for graphType 1.
 * The arc is repeated over eight parts of x by sign flips and axis swaps, which gives an eightfold
 * symmetric shape. setPoints derives the exponents a and b from the player's x and y.
 */
package com.ixdano.mathstar.curves;

import com.ixdano.mathstar.Graph;

public class PowerCurve extends Graph {
	private float exponentX = 0.0f;
	private float exponentY = 0.0f;
	
	public PowerCurve(int type) {
		super(type);
		name = "Power";
		subtitle = "乗数";
		hint = "";
		note = "";
		fixedScale = true;
		scale = 800.0f;
		minSteps = 4;
		depth = 3;
		tolerance = tolerance * 1.08f;
	}
	
	@Override
	public void iterate(float x, int i, float[] p, int[] v) {
		// v[0] is the eighth of x and modifiedX the position within it; for example, x = 0.3 gives
		// part 2 at t = 0.4.
		v[0] = (int) (x / .125f);
		v[1] = 0;
		float modifiedX = (x % .125f) / .125f;
		float cx = modifiedX - .5f;
		float cy;
		if (graphType == 0) {
			cy = (float) (Math.pow(modifiedX, exponentX) + Math.pow(1 - modifiedX, exponentY) - .5);
		} else {
			cy = (float) (Math.pow(modifiedX, exponentX) * Math.pow(1 - modifiedX, exponentY) - .5);
		}
		switch (v[0]) {
		case 0: p[0] = cx; p[1] = cy; break;
		case 1: p[0] = -cx; p[1] = cy; break;
		case 2: p[0] = -cx; p[1] = -cy; break;
		case 3: p[0] = cx; p[1] = -cy; break;
		case 4: p[0] = cy; p[1] = cx; break;
		case 5: p[0] = cy; p[1] = -cx; break;
		case 6: p[0] = -cy; p[1] = -cx; break;
		case 7: p[0] = -cy; p[1] = cx; break;
		}
	}
	
	@Override
	public void setPoints(float[][] newPoints) {
		super.setPoints(newPoints);
		// A coordinate c below 0 gives 1/(c + 1.001), which rises to about 1000 at c = -1. From 0
		// upward it gives 1.001 - c, which falls to 0.001 at c = 1.
		if (newPoints[0][0] < 0)
			exponentX = 1 / (newPoints[0][0] + 1.001f);
		else
			exponentX = 1.001f - newPoints[0][0];
		if (newPoints[0][1] < 0)
			exponentY = 1 / (newPoints[0][1] + 1.001f);
		else
			exponentY = 1.001f - newPoints[0][1];
	}
	

}
