/*
 * Stand-in for the xtom.frame framework: the window's size in pixels.
 */
package xtom.frame.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class XtomWindowSize {
	private static int width;
	private static int height;

	public static void get(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		width = dm.widthPixels;
		height = dm.heightPixels;
	}

	public static int getWidth(Context context) {
		get(context);
		return width;
	}
}
