/*
 * Draws a heart as two branches of y = +-w*sqrt(1-x^2) + c*cbrt(x^2). The first half of x runs
 * p[0] from -1 to 1 along the upper branch, and the second half runs back along the lower one. w
 * is the player's x mapped to [0, 1], and c is their y; iterate reads both from points on every
 * call.
 */
package com.ixdano.mathstar.curves;

import com.ixdano.mathstar.Graph;

public class HeartCurve extends Graph {

	// Constructor for the heart curve
	public HeartCurve(int type) {
		super(type); // Call parent constructor
		
		name = "Heart";
		subtitle = "ハート";
		
		//Graph hint
		hint = "";
				
		//Graph note
		note = "";
		
		threshold1 = 3000;
		
		fixedScale = true;  // Fixed scale or dynamic?
		//If fixed scale:
		scale = 800.0f;
		
		paused = true;
		
		minSteps = 3;
	}
	
	@Override
	public void iterate(float x, int i, float[] p, int[] v) {
		final float y = (points[0][0] + 1) / 2;	
		if (x < 0.5f) {
			p[0] = 4 * x - 1;
			final float squared = p[0] * p[0];
			// If rounding pushes squared above 1, the circle term becomes 0 rather than the NaN a
			// negative square root gives.
			final double root = ((squared > 1) ? 0 : y * Math.sqrt(1 - squared));
			p[1] = (float)(root + Math.cbrt(squared) * points[0][1]);
		} else {
			p[0] = 1 - 4 * (x - 0.5f);
			final float squared = p[0] * p[0];
			final double root = ((squared > 1) ? 0 : -y * Math.sqrt(1 - squared));
			p[1] = (float) (root + Math.cbrt(squared) * points[0][1]);
		}
		// Shrinks the whole curve by 7.5%.
		p[0] *= .925f;
		p[1] *= .925f;
		v[0] = 0;
		v[1] = 0;
	}
	
	@Override
	public void setPoints(float[][] newPoints) {
		super.setPoints(newPoints);

	}

}
