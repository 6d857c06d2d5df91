/*
 * Stand-in for the xtom.frame framework: the logger, on android.util.Log.
 */
package xtom.frame.util;

import android.util.Log;

import xtom.frame.XtomConfig;

public class XtomLogger {
	public static void i(String tag, String msg) {
		if (XtomConfig.LOG)
			Log.i(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		if (XtomConfig.LOG)
			Log.d(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		if (XtomConfig.LOG)
			Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (XtomConfig.LOG)
			Log.e(tag, String.valueOf(msg));
	}
}
