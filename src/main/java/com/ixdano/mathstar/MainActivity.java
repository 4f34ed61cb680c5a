/*
 * Hosts the game: a GameView fills a frame, and a 50dp ad banner is laid over its top. onCreate
 * also makes an interstitial and registers one receiver for screen on and off broadcasts, which
 * onDestroy unregisters. Keys go to GameView first. The view, banner and interstitial sit in
 * package-visible fields so other classes of the game can reach them through the activity.
 */
package com.ixdano.mathstar;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * ゲーム画面を表示するActivity。
 * 上部50dpに広告バナーを重ねる。
 */
public class MainActivity extends Activity
{
	GameView gameView = null;
	UserPresentReceiver userPresentReceiver = null;
	AdView adView = null;
	InterstitialAd interstitial = null;
	private ScreenStateReceiver screenStateReceiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		gameView = new GameView(this);
		userPresentReceiver = new UserPresentReceiver(this);

		// 広告バナー
		adView = new AdView(this);
		adView.setAdListener(new AdEventListener(this));
		float density = getResources().getDisplayMetrics().density;
		FrameLayout layout = new FrameLayout(this);
		layout.addView(gameView);
		// The height is 50dp turned into pixels; at xxhdpi's density of 3 that is 150 px.
		layout.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (50 * density), Gravity.TOP));
		setContentView(layout);
		adView.loadAd();
		interstitial = new InterstitialAd();

		// 画面ON/OFFの通知
		screenStateReceiver = new ScreenStateReceiver(this);
		// One receiver takes both the off and the on action.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenStateReceiver, filter);
	}

	@Override
	protected void onDestroy()
	{
		unregisterReceiver(screenStateReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// GameView sees each key first; only keys it does not consume reach Activity's default
		// handling.
		return gameView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	boolean isKeyguardLocked()
	{
		return ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
	}

	/**
	 * 広告のエラーコード名を取得する。
	 */
	String errorCodeName(int errorCode)
	{
		// Codes not listed are reported by their number, so an unexpected failure still shows in
		// the log.
		switch (errorCode)
		{
			case 0:
				return "Internal error";
			case 1:
				return "Invalid request";
			case 2:
				return "Network error";
			case AdListener.ERROR_CODE_NO_FILL:
				return "No fill";
			default:
				return "Unknown error " + errorCode;
		}
	}
}
