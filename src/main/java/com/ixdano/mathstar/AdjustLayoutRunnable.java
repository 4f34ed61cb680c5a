package com.ixdano.mathstar;

import android.view.ViewGroup;

/**
 * Applies the view's ad margin to the banner above the board.
 */
class AdjustLayoutRunnable implements Runnable
{
	private final GameView view;

	AdjustLayoutRunnable(GameView view)
	{
		this.view = view;
	}

	@Override
	public void run()
	{
		// The view's context is cast to MainActivity, so this only works while GameView sits
		// inside MainActivity.
		MainActivity activity = (MainActivity) view.getContext();
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) activity.adView.getLayoutParams();
		params.topMargin = view.adMargin;
		// Editing the params alone does not relayout; setLayoutParams applies the new margin.
		activity.adView.setLayoutParams(params);
	}
}
