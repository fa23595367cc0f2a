package jimm;

import java.io.InputStream;
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.Accounts;
import unnamed.BaseScreen;
import unnamed.FileAccess;
import unnamed.ImageRegion;
import unnamed.JimmMain;
import unnamed.Options;
import unnamed.PopupMenu;
import unnamed.Stats;

/**
 * The MIDlet: loads the stored options, accounts, colours and traffic totals, then shows the main
 * view. Every screen is shown through show.
 */
public class Jimm extends MIDlet {
	private static Jimm instance;
	private static Display display;
	private static final Timer timer = new Timer();
	private static JimmMain mainView;
	private static Object current;

	public Jimm() {
		instance = this;
	}

	protected void startApp() {
		if (mainView != null) {
			show(current);
			return;
		}
		display = Display.getDisplay(this);
		Options.reload();
		Accounts.reload();
		loadBackground();
		ImageRegion.alpha = Options.getByte(245);
		Stats.load();
		mainView = new JimmMain();
		show(mainView);
	}

	/** The background of option 34: "none", a file path starting with '/', or a resource. */
	private static void loadBackground() {
		String path = Options.getString(34);
		if (path.equals("none")) {
			return;
		}
		FileAccess file = new FileAccess();
		try {
			Image image;
			if (path.startsWith("/")) {
				file.open(path);
				image = Image.createImage(file.openInputStream());
			} else {
				InputStream in = Jimm.class.getResourceAsStream("/" + path);
				image = Image.createImage(in);
			}
			BaseScreen.setBackground(image);
			BaseScreen.setMenuBackground(image);
		} catch (Exception e) {
			System.out.println("background not read: " + e.getMessage());
		}
		file.close();
	}

	protected void pauseApp() {
		Stats.save();
	}

	/** Saves the traffic totals, stops the timer and closes the accounts' connections. */
	public void destroyApp(boolean unconditional) {
		Stats.save();
		timer.cancel();
		for (int i = 0; i < Accounts.count(); i++) {
			Accounts.get(i).getProtocol().disconnect();
		}
	}

	/**
	 * Shows a screen. A menu is laid out first, and slides in only with option 179; a BaseScreen
	 * is asked transitionTo with the screen now shown and is shown only when it answers true.
	 */
	public static void show(Object screen) {
		if (screen instanceof PopupMenu) {
			if (!Options.getBoolean(179)) {
				((PopupMenu) screen).lock();
			}
			((PopupMenu) screen).layoutMenu();
		}
		if (screen instanceof BaseScreen) {
			Object shown = current;
			if (!((BaseScreen) screen).transitionTo(shown instanceof BaseScreen ? (BaseScreen) shown : null)) {
				return;
			}
		}
		current = screen;
		display.setCurrent((Displayable) screen);
	}

	public static Object getCurrentScreen() {
		return current;
	}

	public static Display getDisplay() {
		return display;
	}

	public static boolean isLowMemory() {
		return Runtime.getRuntime().freeMemory() < 100 * 1024;
	}

	public static Timer getTimer() {
		return timer;
	}

	public static JimmMain getMainView() {
		return mainView;
	}

	public static Jimm getInstance() {
		return instance;
	}
}
