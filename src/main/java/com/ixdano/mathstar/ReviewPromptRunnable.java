package com.ixdano.mathstar;

import android.content.Context;

/**
 * Asks once, after the end roll, for a review; the answer goes to GameView.onDialogResult.
 */
class ReviewPromptRunnable implements Runnable
{
	private final GameView view;

	ReviewPromptRunnable(GameView view)
	{
		this.view = view;
	}

	@Override
	public void run()
	{
		Context context = view.getContext();
		// The id "go_to_review" is the one onDialogResult receives. JobsTest calls it with that id
		// directly.
		AppUtils.showDialog("go_to_review", context.getString(R.string.review_title),
				context.getString(R.string.review_message), context, DialogType.YesNo, view);
	}
}
