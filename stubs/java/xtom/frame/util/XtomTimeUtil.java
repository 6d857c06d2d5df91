/*
 * Stand-in for the xtom.frame framework: the current time and re-formatting of
 * "yyyy-MM-dd HH:mm:ss" times.
 */
package xtom.frame.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class XtomTimeUtil {
	public static String getCurrentTime(String format) {
		return new SimpleDateFormat(format, Locale.getDefault()).format(new Date());
	}

	/** A "yyyy-MM-dd HH:mm:ss" time in the given format, or null when it can't be read. */
	public static String TransTime(String time, String format) {
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
					.parse(time.trim());
			return new SimpleDateFormat(format, Locale.getDefault()).format(date);
		} catch (ParseException e) {
			return null;
		}
	}
}
