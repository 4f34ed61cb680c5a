/*
 * Draws fixed lettering from POINTS, which holds 18 pairs. x is cut into 18 equal parts, and each
 * part traces one pair as a straight segment or as an arc. Table coordinates in [0, 1] are moved
 * into view by x*1.2 - 0.6 and y*0.78 - 0.61. Nothing drawn depends on the player's point.
 */
package com.ixdano.mathstar.curves;

import com.ixdano.mathstar.Graph;

public class EndingCurve extends Graph {
	
	// Pairs of points: a line segment from the first to the second point,
	// or, when the first x is negative, an arc (see iterate)
	private static final float[][] POINTS = { {   .165f,   .050f  },
		                                      {   .030f,   .450f  },
		                                      {   .165f,   .050f  },
		                                      {   .300f,   .450f  },
		                                      {   .090f,   .250f  },
		                                      {   .240f,   .250f  },
		                                      {   .350f,   .050f  },
		                                      {   .350f,   .450f  },
		                                      {   .350f,   .450f  },
		                                      {   .620f,   .450f  },
		                                      {   .680f,   .050f  },
		                                      {   .680f,   .450f  },
		                                      {   .680f,   .450f  },
		                                      {   .950f,   .450f  },
		                                      {  -.170f,  -.750f  },
		                                      {   .150f,   .200f  },
		                                      {   .200f,   .800f  },
		                                      {   .310f,   .950f  },
		                                      {   .320f,   .900f  },
		                                      {   .320f,   .950f  },
		                                      {   .350f,   .550f  },
		                                      {   .350f,   .950f  },
		                                      {   .350f,   .550f  },
		                                      {   .620f,   .550f  },
		                                      {   .350f,   .750f  },
		                                      {   .580f,   .750f  },
		                                      {   .350f,   .950f  },
		                                      {   .620f,   .950f  },
		                                      {   .650f,   .900f  },
		                                      {   .650f,   .950f  },
		                                      {   .680f,   .550f  },
	                                          {   .680f,   .950f  },
	                                          {  -.680f,   .750f  },
	                                          {   .270f,   .200f  },
	                                          {   .980f,   .900f  },
                                              {   .980f,   .950f  },
	                                        };
	 
	public EndingCurve(int type) {
		super(type);
		
		// Graph title
		name = "Ending";
		
		// Graph hint
		hint = "";
		
		// Graph note
		note = "";
		
		// Graph settings:
		fixedScale = true;  // Fixed scale or dynamic?
		
		// If fixed scale:
		scale = 900.0f;     // Set the scale to use
		
		maxIterations = 150; // Maximum number of iterations
	}
	
	@Override
	public void iterate(float x, int i, float[] p, int[] v) {
		// The pair index is floor(18x), and modifiedX is the fraction within that pair; for
		// example, x = 0.5 gives pair 9 (POINTS[18] and POINTS[19]) at fraction 0.
		v[0] = (int)(POINTS.length * x / 2);
		v[1] = 0;
		final float modifiedX = (POINTS.length * x / 2) - v[0];
		// A first x of zero or below takes the arc branch.
		if (POINTS[2 * v[0]][0] > 0) {
			// Pair 0, (.165, .05) to (.03, .45), maps to (-0.402, -0.571) to (-0.564, -0.259).
			final float x0 = POINTS[2 * v[0]][0] * 1.2f - .6f;
			final float y0 = POINTS[2 * v[0]][1] * .78f - .61f; 
			final float x1 = POINTS[2 * v[0] + 1][0] * 1.2f - .6f;
			final float y1 = POINTS[2 * v[0] + 1][1] * .78f - .61f;
			p[0] = x0 * (1 - modifiedX) + x1 * (modifiedX);
			p[1] = y1 * (modifiedX) + y0 * (1 - modifiedX);
		} else {
			// Arc around the absolute first point with the second point as radii;
			// a positive first y draws only half of the arc
			float modifiedY = 1.0f;
			// Pair 7, {-.17, -.75} with {.15, .2}, has a negative first y, so it draws a full
			// ellipse round (.17, .75), starting at its lowest point (.17, .55) because the angle
			// starts at -pi/2.
			if (POINTS[2 * v[0]][1] > 0) {
				modifiedY = .5f;
			}
			// Pair 16, {-.68, .75} with {.27, .2}, has a positive first y, so its angle runs only
			// from -pi/2 to pi/2: the right half of an ellipse round (.68, .75), from bottom to
			// top.
			p[0] = (Math.abs(POINTS[2 * v[0]][0]) + Trig.cos(6.2831855f * modifiedX * modifiedY - 1.5707964f) * POINTS[2 * v[0] + 1][0]) * 1.2f - .6f;
			p[1] = (Math.abs(POINTS[2 * v[0]][1]) + Trig.sin(modifiedY * (modifiedX * 6.2831855f) - 1.5707964f) * POINTS[2 * v[0] + 1][1]) * .78f - .61f;
		}
	}
	

	
	
	/**
	 * Defers to Graph only, since iterate reads nothing but POINTS and x.
	 */
	@Override
	public void setPoints(float[][] newPoints) {
		super.setPoints(newPoints);
	}
	
}
