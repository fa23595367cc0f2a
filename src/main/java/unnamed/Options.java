package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * The program's settings: typed values by id, kept in the record store "options" together with
 * the colour scheme.
 */
public final class Options {
	/** The value of a new, empty account entry. */
	public static final String blank = "";
	/** File header of exported options. */
	private static final int MAGIC = 0x4F505431;
	private static final String STORE = "options";

	private static final Hashtable values = new Hashtable();
	public static Vector accountIds = new Vector();
	public static Vector accountPasswords = new Vector();
	public static Vector accountNicks = new Vector();
	/** Backgrounds taller than 64 pixels are drawn once, smaller ones tiled. */
	static boolean largeBackground;

	private static void setDefaults() {
		values.clear();
		String[] strings = { "1", "localhost", "2", "5190", "3", "en", "15", "mirror-one.example", "34", "none", "43", "/" };
		for (int i = 0; i < strings.length; i += 2) {
			values.put(Integer.valueOf(strings[i]), strings[i + 1]);
		}
		// Option 107 holds 1..5; 109 is the keep-alive interval in minutes; 67 the volume.
		values.put(new Integer(107), new Integer(3));
		values.put(new Integer(109), new Integer(2));
		values.put(new Integer(67), new Integer(50));
	}

	static {
		setDefaults();
		splitAccounts();
	}

	public static int getInt(int id) {
		Object v = values.get(new Integer(id));
		return v instanceof Integer ? ((Integer) v).intValue() : 0;
	}

	public static byte getByte(int id) {
		return (byte) getInt(id);
	}

	public static boolean getBoolean(int id) {
		Object v = values.get(new Integer(id));
		return v instanceof Boolean && ((Boolean) v).booleanValue();
	}

	public static String getString(int id) {
		Object v = values.get(new Integer(id));
		return v instanceof String ? (String) v : "";
	}

	public static void setInt(int id, int value) {
		values.put(new Integer(id), new Integer(value));
	}

	public static void setByte(int id, byte value) {
		setInt(id, value);
	}

	public static void setBoolean(int id, boolean value) {
		values.put(new Integer(id), value ? Boolean.TRUE : Boolean.FALSE);
	}

	public static void setString(int id, String value) {
		values.put(new Integer(id), value);
	}

	public static boolean hasFlag(int id, int mask) {
		return (getInt(id) & mask) != 0;
	}

	// ---- store ----

	public static void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			exportOptions(out, false);
			int[] colors = BaseScreen.getColors();
			for (int i = 0; i < colors.length; i++) {
				out.writeInt(colors[i]);
			}
			out.writeBoolean(largeBackground);
			writeRecord(STORE, bytes.toByteArray());
		} catch (Exception e) {
			System.out.println("options not saved: " + e);
		}
	}

	/** Reads the stored values back, dropping any that were set and not saved. */
	public static void reload() {
		setDefaults();
		try {
			DataInputStream in = readRecord(STORE);
			if (in != null) {
				readValues(in);
				int[] colors = new int[27];
				for (int i = 0; i < colors.length; i++) {
					colors[i] = in.readInt();
				}
				largeBackground = in.readBoolean();
				BaseScreen.setColors(colors);
			}
		} catch (Exception e) {
			System.out.println("options not read: " + e);
		}
		splitAccounts();
	}

	/** Keeps the data as the one record of the record store. */
	static void writeRecord(String store, byte[] data) throws Exception {
		RecordStore rs = RecordStore.openRecordStore(store, true);
		if (rs.getNumRecords() == 0) {
			rs.addRecord(data, 0, data.length);
		} else {
			rs.setRecord(1, data, 0, data.length);
		}
		rs.closeRecordStore();
	}

	/** The one record of the record store, or null while it has none. */
	static DataInputStream readRecord(String store) throws Exception {
		RecordStore rs = RecordStore.openRecordStore(store, true);
		byte[] data = rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
		rs.closeRecordStore();
		return data == null ? null : new DataInputStream(new ByteArrayInputStream(data));
	}

	/** Writes every value; with header, as a file that importOptions takes. */
	public static void exportOptions(DataOutputStream out, boolean header) throws IOException {
		if (header) {
			out.writeInt(MAGIC);
		}
		out.writeInt(values.size());
		for (Enumeration e = values.keys(); e.hasMoreElements();) {
			Integer id = (Integer) e.nextElement();
			Object v = values.get(id);
			out.writeInt(id.intValue());
			if (v instanceof Integer) {
				out.writeByte(0);
				out.writeInt(((Integer) v).intValue());
			} else if (v instanceof Boolean) {
				out.writeByte(1);
				out.writeBoolean(((Boolean) v).booleanValue());
			} else {
				out.writeByte(2);
				out.writeUTF((String) v);
			}
		}
	}

	/** Reads a file written by exportOptions over the current values. */
	public static void importOptions(DataInputStream in) throws IOException {
		if (in.readInt() != MAGIC) {
			throw new IOException("not an options file");
		}
		readValues(in);
		splitAccounts();
	}

	private static void readValues(DataInputStream in) throws IOException {
		for (int n = in.readInt(); n > 0; n--) {
			Integer id = new Integer(in.readInt());
			byte type = in.readByte();
			values.put(id, type == 0 ? (Object) new Integer(in.readInt())
					: type == 1 ? (Object) (in.readBoolean() ? Boolean.TRUE : Boolean.FALSE) : in.readUTF());
		}
	}

	/** The colour scheme as text, one 0xRRGGBB line per slot. */
	public static void exportColors(DataOutputStream out) throws IOException {
		int[] colors = BaseScreen.getColors();
		for (int i = 0; i < colors.length; i++) {
			out.write(("0x" + Integer.toHexString(0x1000000 | colors[i]).substring(1) + "\n").getBytes());
		}
	}

	/** Reads a scheme written by exportColors and puts it in force. */
	public static void importColors(DataInputStream in) throws IOException {
		StringBuffer text = new StringBuffer();
		int b;
		while ((b = in.read()) >= 0) {
			text.append((char) b);
		}
		String[] lines = StringUtil.split(text.toString().trim(), '\n');
		if (lines.length < 27) {
			throw new IOException("not a colour scheme");
		}
		int[] colors = new int[27];
		for (int i = 0; i < 27; i++) {
			colors[i] = Integer.parseInt(lines[i].trim().substring(2), 16);
		}
		BaseScreen.setColors(colors);
	}

	public static void setLargeBackground(boolean large) {
		largeBackground = large;
		save();
	}

	// ---- key map (option 14) ----

	/** Fills the map of key code to action code from option 14, "key:action;key:action". */
	public static void loadKeyMap(Hashtable map) {
		map.clear();
		String text = getString(14);
		if (text.length() == 0) {
			return;
		}
		String[] pairs = StringUtil.split(text, ';');
		for (int i = 0; i < pairs.length; i++) {
			int[] pair = StringUtil.splitInts(pairs[i], ':');
			map.put(new Integer(pair[0]), new Integer(pair[1]));
		}
	}

	public static String encodeKeyMap(Hashtable map) {
		StringBuffer sb = new StringBuffer();
		for (Enumeration e = map.keys(); e.hasMoreElements();) {
			Object key = e.nextElement();
			if (sb.length() > 0) {
				sb.append(';');
			}
			sb.append(key).append(':').append(map.get(key));
		}
		return sb.toString();
	}

	// ---- accounts (options 0, 225 and 28) ----

	private static void splitAccounts() {
		accountIds = toVector(getString(0));
		accountPasswords = toVector(getString(225));
		accountNicks = toVector(getString(28));
		// The three lists stay parallel; missing passwords and nicks are blank.
		while (accountPasswords.size() < accountIds.size()) {
			accountPasswords.addElement(blank);
		}
		while (accountNicks.size() < accountIds.size()) {
			accountNicks.addElement(blank);
		}
	}

	private static Vector toVector(String tabbed) {
		String[] parts = StringUtil.split(tabbed, '\t');
		Vector v = new Vector();
		for (int i = 0; i < parts.length; i++) {
			v.addElement(parts[i]);
		}
		return v;
	}

	/** Takes the account lists from options 0, 225 and 28 and saves. */
	public static void saveAccounts() {
		splitAccounts();
		save();
	}
}
