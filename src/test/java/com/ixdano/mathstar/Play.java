package com.ixdano.mathstar;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The start: Robolectric, the Android host here, runs MainActivity, and this plays a script of
 * player input from -Dplay="step; step; ...". It does only the host's part: Robolectric's
 * SurfaceView hands out no canvas, so GameView's holder gets one backed by a screen-size bitmap,
 * and the surface callbacks are made as the system would make them. The game's own thread draws.
 * The app's classes are instrumented (robolectric.properties), so the game's clock is
 * Robolectric's, which wait moves on.
 *
 * Steps: tap X Y, drag X1 Y1 X2 Y2 (screen fractions), back, wait MS, yes, no,
 * screen off, lock, screen on, unlock, shot FILE.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Play.Screen.class, qualifiers = "w360dp-h640dp-xxhdpi")
public class Play
{
	/**
	 * 360×640 dp at xxhdpi (×3) is 1080×1920, matching the qualifiers.
	 */
	static final int WIDTH = 1080;
	static final int HEIGHT = 1920;

	MainActivity activity;

	/** GameView's SurfaceView, with a holder that draws into a bitmap. */
	@Implements(SurfaceView.class)
	public static class Screen extends ShadowSurfaceView
	{
		/**
		 * One holder per view, so every lock and post uses the same bitmaps.
		 */
		final Holder holder = new Holder();

		@Implementation
		protected SurfaceHolder getHolder()
		{
			return holder;
		}
	}

	static class Holder extends ShadowSurfaceView.FakeSurfaceHolder
	{
		/**
		 * The game draws into back. Each post copies it to front, so screen() never sees a
		 * half-drawn frame.
		 */
		final Bitmap back = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		final Bitmap front = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);

		@Override
		public Canvas lockCanvas()
		{
			// back is never cleared, so each frame starts from the last one's pixels.
			return new Canvas(back);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas)
		{
			// A null canvas means nothing was drawn, so front keeps the last frame.
			if (canvas != null)
			{
				// Locked against screen(), which copies front under the same lock.
				synchronized (front)
				{
					new Canvas(front).drawBitmap(back, 0, 0, null);
				}
			}
		}
	}

	@Test
	public void play() throws Exception
	{
		start();
		// With no play property, this waits 3 s and saves the title.
		for (String step : System.getProperty("play", "wait 3000; shot title.png").split(";"))
		{
			// Blank steps, as after a trailing ';', are skipped.
			if (!step.isBlank())
			{
				System.out.println("> " + step.trim());
				// Splitting on runs of whitespace lets the arguments be spaced freely.
				step(step.trim().split("\\s+"));
			}
		}
		stop();
	}

	/** Starts MainActivity and its surface, with the app's log on stdout. */
	public Play start()
	{
		ShadowLog.stream = new PrintStream(System.out, true)
		{
			@Override
			public void println(String line)
			{
				// Verbose lines are dropped, so stdout keeps the other levels.
				if (!line.startsWith("V/"))
				{
					super.println(line);
				}
			}
		};
		// Robolectric decodes no sound: each one is taken as an hour-long clip.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		// setup runs create, start and resume, so GameView's surface callback is registered before
		// the next line.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		surfaceCreated();
		return this;
	}

	Holder holder()
	{
		return ((Screen) Shadow.extract(activity.gameView)).holder;
	}

	public void surfaceCreated()
	{
		for (SurfaceHolder.Callback callback : holder().getCallbacks())
		{
			callback.surfaceCreated(holder());
			// As the system does, the size arrives right after creation, here the whole screen.
			callback.surfaceChanged(holder(), PixelFormat.RGBA_8888, WIDTH, HEIGHT);
		}
	}

	/** Destroys the surface and waits for the game thread to end. */
	public void stop() throws InterruptedException
	{
		for (SurfaceHolder.Callback callback : holder().getCallbacks())
		{
			callback.surfaceDestroyed(holder());
		}
		for (Thread thread : gameThreads())
		{
			// Waits at most 5 s per thread and goes on even if one still runs.
			thread.join(5000);
		}
	}

	/** The threads running GameView's game loop. */
	public static List<Thread> gameThreads()
	{
		return Thread.getAllStackTraces().entrySet().stream()
				.filter(entry -> Arrays.stream(entry.getValue()).anyMatch(element ->
						element.getClassName().equals(GameView.class.getName()) && element.getMethodName().equals("run")))
				.map(Map.Entry::getKey)
				.collect(Collectors.toList());
	}

	/** Lets ms of game time pass, a frame each 50 ms, running what the game posts. */
	public void idle(long ms) throws InterruptedException
	{
		idle(ms, 50);
	}

	/** Lets ms of game time pass, a frame each step ms. */
	public void idle(long ms, long step) throws InterruptedException
	{
		for (long t = 0; t < ms; t += step)
		{
			// idleFor moves Robolectric's clock by step and runs the main-looper tasks that fall
			// due. The real 50 ms sleep lets the game thread draw a frame for that time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
			Thread.sleep(50);
		}
	}

	public void touch(int action, float x, float y)
	{
		long now = SystemClock.uptimeMillis();
		// Coordinates are screen fractions scaled to pixels. Down time and event time are equal.
		MotionEvent event = MotionEvent.obtain(now, now, action, x * WIDTH, y * HEIGHT, 0);
		activity.gameView.dispatchTouchEvent(event);
		event.recycle();
		// Runs what the touch posted to the main thread before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public void tap(float x, float y)
	{
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	public void key(int keyCode)
	{
		// Sends down then up, as a key press does. MainActivity hands the down to the game first.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		shadowOf(Looper.getMainLooper()).idle();
	}

	public void answer(int button)
	{
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public void broadcast(String action)
	{
		activity.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	public void lock(boolean locked)
	{
		// Only sets the keyguard state. The unlock step also sends the user-present broadcast.
		shadowOf((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(locked);
	}

	/** What the screen shows now. */
	public Bitmap screen()
	{
		synchronized (holder().front)
		{
			// Copies under the lock, so later frames do not change the returned bitmap.
			return holder().front.copy(Bitmap.Config.ARGB_8888, false);
		}
	}

	public void shot(String file) throws Exception
	{
		try (OutputStream out = new FileOutputStream(file))
		{
			// PNG is lossless; the quality 100 has no effect on it.
			screen().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	void step(String[] s) throws Exception
	{
		switch (s[0])
		{
			case "tap":
				tap(Float.parseFloat(s[1]), Float.parseFloat(s[2]));
				break;
			case "drag":
				float x1 = Float.parseFloat(s[1]), y1 = Float.parseFloat(s[2]);
				float x2 = Float.parseFloat(s[3]), y2 = Float.parseFloat(s[4]);
				touch(MotionEvent.ACTION_DOWN, x1, y1);
				// Ten moves 50 ms apart, so a drag takes about half a second of game time.
				for (int i = 1; i <= 10; i++)
				{
					idle(50);
					touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
				}
				touch(MotionEvent.ACTION_UP, x2, y2);
				break;
			case "screen":
				// Any word but "off" turns the screen on.
				broadcast(s[1].equals("off") ? Intent.ACTION_SCREEN_OFF : Intent.ACTION_SCREEN_ON);
				break;
			case "back":
				key(KeyEvent.KEYCODE_BACK);
				break;
			case "wait":
				idle(Long.parseLong(s[1]));
				break;
			case "yes":
				answer(AlertDialog.BUTTON_POSITIVE);
				break;
			case "no":
				answer(AlertDialog.BUTTON_NEGATIVE);
				break;
			case "lock":
				lock(true);
				break;
			case "unlock":
				lock(false);
				broadcast(Intent.ACTION_USER_PRESENT);
				break;
			case "shot":
				shot(s[1]);
				break;
			default:
				// An unknown step stops the script and fails the run.
				throw new IllegalArgumentException("unknown step: " + String.join(" ", s));
		}
	}
}
