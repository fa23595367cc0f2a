/*
 * Animates a captured popup menu sliding over a still image of its parent, then hands over to the
 * target screen. The constructor takes both images once, showNotify starts a 30 ms timer whose
 * ticks advance step, and paint places the menu by step.
 */
package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import jimm.Jimm;

/**
 * Slides a captured menu over its parent from an offset by a distance, then shows the target,
 * unless another screen was shown meanwhile.
 */
public final class SlideTransition extends BaseScreen {
	private static final int STEPS = 6;
	private final Image backdrop;
	private final Image front;
	private final BaseScreen target;
	private final int startX, startY, dx, dy, x, y;
	private int step;

	public SlideTransition(PopupMenu menu, BaseScreen parent, BaseScreen target, int startX, int startY, int dx, int dy, int x, int y) {
		this.target = target;
		this.startX = startX;
		this.startY = startY;
		this.dx = dx;
		this.dy = dy;
		this.x = x;
		this.y = y;
		backdrop = Image.createImage(ScreenSize.getWidth(), ScreenSize.getHeight());
		if (parent != null) {
			parent.paint(backdrop.getGraphics());
		}
		menu.lock();
		front = menu.capture();
		menu.pauseParent();
	}

	protected void showNotify() {
		super.showNotify();
		Jimm.getTimer().schedule(new TimerTask() {
			public void run() {
				if (Jimm.getCurrentScreen() != SlideTransition.this) {
					cancel();
				} else if (++step > STEPS) {
					cancel();
					target.onEnter();
					Jimm.show(target);
				} else {
					repaint();
				}
			}
		}, 30, 30);
	}

	public void paint(Graphics g) {
		g.drawImage(backdrop, 0, 0, Graphics.TOP | Graphics.LEFT);
		// On the last tick step passes STEPS, and clamping holds the menu at its end. Multiplying
		// before dividing keeps precision: dx 60 at step 3 moves 60 * 3 / 6 = 30 pixels.
		int s = Math.min(step, STEPS);
		g.drawImage(front, x + startX + dx * s / STEPS, y + startY + dy * s / STEPS, Graphics.TOP | Graphics.LEFT);
	}
}
