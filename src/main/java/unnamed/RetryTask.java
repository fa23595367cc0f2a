/*
 * Timer task that locks the owner's UI and calls update until it completes without throwing. Each
 * failure is reported through Palette.handleError before retrying, and the UI is unlocked at the
 * end.
 */
package unnamed;

import java.util.TimerTask;

final class RetryTask extends TimerTask {
	private final Palette owner;

	RetryTask(Palette owner) {
		this.owner = owner;
	}

	public final void run() {
		this.owner.lockUi();
		boolean retry;

		do {
			retry = false;
			try {
				this.owner.update();
			} catch (Exception e) {
				Palette.handleError(this.owner);
				retry = true;
			}
		} while (retry);

		this.owner.unlockUi();
	}
}
