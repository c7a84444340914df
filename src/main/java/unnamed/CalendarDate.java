package unnamed;

import java.util.Calendar;

/** Today's date: month 1-12 and day of the month. */
public final class CalendarDate {
	public int month;
	public int day;

	public static CalendarDate now() {
		Calendar c = Calendar.getInstance();
		CalendarDate d = new CalendarDate();
		d.month = c.get(Calendar.MONTH) + 1;
		d.day = c.get(Calendar.DAY_OF_MONTH);
		return d;
	}
}
