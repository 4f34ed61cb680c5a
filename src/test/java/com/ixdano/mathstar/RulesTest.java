/*
 * Tests the helpers the game rests on without running the game. They cover sound playback held
 * back until loading and turned off by the sound switch, clamping, dialog answers reported under
 * their ids, the store link's toast fallback, and HUD drawing. Robolectric's shadows stand in for
 * SoundPool, dialogs and toasts.
 */
package com.ixdano.mathstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.SoundPool;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** SoundManager's and AppUtils' rules, which the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest
{
	private final Application context = RuntimeEnvironment.getApplication();

	@Test
	public void soundWaitsUntilItIsLoaded()
	{
		SoundManager sound = new SoundManager(context);
		sound.loadSounds();
		SoundPool pool = ReflectionHelpers.getField(sound, "soundPool");
		sound.playSound(R.raw.btn8);
		// A sound asked for before its load finishes is not played then; it plays once the pool
		// reports it loaded.
		assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.btn8));
		shadowOf(pool).notifyResourceLoaded(R.raw.btn8, true);
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.btn8));
		sound.setSoundEnabled(false);
		shadowOf(pool).clearPlayed();
		sound.playSound(R.raw.btn8);
		// With sound disabled, even a loaded sound is not played.
		assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.btn8));
	}

	@Test
	public void clampsKeepValuesInRange()
	{
		assertEquals(1f, AppUtils.clampFloat(2f, 0f, 1f), 0);
		assertEquals(0f, AppUtils.clampFloat(-2f, 0f, 1f), 0);
		// With min 1 above max 0, the result is 0, the max bound.
		assertEquals(0f, AppUtils.clampFloat(0.5f, 1f, 0f), 0);
		assertEquals(231, AppUtils.clampInt(240, 0, 231));
		assertEquals(0, AppUtils.clampInt(-5, 0, 231));
		assertEquals(7L, AppUtils.absLong(-7L));
	}

	@Test
	public void dialogsReportTheirAnswerUnderTheirId()
	{
		List<String> results = new ArrayList<>();
		DialogCallback callback = (id, result) -> results.add(id + ":" + result);
		AppUtils.showDialog("a", "title", "message", context, DialogType.Ok, callback);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppUtils.showDialog("b", "title", "message", context, DialogType.YesNo, callback);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppUtils.showDialog("c", "title", "message", context, DialogType.YesNo, callback);
		// Cancelling reports Cancel; idling the looper lets the cancel callback run before the
		// list is checked.
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("a:Ok", "b:No", "c:Cancel"), results);
	}

	@Test
	public void storeLinksToastWhenNoStoreAppIsThere()
	{
		// startActivity now fails when no activity handles the intent, so the store link falls
		// back to the toast.
		shadowOf(context).checkActivities(true);
		AppUtils.openStoreListing(context);
		assertEquals("Can't jump to the GooglePlay!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void hudDrawsZeroAndKeepsTheTextSize()
	{
		Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		HudRenderer hud = new HudRenderer();
		hud.setLayout(0, 495, 1080, 1080, 1080, 1920);
		hud.setDrawingContext(new Canvas(bitmap), paint, context.getResources());
		hud.drawInteger(0, 0.2f, 0.2f, 0.2f, 255);
		int drawn = 0;
		for (int x = 200; x < 420; x++)
		{
			// Samples screen row 495+300, x 200 to 419, for any pixel of the drawn zero.
			drawn += Color.alpha(bitmap.getPixel(x, 495 + 300)) > 0 ? 1 : 0;
		}
		assertTrue(drawn > 0);
		paint.setTextSize(40);
		hud.drawText("A line of text that is wider than the whole screen, so it is shrunk to fit it",
				0, 0, 0, 1, 255, 255, 255, 0, 0, 0, 255, false, Alignment.LEFT, true);
		// Drawing a line wider than the screen must leave the paint's text size at 40.
		assertEquals(40, paint.getTextSize(), 0);
	}
}
