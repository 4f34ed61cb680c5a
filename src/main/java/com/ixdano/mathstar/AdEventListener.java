/*
 * Receives ad lifecycle callbacks from the Google Mobile Ads SDK and, for each, lets the base
 * listener run first and then writes a debug log line.
 */
package com.ixdano.mathstar;

import android.util.Log;

import com.google.android.gms.ads.AdListener;

class AdEventListener extends AdListener
{
	/**
	 * Kept so that a failed load's numeric error code can be logged by name instead of as a bare
	 * number.
	 */
	final MainActivity activity;
	
	/**
	 * Ctor.
	 * @param mainActivity エラー名の取得に使うActivity。
	 */
	AdEventListener(MainActivity mainActivity)
	{
		activity = mainActivity;
	}
	
	@Override
	public void onAdLoaded()
	{
		super.onAdLoaded();
		Log.d("debug","onAdLoaded()");
	}
	
	@Override
	public void onAdFailedToLoad(int errorCode)
	{
		super.onAdFailedToLoad(errorCode);
		Log.d("debug","onAdFailedToLoad()"
				+ String.format("onAdFailedToLoad (%s)", activity.errorCodeName(errorCode)));
	}
	
	@Override
	public void onAdOpened()
	{
		super.onAdOpened();
		Log.d("debug","onAdOpened()");
	}
	
	@Override
	public void onAdClosed()
	{
		super.onAdClosed();
		Log.d("debug","onAdClosed()");
	}
	
	@Override
	public void onAdLeftApplication()
	{
		super.onAdLeftApplication();
		Log.d("debug","");
	}
}
