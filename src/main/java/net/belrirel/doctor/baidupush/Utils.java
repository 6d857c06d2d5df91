/*
 * Keeps Baidu push state in the private baidupush preferences: a bind flag set after a bind result
 * and the user and channel ids saved with it. It also reads application meta-data from the
 * manifest.
 */
package net.belrirel.doctor.baidupush;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 百度推送：绑定标志、推送用的user id与channel id(存于偏好设置)，读取清单中的meta-data
 */
public class Utils {
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("baidupush", Context.MODE_PRIVATE);
	}

	public static boolean hasBind(Context context) {
		return prefs(context).getBoolean("bind_flag", false);
	}

	public static void setBind(Context context, boolean flag) {
		// commit writes synchronously, so the flag is on disk before the caller continues.
		prefs(context).edit().putBoolean("bind_flag", flag).commit();
	}

	public static String getuid(Context context) {
		// Returns null until saveIds has run; the same holds for getcid.
		return prefs(context).getString("user_id", null);
	}

	public static String getcid(Context context) {
		return prefs(context).getString("channel_id", null);
	}

	public static void saveIds(Context context, String userId, String channelId) {
		prefs(context).edit().putString("user_id", userId).putString("channel_id", channelId).commit();
	}

	/**
	 * 清单application下名为name的meta-data，没有时为null
	 */
	public static String getMetaValue(Context context, String name) {
		try {
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			// Returns null both when the application has no meta-data bundle and when the package
			// lookup fails.
			return meta == null ? null : meta.getString(name);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
