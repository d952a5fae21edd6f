/*
 * Turns epoch-millisecond strings into Calendar objects and renders Calendars as either a relative
 * age label or a "day Mon year" string. getDateLabel compares a date with the current time through
 * the four whole-unit difference helpers, trying seconds, minutes, hours and days in that order,
 * and uses calendarToString only when the date is more than seven days old.
 */
package com.welrelia.mauread.promoking.controller;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	/**
	 * Ordered Sunday first, matching Calendar.DAY_OF_WEEK values 1 (SUNDAY) to 7 (SATURDAY), so
	 * index DAY_OF_WEEK - 1 gives the name.
	 */
	static String[] dayOfWeek = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

    public static Calendar timestampToCalendar(final String timestamp) {

        // The string must hold a decimal count of milliseconds since the epoch; null or
        // non-numeric text makes Long.valueOf throw NumberFormatException.
        long timestampLong = Long.valueOf(timestamp);
        Date d = new Date(timestampLong);
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return c;
    }

	/**
	 * Builds a relative label ("Now", "5 min ago", ...) for the given date,
	 * falling back to a formatted date when it is more than a week old.
	 */
	public static String getDateLabel(Calendar dateCmt) {

		// getting current date
		String strLabel;
		Calendar currentDate = Calendar.getInstance();

		// Each helper truncates toward zero, so thresholds are whole units: 90 seconds is 90 > 60,
		// then 1 minute, giving "1 min ago"; 25 hours fails the hour test and yields "1 day ago".
		// A date in the future gives a negative difference and always lands on "Now".
		if (DateUtils.getSecDifference(dateCmt, currentDate) <= 60) {
			strLabel = "Now";
		} else if (DateUtils.getMinDifference(dateCmt, currentDate) <= 60) {
			strLabel = String.valueOf(DateUtils.getMinDifference(dateCmt, currentDate)) + " min ago";
		} else if (DateUtils.getHourDifference(dateCmt, currentDate) <= 24) {
			strLabel = String.valueOf(DateUtils.getHourDifference(dateCmt, currentDate)) + " hours ago";
		} else if (DateUtils.getDaysDifference(dateCmt, currentDate) <= 7) {
			if (DateUtils.getDaysDifference(dateCmt, currentDate) == 1)
				strLabel = "1 day ago";
			else
				strLabel = String.valueOf(DateUtils.getDaysDifference(dateCmt, currentDate)) + " days ago";
		} else
			strLabel = calendarToString(dateCmt);

		return strLabel;

	}

	public static long getDaysDifference(Calendar start, Calendar end) {

		// Subtracts the raw epoch milliseconds, so the result ignores time zones and
		// daylight-saving shifts: exactly 86400000 ms per day.
		Date startDate = start.getTime();
		Date endDate = end.getTime();

		long startTime = startDate.getTime();
		long endTime = endDate.getTime();

		// We divide the difference by 86400000 which is the amount of
		// milliseconds in
		// a day
		return (endTime - startTime) / 86400000;

	}

	public static long getMinDifference(Calendar start, Calendar end) {

		Date startDate = start.getTime();
		Date endDate = end.getTime();

		long startTime = startDate.getTime();
		long endTime = endDate.getTime();

		return (endTime - startTime) / 60000;

	}

	public static long getSecDifference(Calendar start, Calendar end) {

		Date startDate = start.getTime();
		Date endDate = end.getTime();

		long startTime = startDate.getTime();
		long endTime = endDate.getTime();

		return (endTime - startTime) / 1000;

	}

	public static long getHourDifference(Calendar start, Calendar end) {

		Date startDate = start.getTime();
		Date endDate = end.getTime();

		long startTime = startDate.getTime();
		long endTime = endDate.getTime();

		return (endTime - startTime) / 3600000;

	}

	/**
	 * Formats the date as "day Mon year", e.g. "3 Jan 2014".
	 */
	public static String calendarToString(Calendar date) {

		// dateBuilder for date format
		StringBuilder dateBuilder = new StringBuilder();

		// Fields are read in the Calendar's own time zone, so day 3, MONTH JANUARY (0) and YEAR
		// 2014 give "3 Jan 2014".
		dateBuilder.append(date.get(Calendar.DAY_OF_MONTH) + " ");

		switch (date.get(Calendar.MONTH)) {
		case Calendar.JANUARY:
			dateBuilder.append("Jan");
			break;
		case Calendar.FEBRUARY:
			dateBuilder.append("Feb");
			break;
		case Calendar.MARCH:
			dateBuilder.append("Mar");
			break;
		case Calendar.APRIL:
			dateBuilder.append("Apr");
			break;
		case Calendar.MAY:
			dateBuilder.append("May");
			break;
		case Calendar.JUNE:
			dateBuilder.append("Jun");
			break;
		case Calendar.JULY:
			dateBuilder.append("Jul");
			break;
		case Calendar.AUGUST:
			dateBuilder.append("Aug");
			break;
		case Calendar.SEPTEMBER:
			dateBuilder.append("Sep");
			break;
		case Calendar.OCTOBER:
			dateBuilder.append("Oct");
			break;
		case Calendar.NOVEMBER:
			dateBuilder.append("Nov");
			break;
		case Calendar.DECEMBER:
			dateBuilder.append("Dec");
			break;
		
		}
		dateBuilder.append(" " + date.get(Calendar.YEAR));

		return dateBuilder.toString();
	}
}
