package unnamed;

import java.util.Vector;

/**
 * Splitting and time formatting for the options screens.
 */
public final class StringUtil {
	/** Splits at every separator; "a||b" gives "a", "" and "b", and "" gives one empty part. */
	public static String[] split(String text, char separator) {
		Vector parts = new Vector();
		int start = 0;
		int end;
		while ((end = text.indexOf(separator, start)) >= 0) {
			parts.addElement(text.substring(start, end));
			start = end + 1;
		}
		parts.addElement(text.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	public static int[] splitInts(String text, char separator) {
		String[] parts = split(text, separator);
		int[] result = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			result[i] = Integer.parseInt(parts[i].trim());
		}
		return result;
	}

	public static String twoDigits(int n) {
		return n < 10 ? "0" + n : String.valueOf(n);
	}

	/** Minutes after midnight as "h:mm"; 425 gives "7:05". */
	public static String formatTime(int minutes) {
		return (minutes / 60) + ":" + twoDigits(minutes % 60);
	}

	/** "h:mm" or "h" as minutes after midnight, kept within a day; text that is no time gives 0. */
	public static int parseTime(String text) {
		try {
			int colon = text.indexOf(':');
			int hours = Integer.parseInt((colon < 0 ? text : text.substring(0, colon)).trim());
			int minutes = colon < 0 ? 0 : Integer.parseInt(text.substring(colon + 1).trim());
			return ((hours * 60 + minutes) % 1440 + 1440) % 1440;
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
