package unnamed;

import javax.microedition.lcdui.Canvas;

import jimm.Jimm;

/**
 * What the phone's screen and keys offer.
 */
public final class Device {
	/** The screen a new menu or dialog opens over. */
	public static BaseScreen getParentScreen() {
		Object current = Jimm.getCurrentScreen();
		return current instanceof BaseScreen ? (BaseScreen) current : Jimm.getMainView();
	}

	public static Canvas getCanvas() {
		return Jimm.getMainView();
	}

	/** The game action of a key, with 1048579 (back) for the clear key. */
	public static int getGameAction(int key, boolean raw) {
		if (key == -8) {
			return 1048579;
		}
		try {
			return getCanvas().getGameAction(key);
		} catch (Exception e) {
			return 0;
		}
	}

	/** The key's name, or "" for a key the device can't name. */
	public static String getKeyName(int key) {
		try {
			String name = getCanvas().getKeyName(key);
			// A device with no name for a key below ' ' may give the code itself as a character.
			return name == null || key < ' ' && name.length() == 1 && name.charAt(0) == (char) key ? "" : name;
		} catch (Exception e) {
			return "";
		}
	}

	/** Lays the main view out again on the full screen after the view options changed. */
	public static void applyOrientation() {
		Jimm.getMainView().setFullScreenMode(true);
		Jimm.getMainView().relayout();
	}
}
