/*
 * Stand-in for the xtom.frame framework: version name, screen density and new file names.
 */
package xtom.frame.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class XtomBaseUtil {
	public static String getAppVersionName(Context context)
			throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}

	public static String getDpi(Context context) {
		return String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
	}

	/** A new file name from the current time. */
	public static String getFileName() {
		return XtomTimeUtil.getCurrentTime("yyyyMMddHHmmssSSS");
	}
}
