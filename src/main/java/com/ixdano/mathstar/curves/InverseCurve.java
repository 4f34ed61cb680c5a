/*
 * Plots y = k/x, or k/x^2 when graphType is 1, with k the product of the player's two coordinates.
 * Since only that product shapes the curve, matchesPoints accepts any point whose product lies
 * within tolerance of the target's. clearPoints may negate both target coordinates, which leaves
 * the product unchanged.
 */
package com.ixdano.mathstar.curves;

import com.ixdano.mathstar.Graph;

public class InverseCurve extends Graph {

	// Constructor for InverseCurve.
	public InverseCurve(int type) {
		super(type); // Call parent constructor

		this.name = "Inverse proportion";
		this.subtitle = "反比例";
		if (type == 1)
			this.name += " to the square";

		//Graph hint
		this.hint = "";
		
		//Graph note
		this.note = "";

		this.tolerance = 0.04f;

		this.threshold1 = 5000;
		this.minSteps = 4;

		this.scale = 500.0f;
		this.fixedScale  = true;

		this.maxIterations = 125;
	}


	// Compute the graph point at position x.
	@Override
	public void iterate(float x, int i, float[] p, int[] v) {
		// p[0] runs from -periodX to periodX as x goes from 0 to 1.
		p[0] = (x * 2 - 1) * periodX;

		p[1] = divide(points[0][0] * points[0][1], p[0]);
		if (graphType == 1) {
			p[1] = divide(p[1], p[0]);
		}

		//Set the mirror values.
		v[0] = (int)(x * 2);
		v[1] = 0;
	}
	
	@Override
	public void setPoints(float[][] newPoints) {
		super.setPoints(newPoints);

	}
	
	@Override
	public boolean matchesPoints(float[][] newPoints) {
		return Math.abs(newPoints[0][0] * newPoints[0][1]
						- initialPoints[0][0] * initialPoints[0][1]) < tolerance;
	}
	
	@Override
	public void clearPoints(float[][] newPoints) {
		// This runs when either sign differs between the target and the new point; negating both
		// coordinates keeps their product, so the same curve still matches.
		if ((Math.signum(initialPoints[0][0]) != Math.signum(newPoints[0][0]))
				|| (Math.signum(initialPoints[0][1]) != Math.signum(newPoints[0][1]))) {
			initialPoints[0][0] = -initialPoints[0][0];
			initialPoints[0][1] = -initialPoints[0][1];
		}
	}
}
