package unnamed;

import javax.microedition.lcdui.Canvas;

import jimm.Jimm;

/**
 * Starts the real program once in this JVM through MicroEmulator's Headless and drives it by keys.
 */
final class App {
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
	/** The phone's file system (JSR-75): user.home/.microemulator/filesystem, whose subfolders are the roots. */
	static final java.io.File FILES = new java.io.File("target/emulator-home/.microemulator/filesystem");

	static synchronized void start() throws Exception {
		if (Jimm.getMainView() == null) {
			System.setProperty("user.home", FILES.getParentFile().getParentFile().getAbsolutePath());
			org.microemu.app.Headless.main(new String[] { "--appclassloader", "system", "--impl", "org.microemu.cldc.file.FileSystem", "jimm.Jimm" });
			for (int i = 0; i < 200 && Jimm.getMainView() == null; i++) {
				Thread.sleep(50);
			}
		}
		Options.setBoolean(179, false);
		Jimm.show(Jimm.getMainView());
	}

	static Object current() {
		return Jimm.getCurrentScreen();
	}

	/** Presses and releases the key on the screen shown now. */
	static void key(int key) {
		BaseScreen2 screen = (BaseScreen2) current();
		screen.keyPressed(key);
		screen.keyReleased(key);
	}

	static void keys(int key, int times) {
		for (int i = 0; i < times; i++) {
			key(key);
		}
	}

	static int digit(int n) {
		return Canvas.KEY_NUM0 + n;
	}

	/** Opens the main menu and chooses the item at the index. */
	static void mainMenu(int index) {
		Jimm.show(Jimm.getMainView());
		key(LEFT_SOFT);
		keys(DOWN, index);
		key(FIRE);
	}

	/** Waits until the condition holds, at most two seconds. */
	static boolean waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100; i++) {
			if (condition.call().booleanValue()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}
}
