package com.ixdano.mathstar;

/**
 * ダイアログの結果として使う列挙体。
 */
enum DialogResult
{
	/** OKボタン。 */
	Ok,
	/** キャンセル。 */
	Cancel,
	/** はい。 */
	Yes,
	/** いいえ。 */
	No
}
