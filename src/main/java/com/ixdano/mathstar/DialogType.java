package com.ixdano.mathstar;

/**
 * ダイアログのボタン構成指定用列挙体。
 */
enum DialogType
{
	/** はい・いいえボタン。 */
	YesNo,
	/** OKボタン。 */
	Ok
}
