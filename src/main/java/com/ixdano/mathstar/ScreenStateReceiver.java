/*
 * Pauses the game when the screen turns off. When the screen turns back on, it restores game state
 * at once if the keyguard is not locked. Otherwise it registers the activity's unlock receiver to
 * restore the state after the user unlocks.
 */
package com.ixdano.mathstar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

class ScreenStateReceiver extends BroadcastReceiver
{
	final MainActivity activity;
	
	/**
	 * Ctor.
	 * @param activity 通知先のActivity。
	 */
	ScreenStateReceiver(MainActivity activity)
	{
		super();
		this.activity = activity;
	}

	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.i("action", intent.getAction());
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
		{
			// 画面OFFで一時停止
			activity.gameView.pause();
		}
		else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()))
		{
			if (!activity.isKeyguardLocked())
			{
				activity.gameView.loadState();
			}
			else
			{
				// ロック中はUSER_PRESENTを待ってresumeを呼ぶ。
				IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
				// UserPresentReceiver restores the state and then unregisters itself on unlock,
				// which pairs with this registration.
				activity.registerReceiver(activity.userPresentReceiver, filter);
			}
		}
	}
}
