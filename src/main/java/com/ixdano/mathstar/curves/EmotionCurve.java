/*
 * Draws a face in four pieces over x: a circle of radius 0.96 below 0.6, then a mouth, then two
 * eye strokes, with v[0] numbering the pieces 0 to 3. The mouth's bend follows offsetX, and the
 * eyes' bend and height follow offsetY; setPoints sets both from the player's point.
 */
package com.ixdano.mathstar.curves;

import android.util.FloatMath;
import com.ixdano.mathstar.Graph;

public class EmotionCurve extends Graph {
	private float offsetX = 0.0f;
	private float offsetY = 0.0f;
	
	public EmotionCurve(int type) {
		super(type);
		name = "Emotion";
		subtitle = "感情";
		hint = "";
		note = "";
		threshold1 = 5000;
		threshold2 = 200 * 200;
		maxIterations = 150;
		fixedScale = true;
		scale = 900.0f;
		minSteps = 3;
		depth = 5;
		tolerance = tolerance * 1.08f;
	}
	
	@Override
	public void iterate(float x, int i, float[] p, int[] v) {
		if (x < 0.6f) {
			p[0] = .96f * Trig.cos(6.2831855f * x / .6f);
			p[1] = .96f * Trig.sin(6.2831855f * x / .6f);
			v[0] = 0;
		} else if (x < 0.8f) {
			float modifiedX = x - .6f;
			// The mouth spans p[0] from -0.5 to 0.5 as half a sine wave, and its height scales and
			// flips sign with offsetX.
			p[0] = -.5f + modifiedX * 5f;
			p[1] = Trig.sin(15.707963f * modifiedX) * (offsetX) * .72f + .41f - .3f * offsetX;
			v[0] = 1;
		} else if (x < 0.9f) {
			float modifiedX = x - .8f;
			// Each eye is 0.5 wide and traces half a sine wave over its 0.1 of x.
			p[0] = -.72f + modifiedX * 5f;
			p[1] = Trig.sin(31.415926f * modifiedX) * (offsetY - .5f) * .72f - .24f - .16f * offsetY;
			v[0] = 2;
		} else {
			float modifiedX = x - .9f;
			p[0] = .28f + modifiedX * 5f;
			p[1] = Trig.sin(31.415926f * modifiedX) * (offsetY - .5f) * .72f - .24f - .16f * offsetY;
			v[0] = 3;
		}
		v[1] = 0;
	}
	
	@Override
	public void setPoints(float[][] newPoints) {
		super.setPoints(newPoints);
		if (graphType == 0) {
			offsetX = newPoints[0][0];
			offsetY = (newPoints[0][1] + 1) / 2;
		}
		else {
			// Other graph types read the point in polar form. atan2 of (x, y) measures the angle
			// from the +y axis, scaled into [-1, 1], and offsetY is the distance from the origin.
			offsetX = (float) Math.atan2(newPoints[0][0], newPoints[0][1]) / 3.1415927f;
			offsetY = FloatMath.sqrt(newPoints[0][0] * newPoints[0][0] + newPoints[0][1] * newPoints[0][1]);
		}
	}
}
