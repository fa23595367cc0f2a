/*
 * Holds one account's flag bits and integer values by id, and saves through the owning Accounts
 * store. Flags are tested and toggled by mask, and an id with no stored value reads as 0.
 */
package unnamed;

import java.util.Hashtable;

/**
 * One account's protocol settings: the flags byte and values by id, kept by its store.
 */
public final class Settings {
	public byte flags;
	public String title;
	public final Accounts store;
	final String uin;
	final Hashtable values = new Hashtable();

	Settings(Accounts store, String uin) {
		this.store = store;
		this.uin = uin;
		this.title = uin;
	}

	public final boolean getFlag(byte mask) {
		return (flags & mask) != 0;
	}

	public final void setFlag(byte mask, boolean on) {
		// Setting sets the masked bits and clearing removes them, others untouched: setFlag(8,
		// true) on flags 1 gives 9.
		flags = (byte) (on ? flags | mask : flags & ~mask);
	}

	public final int getValue(byte id) {
		Integer v = (Integer) values.get(new Integer(id));
		return v == null ? 0 : v.intValue();
	}

	public final void setValue(byte id, int value) {
		values.put(new Integer(id), new Integer(value));
	}

	public final void save() {
		store.save();
	}
}
