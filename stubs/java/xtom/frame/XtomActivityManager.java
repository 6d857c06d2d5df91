/*
 * Stand-in for the xtom.frame framework: the list of open activities.
 */
package xtom.frame;

import android.app.Activity;

import java.util.ArrayList;

public class XtomActivityManager {
	private static ArrayList<Activity> activities = new ArrayList<Activity>();

	public static void add(Activity activity) {
		activities.add(activity);
	}

	public static void remove(Activity activity) {
		activities.remove(activity);
	}

	/** The open activity of that class, or null. */
	public static Activity getActivityByClass(Class<? extends Activity> cls) {
		for (Activity activity : activities)
			if (activity.getClass() == cls)
				return activity;
		return null;
	}

	/** Finishes every open activity, the way out of the app. */
	public static void finishAll() {
		for (Activity activity : new ArrayList<Activity>(activities))
			activity.finish();
		activities.clear();
	}
}
