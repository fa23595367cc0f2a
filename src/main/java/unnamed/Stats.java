package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Date;

/**
 * Traffic figures: totals kept in the record store "stats", and this session's bytes and start.
 */
public final class Stats {
	/** Bytes sent and received over all sessions. */
	public static int totalBytes;
	private static int totalSent;
	/** Bytes received and sent in this session. */
	public static int sessionReceived;
	public static int sessionSent;
	public static final Date startTime = new Date();

	public static synchronized void addReceived(int bytes) {
		totalBytes += bytes;
		sessionReceived += bytes;
	}

	public static synchronized void addSent(int bytes) {
		totalBytes += bytes;
		totalSent += bytes;
		sessionSent += bytes;
	}

	/**
	 * 11, 12, 13: total received, sent and all; 4: the session's start; 21, 22, 23: the session's
	 * received and sent bytes and its length in minutes.
	 */
	public static String getLabel(int id) {
		int value;
		switch (id) {
		case 11:
			value = totalBytes - totalSent;
			break;
		case 12:
			value = totalSent;
			break;
		case 13:
			value = totalBytes;
			break;
		case 4:
			int[] f = TimeUtil.toFields(startTime.getTime());
			return f[2] + ":" + StringUtil.twoDigits(f[1]) + " " + f[3] + "." + StringUtil.twoDigits(f[4]);
		case 21:
			value = sessionReceived;
			break;
		case 22:
			value = sessionSent;
			break;
		default:
			return Texts.get(id) + ": " + (System.currentTimeMillis() - startTime.getTime()) / 60000;
		}
		return Texts.get(id) + ": " + value;
	}

	/** Clears the stored totals. */
	public static void reset() throws Exception {
		totalBytes = totalSent = 0;
		write();
	}

	public static void load() {
		try {
			DataInputStream in = Options.readRecord("stats");
			if (in != null) {
				totalBytes = in.readInt();
				totalSent = in.readInt();
			}
		} catch (Exception e) {
			System.out.println("stats not read: " + e);
		}
	}

	public static void save() {
		try {
			write();
		} catch (Exception e) {
			System.out.println("stats not saved: " + e);
		}
	}

	private static void write() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(totalBytes);
		out.writeInt(totalSent);
		Options.writeRecord("stats", bytes.toByteArray());
	}
}
