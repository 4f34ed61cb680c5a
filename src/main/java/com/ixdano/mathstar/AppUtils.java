package com.ixdano.mathstar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * commonモジュールの集約化としてutilityクラスに関数を集める。
 */
public class AppUtils
{
	/**
	 * 値を範囲内に収める。
	 * @param value 値。
	 * @param minValue 最小値。
	 * @param maxValue 最大値。
	 * @return 範囲内に収めた値。
	 */
	public static float clampFloat(float value, float minValue, float maxValue)
	{
		// If minValue exceeds maxValue the result is maxValue.
		float clamped = value < minValue ? minValue : value;
		return clamped > maxValue ? maxValue : clamped;
	}

	/**
	 * 値を範囲内に収める。
	 * @param value 値。
	 * @param minValue 最小値。
	 * @param maxValue 最大値。
	 * @return 範囲内に収めた値。
	 */
	public static int clampInt(int value, int minValue, int maxValue)
	{
		int clamped = value < minValue ? minValue : value;
		return clamped > maxValue ? maxValue : clamped;
	}
	
	/**
	 * absの実装。
	 * @param num 値。
	 * @return 絶対値。
	 */
	public static long absLong(long num)
	{
		// Long.MIN_VALUE has no positive counterpart and comes back unchanged.
		return num < 0 ? -num : num;
	}

	/**
	 * Google Play - All developer appページへジャンプする。
	 */
	public static void openDeveloperPage(Context context)
	{
		//Google play のURIスキームに従う 
		Uri uri = Uri.parse("market://search?q=pub:example-publisher");

		//開くページを指定するインテントを作成
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try
		{
			// Marketアプリ に渡して起動してもらう
			context.startActivity(intent); 
		}
		catch (Exception e)
		{        
			// アプリが無い場合はToastで通知
			Toast.makeText(context, "Can't jump to the GooglePlay!", Toast.LENGTH_LONG).show();
		} 
	}
	
	/**
	 * ダイアログを表示する。
	 * @param receiverId コールバックに渡す識別ID。
	 * @param title タイトル。
	 * @param message メッセージ。
	 * @param context 表示に使うContext。
	 * @param type OK・YesNo。
	 * @param receiver ダイアログ終了時に呼び出すコールバックを実装するInterface。
	 */
	public static void showDialog(
		String receiverId,
		String title,
		String message,
		Context context,
		DialogType type, 
		DialogCallback receiver
	)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(title);
		builder.setMessage(message);

		// YesNo gets Yes and No buttons and Ok gets a single button; with any other type only the
		// cancel callback can fire.
		if (type == DialogType.YesNo)		
			builder.setPositiveButton(context.getString(R.string.yes), new YesClickListener(receiver, receiverId));
		if (type == DialogType.Ok)		
			builder.setPositiveButton(context.getString(R.string.ok), new OkClickListener(receiver, receiverId));
		if (type == DialogType.YesNo)
			builder.setNegativeButton(context.getString(R.string.no), new NoClickListener(receiver, receiverId));
		
		builder.setOnCancelListener(new CancelListener(receiver, receiverId));

		builder.create().show();
	}

	/**
	 * Google Playのこのアプリのページへジャンプする。
	 */
	public static void openStoreListing(Context context)
	{
		//Google play のURIスキームに従う 
		Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName());

		//開くページを指定するインテントを作成
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try
		{
			// Marketアプリ に渡して起動してもらう
			context.startActivity(intent); 
		}
		catch (Exception e)
		{        
			// アプリが無い場合はToastで通知
			Toast.makeText(context, "Can't jump to the GooglePlay!", Toast.LENGTH_LONG).show();
		} 
	}
	
}
