/*
 * Robolectric tests that drive a StarRenderer drawing into a 1080x1920 bitmap. Each stage test
 * picks its Graph through setEffect, reseeds it with a fixed seed and re-randomizes its target. It
 * then feeds touches and moves the shadow clock forward before each drawStep. Other tests set a
 * Graph's points directly and check what iterate returns at fixed inputs.
 */
package com.ixdano.mathstar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.ixdano.mathstar.curves.PolygonCurve;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** The curves and Graph's rules, through StarRenderer as GameView drives it. */
@RunWith(RobolectricTestRunner.class)
public class StagesTest
{
	private final StarRenderer board = new StarRenderer();
	/**
	 * Same size as the screen passed to setSize, so the whole board lands inside the bitmap.
	 */
	private final Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);

	@Before
	public void setUp()
	{
		// A 1080x1920 phone: the board is the 1080 px square below the banner.
		board.setSize(0, 495, 1080, 1080, 1080, 1920);
		board.setTarget(new Canvas(bitmap), new Paint());
	}

	/** A stage with a target fixed by its number, as setEffect makes it. */
	private Graph stage(int stage)
	{
		board.setEffect(0, stage);
		Graph graph = board.getEffect();
		// The seed is the stage number plus 200, so stage 30 uses 230 and its target is the same
		// on every run.
		graph.random.setSeed(stage + 200);
		graph.randomizePoints();
		return graph;
	}

	private void frame(long ms)
	{
		// The clock moves before the draw, so drawStep sees the whole interval as elapsed time.
		ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
		board.drawStep();
	}

	/** Touches each of the target's points, moved by the offset toward the centre. */
	private void touchTarget(Graph graph, float dx, float dy)
	{
		for (int i = 0; i < graph.shape; i++)
		{
			float[] p = graph.initialPoints[i];
			// Math.signum pulls each coordinate toward zero by the offset. With x = 0.7 and dx =
			// 0.5 the touch lands at 0.2, and a coordinate of exactly 0 stays put.
			board.addTouch(p[0] - Math.signum(p[0]) * dx, p[1] - Math.signum(p[1]) * dy);
		}
		frame(50);
	}

	@Test
	public void everyStageDrawsAndClearsOnItsTargetOnly()
	{
		// Runs from stage -1 through 49, since stage 50 is covered by the fallback test.
		for (int stage = -1; stage < 50; stage++)
		{
			Graph graph = stage(stage);
			board.drawFrame(0, 1, 1, false, true);
			for (int i = 0; i < 4; i++)
			{
				// Four frames of 3000 ms put 12 s on the clock before any touch.
				frame(3000);
			}
			// Off the target: y moved, and x too where one point sets the whole curve.
			touchTarget(graph, graph.shape > 1 ? 0 : 0.5f, 0.6f);
			assertFalse("stage " + stage, board.hasFinished());
			touchTarget(graph, 0, 0);
			assertTrue("stage " + stage, board.hasFinished());
			// Matching the target sets hasFinished while isFinished stays false, so the two flags
			// report different states.
			assertFalse("stage " + stage, board.isFinished());
		}
	}

	@Test
	public void stageFailsAfterItsTimeLimit()
	{
		Graph graph = stage(0);
		board.drawStep();
		// The clock sits 100 ms short of threshold4 here, and the next 200 ms frame crosses it.
		frame(graph.threshold4 - 100);
		assertFalse(board.isFinished());
		frame(200);
		assertTrue(board.isFinished());
		assertTrue(board.shouldShow());
	}

	@Test
	public void unknownStageFallsBackToSinCosWave()
	{
		board.setEffect(0, 50);
		assertEquals("Sin + Cos", board.getEffect().name);
	}

	@Test
	public void touchMovesOnlyThePointOfItsColumn()
	{
		Graph graph = stage(30);
		assertEquals(4, graph.shape);
		board.drawStep();
		float[][] before = new float[4][];
		for (int i = 0; i < 4; i++)
		{
			before[i] = graph.points[i].clone();
		}
		// A touch at x 0.8 moves point 3 and one at x -0.9 moves point 0, each set exactly to the
		// touch.
		board.addTouch(0.8f, 0.3f);
		board.addTouch(-0.9f, -0.2f);
		frame(50);
		assertArrayEquals(new float[] {0.8f, 0.3f}, graph.points[3], 0);
		assertArrayEquals(new float[] {-0.9f, -0.2f}, graph.points[0], 0);
		assertArrayEquals(before[1], graph.points[1], 0);
		assertArrayEquals(before[2], graph.points[2], 0);
	}

	@Test
	public void outroLinesTheTargetUpWithThePlayersPoints()
	{
		Graph graph = stage(1);
		float[] target = graph.initialPoints[0].clone();
		// Offset by 0.02 in each axis, yet it still counts as a match.
		board.addTouch(target[0] + 0.02f, target[1] - 0.02f);
		frame(50);
		assertTrue(board.hasFinished());
		board.startOutro();
		// startOutro copies the player's point into initialPoints.
		assertArrayEquals(new float[] {target[0] + 0.02f, target[1] - 0.02f}, graph.initialPoints[0], 1e-6f);
	}

	@Test
	public void curvesStayFiniteAtADivisionByZero()
	{
		Graph graph = stage(3);
		// setPoints takes seven points, and the trailing zeros are simply unused here.
		graph.setPoints(new float[][] {{0.5f, 0.5f}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}});
		float[] point = new float[2];
		graph.iterate(0.5f, 0, point, new int[2]);
		// x must come out exactly 0.
		assertEquals(0, point[0], 0);
		assertTrue(Float.isFinite(point[1]));
	}

	@Test
	public void wrappedLineBreaksWhereItWraps()
	{
		Graph graph = stage(39);
		graph.setPoints(new float[][] {{0.5f, 0.3f}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}});
		float[] point = new float[2];
		int[] grid = new int[2];
		float lastX = 0;
		int lastCell = 0;
		int breaks = 0;
		// Steps t by getScale, so there is one sample per step.
		for (float t = 0; t < 1; t += graph.getScale())
		{
			graph.iterate(t, 0, point, grid);
			assertTrue(Math.abs(point[0]) <= 1 && Math.abs(point[1]) <= 1);
			// A jump of more than 1 in x between samples marks a wrap, and grid[0] must change
			// there.
			if (t > 0 && Math.abs(point[0] - lastX) > 1)
			{
				assertNotEquals(lastCell, grid[0]);
				breaks++;
			}
			lastX = point[0];
			lastCell = grid[0];
		}
		assertTrue(breaks >= 5);
	}

	@Test
	public void splinesFollowTheirBasis()
	{
		// Segment 0 of the closed four-point splines runs from point 0 to point 2, between
		// neighbours 1 and 3.
		Graph catmullRom = stage(30);
		catmullRom.setPoints(new float[][] {{0, 0}, {-1, 1}, {1, 0}, {2, 1}, {0, 0}, {0, 0}, {0, 0}});
		float[] point = new float[2];
		catmullRom.iterate(0.125f, 0, point, new int[2]);
		// Catmull-Rom's midpoint is (9(p1 + p2) - p0 - p3) / 16.
		assertArrayEquals(new float[] {0.5f, -0.125f}, point, 1e-6f);
		Graph bSpline = stage(41);
		float[][] same = new float[7][];
		// B-spline weights sum to one, so seven equal points must give back that same point.
		Arrays.fill(same, new float[] {0.5f, 0.5f});
		bSpline.setPoints(same);
		bSpline.iterate(0.125f, 0, point, new int[2]);
		assertArrayEquals(new float[] {0.5f, 0.5f}, point, 1e-6f);
	}

	@Test
	public void deepestGasketEndsOnItsLastSegment()
	{
		Graph graph = stage(5);
		graph.setPoints(new float[][] {{1, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}});
		// With the first point at (1, 0) there are 732 segments.
		assertEquals(732, graph.scale, 0);
		float[] last = new float[2];
		float[] past = new float[2];
		graph.iterate(0, 731, last, new int[2]);
		// Index 740 lies past the last segment, and it must give the same point as index 731.
		graph.iterate(0, 740, past, new int[2]);
		assertArrayEquals(last, past, 0);
	}

	@Test
	public void manySidedPolygonTargetStaysInReach()
	{
		PolygonCurve graph = new PolygonCurve(1);
		graph.random.setSeed(1);
		float[][] guess = new float[7][2];
		for (int sides = 0; sides < 14; )
		{
			graph.randomizePoints();
			// Sides maps x from [-1, 1] onto 3 to 16, so the loop stops once x reaches about 0.69,
			// giving 14 or more sides.
			sides = (int) (3 + (graph.initialPoints[0][0] + 1) / 2 * 13);
		}
		assertTrue(graph.initialPoints[0][1] <= 1);
		guess[0][0] = graph.initialPoints[0][0];
		// A guess just under 1 in y must still reach the target.
		guess[0][1] = 0.9999f;
		assertTrue(graph.matchesPoints(guess));
	}
}
