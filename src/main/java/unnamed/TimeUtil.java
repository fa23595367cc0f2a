package unnamed;

import java.util.Calendar;
import java.util.Date;

/**
 * The clock as the user set it: the device time moved by the time zone (option 87) and the hour
 * correction (option 90).
 */
public final class TimeUtil {
	public static long now() {
		return System.currentTimeMillis() + (Options.getInt(87) + Options.getInt(90)) * 3600000L;
	}

	/** Seconds, minutes, hours, day, month (1..12) and year of a time. */
	public static int[] toFields(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(time));
		return new int[] { cal.get(Calendar.SECOND), cal.get(Calendar.MINUTE), cal.get(Calendar.HOUR_OF_DAY),
				cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR) };
	}
}
