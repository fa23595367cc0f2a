package unnamed;

import java.util.TimerTask;

import jimm.Jimm;

/**
 * Shows a screen from the timer once, unless it is already on display.
 */
public final class ShowScreenTask extends TimerTask {
	private final BaseScreen screen;

	public ShowScreenTask(BaseScreen screen) {
		this.screen = screen;
	}

	public final void run() {
		cancel();
		if (Jimm.getCurrentScreen() != screen) {
			Jimm.show(screen);
		}
	}
}
