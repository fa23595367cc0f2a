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
		run(() -> { });
	}

	static Object current() {
		return Jimm.getCurrentScreen();
	}

	/** Presses and releases the key on the screen shown now, on the emulator's event thread. */
	static void key(final int key) {
		final BaseScreen screen = (BaseScreen) current();
		run(new Runnable() {
			public void run() {
				screen.keyPressed(key);
				screen.keyReleased(key);
			}
		});
	}

	/** Runs the task on the event thread after the events queued before it. */
	static void run(final Runnable task) {
		final Throwable[] failure = new Throwable[1];
		final Object done = new Object();
		synchronized (done) {
			Jimm.getDisplay().callSerially(new Runnable() {
				public void run() {
					try {
						task.run();
					} catch (Throwable t) {
						failure[0] = t;
					}
					synchronized (done) {
						done.notify();
					}
				}
			});
			try {
				done.wait(5000);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		if (failure[0] != null) {
			throw new RuntimeException(failure[0]);
		}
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
		run(() -> { });
		key(Jimm.getMainView().leftCommand == Screens.menuCommand ? LEFT_SOFT : RIGHT_SOFT);
		keys(DOWN, index);
		key(FIRE);
	}

	/** Opens the options from the main menu and chooses the section of the given type. */
	static void section(int type) {
		if (!(current() instanceof PopupMenu) || ((PopupMenu) current()).getParent() instanceof PopupMenu == false) {
			mainMenu(0);
		}
		PopupMenu menu = (PopupMenu) current();
		for (int i = 0; i < 30; i++) {
			menu.setSelected(i);
			if (menu.getSelectedType() == type) {
				key(FIRE);
				return;
			}
		}
		throw new AssertionError("no section " + type);
	}

	/** Types text into the selected text field of the form and presses OK. */
	static void type(ItemForm form, String text) {
		key(FIRE);
		javax.microedition.lcdui.TextBox box = (javax.microedition.lcdui.TextBox) current();
		box.setString(text);
		form.commandAction(Screens.okCommand, box);
	}

	/** The text of the selected row as the form paints it, on the event thread that paints. */
	static String text(final ItemForm form) {
		final RenderInfo info = new RenderInfo();
		run(() -> form.decorateItem(form.getSelected(), info));
		return info.text;
	}

	/** Selects the first row of the form whose text starts with the prefix. */
	static void select(ItemForm form, String prefix) {
		form.updateSelection(form.getItemAt(0));
		for (int i = 0; i < 80; i++) {
			String text = text(form);
			if (text != null && text.startsWith(prefix)) {
				return;
			}
			key(DOWN);
		}
		throw new AssertionError("no row " + prefix);
	}

	/** Gives the command to the listener of the screen shown now, as its soft key would. */
	static void command(javax.microedition.lcdui.Command c) throws Exception {
		javax.microedition.lcdui.Displayable d = (javax.microedition.lcdui.Displayable) current();
		java.lang.reflect.Method m = javax.microedition.lcdui.Displayable.class.getDeclaredMethod("getCommandListener");
		m.setAccessible(true);
		((javax.microedition.lcdui.CommandListener) m.invoke(d)).commandAction(c, d);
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
