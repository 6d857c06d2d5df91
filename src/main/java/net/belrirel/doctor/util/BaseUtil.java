/*
 * Static helpers for formatting times and distances for display, masking accounts, comparing
 * versions and clearing logout state. transTime and transDistance return their input unchanged
 * when they cannot parse it, so callers can pass server strings straight in.
 */
package net.belrirel.doctor.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.belrirel.doctor.model.SysCache;

import xtom.frame.XtomActivityManager;

/**
 * 通用工具：时间、距离的显示，帐号打码，版本比较，退出登录
 */
public class BaseUtil {

	/**
	 * 服务器时间(yyyy-MM-dd HH:mm:ss)转成显示用：刚刚、N分钟前、N小时前，今年内 MM-dd HH:mm，更早 yyyy-MM-dd；
	 * 无法解析时原样返回
	 */
	public static String transTime(String time) {
		Date date;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time);
		} catch (Exception e) {
			return time;
		}
		// Integer division floors the result: 59 seconds ago gives 0 and "刚刚", and 150 minutes
		// gives "2小时前". A time in the future gives a negative value, which also shows "刚刚".
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (minutes < 1)
			return "刚刚";
		if (minutes < 60)
			return minutes + "分钟前";
		if (minutes < 24 * 60)
			return minutes / 60 + "小时前";
		// Beyond a day, the date's year is compared with the current year; a date in an earlier
		// year shows only yyyy-MM-dd.
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		c.setTime(date);
		String format = c.get(Calendar.YEAR) == year ? "MM-dd HH:mm" : "yyyy-MM-dd";
		return new SimpleDateFormat(format, Locale.CHINA).format(date);
	}

	/**
	 * 距离(米)转成显示用：不足1000米为 Nm，否则为 N.Nkm；不是数字时原样返回
	 */
	public static String transDistance(String distance) {
		try {
			double m = Double.parseDouble(distance);
			// Values below 1000 are truncated, so 999.9 gives "999m", while 1234 gives "1.2km".
			return m < 1000 ? (int) m + "m" : String.format(Locale.CHINA, "%.1fkm", m / 1000);
		} catch (Exception e) {
			return distance;
		}
	}

	/**
	 * 帐号打码：keytype 1 手机号留前3后4位，2 邮箱留用户名首字符和域名
	 */
	public static String hide(String keyid, String keytype) {
		if (keyid == null)
			return "";
		// A keyid shorter than 7 characters is returned as it is; for example, 13812345678 becomes
		// 138****5678.
		if ("1".equals(keytype) && keyid.length() >= 7)
			return keyid.substring(0, 3) + "****" + keyid.substring(keyid.length() - 4);
		int at = keyid.indexOf('@');
		if ("2".equals(keytype) && at > 0)
			return keyid.charAt(0) + "***" + keyid.substring(at);
		return keyid;
	}

	/**
	 * 本地版本 current 低于服务器版本 server 时为true(按点分的各段数字比较)
	 */
	public static boolean isNeedUpDate(String current, String server) {
		if (current == null || server == null)
			return false;
		String[] c = current.trim().split("\\."), s = server.trim().split("\\.");
		// Missing segments count as 0, so "1.2" equals "1.2.0". The first segment that differs
		// decides the result; for example, current 1.10 against server 1.9 returns false because
		// 10 > 9.
		for (int i = 0; i < Math.max(c.length, s.length); i++) {
			int a = i < c.length ? toInt(c[i]) : 0, b = i < s.length ? toInt(s[i]) : 0;
			if (a != b)
				return b > a;
		}
		return false;
	}

	private static int toInt(String s) {
		try {
			// Non-digits are removed first, so "3b" becomes 3. A segment with no digits, or one
			// too large for an int, counts as 0.
			return Integer.parseInt(s.replaceAll("\\D", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 退出登录：清除保存的token、缓存的用户和会话，关闭所有界面
	 */
	public static void exit(Context context) {
		// Clears the cached user and chat sessions, then finishes every activity that
		// XtomActivityManager tracks.
		SysCache.setUser(null);
		SysCache.getChatS().clear();
		XtomActivityManager.finishAll();
	}
}
