/*
 * Stand-in for the Baidu push service, which cannot be reached here. startWork binds this device:
 * a user id and a channel id made once per install and kept in the stand-in's preferences, handed
 * to the app's push receiver with the broadcast ACTION_BIND (extras EXTRA_USER_ID,
 * EXTRA_CHANNEL_ID). stopWork and the tag calls keep their state there too.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PushManager {
	public static final String ACTION_BIND = "com.baidu.android.pushservice.action.BIND";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_CHANNEL_ID = "channel_id";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("pushservice", Context.MODE_PRIVATE);
	}

	/**
	 * loginType and apiKey are ignored, and the ids are random numbers made on the device, whereas
	 * Baidu's server assigns them.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		SharedPreferences sp = prefs(context);
		if (!sp.contains(EXTRA_USER_ID)) {
			SecureRandom random = new SecureRandom();
			sp.edit().putString(EXTRA_USER_ID, String.valueOf(random.nextLong() & Long.MAX_VALUE))
					.putString(EXTRA_CHANNEL_ID, String.valueOf(random.nextLong() & Long.MAX_VALUE)).commit();
		}
		sp.edit().putBoolean("working", true).commit();
		Intent it = new Intent(ACTION_BIND).setPackage(context.getPackageName());
		it.putExtra(EXTRA_USER_ID, sp.getString(EXTRA_USER_ID, null));
		it.putExtra(EXTRA_CHANNEL_ID, sp.getString(EXTRA_CHANNEL_ID, null));
		context.sendBroadcast(it);
	}

	public static void stopWork(Context context) {
		prefs(context).edit().putBoolean("working", false).commit();
	}

	/**
	 * Only stores the tags locally; Baidu's SDK sends them to its server and reports the outcome
	 * to the app's receiver, which never happens here.
	 */
	public static void setTags(Context context, List<String> tags) {
		Set<String> set = new HashSet<String>(prefs(context).getStringSet("tags", new HashSet<String>()));
		set.addAll(tags);
		prefs(context).edit().putStringSet("tags", set).commit();
	}

	public static void delTags(Context context, List<String> tags) {
		Set<String> set = new HashSet<String>(prefs(context).getStringSet("tags", new HashSet<String>()));
		set.removeAll(tags);
		prefs(context).edit().putStringSet("tags", set).commit();
	}
}
