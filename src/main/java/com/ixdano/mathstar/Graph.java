package com.ixdano.mathstar;

import java.util.Random;

/**
 * Base class of the curves. Holds the player's points and the hidden target, in board units of
 * -1..1, and the rules StarRenderer plays by: which point a touch moves, when the points match the
 * target, and how far each frame steps along the curve.
 */
public abstract class Graph
{
	/** Smallest magnitude divide lets a divisor have. */
	private static final float EPSILON = 1e-5f;

	public String name = "";
	public String subtitle = "";
	public String hint = "";
	public String note = "";
	/** Shown in debug mode. */
	public String debugInfo = "";

	public int graphType;
	/** Number of control points the player moves, at most 7. */
	public int shape = 1;
	public float[][] points = new float[7][2];
	public float[][] initialPoints = new float[7][2];

	public float tolerance = 0.05f;
	/** Steps along t: 1/scale with fixedScale, else 1/(scale*width). */
	public float scale = 1;
	public boolean fixedScale = false;
	public int maxIterations = 100;
	public int minSteps = 3;
	public int depth = 2;
	/** Board milliseconds: brightness ramp, speed ramp, closing flicker, time limit. */
	public int threshold1 = 5000;
	public int threshold2 = 20000;
	public int threshold3 = 60000;
	public int threshold4 = 90000;

	/** Half the visible screen in curve units. */
	public float periodX = 1;
	public float periodY = 1;
	/** Board size in pixels. */
	public float width = 0;
	public float height = 0;

	public Random random = new Random();
	public boolean oneDimensional = false;
	public boolean paused = false;
	public boolean closed = false;
	public int drawStyle = 0;

	public Graph(int graphType)
	{
		this.graphType = graphType;
	}

	/**
	 * Writes the curve's point at t into point, and into grid the cell it lies in. A step whose
	 * cell differs from the previous step's starts a new line.
	 */
	public abstract void iterate(float t, int step, float[] point, int[] grid);

	public void setBounds(int w, int h, float scaleX, float scaleY)
	{
		width = w;
		height = h;
		periodX = scaleX;
		periodY = scaleY;
	}

	public float getScale()
	{
		// With fixedScale and scale 100, t steps by 0.01; otherwise scale 2 on a 1080-pixel board
		// steps by 1/2160.
		return fixedScale ? 1f / scale : 1f / (scale * width);
	}

	public int getDepth()
	{
		return depth;
	}

	public float getFadeLevel()
	{
		return 0;
	}

	/**
	 * The board is cut into shape columns; a touch moves the point of its column.
	 */
	public int toIndex(float[] touch)
	{
		// Math.min keeps x = 1 in the last column: for shape 3, (1+1)/2*3 = 3 becomes 2, while x =
		// 0.2 gives 1.8, column 1.
		return Math.min(shape - 1, (int) ((touch[0] + 1) / 2 * shape));
	}

	/**
	 * Puts each point in the middle of its column, alternately above and below the centre, and
	 * copies the layout to the target.
	 */
	public void initGrid(float[][] p)
	{
		for (int i = 0; i < p.length; i++)
		{
			// Column centres: shape 2 puts x at -0.5 and 0.5. Rows past shape are set to the
			// origin.
			p[i][0] = i < shape ? (2 * i + 1f) / shape - 1 : 0;
			// A single point stays at y = 0; with more, even indexes get -0.5 and odd ones 0.5.
			p[i][1] = i < shape && shape > 1 ? (i % 2 == 0 ? -0.5f : 0.5f) : 0;
			initialPoints[i][0] = p[i][0];
			initialPoints[i][1] = p[i][1];
		}
	}

	/**
	 * A new target: each point at random inside its own column.
	 */
	public void randomizePoints()
	{
		for (int i = 0; i < shape; i++)
		{
			// A margin of 0.05 column width on each side keeps x inside its column: shape 1 gives
			// -0.9..0.9.
			initialPoints[i][0] = (2 * i + 0.1f + 1.8f * random.nextFloat()) / shape - 1;
			initialPoints[i][1] = 1.8f * random.nextFloat() - 0.9f;
		}
	}

	public void setPoints(float[][] p)
	{
		// Copies all seven rows, not just shape, so p needs at least points.length rows.
		for (int i = 0; i < points.length; i++)
		{
			points[i][0] = p[i][0];
			points[i][1] = p[i][1];
		}
	}

	public boolean matchesPoints(float[][] p)
	{
		for (int i = 0; i < shape; i++)
		{
			// Every point must lie strictly closer than tolerance to its target. With shape 0 this
			// always matches.
			if (Math.hypot(p[i][0] - initialPoints[i][0], p[i][1] - initialPoints[i][1]) >= tolerance)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Called when the stage is cleared: the target takes the player's points.
	 */
	public void clearPoints(float[][] p)
	{
		for (int i = 0; i < shape; i++)
		{
			initialPoints[i][0] = p[i][0];
			initialPoints[i][1] = p[i][1];
		}
	}

	public boolean isFinished(float[][] p)
	{
		// Sets debugInfo on every call, from point 0 only.
		debugInfo = String.format("target %.3f,%.3f point %.3f,%.3f",
				initialPoints[0][0], initialPoints[0][1], p[0][0], p[0][1]);
		return matchesPoints(p);
	}

	/** Maps -1..1 to 0..1 on each axis. */
	public void normalize(float[] p, float[] out)
	{
		out[0] = (p[0] + 1) / 2;
		out[1] = (p[1] + 1) / 2;
	}

	public void getNormalizedPoint(float[] out)
	{
		normalize(points[0], out);
	}

	/** out[0] is the angle in -pi..pi, out[1] the radius. */
	public void toPolarInto(float[] p, float[] out)
	{
		// atan2 takes y first.
		out[0] = (float) Math.atan2(p[1], p[0]);
		out[1] = (float) Math.hypot(p[0], p[1]);
	}

	public void toPolar(float[] out)
	{
		toPolarInto(points[0], out);
	}

	/** a/b, with b kept at least EPSILON away from 0 so the result stays finite. */
	public float divide(float a, float b)
	{
		// A zero divisor, or -0.0, becomes +EPSILON, so 1/0 gives 1e5. NaN passes through
		// unchanged.
		if (Math.abs(b) < EPSILON)
		{
			b = b < 0 ? -EPSILON : EPSILON;
		}
		return a / b;
	}

	/** Wraps p into -1..1 on both axes; grid counts the wraps, so the line breaks there. */
	public void wrapPoint(float[] p, int[] grid)
	{
		for (int k = 0; k < 2; k++)
		{
			// floor, not a cast, so negatives wrap: -1.5 gives floor(-0.25) = -1 and p = 0.5.
			// Exactly 1 gives grid 1 and p = -1.
			grid[k] = (int) Math.floor((p[k] + 1) / 2);
			p[k] -= 2 * grid[k];
		}
	}

	/** The closed splines join the even columns left to right, then the odd ones back. */
	public int swapIndex(int i)
	{
		// Shape 5 gives the order 0, 2, 4, 3, 1. Shape 4 gives 0, 2, 3, 1.
		return i < (shape + 1) / 2 ? 2 * i : 2 * (shape - 1 - i) + 1;
	}

	/** a = a / b, as complex numbers x+iy. */
	public void divideComplex(float[] a, float[] b)
	{
		// Computes a·conj(b)/|b|². When b is 0, the numerator is 0, so a becomes 0, not infinity.
		float d = divide(1, b[0] * b[0] + b[1] * b[1]);
		// re is kept aside because the next line still needs the old a[0].
		float re = (a[0] * b[0] + a[1] * b[1]) * d;
		a[1] = (a[1] * b[0] - a[0] * b[1]) * d;
		a[0] = re;
	}

	/** p = 1 / p. */
	public void complexReciprocal(float[] p)
	{
		// p = 0 stays 0, because divide keeps d finite.
		float d = divide(1, p[0] * p[0] + p[1] * p[1]);
		p[0] *= d;
		p[1] *= -d;
	}

	/** p = cos p. */
	public void complexCos(float[] p)
	{
		// cos(x+iy) = cos x cosh y − i sin x sinh y. re is held back until p[1] has used p[0].
		float re = (float) (Math.cos(p[0]) * Math.cosh(p[1]));
		p[1] = (float) (-Math.sin(p[0]) * Math.sinh(p[1]));
		p[0] = re;
	}

	/** p = tan p. */
	public void complexTan(float[] p)
	{
		// tan(x+iy) = (sin 2x + i sinh 2y)/(cos 2x + cosh 2y). d is never negative. It reaches 0
		// only at y = 0 with cos 2x = -1, where divide keeps the result finite.
		float d = (float) (Math.cos(2 * p[0]) + Math.cosh(2 * p[1]));
		float re = divide((float) Math.sin(2 * p[0]), d);
		p[1] = divide((float) Math.sinh(2 * p[1]), d);
		p[0] = re;
	}

	public static final class Trig
	{
		public static float sin(float a)
		{
			return (float) Math.sin(a);
		}

		public static float cos(float a)
		{
			return (float) Math.cos(a);
		}
	}
}
