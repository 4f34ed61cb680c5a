/*
 * Plots each pixel column c as ((c OR bitX), (c AND bitY)) scaled into [-1, 1], then repeats that
 * piece over four quarters of x: as is, negated, swapped, and swapped and negated. v[0] numbers
 * the quarters. setPoints sets bitX and bitY from the player's point through getNormalizedPoint,
 * scaled by width and height.
 */
package com.ixdano.mathstar.curves;

import com.ixdano.mathstar.Graph;

public class LogicGateCurve extends Graph {
	private float[] values = new float[2];
	private int bitX = 0;
	private int bitY = 0;
	
	public LogicGateCurve(int type) {
		super(type);
		name = "AND/OR";
		subtitle = "論理積/論理和";
		hint = "";
		note = "";
		fixedScale = true;
		scale = 1000.0f;
		minSteps = 3;
		depth = 3;
	}
	
	@Override
	public void iterate(float x, int i, float[] p, int[] v) {
		// This is the column index, from 0 up to width, within the current quarter of x.
		final int modifiedX = (int) ((x % .25f) / .25f * width);
		final float x0 =  ((modifiedX | bitX) / width) * 2 - 1;
		final float y0 = ((modifiedX & bitY) / width) * 2 - 1;
		if (x < .25f) {
			p[0] = x0;
			p[1] = y0;
		} else if (x < .5f) {
			p[0] = -x0;
			p[1] = -y0;
		} else if (x < .75f) {
			p[0] = y0;
			p[1] = x0;
		} else {
			p[0] = -y0;
			p[1] = -x0;
		}
		v[0] = (int) (x / .25f);
		v[1] = 0;
	}
	
	@Override
	public void setPoints(float[][] newPoints) {
		super.setPoints(newPoints);
		getNormalizedPoint(values);
		bitX = (int) (values[0] * width);
		bitY = (int) (values[1] * height);
	}
	

}
