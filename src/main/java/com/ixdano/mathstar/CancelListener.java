/*
 * Turns a cancelled dialog into a Cancel result. It dismisses the dialog and then reports the
 * result to the callback with the dialog's id.
 */
package com.ixdano.mathstar;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener
{				
	CancelListener(DialogCallback cb, String id)
	{
		this.callback = cb;
		this.dialogId = id;
	}
	
	private final String dialogId;
	private final DialogCallback callback;
	@Override
	public void onCancel(DialogInterface dialog)
	{
		dialog.dismiss();
		this.callback.onDialogResult(dialogId, DialogResult.Cancel);
	}
}
