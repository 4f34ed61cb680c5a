/*
 * Draws an animated glowing curve onto an Android Canvas. setTarget supplies the canvas and paint,
 * setSize fixes the drawing rectangle and sprite radii, and setEffect picks a Graph curve by
 * number and resets the animation; all three must run before the first frame, since effect, canvas
 * and paint are used without null checks. addTouch feeds clamped touch points into a ring and into
 * the curve's trail slots. Each drawStep turns the accumulated timeElapsed into ramps against the
 * curve's thresholds and calls drawFrame. drawFrame walks the curve, sorts segments into
 * brightness buckets, spawns and ages particles, and draws glow sprites cached per size and
 * palette entry.
 */
package com.ixdano.mathstar;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.os.Build;
import android.util.FloatMath;

import com.ixdano.mathstar.curves.SinCosWave;
import com.ixdano.mathstar.curves.FourCircles;
import com.ixdano.mathstar.curves.LissajousMorphing;
import com.ixdano.mathstar.curves.LissajousCurve;
import com.ixdano.mathstar.curves.RoundedPolygon;
import com.ixdano.mathstar.curves.LagrangeInterpolation;
import com.ixdano.mathstar.curves.SierpinskiGasket;
import com.ixdano.mathstar.curves.CatmullRomSpline;
import com.ixdano.mathstar.curves.UniformBSpline;
import com.ixdano.mathstar.curves.CirclesThrough3Points;
import com.ixdano.mathstar.curves.BinaryDigits;
import com.ixdano.mathstar.curves.Ellipse;
import com.ixdano.mathstar.curves.FlowerCurve;
import com.ixdano.mathstar.curves.XYProduct;
import com.ixdano.mathstar.curves.Wave3D;
import com.ixdano.mathstar.curves.BlackholeLens;
import com.ixdano.mathstar.curves.Trochoid;
import com.ixdano.mathstar.curves.ComplexInverseMap;
import com.ixdano.mathstar.curves.CircleCosineMap;
import com.ixdano.mathstar.curves.ArchimedesSpiral;
import com.ixdano.mathstar.curves.TangentInversion;
import com.ixdano.mathstar.curves.CircleTangentMap;
import com.ixdano.mathstar.curves.FourierCurve;
import com.ixdano.mathstar.curves.ClothoidCurve;
import com.ixdano.mathstar.curves.CircleDance;
import com.ixdano.mathstar.curves.EndingCurve;
import com.ixdano.mathstar.curves.PolygonCurve;
import com.ixdano.mathstar.curves.LogicGateCurve;
import com.ixdano.mathstar.curves.TrochoidCurve;
import com.ixdano.mathstar.curves.TangentCurve;
import com.ixdano.mathstar.curves.PowerCurve;
import com.ixdano.mathstar.curves.InverseCurve;
import com.ixdano.mathstar.curves.HeartCurve;
import com.ixdano.mathstar.curves.CompassCurve;
import com.ixdano.mathstar.curves.EmotionCurve;
import com.ixdano.mathstar.curves.KochCurve;
import com.ixdano.mathstar.curves.UrchinCurve;
import com.ixdano.mathstar.curves.GravityCurve;
import com.ixdano.mathstar.curves.TimeOfDayCurve;
import com.ixdano.mathstar.curves.TreeCurve;
import com.ixdano.mathstar.curves.MineSweeperCurve;
import com.ixdano.mathstar.curves.MeteorShowerCurve;
import com.ixdano.mathstar.curves.ProportionCurve;
import com.ixdano.mathstar.curves.CircleCurve;
import com.ixdano.mathstar.curves.CosCurve;
import com.ixdano.mathstar.curves.CubicCurve;
import com.ixdano.mathstar.curves.StepCurve;
import com.ixdano.mathstar.curves.TwirlCurve;
import com.ixdano.mathstar.curves.RollingPolygonCurve;
import com.ixdano.mathstar.curves.TangentialLineCurve;
import com.ixdano.mathstar.curves.ParabolaCurve;

import java.util.Random;

public class StarRenderer {
	private Canvas canvas;
	private Paint paint;

	/**
	 * Set by setSize; minSize is min(width, height) and scales most pixel quantities in drawFrame
	 * and the sprite radii.
	 */
	private int offsetX, offsetY, width, height, minSize;
	/**
	 * Ratios at/width and tHeight/height, forwarded to effect.setBounds.
	 */
	private float scaleX, scaleY;
	private boolean showDebug;
	
	
	/**
	 * Null until setEffect; nearly every public method dereferences it directly.
	 */
	private Graph effect;

	/**
	 * tmpPoint receives the curve point from effect.iterate in the -1..1 space mapped onto the
	 * rectangle; tmpPos receives an integer position compared against lastPos from the previous
	 * step.
	 */
	private float[] tmpPoint;
    private int[] tmpPos, lastPos;
	/**
	 * trail holds 7 control points written at the slot chosen by effect.toIndex; ring keeps the 16
	 * most recent touches as a circular buffer.
	 */
	private float[][] trail, ring;
	private int ringHead;
	private int ringCount;
    private int ringIndex;
    /**
     * resetPending makes the next addTouch restart ringCount; timeReset makes the next drawFrame
     * skip one elapsed-time delta.
     */
    private boolean active, resetPending, timeReset;
    /**
     * A lastFrameTime of 0 means no previous frame, so the first drawFrame after setEffect adds no
     * elapsed time.
     */
    private long lastFrameTime, timeElapsed;
    private boolean outroActive;
    private float intensity;

	/**
	 * sizeRadii[i] = minSize/sizes[i] + 1; with minSize 720, frame 0 gets radius 37 and frame 12
	 * gets radius 2, so a higher frame index means a smaller sprite.
	 */
	private int[] sizeRadii;
    /**
     * Indexed [sizeFrame][paletteIndex]; column 0 holds the untinted white master from which the
     * other columns are copied and tinted.
     */
    private Bitmap[][] spriteCache;

    private int frameCount;
    /**
     * 64 floats are 32 points, the batch drawGlow hands to each drawPoints call.
     */
    private float[] spriteVerts;

    /**
     * One row per brightness level 0..255; each segment takes 4 floats (x0, y0, x1, y1), so a row
     * holds up to 200 segments and trailCounts gives the segments used.
     */
    private float[][] trailBuckets;
    private int[] trailCounts;
    private Path trailPath;
    private float rotation;
    private float zoom;
    private boolean tintMode;
	private int paletteIndex;
    private Matrix matrix;

	/**
	 * Added to a particle's size frame, indexed by the particle slot modulo 60.
	 */
	private static final int pattern[] = {
		3,5,1,3,5,4,2,4,5,3,4,4,5,2,1,5,3,5,3,4,5,3,4,2,5,2,3,5,1,3,4,3,4,2,4,5,3,4,2,5,3,4,3,5,5,2,4,1,5,4,2,3,5,2,5,4,2,5,3,1
	};

    /**
     * Divisors of minSize for the sprite radius; index order runs from largest sprite to smallest.
     */
    private static final int[] sizes = {
            20, 24, 30, 36, 48, 60, 80, 100, 144, 180, 240, 320, 500
    };
    public final static int sizeCount = sizes.length;

    /**
     * A 600-slot particle ring; nextParticle wraps, so new particles overwrite the oldest slots.
     */
    private int[] particleSize;
    private int[] particleAge;
    private int[] particleAlpha;
    private float[][] particlePos;
    private float[][] particleVel;
    private int nextParticle;

    /**
     * Samples recorded between two phase-zero points of one frame, used to place particles along
     * the curve.
     */
    private float[] pathX;
    private float[] pathY;
    private float[] pathDX;
    private float[] pathDY;
    private boolean[] pathOnScreen;

    /**
     * addXfermode is static, so each constructor call replaces it for every instance.
     */
    private boolean useAddBlend = false;
    private static PorterDuffXfermode addXfermode = null;

    private static final int[] dims = {0, 2};
	/**
	 * RGB triples selected by paletteIndex; being static, the constructor's changes for older API
	 * levels apply to all instances.
	 */
	private static int palette[][] = {
        {255, 255, 255}, {0, 0, 0}, {255, 255, 224}, {176, 176, 154}, {255, 64, 48}, {30, 60, 120}, {12, 24, 64}
    };

    /**
     * Supplies the sign multiplied into each randomTable entry.
     */
    private static RandomSignSequence signs = new RandomSignSequence(1000);
    private static Random random = new Random();
    /**
     * randomTable[row][50] holds jitter steps; row x gets ((int)(r*r*x)+1) times a sign, so
     * magnitudes run 1..x and cluster near small values because r is squared. Row 0 stays all
     * zeros because initRandomTable starts at 1.
     */
    private int[][] randomTable;
    private int[] randomTableIndex;

    /**
     * 111 precomputed uniform values in [0,1), cycled by nextNoise instead of calling Random per
     * particle.
     */
    private float[] noise;
    private int noiseIndex;

    @TargetApi(11)
    public StarRenderer() {
        offsetX = offsetY = width = height = minSize = 0;
        scaleX = scaleY = 0;
        showDebug = false;
        effect = null;

        tmpPoint = new float[2];
        tmpPos = new int[2];
        lastPos = new int[2];

        trail = new float[7][2];
        ring = new float[16][2];
        ringHead = 0;
        ringCount = 0;
        ringIndex = 0;

        active = false;
        resetPending = false;
        timeReset = false;

        lastFrameTime = 0;
        timeElapsed = 0;
        outroActive = false;

        intensity = 0;

        sizeRadii = new int[sizes.length];
        spriteCache = new Bitmap[sizeCount][6];
		tintMode = false;
		paletteIndex = 0;
		matrix = new Matrix();
		rotation = 0;
        zoom = 1;

        frameCount = 0;
        spriteVerts = new float[64];

        trailBuckets = new float[256][800];
        trailCounts = new int[256];
        trailPath = new Path();

        particleSize = new int[600];
		particleAge = new int[600];
		particleAlpha = new int[600];
		particlePos = new float[600][2];
		particleVel = new float[600][2];
        nextParticle = 0;

        pathX = new float[250];
        pathY = new float[250];
		pathDX = new float[250];
		pathDY = new float[250];
        pathOnScreen = new boolean[250];

        randomTable = new int[180][50];
        randomTableIndex = new int[180];

        noise = new float[111];
        noiseIndex = 0;

        debugText = "";

        // From API 11 the glow is blended additively. Below that, LIGHTEN is used and palette
        // entry 2's blue becomes 240, while entries 5 and 6 are scaled by 2 and 2.5; for example
        // {12, 24, 64} becomes {30, 60, 160}.
        if (Build.VERSION.SDK_INT >= 11) {
            addXfermode = new PorterDuffXfermode(PorterDuff.Mode.ADD);
            useAddBlend = true;
        }
        else {
            addXfermode = new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN);
            useAddBlend = false;
            palette[2][2] = 240;
            palette[5][0] *= 2;
            palette[5][1] *= 2;
            palette[5][2] *= 2;
            palette[6][0] *= 2.5f;
            palette[6][1] *= 2.5f;
            palette[6][2] *= 2.5f;
        }

        initRandomTable();
        initNoise();
    }

    /**
     * Paints a white glow centred on (x, y) onto the current canvas. It first draws faint filled
     * circles from 0.1*size up to just under size in steps of stroke; with stroke 0.036 that is
     * about 25 overlapping circles at alpha 4 for maxAlpha 255, so the centre accumulates the most
     * light. It then draws four diagonal rays of 2x2 point blocks. Only the stroke width is
     * restored afterwards; style, alpha and antialias stay as set here.
     */
    private void drawGlow(float x, float y, int size, float density, float stroke, int maxAlpha)
	{
        paint.setStyle(Paint.Style.FILL);
		paint.setAlpha((int)(maxAlpha*0.016f));
        paint.setAntiAlias(true);
        for (float s = 0.1f; s < 1.0f; s += stroke)
			canvas.drawCircle(x, y, size * s, paint);
        float oldStrokeWidth = paint.getStrokeWidth();
        paint.setStrokeWidth(1);
        paint.setAntiAlias(false);
        int qsize = (int) (size * density);
        // Halves ray brightness under additive blending, which already sums overlapping light.
        float mx = useAddBlend ? 0.4f : 0.8f;
        for (int d = 0; d < qsize; ++d)	{
			// Ray alpha falls linearly with distance d; the exponent 1.0 keeps the curve linear.
			int alpha = (int)((maxAlpha - maxAlpha*Math.pow((float)d/qsize, 1.0))*mx);
			// Ray width m shrinks with distance. For example, with qsize 100 and d 10, m =
			// 100/10*19/20 + 100/20 = 9 + 5 = 14 in integer arithmetic.
			int m = (int)(d == 0 ? 1 : qsize/d*19/20 + qsize/20);
			for (int e = 0; e < m; ++e) {
                // Each 16-float group is 8 points forming 2x2 blocks at (x+d±e, y+d∓e), spread
                // across the ray perpendicular to it; the four groups mirror this into the (+,+),
                // (-,+), (-,-) and (+,-) diagonal directions.
                spriteVerts[0]  = d+x+e; spriteVerts[1]  = d+y-e; spriteVerts[2]  = d+x-e; spriteVerts[3]  = d+y+e;
                spriteVerts[4]  = d+x+e+1; spriteVerts[5]  = d+y-e; spriteVerts[6]  = d+x-e; spriteVerts[7]  = d+y+e+1;
                spriteVerts[8]  = d+x+e; spriteVerts[9]  = d+y-e+1; spriteVerts[10] = d+x-e+1; spriteVerts[11] = d+y+e;
                spriteVerts[12] = d+x+e+1; spriteVerts[13] = d+y-e+1; spriteVerts[14] = d+x-e+1; spriteVerts[15] = d+y+e+1;

                spriteVerts[16] = -d+x+e; spriteVerts[17] = d+y+e; spriteVerts[18] = -d+x-e; spriteVerts[19] = d+y-e;
                spriteVerts[20] = -d+x+e-1; spriteVerts[21] = d+y+e; spriteVerts[22] = -d+x-e; spriteVerts[23] = d+y-e+1;
                spriteVerts[24] = -d+x+e; spriteVerts[25] = d+y+e+1; spriteVerts[26] = -d+x-e-1; spriteVerts[27] = d+y-e;
                spriteVerts[28] = -d+x+e-1; spriteVerts[29] = d+y+e+1; spriteVerts[30] = -d+x-e-1; spriteVerts[31] = d+y-e+1;

                spriteVerts[32] = -d+x+e; spriteVerts[33] = -d+y-e; spriteVerts[34] = -d+x-e; spriteVerts[35] = -d+y+e;
                spriteVerts[36] = -d+x+e; spriteVerts[37] = -d+y-e-1; spriteVerts[38] = -d+x-e-1; spriteVerts[39] = -d+y+e;
                spriteVerts[40] = -d+x+e-1; spriteVerts[41] = -d+y-e; spriteVerts[42] = -d+x-e; spriteVerts[43] = -d+y+e-1;
                spriteVerts[44] = -d+x+e-1; spriteVerts[45] = -d+y-e-1; spriteVerts[46] = -d+x-e-1; spriteVerts[47] = -d+y+e-1;

                spriteVerts[48] = d+x+e; spriteVerts[49] = -d+y+e; spriteVerts[50] = d+x-e; spriteVerts[51] = -d+y-e;
                spriteVerts[52] = d+x+e+1; spriteVerts[53] = -d+y+e; spriteVerts[54] = d+x-e; spriteVerts[55] = -d+y-e-1;
                spriteVerts[56] = d+x+e; spriteVerts[57] = -d+y+e-1; spriteVerts[58] = d+x-e+1; spriteVerts[59] = -d+y-e;
                spriteVerts[60] = d+x+e+1; spriteVerts[61] = -d+y+e-1; spriteVerts[62] = d+x-e+1; spriteVerts[63] = -d+y-e-1;
                // The ray's centre line gets full alpha; side points fade by ((m-e)/m)^(60/qsize),
                // so larger glows fall off more gently across the ray.
                if (e == 0)
					paint.setAlpha(alpha);
                else
					paint.setAlpha((int)(alpha*Math.pow((float)(m-e)/m, 60.0f/qsize)));

				canvas.drawPoints(spriteVerts, 0, 64, paint);
			}
		}
        paint.setStrokeWidth(oldStrokeWidth);
	}

    /**
     * Cycles the row's own cursor through its 50 entries, so repeated calls with the same row
     * return that row's values in order. The row is the patch value from drawFrame, which bounds
     * the jitter magnitude.
     */
    private int nextPattern(int size) {
        if (size > 180)
            size = 180;
        ++randomTableIndex[size];
        randomTableIndex[size] %= 50;
        return randomTable[size][randomTableIndex[size]];
    }

	/**
	 * With tintMode the palette colour is kept and alpha goes into the alpha channel; otherwise
	 * the paint is opaque and the colour channels are scaled instead. For example, palette 5 {30,
	 * 60, 120} at 0.5 gives ARGB (255, 15, 30, 60) in the second case, which under additive
	 * blending reads as a dimmer line.
	 */
	private void setColorAlpha(float alpha) {
		if (tintMode)
			paint.setARGB((int)(255*alpha), palette[paletteIndex][0], palette[paletteIndex][1], palette[paletteIndex][2]);
		else
            paint.setARGB(255, (int)(palette[paletteIndex][0]*alpha), (int)(palette[paletteIndex][1]*alpha), (int)(palette[paletteIndex][2]*alpha));
	}

    private void initRandomTable() {
        for (int x = 1; x < 180; ++x)
            for (int y = 0; y < 50; ++y) {
                float r = random.nextFloat();
                randomTable[x][y] = ((int)(r*r*x)+1)*signs.nextSign();
            }
    }

    private void initNoise() {
		for (int x = 0; x < noise.length; ++x) {
			float r = random.nextFloat();
			noise[x] = r;
		}
	}

    /**
     * Increments before reading, so the first call returns noise[1] and index 0 comes up last in
     * each cycle of 111.
     */
    private float nextNoise() {
        noiseIndex++;
        noiseIndex %= noise.length;
        return noise[noiseIndex];
    }

    public Canvas getCanvas() {
        return canvas;
    }

    public void setRotation(float r) {
        rotation = r;
    }

	/**
	 * Stores a touch in curve space. It clamps to just inside ±1, advances the ring head before
	 * writing, and caps ringCount at 16. It also copies the point into the trail slot
	 * effect.toIndex chooses for it, so setEffect must have run first.
	 */
	public void addTouch(float x, float y) {
        x = AppUtils.clampFloat(x, -0.9999f, 0.9999f);
        y = AppUtils.clampFloat(y, -0.9999f, 0.9999f);
        // After resetTouch the count restarts but old ring contents remain in place.
        if (resetPending) {
            ringCount = 0;
            resetPending = false;
        }
        ring[ringHead = (ringHead + 1) % ring.length][0] = x;
        ring[ringHead][1] = y;
        ringCount += 1;
        if (ringCount > ring.length)
            ringCount = ring.length;
        ringIndex = effect.toIndex(ring[ringHead]);
        trail[ringIndex][0] = x;
        trail[ringIndex][1] = y;
        active = true;
    }

	/**
	 * Builds and draws one frame. Trail segments are sorted into 256 brightness buckets, then
	 * particles are spawned at spacing points along the curve. alpha scales segment brightness,
	 * skip is the curve parameter limit, and drawTarget draws the target as a plain path instead.
	 */
	public void drawFrame(float alpha, float skip, float speed, boolean animate, boolean drawTarget) {
        // Selects whether the curve is built from its initial points or from the touch-driven
        // trail.
        effect.setPoints(drawTarget ? effect.initialPoints : trail);
        long now = System.currentTimeMillis();
        // After markTimeReset the gap since the last frame is not counted, so a pause does not
        // jump the animation forward.
        if (!timeReset && lastFrameTime > 0)
			timeElapsed += now - lastFrameTime;
        lastFrameTime = now;
        timeReset = false;
		// Alternates 0 and 1 each frame, used for the frame-to-frame flicker in brightness and
		// sprite alpha.
		int flicker = frameCount % 2;
        int mask = effect.maxIterations;
        float increment = effect.getScale();
        // Grows with elapsed time in whole 50 ms units (long division), scaled by speed and 1 +
        // intensity^4. Because phase below is (iterations - step) % mask, a growing value slides
        // the phase-zero points along the curve over time. With intensity 0, speed 1 and 1000 ms
        // elapsed, it is ceil(20*minSteps + 1/increment + 1).
        int iterations = (int) Math.ceil(effect.minSteps*speed*(1.0f + intensity*intensity*intensity*intensity)*(timeElapsed/50) + 1.0f/increment + 1);
        // Pixel size of one jitter-table unit; for minSize 720 at intensity 0, one unit is 0.72
        // px.
        float randomRange = (1.0f + intensity*0.75f)*minSize/1000.0f;
        int dCount = effect.getDepth();
		if (outroActive)
			dCount = 4;

        // Probability that a particle is deep, meaning larger and more scattered. Below intensity
        // 0.825 it is 0.12 + 2*intensity, so 0.3 gives 0.72; from 0.825 up it drops to 0.12.
        float allow = 0.12f + (intensity < 1.65f*0.5f ? 2.0f*intensity : 0.0f);
        // Minimum Manhattan spacing between particles in one burst, randomised per frame to
        // 3.5%–7% of minSize.
        float tinyness = minSize*0.07f*(0.5f + random.nextFloat()*0.5f);
        // For minSize 720, penWidth is 2 and penWidth2 is 5.
        int penWidth = (minSize/500 + 1); // Stroke 1
        float penScale = 1.0f/penWidth;
        int penWidth2 = minSize/160 + 1; // Stroke 2


        for (int x = 0; x < 256; ++x)
            trailCounts[x] = 0;
		if (drawTarget)
			trailPath.reset();
        // Sentinel so the first step's position cannot match a previous one.
        lastPos[0] = Integer.MAX_VALUE;
        lastPos[1] = Integer.MAX_VALUE;
		float lastX = 0, lastY = 0;
		int lastPixelX = 0, lastPixelY = 0;
        Xfermode oldXfer = paint.getXfermode();
		paint.setXfermode(addXfermode);
        int pCount = 0;
		// Closed curves run one extra increment so the last segment joins the start.
		float limit = skip + (effect.closed ? increment : 0);

        int step = 0;
        for (float x = 0; x < limit; x += increment, ++step) {
            effect.iterate(x, step, tmpPoint, tmpPos);
            // Maps -1..1 onto the rectangle, zoomed about its centre. For example, with width 800,
            // zoom 1 and a point at 0.5, x becomes offsetX + 600.
            float fx = offsetX + width*(0.5f + 0.5f*tmpPoint[0]*zoom);
            float fy = offsetY + height*(0.5f + 0.5f*tmpPoint[1]*zoom);
            // True when iterate's integer position equals the previous step's. This gates whether
            // a segment or particle anchor is used.
            boolean onScreen = tmpPos[0] == lastPos[0] && tmpPos[1] == lastPos[1];
			// Counts down as step rises and reaches 0 every mask steps; phaseFrac is its 0..1
			// share of that cycle.
			int phase = (iterations-step)%mask;
			float phaseFrac = (float)phase/mask;
			if (!drawTarget) {
				// Keeps every other sample plus the first, to bound the number of recorded points
				// between bursts.
				if (phase%2 == 0 || step == 0) {
	                pathX[pCount] = fx;
	                pathY[pCount] = fy;
					if (step == 0) {
	                    pathDX[pCount] = 0;
	                    pathDY[pCount] = 0;
	                }
					else {
	                    pathDX[pCount] = fx - lastX;
	                    pathDY[pCount] = fy - lastY;
					}
	                pathOnScreen[pCount] = onScreen;
					++pCount;
				}

	            // At each phase-zero point, particles are spawned by walking back over the
	            // recorded samples from newest to oldest.
	            if (phase == 0) {
					if (animate)
						drawSprite(0, fx, fy, 215+flicker*40, 0);
	                int j = 0;
	                int i = pCount - 1;
	                if (dCount > 0) {
	                    // i marks the last accepted sample; samples within tinyness of it are
	                    // skipped, and at most dCount particles are spawned per burst.
	                    for (int k = pCount - 2; k >= 0; --k) {
	                        if (pathOnScreen[i]) {
	                            float dist = Math.abs(pathX[k]-pathX[i]) + Math.abs(pathY[k]-pathY[i]);
	                            if (dist < tinyness)
	                                continue;
	                            boolean deep = nextNoise() < allow;
	                            // Deep particles start one frame larger. Others start smaller the
	                            // further back they lie, by at most 3 frames.
	                            int sizeFrames = deep ?
										-1 : Math.min(pCount-k-2-1, 3);

	                            // Clamped to frames 1..10. For example, sizeFrames 2 with a
	                            // pattern value of 5 gives frame 7.
	                            particleSize[nextParticle] = sizeFrames + pattern[nextParticle%pattern.length];
								if (particleSize[nextParticle] < 1)
	                                particleSize[nextParticle] = 1;
	                            else if (particleSize[nextParticle] > sizes.length-3)
	                                particleSize[nextParticle] = sizes.length-3;

	                            // Selects the jitter-table row and thus the spread. Deep particles
	                            // use 16 + intensity*64 in the outro, otherwise 103..177. Others
	                            // use 10 per particle already spawned, plus 0..9 varying by frame.
	                            int patch = (int) (deep ?
										(outroActive ? 16 + intensity*64 : frameCount*13%75+103)
										:
										j*10+10 + (frameCount*7%10));

	                            float jx = nextPattern(patch)*randomRange;
	                            float jy = nextPattern(patch)*randomRange;
	                            float u = nextNoise();
	                            // Places the particle at a random point between the sample and the
	                            // point before it, plus jitter.
	                            particlePos[nextParticle][0] = jx + (pathX[k] + u*pathDX[k]);
	                            particlePos[nextParticle][1] = jy + (pathY[k] + u*pathDY[k]);

	                            particleAlpha[nextParticle] = 255;
								particleAge[nextParticle] = 0;
	                            nextParticle = (nextParticle + 1)%particleSize.length;

								if (++j >= dCount)
	                                break;
	                            i = k;
							}
						}
					}
	                // On a partially drawn curve, stops before a burst would fall past the drawn
	                // length.
	                if (limit < 1 && (x+mask*increment) > limit)
						break;
	                // Starts the next run of samples from the current point.
	                pathX[0] = fx;
					pathY[0] = fy;
	                pathDX[0] = fx - lastX;
					pathDY[0] = fy - lastY;
	                pathOnScreen[0] = onScreen;
	                pCount = 1;
	            }
			}

			if (drawTarget) {
				// A break in position matching starts a new subpath, and lineTo is added only when
				// the integer pixel changes, which keeps the path small.
				if (!onScreen)
					trailPath.moveTo(fx, fy);
				else {
					int pX = (int)fx, pY = (int)fy;
					if (pX != lastPixelX || pY != lastPixelY) {
						trailPath.lineTo(fx, fy);
						lastPixelX = pX;
						lastPixelY = pY;
					}
				}
			}
			else if (onScreen && (alpha > 0 || drawTarget)) {
                // Segments farther back in phase get darker buckets, and a lower alpha darkens
                // them faster. For example, flicker 0, phaseFrac 0.5 and alpha 1 give 235 - 104 =
                // 131. flicker alternates each frame, adding a 20-level flicker.
                int bucket = 235 + flicker*20 - (int) (208*phaseFrac/alpha);
				// The outro remaps brightness into 56..255; for example, 131 becomes 56 +
				// 131*199/255 = 158.
				if (outroActive)
					bucket = 56 + bucket*199/255;
				// Buckets at or below 56 are dropped, including negative ones from a small alpha.
				if (bucket > 56) {
                    int x2Count = trailCounts[bucket];
                    // Each segment runs from the previous step's point to this one.
                    trailBuckets[bucket][4*x2Count+0] = lastX;
                    trailBuckets[bucket][4*x2Count+1] = lastY;
                    trailBuckets[bucket][4*x2Count+2] = fx;
                    trailBuckets[bucket][4*x2Count+3] = fy;
                    trailCounts[bucket]++;
				}
			}
            lastPos[0] = tmpPos[0];
            lastPos[1] = tmpPos[1];
			lastX = fx;
            lastY = fy;
		}
        // Antialiasing is used for strokes only when the smaller side is 720 px or less.
        if (minSize <= 720)
            paint.setAntiAlias(true);
        tintMode = true;
		int maxLinePoints = 0;
        paint.setStyle(Paint.Style.STROKE);
		if (drawTarget) {
            paint.setAntiAlias(true);
			paint.setStrokeCap(Paint.Cap.ROUND);
            tintMode = true;
			paletteIndex = 6;
            // Layered glow: penWidth*3 passes, each narrower and brighter in palette 6. For
            // penWidth 2, pass 0 has width 32 and alpha 0.0625, and pass 5 has width 7 and alpha
            // 0.375. A sharp palette-5 core line of width penWidth follows.
            for (int i = 0; i < penWidth*3; ++i) {
				paint.setStrokeWidth((penWidth*3-i)*5+penWidth);
                setColorAlpha((i+1)*penScale*0.125f);
				canvas.drawPath(trailPath, paint);
			}
			paletteIndex = 5;
            paint.setStrokeWidth(penWidth);
            paint.setStrokeCap(Paint.Cap.BUTT);
            setColorAlpha(1);
			canvas.drawPath(trailPath, paint);
		}
		else {
            float weightIncrement = 1.0f;
            if (outroActive && intensity > 0 && intensity < 0.5f)
				weightIncrement = 1.0f + 10.0f*(0.5f-intensity);
            // With penWidth2 5, bDensity is 52. Bucket 56 then gets weight 2 and bucket 255 gets
            // weight 5, so brighter segments are drawn thicker.
            int bDensity = 255/penWidth2 + 1;
            for (int x = 56; x < 256; ++x) {
                if (trailCounts[x] > 0) {
                    float lineWeight = x/bDensity + 1;
                    // In the outro every kept bucket is drawn at full colour; otherwise the bucket
                    // number sets the brightness.
                    if (outroActive)
                        setColorAlpha(1);
                    else
                        setColorAlpha(x/255.0f);
                    paint.setStrokeWidth(lineWeight);
					int a = 4*trailCounts[x];
					canvas.drawLines(trailBuckets[x], 0, a, paint);
                    if (trailCounts[x] > maxLinePoints)
                        maxLinePoints = trailCounts[x];
				}
			}
		}

        // Returns setColorAlpha to scaling colour channels for later callers.
        tintMode = false;

        paint.setAntiAlias(false);

        int particles = 0;
		if (animate) {
			for (int i = 0; i < particleSize.length; i++) {
                // Only slots with alpha above 128 are live; spent or never-used slots are skipped.
                if (particleAlpha[i] > 128) {
                    int p = particleSize[i];
					// Alternating between the frame and two frames smaller, and skipping one frame
					// in four per particle, makes the particles twinkle.
					p += ((frameCount+i)%2)*2;

					if ((frameCount+i)%4 != 0)
                        drawSprite(p, particlePos[i][0], particlePos[i][1], particleAlpha[i], 0);
                    // Past frame 6 the fade accelerates: starting at 255, alpha goes 253, 249,
                    // 241, 225, 193, 129, 1, so the particle dies after seven frames.
                    if (particleSize[i] > sizes.length-7)
                        particleAlpha[i] -= 257-particleAlpha[i];
					particleAge[i]++;
					// Every 4 frames the sprite shrinks one step, and past frame 9 it dies
					// outright.
					if (particleAge[i]%4 == 0) {
                        particleSize[i]++;
                        if (particleSize[i] > sizes.length-4)
                            particleAlpha[i] = 0;
                    }
                    particles++;
				}
			}
		}
		paint.setAntiAlias(false);
        paint.setXfermode(oldXfer);
        if (showDebug)
            debugText = "buffer use : line="+(maxLinePoints*100/200)+"% mc="+(particles*100/particleAlpha.length)+"%";
		++frameCount;
	}

    public void setPaletteIndex(int p) {
        paletteIndex = p;
    }

	/**
	 * Draws the cached glow of the given size frame at (x, y). On a cache miss it builds a white
	 * master at 4x resolution (for r 37, 300x300), filter-scales it to (2r+1)², copies it into the
	 * palette column and tints it with SRC_IN, which keeps the glow's alpha and replaces its
	 * colour. Palette 1 is re-tinted on every call, so changing tint colours always show. A
	 * nonzero tint overrides the palette colour.
	 */
	public void drawSprite(int sizeFrame, float x, float y, int alpha, int tint) {
        int r = sizeRadii[sizeFrame];
        boolean draw = spriteCache[sizeFrame][paletteIndex] == null || spriteCache[sizeFrame][paletteIndex].isRecycled();
        if (draw) {
            if (spriteCache[sizeFrame][0] == null || spriteCache[sizeFrame][0].isRecycled()) {
                // render at 4x size, then scale down for a smooth sprite
                Bitmap bm = Bitmap.createBitmap((r*2+1)*4, (r*2+1)*4, Bitmap.Config.ARGB_8888);
                Canvas oldCanvas = canvas;
                // drawGlow draws on this.canvas, so the field is swapped for the bitmap canvas and
                // restored below.
                canvas = new Canvas(bm);
                paint.setColor(-1);
                drawGlow(r*4, r*4, r*4, sizeFrame == 0 ? 0.99f : 1, 0.036f, 255);

                spriteCache[sizeFrame][0] = Bitmap.createBitmap(r * 2 + 1, r * 2 + 1, Bitmap.Config.ARGB_8888);
                Canvas drawCanvas = new Canvas(spriteCache[sizeFrame][0]);
                matrix.reset();
                matrix.postScale(0.25f, 0.25f);
                paint.setFilterBitmap(true);
                paint.setAlpha(255);
                drawCanvas.drawBitmap(bm, matrix, paint);
                canvas = oldCanvas;
                bm.recycle();
            }
            spriteCache[sizeFrame][paletteIndex] = spriteCache[sizeFrame][0].copy(Bitmap.Config.ARGB_8888, true);
        }
        if (draw || paletteIndex == 1) {
            Canvas drawCanvas = new Canvas(spriteCache[sizeFrame][paletteIndex]);
            paint.setAlpha(255);
            if (tint == 0)
                drawCanvas.drawColor(Color.rgb(palette[paletteIndex][0], palette[paletteIndex][1], palette[paletteIndex][2]), PorterDuff.Mode.SRC_IN);
            else
                drawCanvas.drawColor(tint, PorterDuff.Mode.SRC_IN);
        }

		paint.setAlpha(alpha);
        if (rotation != 0) {
            matrix.reset();
            // Rotates about the sprite centre (r, r), then moves that centre to (x, y).
            matrix.postRotate(rotation, r, r);
            matrix.postTranslate(x-r, y-r);
			canvas.drawBitmap(spriteCache[sizeFrame][paletteIndex], matrix, paint);
		}
		else
            canvas.drawBitmap(spriteCache[sizeFrame][paletteIndex], x-r, y-r, paint);
	}

    /**
     * Builds the curve for number e with the given seed; any unlisted number falls back to
     * SinCosWave. It then applies the current size, fills trail from the curve's grid and resets
     * animation state. The ring is filled with 999.9, far outside the ±0.9999 range that addTouch
     * stores. ringHead and ringCount are left unchanged.
     */
    public void setEffect(int seed, int e) {
        switch (e) {
            case -1:
                effect = new EndingCurve(seed);
                break;
            case 0:
                effect = new ProportionCurve(seed);
                break;
            case 1:
                effect = new CircleCurve(seed);
                break;
            case 2:
                effect = new CircleCosineMap(seed);
                break;
            case 3:
                effect = new InverseCurve(seed);
                break;
            case 4:
                effect = new LissajousCurve(seed);
                break;
            case 5:
                effect = new SierpinskiGasket(seed);
                break;
            case 6:
                effect = new ArchimedesSpiral(seed);
                break;
            case 7:
                effect = new CosCurve(seed);
                break;
            case 8:
                effect = new TangentialLineCurve(seed);
                break;
            case 9:
                effect = new EmotionCurve(seed);
                break;
            case 10:
                effect = new PolygonCurve(seed);
                break;
            case 11:
                effect = new GravityCurve(seed);
                break;
            case 12:
                effect = new Trochoid(seed);
                break;
            case 13:
                effect = new XYProduct(seed);
                break;
            case 14:
                effect = new TangentCurve(seed);
                break;
            case 15:
                effect = new TimeOfDayCurve(seed);
                break;
            case 16:
                effect = new LissajousMorphing(seed);
                break;
            case 17:
                effect = new ComplexInverseMap(seed);
                break;
            case 18:
                effect = new CompassCurve(seed);
                break;
            case 19:
                effect = new BinaryDigits(seed);
                break;
            case 20:
                effect = new HeartCurve(seed);
                break;
            case 21:
                effect = new ParabolaCurve(seed);
                break;
            case 22:
                effect = new TangentInversion(seed);
                break;
            case 23:
                effect = new MineSweeperCurve(seed);
                break;
            case 24:
                effect = new RoundedPolygon(seed);
                break;
            case 25:
                effect = new BlackholeLens(seed);
                break;
            case 26:
                effect = new KochCurve(seed);
                break;
            case 27:
                effect = new CubicCurve(seed);
                break;
            case 28:
                effect = new Ellipse(seed);
                break;
            case 29:
                effect = new RollingPolygonCurve(seed);
                break;
            case 30:
                effect = new CatmullRomSpline(seed);
                break;
            case 31:
                effect = new StepCurve(seed);
                break;
            case 32:
                effect = new PowerCurve(seed);
                break;
            case 33:
                effect = new UrchinCurve(seed);
                break;
            case 34:
                effect = new TreeCurve(seed);
                break;
            case 35:
                effect = new CirclesThrough3Points(seed);
                break;
            case 36:
                effect = new ClothoidCurve(seed);
                break;
            case 37:
                effect = new Wave3D(seed);
                break;
            case 38:
                effect = new TrochoidCurve(seed);
                break;
            case 39:
                effect = new MeteorShowerCurve(seed);
                break;
            case 40:
                effect = new FlowerCurve(seed);
                break;
            case 41:
                effect = new UniformBSpline(seed);
                break;
            case 42:
                effect = new TwirlCurve(seed);
                break;
            case 43:
                effect = new LagrangeInterpolation(seed);
                break;
            case 44:
                effect = new FourCircles(seed);
                break;
            case 45:
                effect = new CircleDance(seed);
                break;
            case 46:
                effect = new SinCosWave(seed);
                break;
            case 47:
                effect = new LogicGateCurve(seed);
                break;
            case 48:
                effect = new CircleTangentMap(seed);
                break;
            case 49:
                effect = new FourierCurve(seed);
                break;
            default:
                effect = new SinCosWave(seed);
                break;
        }
        effect.setBounds(width, height, scaleX, scaleY);
        effect.initGrid(trail);

        for (int i = 0; i < ring.length; ++i) {
            ring[i][0] = 999.9f;
            ring[i][1] = 999.9f;
        }
        rotation = 0;
        zoom = 1;
        outroActive = false;
        intensity = 0;

        effect.randomizePoints();
        timeElapsed = 0;
        lastFrameTime = 0;

        frameCount = 0;
    }

    /**
     * Stores the drawing rectangle and recomputes the sprite radii from the new minSize. Already
     * cached sprite bitmaps keep their sizes.
     */
    public void setSize(int x, int y, int w, int h, int at, int tHeight) {
        offsetX = x;
        offsetY = y;
        height = h;
        width = w;
        scaleX = at/(float)width;
        scaleY = tHeight/(float)height;
        minSize = Math.min(w, h);
        if (effect != null)
            effect.setBounds(width, height, scaleX, scaleY);

        for (int i = 0; i < sizes.length; ++i)
            sizeRadii[i] = minSize/sizes[i]+1;
    }

    public void setTarget(Canvas c, Paint p) {
        canvas = c;
        paint = p;
    }

    public void setDebug(boolean d) {
        showDebug = d;
    }

    public Paint getPaint() {
        return paint;
    }

    public void setZoom(float z) {
        zoom = z;
    }

    /**
     * Draws a colour-cycling touch highlight in palette 1. Each channel is a triangle wave with a
     * 384 ms period, offset by 128 and 255 ms and clamped to 64..255; at 0 ms this gives rgb(255,
     * 127, 128). A positive time draws the large sprite at the newest touch with alpha min(time,
     * 255). Otherwise the second sprite steps through the trail slots every 512 ms, its alpha
     * rising from 0 to 255 and back within each step.
     */
    public void spawnTouchFx(int time) {
        if (active) {
            paletteIndex = 1;
            int r = AppUtils.clampInt((int) AppUtils.absLong(timeElapsed%384-191)+64, 64, 255);
            int g = AppUtils.clampInt((int) AppUtils.absLong((timeElapsed+128)%384-191)+64, 64, 255);
            int b = AppUtils.clampInt((int) AppUtils.absLong((timeElapsed+255)%384-191)+64, 64, 255);
            if (time > 0) {
                if (time > 255)
                    time = 255;
                float fx = (0.5f + ring[ringHead][0]/2f)*width;
                float fy = (0.5f + ring[ringHead][1]/2f)*height;
                drawSprite(0, offsetX + fx, offsetY + fy, time, Color.rgb(r, g, b));
            }
            else {
                int tail = (int)((timeElapsed/512)%(effect.shape));
                int alpha = AppUtils.clampInt((int)(255 - AppUtils.absLong(timeElapsed%512-255)), 0, 255);
                float fx = (0.5f + trail[tail][0]/2f)*width;
                float fy = (0.5f + trail[tail][1]/2f)*height;
                drawSprite(1, offsetX + fx, offsetY + fy, alpha, Color.rgb(r, g, b));
            }
        }
    }

    public String debugText;

    public void markTimeReset() {
        timeReset = true;
    }

    public void setIntensity(float p) {
        intensity = p;
	}

    /**
     * Marks every initial point of the curve with the largest sprite in palette 5 at the given
     * alpha; paletteIndex stays 5 afterwards.
     */
    public void drawTrail(int time) {
        for (int x = 0; x < effect.shape; ++x) {
            float fx = (0.5f + effect.initialPoints[x][0]/2f)*width;
            float fy = (0.5f + effect.initialPoints[x][1]/2f)*height;
			paletteIndex = 5;
			drawSprite(0, offsetX + fx, offsetY + fy, time, 0);
        }
	}

    public long getTime() {
        return timeElapsed;
    }

    public void resetTouch() {
        resetPending = true;
    }

    public Graph getEffect() {
        return effect;
    }

    /**
     * Delegates to the curve's own completion test on the current trail, unlike isFinished, which
     * only checks time.
     */
    public boolean hasFinished() {
        return effect.isFinished(trail);
    }

    public boolean isActive() {
        return active;
    }

    public void deactivate() {
        active = false;
    }

    /**
     * True after threshold4. Between threshold3 and threshold4 it blinks ever faster: with D = (t4
     * - t3)/50 and R = (t4 - t)/50 + 1, it shows when D % R <= 9. With a 5000 ms window (D 100),
     * 1000 ms before the end gives 100 % 21 = 16 (hidden), and 500 ms before gives 100 % 11 = 1
     * (shown).
     */
    public boolean shouldShow() {
        return timeElapsed > effect.threshold4 || (timeElapsed > effect.threshold3 && (effect.threshold4-effect.threshold3)/50%(((effect.threshold4-timeElapsed)/50+1)) <= 9);
    }

    public boolean isFinished() {
        return timeElapsed > effect.threshold4;
    }

    /**
     * alpha ramps 0..1 over threshold1. skip ramps 0..1 from threshold3 to threshold4, and its
     * fourth power lifts speed from 1 to 4. fSpeed rises as a square root to 0.9 by threshold2, or
     * is 1 in the outro. fSpeed is passed as drawFrame's alpha and alpha as its skip. At time 0
     * the alpha argument is 0, which the alpha > 0 check in drawFrame excludes before dividing by
     * it.
     */
    public void drawStep() {
        float alpha = Math.min(1, timeElapsed/(float)effect.threshold1);
        float skip = AppUtils.clampFloat((float)(timeElapsed - effect.threshold3)/(effect.threshold4-effect.threshold3), 0, 1);
        float skip2 = skip*(skip*skip*skip);
        float speed = 1.0f + 3.0f*skip2;
        float fSpeed = FloatMath.sqrt(Math.min(1, timeElapsed/(float)effect.threshold2))*0.90f;
        if (outroActive)
            fSpeed = 1;
        drawFrame(fSpeed, alpha, speed, true, false);
	}

    /**
     * Switches drawFrame to its outro brightness mapping and fixed burst size, and lets the curve
     * clear the trail points.
     */
    public void startOutro() {
        outroActive = true;
        intensity = 0;
        effect.clearPoints(trail);
    }
}
