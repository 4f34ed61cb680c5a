/*
 * Draws a circle with |sin| spikes. petalParams[0] sets the spike count through computeIndex, and
 * its sign decides whether spikes dip in from radius 1 or rise from 1 - spikeHeight.
 * randomizePoints keeps the target count and sign in targetPetalIndex. matchesPoints compares
 * against that target but overwrites petalParams and petalIndex, and iterate reads petalIndex.
 */
package com.ixdano.mathstar.curves;

import com.ixdano.mathstar.Graph;

public class UrchinCurve extends Graph {
	private float[] petalParams = new float[2];
	private int count = 0;
	private float spikeHeight = 0.0f;
	private float frequency = 0.0f;
	private int[] petalIndex = new int[2];
	private int[] targetPetalIndex = new int[2];

	public UrchinCurve(int type) {
		super(type);
		
		name = "Urchin";
		subtitle = "海栗";
		
		//Graph hint
		hint = "";
				
		//Graph note
		note = "";
		
		fixedScale = true;
		scale = 1000.0f;
		minSteps = 2;
		count = type == 0 ? 13 : 20;
		depth = 3;
	}
	
	private void computeIndex(float angle, int[] index) {
		// With count 13 and |angle| = pi: 1 + 13 = 14, which is above 10, so the index becomes 10
		// + 4*2 = 18.
		index[0] = 1 + (int)((Math.abs(angle) / 3.1415927f) * count);
		if (index[0] > 10) {
			index[0] = 10 + ((index[0] - 10) * 2);
			if (index[0] > 20)
				index[0] = 20 + ((index[0] - 20) * 4);
		}
		// index[1] is -1, 0 or 1, and it is 0 only for an angle of exactly 0.
		index[1] = (int) Math.signum(angle);
	}
	
	@Override
	public void randomizePoints() {
		super.randomizePoints();
		toPolarInto(initialPoints[0], petalParams);
		computeIndex(petalParams[0], targetPetalIndex);
	}
	
	@Override
	public void iterate(float x, int i, float[] p, int[] v) {
		float angle = 6.2831855f * x;
	
		if (petalIndex[1] < 0) {
			p[0] = Trig.cos(angle) * (1 - spikeHeight * Math.abs(Trig.sin(frequency * x)));
			p[1] = Trig.sin(angle) * (1 - spikeHeight * Math.abs(Trig.sin(frequency * x)));
		} else {
			p[0] = Trig.cos(angle) * (1 - spikeHeight + spikeHeight * Math.abs(Trig.sin(x * frequency)));
			p[1] = Trig.sin(angle) * (1 - spikeHeight + spikeHeight * Math.abs(Trig.sin(x * frequency)));
		}
		p[0] *= 0.96f;
		p[1] *= 0.96f;
		v[0] = 0;
		v[1] = 0;
	}
	
	@Override
	public void setPoints(float[][] newPoints) {
		super.setPoints(newPoints);
		toPolar(petalParams);
		// If petalParams[1] is 0.5, the spike height is 0.5.
		spikeHeight = .8f * petalParams[1] + .1f;
		computeIndex(petalParams[0], petalIndex);
		// |sin(2pi*k*x)| has 2k humps as x runs over [0, 1], so an index of 18 gives 36 spikes.
		frequency = petalIndex[0] * 6.2831855f;
	}
	
	@Override
	public boolean matchesPoints(float[][] newPoints) {
		toPolarInto(newPoints[0], petalParams);
		computeIndex(petalParams[0], petalIndex);
		return (Math.abs(newPoints[0][1] - initialPoints[0][1]) < tolerance) &&
			   (petalIndex[0] == targetPetalIndex[0]) &&
			   (petalIndex[1] == targetPetalIndex[1]);
	}
}
