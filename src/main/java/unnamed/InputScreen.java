package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Asks for a key: the next key pressed goes to the callback. The right soft key goes back.
 */
public final class InputScreen extends BaseScreen {
	private final BaseScreen back;
	private final KeyInput callback;

	public InputScreen(BaseScreen back, String title, KeyInput callback) {
		this.back = back;
		this.caption = title;
		this.callback = callback;
		addCommand(Screens.cancelCommand, 2);
	}

	protected void keyPressed(int key) {
		if (key == KEY_SOFT_RIGHT) {
			jimm.Jimm.show(back);
		} else {
			callback.keyEntered(key);
		}
	}

	public void paint(Graphics g) {
		int y = drawTitle(g);
		g.setFont(getFont(1));
		g.setColor(getColor(3));
		drawString(g, "?", getWidth() / 2, y + (getHeight() - y) / 3, Graphics.TOP | Graphics.HCENTER);
		drawSoftKeyBar(g, getHeight(), getWidth(), 0);
	}
}
