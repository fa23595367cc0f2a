/*
 * Holds the colour as three parts from 0 to 255 plus the index of the selected part. Each press or
 * repeat updates them and rewrites the caption as six hex digits, and paint draws a swatch of the
 * colour above one bar per part. OK hands the colour to the callback, and any other command leaves
 * through Screens.returnTo.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Picks a colour by its red, green and blue parts: left and right choose the part, up and down
 * change it by 8, FIRE or OK takes the colour, Cancel goes back.
 */
public final class ColorPicker extends BaseScreen implements CommandListener {
	private final int[] parts = new int[3];
	private final ColorPickerCallback callback;
	private int part;

	public ColorPicker(int color, ColorPickerCallback callback) {
		this.callback = callback;
		// OR-ing in 0x1000000 makes the hex string seven digits long, so dropping its first digit
		// keeps leading zeros: 0x00FF00 gives "100ff00", then "#00ff00".
		this.caption = "#" + Integer.toHexString(0x1000000 | color).substring(1);
		parts[0] = (color >> 16) & 0xFF;
		parts[1] = (color >> 8) & 0xFF;
		parts[2] = color & 0xFF;
		addCommand(Screens.okCommand, 1);
		addCommand(Screens.cancelCommand, 2);
		setCommandListener(this);
	}

	public final int getColor() {
		return (parts[0] << 16) | (parts[1] << 8) | parts[2];
	}

	protected boolean handleKey(int key, int type, int action) {
		if (type == 3) {
			return false;
		}
		int step = 0;
		if (action == LEFT || action == RIGHT) {
			// Adding 2 modulo 3 steps back by one: from part 0, LEFT gives 2 and RIGHT gives 1.
			part = (part + (action == RIGHT ? 1 : 2)) % 3;
		} else if (action == UP || action == DOWN) {
			step = action == UP ? 8 : -8;
		} else if (action == FIRE && type == 1) {
			return handleCommand(Screens.okCommand);
		}
		// The clamp keeps 250 + 8 at 255 and 4 - 8 at 0; other keys leave step at 0 and are still
		// reported as used.
		parts[part] = Math.max(0, Math.min(255, parts[part] + step));
		caption = "#" + Integer.toHexString(0x1000000 | getColor()).substring(1);
		return true;
	}

	public void commandAction(Command c, Displayable d) {
		if (c == Screens.okCommand) {
			callback.colorChosen(getColor());
		} else {
			Screens.returnTo(this);
		}
	}

	public void paint(Graphics g) {
		int y = drawTitle(g);
		int w = getWidth();
		// The swatch takes the upper half of the space between the title and the soft-key bar, and
		// the bars follow 14 pixels apart.
		int swatch = (getHeight() - y - getSoftKeyBarHeight()) / 2;
		fillRect(g, 4, y + 4, w - 8, swatch - 8, getColor());
		int barY = y + swatch;
		for (int i = 0; i < 3; i++, barY += 14) {
			// Shifting 0xFF0000 right by 0, 8 and 16 gives red, green and blue; each bar's length
			// scales its part to the width less 30.
			fillRect(g, 20, barY + 2, (w - 30) * parts[i] / 255, 8, 0xFF0000 >> (8 * i));
			g.setColor(i == part ? getColor(13) : getColor(6));
			g.drawRect(19, barY + 1, w - 29, 9);
			g.setFont(getFont(0));
			drawString(g, "RGB".substring(i, i + 1), 4, barY, Graphics.TOP | Graphics.LEFT);
		}
		drawSoftKeyBar(g, getHeight(), w, 0);
	}
}
