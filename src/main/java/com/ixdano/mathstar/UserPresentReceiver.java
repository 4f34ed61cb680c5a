/*
 * Runs on the unlock that ScreenStateReceiver waits for: it restores the game state, then
 * unregisters itself from the activity.
 */
package com.ixdano.mathstar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class UserPresentReceiver extends BroadcastReceiver
{
	final MainActivity activity;
	
	/**
	 * Ctor.
	 * @param activity 通知先のActivity。
	 */
	UserPresentReceiver(MainActivity activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.i("event", "Screen Unlocked!");
		
		// ロック解除されたのでresumeし、自身の登録を解除する
		activity.gameView.loadState();
		// Unregistering here means a later unlock restores nothing unless the screen-on path
		// registers this receiver again.
		activity.unregisterReceiver(activity.userPresentReceiver);
	}
}
