/*
 * Keeps the live list of Account objects in step with the three parallel account lists in Options,
 * and keeps one Settings object per UIN in a table that outlives the accounts. reload loads the
 * "accounts" record only while that table is empty, then rebuilds the list, reusing an old Account
 * whose UIN, password and nick all match so that its protocol stays as it is, and disconnects the
 * old accounts it did not reuse. save writes the whole table back in the same layout that load
 * reads.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The accounts of options 0, 225 and 28, and the store of their protocol settings (record store
 * "accounts", kept by UIN).
 */
public final class Accounts {
	private static final Accounts store = new Accounts();
	private static Vector accounts = new Vector();
	private static final Hashtable settings = new Hashtable();

	/** Builds the accounts from the saved lists; an account that stays keeps its connection. */
	public static void reload() {
		// Skipped once the table holds settings, so a later reload does not replace settings held
		// in memory with the stored ones.
		if (settings.isEmpty()) {
			store.load();
		}
		Vector old = accounts;
		accounts = new Vector();
		// The three Options lists are read by the same index, so they must be equally long.
		for (int i = 0; i < Options.accountIds.size(); i++) {
			String uin = (String) Options.accountIds.elementAt(i);
			String password = (String) Options.accountPasswords.elementAt(i);
			String nick = (String) Options.accountNicks.elementAt(i);
			Account account = null;
			// Reusing a matching old Account keeps its IcqProtocol and connection; if several
			// match, the last one wins.
			for (int k = 0; k < old.size(); k++) {
				Account a = (Account) old.elementAt(k);
				if (a.uin.equals(uin) && a.password.equals(password) && a.nick.equals(nick)) {
					account = a;
				}
			}
			if (account == null) {
				// Settings are looked up by UIN alone, so an account with a changed password or
				// nick gets a new Account and protocol but keeps its stored settings.
				Settings s = (Settings) settings.get(uin);
				if (s == null) {
					s = new Settings(store, uin);
					settings.put(uin, s);
				}
				s.title = nick.length() > 0 ? nick : uin;
				account = new Account(uin, password, nick, s);
			}
			accounts.addElement(account);
		}
		// Account does not override equals, so contains compares identity and only the old objects
		// that were not reused are disconnected.
		for (int k = 0; k < old.size(); k++) {
			Account a = (Account) old.elementAt(k);
			if (!accounts.contains(a)) {
				a.getProtocol().disconnect();
			}
		}
	}

	public static int count() {
		return accounts.size();
	}

	public static Account get(int i) {
		return (Account) accounts.elementAt(i);
	}

	public static Account find(String uin) {
		for (int i = 0; i < accounts.size(); i++) {
			if (get(i).uin.equals(uin)) {
				return get(i);
			}
		}
		return null;
	}

	/** 1 while there is a single account, whose UIN the account options then show; else 2. */
	public static int getMode() {
		// No accounts also gives mode 1.
		return accounts.size() <= 1 ? 1 : 2;
	}

	/** The settings of the accounts; every account here speaks ICQ (kind 2). */
	public final Vector getItems(int kind) {
		Vector items = new Vector();
		for (int i = 0; i < accounts.size(); i++) {
			items.addElement(get(i).getProtocol().getSettings());
		}
		return items;
	}

	private void load() {
		try {
			DataInputStream in = Options.readRecord("accounts");
			if (in != null) {
				// Layout: the number of settings, then for each one its UIN as UTF, a flags byte,
				// the number of values, and that many pairs of a byte id and an int value.
				for (int n = in.readInt(); n > 0; n--) {
					Settings s = new Settings(this, in.readUTF());
					s.flags = in.readByte();
					for (int k = in.readInt(); k > 0; k--) {
						s.setValue(in.readByte(), in.readInt());
					}
					settings.put(s.uin, s);
				}
			}
		} catch (Exception e) {
			// On a read error, the settings read before it stay in the table.
			System.out.println("accounts not read: " + e);
		}
	}

	public final void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(settings.size());
			for (Enumeration e = settings.elements(); e.hasMoreElements();) {
				Settings s = (Settings) e.nextElement();
				out.writeUTF(s.uin);
				out.writeByte(s.flags);
				out.writeInt(s.values.size());
				for (Enumeration k = s.values.keys(); k.hasMoreElements();) {
					Integer id = (Integer) k.nextElement();
					// Each id is written as a single byte, to match readByte in load.
					out.writeByte(id.intValue());
					out.writeInt(((Integer) s.values.get(id)).intValue());
				}
			}
			Options.writeRecord("accounts", bytes.toByteArray());
		} catch (Exception e) {
			System.out.println("accounts not saved: " + e);
		}
	}
}
