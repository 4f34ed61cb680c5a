/*
 * Plays the game end to end through Play: each test starts MainActivity with its surface, feeds
 * taps, keys, dialog answers and broadcasts, and lets game time pass. It then checks three things:
 * the mode history the game logs under changeMode, pixels of the drawn screen bitmap, and saved
 * preferences. Progress is set up beforehand by writing clear counts into preferences. GameView's
 * static board is read by reflection to find the target.
 */
package com.ixdano.mathstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** One test a job of the game, played through MainActivity as the start plays it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Play.Screen.class, qualifiers = "w360dp-h640dp-xxhdpi")
public class JobsTest
{
	/**
	 * A fresh Play per test; its activity exists only after start().
	 */
	private final Play play = new Play();
	/**
	 * Kept so tearDown can undo the French locale the help test sets.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void tearDown() throws Exception
	{
		// Destroys the surface and joins the game thread, so no loop keeps drawing into the next
		// test.
		play.stop();
		Locale.setDefault(locale);
	}

	private SharedPreferences prefs()
	{
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private void cleared(int stages)
	{
		SharedPreferences.Editor editor = prefs().edit();
		for (int i = 0; i < stages; i++)
		{
			// Marks stages 0 to stages-1 of level 0 as cleared once with a best time of 10; e.g.
			// cleared(2) writes ClearCnt0_0, BestTime0_0, ClearCnt0_1 and BestTime0_1.
			editor.putInt("ClearCnt0_" + i, 1).putFloat("BestTime0_" + i, 10f);
		}
		// commit is synchronous, so the values are written before the activity starts.
		editor.commit();
	}

	private List<String> logs(String tag)
	{
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
	}

	private int mode()
	{
		List<String> modes = logs("changeMode");
		// The current mode is the last value logged, as an int; -1 means no change has been logged
		// yet.
		return modes.isEmpty() ? -1 : Integer.parseInt(modes.get(modes.size() - 1));
	}

	/** Waits up to ms of game time for the mode. */
	private void until(int mode, long ms, long step) throws Exception
	{
		// Steps game time until the mode shows up or ms runs out, then lets 100 ms more pass; if
		// the mode never comes, the assertion shows the last one. E.g. until(M_GAME, 2000, 50)
		// runs at most 40 steps.
		for (long t = 0; t < ms && mode() != mode; t += step)
		{
			play.idle(step, step);
		}
		play.idle(100);
		assertEquals(mode, mode());
	}

	private static StarRenderer board()
	{
		return ReflectionHelpers.getStaticField(GameView.class, "board");
	}

	/** A point of the board as a fraction of the 1080x1920 screen. */
	private static float[] screen(float[] p)
	{
		// The board is a 1080 px square starting 495 px down the 1920 px screen; e.g. board centre
		// (0,0) gives (0.5, (495+540)/1920 ≈ 0.539).
		return new float[] {(p[0] + 1) / 2, (495 + (p[1] + 1) / 2 * 1080) / 1920};
	}

	/** The colour at a point of the board given as fractions of it. */
	private static int pixel(Bitmap screen, float x, float y)
	{
		return screen.getPixel((int) (x * 1080), (int) (495 + y * 1080));
	}

	private void startStage() throws Exception
	{
		play.start();
		play.idle(1000);
		// Tapping here on the title starts the stage.
		play.tap(0.5f, 0.632f);
		until(GameView.M_GAME, 2000, 50);
		play.idle(500);
	}

	private void touchTarget() throws Exception
	{
		// The target's first point, turned into screen fractions, so a single touch can land on
		// it.
		float[] target = screen(board().getEffect().initialPoints[0]);
		play.touch(MotionEvent.ACTION_DOWN, target[0], target[1]);
	}

	@Test
	public void launchShowsTheTitleWithTheBanner() throws Exception
	{
		play.start();
		play.idle(1000);
		assertEquals(GameView.M_MENU, mode());
		int title = pixel(play.screen(), 0.5f, 0.24f);
		// The title is expected to be reddish: red above 150, blue under 120.
		assertTrue(Color.red(title) > 150 && Color.blue(title) < 120);
		ViewGroup.LayoutParams banner = play.activity.adView.getLayoutParams();
		assertEquals(150, banner.height);
		assertEquals("Proportion", board().getEffect().name);
	}

	@Test
	public void startPlaysTheStageWithItsMusic() throws Exception
	{
		startStage();
		// The history must pass through the menu-to-game transition, not only end in play.
		assertTrue(logs("changeMode").contains("" + GameView.M_TR_MENU_GAME));
		assertTrue(logs("mediaPlayer").contains("started:" + R.raw.bluenoise));
	}

	@Test
	public void touchesMoveThePoint() throws Exception
	{
		startStage();
		play.touch(MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
		play.touch(MotionEvent.ACTION_MOVE, 0.2f, 0.4f);
		play.idle(200);
		float[] point = board().getEffect().points[0];
		assertEquals(-0.6f, point[0], 0.01f);
		// Screen y 0.4 is 768 px, and (768-495)/1080*2-1 ≈ -0.494 on the board; screen x 0.2 gives
		// board x 0.2*2-1 = -0.6.
		assertEquals((0.4f * 1920 - 495) / 1080 * 2 - 1, point[1], 0.01f);
	}

	@Test
	public void clearingSavesTheBestTimeAndGoesOn() throws Exception
	{
		startStage();
		touchTarget();
		// By the outro, the clear count, play count and best time of level 0 stage 0 are saved.
		until(GameView.M_OUTRO, 3000, 50);
		assertEquals(1, prefs().getInt("ClearCnt0_0", 0));
		assertEquals(1, prefs().getInt("PlayCnt0_0", 0));
		assertTrue(prefs().getFloat("BestTime0_0", -1) >= 0);
		assertTrue(logs("Analytics").stream().anyMatch(line -> line.startsWith("clear/level0/stage0/")));
		// The outro then leads on to the next stage, Circle.
		until(GameView.M_GAME, 8000, 200);
		assertEquals("Circle", board().getEffect().name);
	}

	@Test
	public void failingShowsTheStarsThenReturnsToTheTitle() throws Exception
	{
		startStage();
		// Left alone, the stage fails; up to 100 s of game time is allowed, in 2 s steps.
		until(GameView.M_FAILED, 100000, 2000);
		assertTrue(logs("Analytics").contains("gameover/level0/stage0/1"));
		play.idle(1000);
		int failed = pixel(play.screen(), 0.5f, 0.6f);
		assertTrue(Color.red(failed) > Color.green(failed) + 40);
		play.tap(0.5f, 0.5f);
		until(GameView.M_MENU, 4000, 100);
		play.idle(100);
		// No interstitial loads under the test, so the return to the title only logs that none was
		// ready.
		assertTrue(logs("Ads").contains("interstitial asked for: none loaded"));
	}

	@Test
	public void backInPlayAsksBeforeReturningToTheTitle() throws Exception
	{
		startStage();
		play.key(KeyEvent.KEYCODE_BACK);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// No keeps the stage running; the second Back followed by Yes returns to the title.
		play.answer(AlertDialog.BUTTON_NEGATIVE);
		play.idle(300);
		assertEquals(GameView.M_GAME, mode());
		play.key(KeyEvent.KEYCODE_BACK);
		play.answer(AlertDialog.BUTTON_POSITIVE);
		until(GameView.M_MENU, 1000, 50);
	}

	@Test
	public void plusAndMinusCycleTheUnlockedStages() throws Exception
	{
		cleared(1);
		play.start();
		play.idle(1000);
		int plus = pixel(play.screen(), 0.475f, 0.475f);
		// With stage 0 cleared, the title opens on stage 1 and draws the plus sign green.
		assertTrue(Color.green(plus) > Color.red(plus) + 50);
		assertEquals("Circle", board().getEffect().name);
		// The tap at 0.505 steps back to stage 0; the tap at 0.665 steps forward again.
		play.tap(0.505f, 0.547f);
		assertEquals("Proportion", board().getEffect().name);
		play.tap(0.665f, 0.547f);
		assertEquals("Circle", board().getEffect().name);
	}

	@Test
	public void plusAndMinusAreDisabledBeforeAClear() throws Exception
	{
		play.start();
		play.idle(1000);
		int plus = pixel(play.screen(), 0.475f, 0.475f);
		// Before any clear the sign is grey, green and red within 20 of each other, and neither
		// tap changes the stage.
		assertTrue(Math.abs(Color.green(plus) - Color.red(plus)) < 20);
		play.tap(0.505f, 0.547f);
		play.tap(0.665f, 0.547f);
		assertEquals("Proportion", board().getEffect().name);
	}

	@Test
	public void reviewNoOnlyRemembersTheAnswer() throws Exception
	{
		play.start();
		// The answer is fed straight to GameView; No starts no activity and is logged.
		play.activity.gameView.onDialogResult("go_to_review", DialogResult.No);
		assertEquals(null, shadowOf(play.activity).getNextStartedActivity());
		assertTrue(logs("Analytics").contains("ui/review/no/0"));
		play.stop();
		assertTrue(prefs().getBoolean("CheckReview", false));
	}

	@Test
	public void soundButtonTurnsSoundOffAndIsSaved() throws Exception
	{
		play.start();
		play.idle(1000);
		// The sound button; once sound is off its mark is drawn red and the Sound preference is
		// saved as false.
		play.tap(0.865f, 0.547f);
		play.idle(300);
		int mark = pixel(play.screen(), 0.865f, 0.515f);
		assertTrue(Color.red(mark) > 150 && Color.green(mark) < 100);
		play.stop();
		assertFalse(prefs().getBoolean("Sound", true));
	}

	@Test
	public void helpShowsTheHelpStringsAndGoesBack() throws Exception
	{
		Locale.setDefault(Locale.FRENCH);
		play.start();
		play.idle(1000);
		play.tap(0.28f, 0.716f);
		until(GameView.M_HELP, 2000, 50);
		play.idle(600);
		Bitmap screen = play.screen();
		int bright = 0;
		for (int x = 20; x < 500; x++)
		{
			for (float y = 0.04f; y < 0.08f; y += 0.002f)
			{
				// Counts pixels with red above 200 in a strip near the top of the board, about 480
				// columns by 20 rows; more than 100 must be bright for the help text to count as
				// drawn.
				bright += Color.red(pixel(screen, x / 1080f, y)) > 200 ? 1 : 0;
			}
		}
		assertTrue(bright > 100);
		play.key(KeyEvent.KEYCODE_BACK);
		until(GameView.M_MENU, 2000, 50);
	}

	@Test
	public void demoStartsWhenTheTitleIsLeftAlone() throws Exception
	{
		play.start();
		// Left on the title, the game enters the demo within 17 s; a tap then returns at once to
		// the title.
		until(GameView.M_DEMO, 17000, 500);
		play.tap(0.5f, 0.2f);
		assertEquals(GameView.M_MENU, mode());
	}

	@Test
	public void appButtonOpensTheDevelopersStorePage() throws Exception
	{
		play.start();
		play.idle(1000);
		play.tap(0.69f, 0.716f);
		Intent intent = shadowOf(play.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertTrue(intent.getData().toString().startsWith("market://search"));
	}

	@Test
	public void sixTapsOnTheLogoToggleDebug() throws Exception
	{
		play.start();
		play.idle(1000);
		for (int i = 0; i < 6; i++)
		{
			// Six logo taps turn debug mode on, after which the board's debug text reports its
			// buffer use.
			play.tap(0.5f, 0.792f);
		}
		play.idle(300);
		assertTrue(logs("Analytics").contains("ui/title/debug/0"));
		assertTrue(board().debugText.startsWith("buffer use"));
	}

	@Test
	public void progressIsLoadedAndSavedUnderOneKey() throws Exception
	{
		cleared(50);
		prefs().edit().putInt("PlayCnt0_3", 5).commit();
		play.start();
		play.idle(1000);
		int total = pixel(play.screen(), 0.69f, 0.905f);
		// Fifty clears give a total drawn in purple: red above 100, blue above 150, green under
		// 100.
		assertTrue(Color.red(total) > 100 && Color.blue(total) > 150 && Color.green(total) < 100);
		play.stop();
		// Stage 3's play count and stage 49's clear count survive a load and a save.
		assertEquals(5, prefs().getInt("PlayCnt0_3", 0));
		assertEquals(1, prefs().getInt("ClearCnt0_49", 0));
	}

	@Test
	public void lastStageEndsWithTheRollAndAReviewPrompt() throws Exception
	{
		cleared(49);
		startStage();
		// With 49 stages cleared, play starts on the last stage, Unknown. Clearing it runs the end
		// roll and the epilogue, and back on the title, Yes in the review dialog opens the app's
		// store page.
		assertEquals("Unknown", board().getEffect().name);
		touchTarget();
		until(GameView.M_ENDROLL, 12000, 200);
		until(GameView.M_EPILOG, 15000, 500);
		play.tap(0.5f, 0.5f);
		until(GameView.M_MENU, 4000, 200);
		play.answer(AlertDialog.BUTTON_POSITIVE);
		Intent intent = shadowOf(play.activity).getNextStartedActivity();
		assertEquals("https://play.google.com/store/apps/details?id=com.ixdano.mathstar", intent.getData().toString());
		play.stop();
		assertTrue(prefs().getBoolean("CheckReview", false));
	}

	@Test
	public void screenOffPausesAndUnlockResumes() throws Exception
	{
		play.start();
		play.idle(300);
		play.broadcast(Intent.ACTION_SCREEN_OFF);
		// Screen off stops the game thread, and settings are saved by then.
		assertFalse(gameThreadRuns(false));
		assertTrue(prefs().contains("Sound"));
		play.lock(true);
		play.broadcast(Intent.ACTION_SCREEN_ON);
		play.idle(300);
		// Screen on while the keyguard is locked leaves the game stopped; only the user-present
		// broadcast after unlocking starts it again.
		assertFalse(gameThreadRuns());
		play.lock(false);
		play.broadcast(Intent.ACTION_USER_PRESENT);
		assertTrue(gameThreadRuns(true));
	}

	/** Waits up to 2 s for the game thread to run or to end. */
	private boolean gameThreadRuns(boolean expected) throws Exception
	{
		for (int i = 0; i < 40 && gameThreadRuns() != expected; i++)
		{
			play.idle(50);
		}
		// Gives the state at the end, whether or not it matched.
		return gameThreadRuns();
	}

	private boolean gameThreadRuns()
	{
		// The game counts as running while any thread has GameView.run on its stack.
		return !Play.gameThreads().isEmpty();
	}

	@Test
	public void bannerFailsToLoadAndFollowsTheBoard() throws Exception
	{
		play.start();
		play.idle(100);
		assertTrue(logs("debug").contains("onAdFailedToLoad()onAdFailedToLoad (No fill)"));
		// The banner fails to load with no fill, yet the margin GameView computes, 48 px here, is
		// still applied.
		assertEquals(48, ((ViewGroup.MarginLayoutParams) play.activity.adView.getLayoutParams()).topMargin);
	}

	@Test
	public void trackerLogsTheGamesEvents() throws Exception
	{
		play.start();
		play.idle(1000);
		play.tap(0.69f, 0.716f);
		assertTrue(logs("Analytics").contains("ui/title/other_apps/0"));
	}

	@Test
	public void screenIsKeptOnOnlyInPlay() throws Exception
	{
		play.start();
		play.idle(300);
		// The screen is kept on only in play: off on the title, on once the stage runs, off again
		// after Back and Yes.
		assertFalse(play.activity.gameView.getKeepScreenOn());
		play.tap(0.5f, 0.632f);
		until(GameView.M_GAME, 2000, 50);
		play.idle(100);
		assertTrue(play.activity.gameView.getKeepScreenOn());
		play.key(KeyEvent.KEYCODE_BACK);
		play.answer(AlertDialog.BUTTON_POSITIVE);
		play.idle(100);
		assertFalse(play.activity.gameView.getKeepScreenOn());
	}

	@Test
	public void musicFollowsTheScreen() throws Exception
	{
		cleared(10);
		play.start();
		play.idle(300);
		assertTrue(logs("mediaPlayer").contains("started:" + R.raw.bgm065));
		// The title's player is taken before the stage starts, so the test can check that it
		// reached END once bird began.
		MediaPlayer title = ReflectionHelpers.getField(ReflectionHelpers.getField(play.activity.gameView, "sound"), "musicPlayer");
		play.tap(0.5f, 0.632f);
		until(GameView.M_GAME, 2000, 50);
		assertTrue(logs("mediaPlayer").contains("started:" + R.raw.bird));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(title).getState());
	}
}
