package unnamed;

import java.util.Calendar;

/** Now: month 1-12 and hour of the day 0-23. */
public final class CalendarDate {
	public int month;
	public int hour;

	public static CalendarDate now() {
		Calendar c = Calendar.getInstance();
		CalendarDate d = new CalendarDate();
		d.month = c.get(Calendar.MONTH) + 1;
		d.hour = c.get(Calendar.HOUR_OF_DAY);
		return d;
	}
}
