/*
 * Breaks the text into lines that fit the box width minus 12 pixels, and keeps no more lines than
 * fit its height minus 12. paint draws these lines in a box centred vertically over the parent
 * screen's picture. A key event of type 1 shows the parent again. Null or blank text leaves
 * content null.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import jimm.Jimm;

/**
 * A box with a text over its parent screen; any key closes it.
 */
public final class InfoPopup extends BaseScreen {
	private final BaseScreen parent;
	private final String[] content;

	public InfoPopup(BaseScreen parent, String text, int width, int height) {
		this.parent = parent;
		if (text == null || text.trim().length() == 0) {
			content = null;
			return;
		}
		// Wraps the text into the box, at spaces where it can.
		Font font = getFont(1);
		Vector lines = new Vector();
		String rest = text;
		int room = width - 12;
		// For example, a height of 100 with a 14-pixel font allows 6 lines, and text beyond that
		// is dropped. There is always room for at least 1 line.
		int max = Math.max(1, (height - 12) / fontHeight(font));
		while (rest.length() > 0 && lines.size() < max) {
			int n = 1;
			// n grows while the next longer prefix still fits and stops after a line break. Every
			// line takes at least one char, so the loop always advances.
			while (n < rest.length() && rest.charAt(n - 1) != '\n' && measureWidth(font, rest.substring(0, n + 1)) <= room) {
				n++;
			}
			int space = rest.lastIndexOf(' ', n - 1);
			// A line is moved back to its last space only when it was cut by width, not at the end
			// of the text or a line break. A space at index 0 is not used.
			if (n < rest.length() && rest.charAt(n - 1) != '\n' && space > 0) {
				n = space + 1;
			}
			lines.addElement(rest.substring(0, n).trim());
			rest = rest.substring(n);
		}
		content = new String[lines.size()];
		lines.copyInto(content);
	}

	public final String[] getContent() {
		return content;
	}

	public void handleKey(int key, int type) {
		if (type == 1) {
			Jimm.show(parent);
		}
	}

	protected void keyPressed(int key) {
		handleKey(key, 1);
	}

	public void paint(Graphics g) {
		parent.paint(g);
		Font font = getFont(1);
		int h = content.length * fontHeight(font) + 8;
		int y = (getHeight() - h) / 2;
		fillRect(g, 4, y, getWidth() - 8, h, getColor(4));
		g.setColor(getColor(1));
		g.drawRect(4, y, getWidth() - 9, h - 1);
		g.setFont(font);
		g.setColor(getColor(26));
		for (int i = 0; i < content.length; i++) {
			drawString(g, content[i], 8, y + 4 + i * fontHeight(font), Graphics.TOP | Graphics.LEFT);
		}
	}
}
