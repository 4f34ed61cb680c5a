/*
 * Handles the negative button. It dismisses the dialog, then sends a No result with the dialog's
 * id to the callback given to the constructor.
 */
package com.ixdano.mathstar;

import android.content.DialogInterface;

class NoClickListener implements DialogInterface.OnClickListener
{
	NoClickListener(DialogCallback cb, String id)
	{
		this.callback = cb;
		this.dialogId = id;
	}

	private final String dialogId;
	private final DialogCallback callback;
	@Override
	public void onClick(DialogInterface dialog, int whichButton) 
	{
		dialog.dismiss();
		this.callback.onDialogResult(dialogId, DialogResult.No);
	}
}
