package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import jimm.Jimm;

/**
 * The main view: one line per account with its state. The left soft key opens the main menu of
 * options, account flags, traffic, connect or disconnect, and exit; they act on the selected
 * account.
 */
public final class JimmMain extends ListScreen implements CommandListener, MenuListener {
	private static final byte OPTIONS = 0, FLAGS = 1, TRAFFIC = 2, CONNECT = 3, EXIT = 4;

	public JimmMain() {
		super(Texts.get(1), (byte) 0);
		addCommand(Screens.menuCommand, 1);
		setCommandListener(this);
		updateStatus();
	}

	private IcqProtocol protocol() {
		int i = getSelectedValue();
		return Accounts.get(i < 0 || i >= Accounts.count() ? 0 : i).getProtocol();
	}

	/** Rebuilds the lines from the accounts, keeping the current account (option 86) selected. */
	public final synchronized void updateStatus() {
		clear();
		for (int i = 0; i < Accounts.count(); i++) {
			IcqProtocol p = Accounts.get(i).getProtocol();
			String uin = p.getUin().length() == 0 ? "---" : p.getUin();
			int state = p.isConnected() ? 620 : p.isConnecting() ? 621 : 622;
			addItem(uin + " ", getWidth(), 1, i).addItem(p.getSettings().title + " [" + Texts.get(state) + "]\n", getWidth(), 0, i);
		}
		selectValue(Options.getInt(86));
		repaint();
	}

	/** Lays the lines out again after a change of the view options. */
	public final void relayout() {
		updateStatus();
	}

	/** Orders the lines again after a change of the sort options. */
	public final void resort() {
		updateStatus();
	}

	public final void updateLayout() {
		setFullScreenMode(true);
		repaint();
	}

	public final void onShow() {
		if (UiState.changed) {
			UiState.setChanged(false);
			updateStatus();
		}
		super.onShow();
	}

	/** Which side menus open on: the side of the menu soft key. */
	public final byte getAlignment() {
		return (byte) (commandsSwapped ? 1 : -1);
	}

	/** The width a menu over the view may take. */
	public final int getAvailableWidth() {
		return getWidth();
	}

	/** The lowest line a menu over the view may reach. */
	public final int getAvailableBottom() {
		return getHeight();
	}

	public final PopupMenu buildMenu(boolean animated) {
		PopupMenu menu = new PopupMenu(this, animated);
		menu.addTextItem(98, OPTIONS);
		menu.addTextItem(273, FLAGS);
		menu.addTextItem(102, TRAFFIC);
		menu.addTextItem(protocol().isConnected() || protocol().isConnecting() ? 624 : 623, CONNECT);
		menu.addTextItem(56, EXIT);
		menu.setListener(this);
		return menu;
	}

	public final void onItemSelected(PopupMenu menu, byte type) {
		IcqProtocol protocol = protocol();
		switch (type) {
		case OPTIONS:
			new OptionsForm(protocol).showOptionsMenu();
			break;
		case FLAGS:
			new FlagsOptionsScreen(protocol.getSettings());
			break;
		case TRAFFIC:
			Jimm.show(new StatsScreen());
			break;
		case CONNECT:
			if (protocol.isConnected() || protocol.isConnecting()) {
				protocol.disconnect();
			} else {
				protocol.connect();
			}
			Jimm.show(this);
			break;
		default:
			Screens.exit();
		}
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == Screens.menuCommand) {
			Jimm.show(buildMenu(true));
		}
	}
}
