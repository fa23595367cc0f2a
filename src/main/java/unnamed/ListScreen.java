package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import jimm.Jimm;

/**
 * Text lines made of pieces in plain (style 0) or bold (style 1) text, each line with a value and
 * an optional image. In mode 0 the cursor moves over the lines whose value is not -1.
 */
public class ListScreen extends BaseScreen {
	/** One line: its pieces (text and style) and its value. */
	private static final class Line {
		final Vector texts = new Vector();
		final Vector styles = new Vector();
		int value = -1;
		boolean ended;
	}

	private final Vector lines = new Vector();
	private final Hashtable images = new Hashtable();
	private final Hashtable lineSlots = new Hashtable();
	private int mode;
	private int selected = -1;
	private int top;

	public ListScreen(String title, byte mode) {
		this.caption = title;
		this.mode = mode;
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}

	public final void clear() {
		lines.removeAllElements();
		images.clear();
		lineSlots.clear();
		selected = -1;
		top = 0;
	}

	/**
	 * Adds text to the last line; text ending in a line break ends the line. Text wider than width
	 * wraps onto new lines at spaces. A value other than -1 makes the line selectable.
	 */
	public final ListScreen addItem(String text, int width, int style, int value) {
		Font font = styleFont(style);
		boolean ends = text.endsWith("\n");
		String rest = ends ? text.substring(0, text.length() - 1) : text;
		while (true) {
			Line line = openLine();
			int used = lineWidth(line);
			int cut = fit(font, rest, width - used);
			line.texts.addElement(rest.substring(0, cut));
			line.styles.addElement(new Integer(style));
			if (value != -1) {
				line.value = value;
				if (selected < 0) {
					selected = lines.size() - 1;
				}
			}
			rest = rest.substring(cut);
			if (rest.length() == 0) {
				break;
			}
			line.ended = true;
		}
		if (ends) {
			openLine().ended = true;
		}
		return this;
	}

	private Line openLine() {
		if (lines.isEmpty() || ((Line) lines.lastElement()).ended) {
			lines.addElement(new Line());
		}
		return (Line) lines.lastElement();
	}

	private int lineWidth(Line line) {
		int w = 0;
		for (int i = line.texts.size() - 1; i >= 0; i--) {
			w += measureWidth(styleFont(((Integer) line.styles.elementAt(i)).intValue()), (String) line.texts.elementAt(i));
		}
		return w;
	}

	/** How much of text fits the room, broken after a space where it can be; at least one char. */
	private static int fit(Font font, String text, int room) {
		if (measureWidth(font, text) <= room) {
			return text.length();
		}
		int n = 1;
		while (n < text.length() && measureWidth(font, text.substring(0, n + 1)) <= room) {
			n++;
		}
		int space = text.lastIndexOf(' ', n - 1);
		return space > 0 ? space + 1 : n;
	}

	private static Font styleFont(int style) {
		return getFont(style == 1 ? 2 : 1);
	}

	public final int getSelectedValue() {
		return selected < 0 || selected >= lines.size() ? -1 : ((Line) lines.elementAt(selected)).value;
	}

	public final void selectValue(int value) {
		for (int i = 0; i < lines.size(); i++) {
			if (((Line) lines.elementAt(i)).value == value) {
				selected = i;
				return;
			}
		}
	}

	/** Puts the image in slot and shows it on the given line. */
	public final void putItemImage(ImageRegion image, int line, int slot) {
		images.put(new Integer(slot), image);
		lineSlots.put(new Integer(line), new Integer(slot));
	}

	public final void setItemImage(int slot, ImageRegion image, boolean repaintNow) {
		images.put(new Integer(slot), image);
		if (repaintNow) {
			repaint();
		}
	}

	public void show() {
		Jimm.show(this);
	}

	protected boolean handleKey(int key, int type, int action) {
		if (type != 3 && (action == UP || action == DOWN)) {
			int step = action == UP ? -1 : 1;
			for (int i = selected + step; i >= 0 && i < lines.size(); i += step) {
				if (((Line) lines.elementAt(i)).value != -1) {
					selected = i;
					return true;
				}
			}
			top = Math.max(0, Math.min(top + step, lines.size() - getLineCount()));
			return true;
		}
		if (type == 1 && action == FIRE && getSelectedValue() == -1) {
			// Nothing is selected, so there is nothing to report.
			return true;
		}
		if (type == 1 && action == FIRE && getCommandAt(commandsSwapped ? 2 : 1) == Screens.selectCommand) {
			return handleCommand(Screens.selectCommand);
		}
		return super.handleKey(key, type, action);
	}

	public synchronized void paint(Graphics g) {
		int y = drawTitle(g);
		int rowHeight = getFontHeight() + 2;
		int rows = getLineCount();
		if (selected >= 0) {
			top = Math.min(top, selected);
			top = Math.max(top, selected - rows + 1);
		}
		for (int i = top; i < lines.size() && i < top + rows; i++, y += rowHeight) {
			Line line = (Line) lines.elementAt(i);
			if (mode == 0 && i == selected) {
				fillRect(g, 0, y, getWidth(), rowHeight, getColor(5));
			}
			int x = 2;
			Integer slot = (Integer) lineSlots.get(new Integer(i));
			ImageRegion image = slot == null ? null : (ImageRegion) images.get(slot);
			if (image != null) {
				image.draw(g, x, y + (rowHeight - image.getHeight()) / 2);
				x += image.getWidth() + 2;
			}
			for (int k = 0; k < line.texts.size(); k++) {
				Font font = styleFont(((Integer) line.styles.elementAt(k)).intValue());
				String text = (String) line.texts.elementAt(k);
				g.setFont(font);
				g.setColor(getColor(3));
				drawString(g, text, x, y + 1, Graphics.TOP | Graphics.LEFT);
				x += measureWidth(font, text);
			}
		}
		drawSoftKeyBar(g, getHeight(), getWidth(), 0);
	}
}
