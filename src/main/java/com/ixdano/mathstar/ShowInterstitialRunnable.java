package com.ixdano.mathstar;

/**
 * Shows the interstitial ad on a return to the title, when one is loaded.
 */
class ShowInterstitialRunnable implements Runnable
{
	private final GameView view;

	ShowInterstitialRunnable(GameView view)
	{
		this.view = view;
	}

	@Override
	public void run()
	{
		MainActivity activity = (MainActivity) view.getContext();
		// When nothing has loaded, nothing is shown and no request is kept for later.
		if (activity.interstitial.isLoaded())
		{
			activity.interstitial.show();
		}
	}
}
