package com.ixdano.mathstar;

/**
 * Keeps the screen on while the game is not sleeping (play and demo).
 */
class KeepScreenOnRunnable implements Runnable
{
	private final GameView view;

	KeepScreenOnRunnable(GameView view)
	{
		this.view = view;
	}

	@Override
	public void run()
	{
		// Reads sleeping when run, not when posted, so the latest state applies.
		view.setKeepScreenOn(!view.sleeping);
	}
}
