package com.synorio.wwp.db;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Dates in the format of the weather rows (yyyy年M月d日), which MainActivity looks today's row up by.
 */
public class DateService {
	private static final String FORMAT = "yyyy年M月d日";

	/** Today, as the weather rows store it. */
	public static String getNowDate() {
		return new SimpleDateFormat(FORMAT).format(new Date());
	}

	/**
	 * The date n days after the given one, in the weather rows' format. The given date is read in
	 * that format or, as a forecast feed gives it, as yyyy-MM-dd.
	 */
	public static String getFutureDay(String date, int n) {
		// The weather-row format is tried first and yyyy-MM-dd second. Text in neither format
		// throws IllegalArgumentException, with the text as the message.
		Date start;
		try {
			// A new formatter is made on each call because SimpleDateFormat keeps state and is not
			// thread-safe.
			start = new SimpleDateFormat(FORMAT).parse(date);
		} catch (ParseException e) {
			try {
				start = new SimpleDateFormat("yyyy-MM-dd").parse(date);
			} catch (ParseException e2) {
				throw new IllegalArgumentException(date, e2);
			}
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(start);
		// Calendar rolls over month and year ends, so "2026-12-31" plus 2 gives 2027年1月2日.
		calendar.add(Calendar.DATE, n);
		return new SimpleDateFormat(FORMAT).format(calendar.getTime());
	}
}
