package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import jimm.Jimm;

/**
 * Full-screen canvas that every screen stands on: its own soft-key bar for slots 1 (left) and 2
 * (right), key dispatch to the screen and its screen listener, and the shared colours, background
 * and fonts.
 */
public abstract class BaseScreen extends Canvas {
	/** Soft keys of the emulated device. */
	static final int KEY_SOFT_LEFT = -6, KEY_SOFT_RIGHT = -7;

	public Command leftCommand, rightCommand;
	public boolean commandsSwapped;
	public boolean transitioning;
	public boolean scrolling;
	public int scrollOffset;
	protected String caption;
	private CommandListener listener;
	private ScreenListener screenListener;
	private BaseScreen back;
	private boolean hidden;

	private static final int[] DEFAULT_COLORS = {
			0x2050A0, 0x000000, 0xF0F0F0, 0x000000, 0xFFFFFF, 0xB0C8F0, 0x808080, 0x202020, 0x004080,
			0xA00000, 0x008000, 0x808000, 0x600060, 0x2050A0, 0xFFFFFF, 0xE0E0E0, 0x000000, 0xC0C0C0,
			0x0000C0, 0xC00000, 0x00A000, 0x404040, 0x806000, 0x006060, 0xFFFF80, 0xD0DCF0, 0x000000 };
	private static final int[] colors = new int[27];
	private static Image background, menuBackground, logo, plainBackground;
	public static int scrollbarWidth = 4;
	public static boolean imageTitleBar;
	public static int titleFade;

	static {
		System.arraycopy(DEFAULT_COLORS, 0, colors, 0, 27);
	}

	protected BaseScreen() {
		setFullScreenMode(true);
	}

	// ---- commands ----

	/** Puts the command on a slot; after a swap slot 1 stands on the right. */
	public final void addCommand(Command command, int slot) {
		if ((slot == 1) != commandsSwapped) {
			leftCommand = command;
		} else {
			rightCommand = command;
		}
	}

	public void removeCommand(Command command) {
		if (leftCommand == command) {
			leftCommand = null;
		}
		if (rightCommand == command) {
			rightCommand = null;
		}
	}

	public void clearCommands() {
		leftCommand = rightCommand = null;
	}

	protected Command getCommandAt(int slot) {
		return slot == 1 ? leftCommand : slot == 2 ? rightCommand : null;
	}

	public void setCommandListener(CommandListener listener) {
		this.listener = listener;
	}

	public final void setScreenListener(ScreenListener screenListener) {
		this.screenListener = screenListener;
	}

	/** Gives the command to the listener; true when one took it. */
	protected boolean handleCommand(Command command) {
		if (listener == null || command == null) {
			return false;
		}
		listener.commandAction(command, this);
		return true;
	}

	// ---- keys ----

	protected void keyPressed(int key) {
		if (key == KEY_SOFT_LEFT || key == KEY_SOFT_RIGHT) {
			handleCommand(getCommandAt(key == KEY_SOFT_LEFT ? 1 : 2));
			repaint();
			return;
		}
		handleKey(key, 1);
	}

	protected void keyRepeated(int key) {
		handleKey(key, 2);
	}

	protected void keyReleased(int key) {
		handleKey(key, 3);
	}

	/** Type 1 is a press, 2 a repeat and 3 a release. */
	public void handleKey(int key, int type) {
		int action = getAction(key);
		handleKey(key, type, action);
		if (screenListener != null && type != 3) {
			screenListener.onKeyEvent(this, key, type, action);
		}
		repaint();
	}

	/** The screen's own key handling; true when the key was used. */
	protected boolean handleKey(int key, int type, int action) {
		if (type != 1) {
			return false;
		}
		if (action == FIRE && screenListener != null) {
			screenListener.onSelect(this);
			return true;
		}
		if (action == 1048579) {
			if (back == null) {
				return handleCommand(rightCommand);
			}
			Jimm.show(back);
			return true;
		}
		if (action == 1048580) {
			return handleCommand(leftCommand);
		}
		return false;
	}

	/** Game actions, plus 1048576 page up, 1048577 page down, 1048579 back, 1048580 options. */
	public static int getAction(int key) {
		return Device.getGameAction(key, false);
	}

	public void moveUp() {
		page(UP);
	}

	public void moveDown() {
		page(DOWN);
	}

	private void page(int action) {
		int key = getKeyCode(action);
		for (int i = getLineCount() - 1; i > 0; i--) {
			handleKey(key, 2);
		}
	}

	// ---- showing ----

	protected void showNotify() {
		hidden = false;
		if (commandsSwapped != Options.getBoolean(183)) {
			Command tmp = leftCommand;
			leftCommand = rightCommand;
			rightCommand = tmp;
			commandsSwapped = !commandsSwapped;
		}
		onShow();
	}

	public void onShow() {
		if (screenListener != null) {
			screenListener.onShow(this);
		}
	}

	public void refresh() {
		repaint();
	}

	/** The screen the back key returns to. */
	public final void setRoot(BaseScreen screen) {
		back = screen;
	}

	public final BaseScreen getBack() {
		return back;
	}

	/** The main view, where the back key of a top screen leads. */
	public static BaseScreen getRootScreen() {
		return Jimm.getMainView();
	}

	// ---- transitions ----

	/** Asked by Jimm.show with the screen now on display; true shows this screen at once. */
	public boolean transitionTo(BaseScreen current) {
		return true;
	}

	/** A transition is about to draw this screen. */
	public void beginTransition() {
		hidden = false;
	}

	/** The screen stays hidden until a transition draws it again. */
	public void endTransition() {
		hidden = true;
	}

	public final boolean isHidden() {
		return hidden;
	}

	/** Stops label scrolling while a transition covers the screen. */
	public void pauseParent() {
		scrolling = false;
		scrollOffset = 0;
	}

	/** Called when a transition has brought this screen on display. */
	public void onEnter() {
		repaint();
	}

	public abstract void paint(Graphics g);

	// ---- layout ----

	/** Height of the soft-key bar at the bottom. */
	public int getSoftKeyBarHeight() {
		return fontHeight(getFont(0)) + 2;
	}

	/** Height of the title bar. */
	public static int getTitleBarHeight() {
		return fontHeight(getFont(0)) + 2;
	}

	public int getFontHeight() {
		return fontHeight(getFont(1));
	}

	/** How many text lines fit between the title and the soft-key bar. */
	public int getLineCount() {
		return Math.max(1, (getHeight() - getTitleBarHeight() - getSoftKeyBarHeight()) / (getFontHeight() + 2));
	}

	/** Draws background and title; returns the top of the content area. */
	protected final int drawTitle(Graphics g) {
		drawBackground(g, 0, 0, getWidth(), getHeight());
		int h = getTitleBarHeight();
		fillGradient(g, getColor(0), withAlpha(getColor(0), -48), 0, 0, getWidth(), h);
		g.setFont(getFont(0));
		g.setColor(getColor(14));
		drawString(g, caption == null ? "" : caption, getWidth() / 2, 1, Graphics.TOP | Graphics.HCENTER);
		return h;
	}

	/** The soft-key bar at the bottom of an area of the given height and width. */
	public void drawSoftKeyBar(Graphics g, int height, int width, int top) {
		int h = getSoftKeyBarHeight();
		int y = top + height - h;
		fillGradient(g, withAlpha(getColor(0), -48), getColor(0), 0, y, width, h);
		g.setFont(getFont(0));
		g.setColor(getColor(14));
		if (leftCommand != null) {
			drawString(g, leftCommand.getLabel(), 2, y + 1, Graphics.TOP | Graphics.LEFT);
		}
		if (rightCommand != null) {
			drawString(g, rightCommand.getLabel(), width - 2, y + 1, Graphics.TOP | Graphics.RIGHT);
		}
	}

	// ---- colours ----

	public static int getColor(int i) {
		return colors[i];
	}

	public static int getDefaultColor(int i) {
		return colors[i];
	}

	/** Applies a full set of 27 colours; null keeps the current ones. */
	public static void setColors(int[] values) {
		if (values != null) {
			System.arraycopy(values, 0, colors, 0, 27);
		}
		invalidateAll();
	}

	static int[] getColors() {
		int[] copy = new int[27];
		System.arraycopy(colors, 0, copy, 0, 27);
		return copy;
	}

	/** Black or white, whichever stands out on the colour. */
	public static int getContrastColor(int color) {
		int r = (color >> 16) & 0xFF, g = (color >> 8) & 0xFF, b = color & 0xFF;
		return r * 3 + g * 6 + b > 1280 ? 0x000000 : 0xFFFFFF;
	}

	/** Darkens (negative) or lightens (positive) a colour by amount/255. */
	public static int withAlpha(int color, int amount) {
		int target = amount < 0 ? 0 : 255;
		int a = Math.abs(amount);
		int result = 0;
		for (int shift = 16; shift >= 0; shift -= 8) {
			int c = (color >> shift) & 0xFF;
			result |= (c + (target - c) * a / 255) << shift;
		}
		return result;
	}

	// ---- background ----

	public static Image getBackground() {
		if (background != null) {
			return background;
		}
		if (plainBackground == null) {
			plainBackground = Image.createImage(ScreenSize.getWidth(), ScreenSize.getHeight());
			Graphics g = plainBackground.getGraphics();
			g.setColor(getColor(2));
			g.fillRect(0, 0, plainBackground.getWidth(), plainBackground.getHeight());
		}
		return plainBackground;
	}

	/** The background image, or null for the plain colour; it also tells Options whether it is large. */
	public static void setBackground(Image image) {
		background = image;
		if (image != null) {
			Options.largeBackground = image.getHeight() > 64;
		}
	}

	public static void setMenuBackground(Image image) {
		menuBackground = image;
	}

	/** The menu background when one is set, else a blank placeholder. */
	public static Image getLogoImage() {
		if (menuBackground != null) {
			return menuBackground;
		}
		if (logo == null) {
			logo = Image.createRGBImage(new int[1], 1, 1, true);
		}
		return logo;
	}

	/** Drops what was drawn from the old colours and repaints the current screen. */
	public static void invalidateAll() {
		plainBackground = null;
		Object current = Jimm.getCurrentScreen();
		if (current instanceof BaseScreen) {
			((BaseScreen) current).repaint();
		}
	}

	static void drawBackground(Graphics g, int x, int y, int w, int h) {
		Image image = getBackground();
		if (background == null || Options.largeBackground) {
			fillRect(g, x, y, w, h, getColor(2));
			g.drawImage(image, x + w / 2, y + h / 2, Graphics.VCENTER | Graphics.HCENTER);
		} else {
			for (int ty = y; ty < y + h; ty += image.getHeight()) {
				for (int tx = x; tx < x + w; tx += image.getWidth()) {
					g.drawImage(image, tx, ty, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		if (background != null && ImageRegion.alpha > 0) {
			fillBlended(g, getColor(2), x, y, x + w, y + h, ImageRegion.alpha * 255 / 96);
		}
	}

	// ---- fonts ----

	/** 0: the bar font, 1: the item font, 2: the bold item font. */
	public static Font getFont(int kind) {
		return Font.getFont(Font.FACE_PROPORTIONAL, kind == 2 ? Font.STYLE_BOLD : getFontStyle(), kind == 0 ? Font.SIZE_SMALL : getFontSize());
	}

	public static int getFontStyle() {
		return Font.STYLE_PLAIN;
	}

	public static int getFontSize() {
		return Font.SIZE_MEDIUM;
	}

	public static int measureWidth(Font font, String s) {
		return font.stringWidth(s);
	}

	public static int fontHeight(Font font) {
		return font.getHeight();
	}

	// ---- drawing ----

	public static void fillRect(Graphics g, int x, int y, int w, int h, int color) {
		g.setColor(color);
		g.fillRect(x, y, w, h);
	}

	public static void fillPanel(Graphics g, int color, int x, int y, int w, int h) {
		fillRect(g, x, y, w, h, color);
	}

	/** A vertical gradient from the first colour at the top to the second at the bottom. */
	public static void fillGradient(Graphics g, int from, int to, int x, int y, int w, int h) {
		for (int i = 0; i < h; i++) {
			g.setColor(mix(from, to, i, h));
			g.drawLine(x, y + i, x + w - 1, y + i);
		}
	}

	/** A gradient of the colour shaded from one amount to another, laid over what is there. */
	public static void fillGradientAlpha(Graphics g, int x, int y, int w, int h, int color, int fromShade, int toShade, int alpha) {
		if (w <= 0 || h <= 0) {
			return;
		}
		int[] rgb = new int[w * h];
		for (int i = 0; i < h; i++) {
			int c = withAlpha(color, fromShade + (toShade - fromShade) * i / h);
			for (int j = 0; j < w; j++) {
				rgb[i * w + j] = (alpha << 24) | c;
			}
		}
		drawTranslucent(g, rgb, x, y, w, h);
	}

	/** The colour laid over the rectangle from (x1, y1) to (x2, y2) with the given opacity. */
	public static void fillBlended(Graphics g, int color, int x1, int y1, int x2, int y2, int alpha) {
		int w = x2 - x1;
		if (w <= 0 || y2 <= y1) {
			return;
		}
		int[] rgb = new int[w * (y2 - y1)];
		for (int j = 0; j < rgb.length; j++) {
			rgb[j] = (Math.max(0, Math.min(255, alpha)) << 24) | (color & 0xFFFFFF);
		}
		drawTranslucent(g, rgb, x1, y1, w, y2 - y1);
	}

	/** Lays the pixels over what is there; drawn as an image, so that they blend on every device. */
	private static void drawTranslucent(Graphics g, int[] rgb, int x, int y, int w, int h) {
		g.drawImage(Image.createRGBImage(rgb, w, h, true), x, y, Graphics.TOP | Graphics.LEFT);
	}

	private static int mix(int from, int to, int step, int steps) {
		int result = 0;
		for (int shift = 16; shift >= 0; shift -= 8) {
			int a = (from >> shift) & 0xFF, b = (to >> shift) & 0xFF;
			result |= (a + (b - a) * step / Math.max(1, steps)) << shift;
		}
		return result;
	}

	public static void drawString(Graphics g, String s, int x, int y, int anchor) {
		g.drawString(s, x, y, anchor);
	}

	/** A bar at x showing which part of total rows, from top, is visible; nothing when all fit. */
	public static void drawScrollbar(Graphics g, int top, int y, int visible, int x, int height, int total, boolean track) {
		if (total <= visible || total == 0) {
			return;
		}
		if (track) {
			fillRect(g, x, y, scrollbarWidth, height, getColor(15));
		}
		int thumb = Math.max(4, height * visible / total);
		fillRect(g, x, y + (height - thumb) * top / Math.max(1, total - visible), scrollbarWidth, thumb, getColor(6));
	}
}
