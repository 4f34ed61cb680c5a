/*
 * Draws a regular polygon whose side count comes from the player's x, whose size comes from their
 * y, and which is turned by x/2 of a full turn. randomizePoints sets targetSides and lifts the
 * target's y. matchesPoints needs the same side count and a y within tolerance, and it overwrites
 * sides.
 */
package com.ixdano.mathstar.curves;

import android.util.FloatMath;
import com.ixdano.mathstar.Graph;

public class PolygonCurve extends Graph {
	private float amplitude = 0.0f;
	private float period = 0.0f;
	private float phase = 0.0f;
	int sides = 0;
	int targetSides = 0;
	
	public PolygonCurve(int type) {
		super(type);
		
		name = "Polygon";
		subtitle = "多角形";
		
		hint = "";
		
		note = "";
	
		threshold1 = 7200;
		threshold2 = 40000;
		
		fixedScale = true;
		
		scale = 800.0f;
		
		minSteps = 5;
	}
	
	private int calcSides(float[][] p) {
		// graphType 0 gives 3 to 10 sides and graphType 1 gives 3 to 16; for example, x = 0 with
		// graphType 0 gives (int)(3 + 3.5) = 6.
		return (int) (3 + ((p[0][0] + 1) / 2) * (7 + graphType * 6));
	}
	
	@Override
	public void randomizePoints() {
		super.randomizePoints();
		
		targetSides = calcSides(initialPoints);
		// Ensure some amount of amplitude, at most 1 so the target stays inside the player's range
		final float ampPadding = Math.min((targetSides - 2) * .1f, 1f);
		// For 5 sides the padding is 0.3, so y in [-1, 1] becomes 0.3 + 0.7y, which lies in [-0.4,
		// 1].
		initialPoints[0][1] = ampPadding + initialPoints[0][1] * (1 - ampPadding);
	}
	
	@Override
	public void iterate(float x, int i, float[] p, int[] v) {
		// modifiedX is the edge index k, and each edge runs from the vertex at angle 2pi(phase +
		// k/n) to the next vertex.
		final float modifiedX = FloatMath.floor(x / period);
		final float t = (x - period * modifiedX) / period;
		final float x0 = Trig.cos((phase + period * modifiedX) * 6.2831855f) * amplitude;
		final float y0 = Trig.sin((phase + period * modifiedX) * 6.2831855f) * amplitude;
		final float x1 = Trig.cos((phase + period * (modifiedX + 1)) * 6.2831855f) * amplitude;
		final float y1 = Trig.sin((phase + period * (modifiedX + 1)) * 6.2831855f) * amplitude;
		p[0] = x0 * (1 - t) + x1 * t;
		p[1] = y0 * (1 - t) + y1 * t;
		v[0] = 0;
		v[1] = 0;
	}
	
	@Override
	public void setPoints(float[][] newPoints) {
		super.setPoints(newPoints);
		amplitude = 0.2f + (0.8f * ((newPoints[0][1] + 1) / 2));
		sides = calcSides(newPoints);
		period = 1.0f / sides;
		phase = newPoints[0][0] * 0.5f;
		// For example, 8 sides give 100 iterations.
		maxIterations = (int) (scale / sides);
		
		// Integer division gives depth 3 for 3 to 5 sides, 2 for 6 to 9, 1 for 10 to 13, and 0 for
		// 14 to 16.
		depth = 3 - (sides - 2) / 4; 
	}
	
	@Override
	public boolean matchesPoints(float[][] newPoints) {
		sides = calcSides(newPoints);
		return (Math.abs(newPoints[0][1] - initialPoints[0][1]) < tolerance) && (sides == targetSides);
	}
	
}
