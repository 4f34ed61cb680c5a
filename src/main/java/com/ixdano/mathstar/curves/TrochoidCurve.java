/*
 * For graphType 0, draws a trochoid. The player's y sets how many waves fit, through a ripple
 * factor from 0.5 to 3, and the player's x sets how far each wave swings sideways.
 */
package com.ixdano.mathstar.curves;

import com.ixdano.mathstar.Graph;

public class TrochoidCurve extends Graph {

	public TrochoidCurve(int type) {
		super(type);
		name = "Trochoid";
		subtitle = "余擺線（よはいせん）";
		hint = "";
		note = "";
		minSteps = 3;
	}
	
	@Override
	public void iterate(float x, int i, float[] p, int[] v) {
		float modifiedX = x - .5f;
		if (graphType == 0) {
			float ripple = points[0][1] * 1.25f + 1.75f;
			p[0] = ((modifiedX + Trig.sin(12.566371f * modifiedX * ripple) * points[0][0] * .25f) * periodX * 4);
			p[1] = (Trig.cos(12.566371f * modifiedX * ripple));
		}
	
		v[0] = 0;
		v[1] = 0;
	}
}
