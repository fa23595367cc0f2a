package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import jimm.Jimm;

/**
 * The shared commands, the screen to go back to, the clipboard and small list helpers.
 */
public final class Screens {
	public static final Command okCommand = new Command(Texts.get(600), Command.OK, 1);
	public static final Command cancelCommand = new Command(Texts.get(601), Command.BACK, 2);
	public static final Command menuCommand = new Command(Texts.get(602), Command.SCREEN, 1);
	public static final Command selectCommand = new Command(Texts.get(603), Command.OK, 1);

	static Object backScreen;
	private static String clipboard = "";

	public static void setBackScreen(Object screen) {
		backScreen = screen;
	}

	public static boolean isShown(Object screen) {
		return screen != null && Jimm.getCurrentScreen() == screen;
	}

	public static void resetState() {
		backScreen = null;
	}

	/** Shows the back screen, or without one the screen's own back screen or the main view. */
	public static void returnTo(Object screen) {
		Object target = backScreen;
		if (target == null && screen instanceof BaseScreen) {
			target = ((BaseScreen) screen).getBack();
		}
		Jimm.show(target == null ? Jimm.getMainView() : target);
	}

	/** A list of the items; the chosen one goes to the listener's onChoice. */
	public static void showChoice(final String[] items, final ChoiceListener listener) {
		final ListScreen list = new ListScreen(Texts.get(604), (byte) 0);
		for (int i = 0; i < items.length; i++) {
			addTextItem(list, items[i], null, i, true);
		}
		list.addCommand(selectCommand, 1);
		list.addCommand(cancelCommand, 2);
		list.setCommandListener(new CommandListener() {
			public void commandAction(Command c, Displayable d) {
				if (c == selectCommand && list.getSelectedValue() >= 0) {
					listener.onChoice(list.getSelectedValue(), items.length, items[list.getSelectedValue()]);
				} else if (c == cancelCommand) {
					returnTo(list);
				}
			}
		});
		list.show();
	}

	public static void addItem(ListScreen list, int textId, ImageRegion icon, int value) {
		addTextItem(list, Texts.get(textId), icon, value, true);
	}

	/** One line with an optional icon; a line that is not selectable gets the value -1. */
	public static void addTextItem(ListScreen list, String text, ImageRegion icon, int value, boolean selectable) {
		if (icon != null) {
			list.putItemImage(icon, list.getLineCount(), list.getLineCount() + 1);
		}
		list.addItem(text + "\n", list.getWidth(), 0, selectable ? value : -1);
	}

	public static void copyText(String text) {
		clipboard = StringUtils.notNull(text);
	}

	/** The clipboard, emptied afterwards when clear is set. */
	public static String getClipboardText(boolean clear) {
		String text = clipboard;
		if (clear) {
			clipboard = "";
		}
		return text;
	}

	public static void exit() {
		Jimm.getInstance().destroyApp(true);
		Jimm.getInstance().notifyDestroyed();
	}
}
