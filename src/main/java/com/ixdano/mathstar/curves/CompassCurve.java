/*
 * Draws a star polygon: gridSize[0] points spaced evenly round the unit circle, each joined by a
 * straight chord to the point gridSize[1] places further on. The player's x picks the point count
 * and their y picks the step, both through computeGrid. randomizePoints keeps the target pair in
 * targetGridSize. setPoints and matchesPoints both write gridSize, the array iterate reads, so a
 * match check changes the drawn step until the next setPoints.
 */
package com.ixdano.mathstar.curves;

import android.util.FloatMath;
import com.ixdano.mathstar.Graph;

public class CompassCurve extends Graph {
	private float spacing = 0.0f;
	private int[] gridSize = new int[2];
	private int[] targetGridSize = new int[2];
	
	public CompassCurve(int type) {
		super(type);
		name = "Compass";
		subtitle = "コンパス";
		hint = "";
		note = "";
		fixedScale = true;
		scale = 1500.0f;
		paused = true;
		maxIterations = 150;
		depth = 3;
	}
	
	private void computeGrid(float[][] p, int[] tileGrid) {
		int grid;
		if (graphType == 0) {
			// x is mapped from [-1, 1] to a count that climbs in steeper stages. For graphType 0
			// and x = 0.5: (1.5/2)*12+5 = 14, which is above 10, so 10+4*2 = 18, which is above
			// 16, so 16+2*4 = 24.
			grid = (int) (((p[0][0] + 1) / 2) * 12 + 5);
			if (grid > 10) {
				grid = 10 + ((grid - 10) * 2);
				
				if (grid > 16) {
					grid = 16 + ((grid - 16) * 4);
				}
			}
		} else {
			grid = (int) (((p[0][0] + 1) / 2) * 20 + 5);
			if (grid > 12) {
				grid = 12 + (grid - 12) * 2; 
				if (grid > 24)
					grid = 24 + (grid - 24) * 4;
				if (grid > 48)
					grid = 48 + (grid - 48) * 6;
			}
		}
		tileGrid[0] = grid;
		// The step ranges from 1 to 1 + count/2; y = 0 with a count of 24 gives 1 + 0.5*12 = 7.
		tileGrid[1] = (int) (1 + (((p[0][1] + 1) / 2) * ((float) grid / 2)));
	}
	
	@Override
	public void randomizePoints() {
		initialPoints[0][0] = 2 * ((random.nextInt((int)width) + 0.5f) / width ) - 1;
		// y is drawn only from 0.3*height up to height, so the target's y lands in about [-0.4, 1)
		// rather than [-1, 1).
		initialPoints[0][1] = 2 * ((random.nextInt((int)(height * 0.7f)) + (int)(height * 0.3f) + 0.5f) / height) - 1;
		computeGrid(initialPoints, targetGridSize);
	}
	
	@Override
	public void iterate(float x, int i, float[] p, int[] v) {
		// modifiedX is the chord index k and t the fraction along it. With spacing = 1/n, the
		// chord runs from angle 2pi*k/n to angle 2pi*(k+step)/n.
		final float modifiedX = FloatMath.floor(x / spacing);
		final float t = (x - spacing * modifiedX) / spacing;
		final float x0 = Trig.cos(spacing * modifiedX * 6.2831855f);
		final float y0 = Trig.sin(spacing * modifiedX * 6.2831855f);
		final float x1 = Trig.cos(spacing * (modifiedX + gridSize[1]) * 6.2831855f);
		final float y1 = Trig.sin(spacing * (modifiedX + gridSize[1]) * 6.2831855f);
		p[0] = x0 * (1 - t) + x1 * t;
		p[1] = y0 * (1 - t) + y1 * t;
		v[0] = 0;
		v[1] = 0;
	}
	
	@Override
	public void setPoints(float[][] newPoints) {
		super.setPoints(newPoints);
		computeGrid(newPoints, gridSize);
		spacing = 1 / (float) gridSize[0];
		// For n = 24 this gives (int)(1500/24) = 62, then times 4 = 248.
		maxIterations = (int) (scale / gridSize[0]);
		if (gridSize[0] >= 24)
			maxIterations *= 4;
		else if (gridSize[0] >= 12)
			maxIterations *= 2;
	}
	
	@Override
	public boolean matchesPoints(float[][] newPoints) {
		computeGrid(newPoints, gridSize);
		return (gridSize[0] == targetGridSize[0]) && (gridSize[1] == targetGridSize[1]);
	}

}
