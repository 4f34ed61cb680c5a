package com.ixdano.mathstar;

/**
 * ダイアログボタン押下時のコールバックI/Fを定義する。
 */
public interface DialogCallback
{
	/**
	 * ダイアログ結果発生時のハンドラ。
	 * @param receiverId レシーバ識別ID。
	 * @param result 結果。
	 */
	public void onDialogResult(String receiverId, DialogResult result);
}
