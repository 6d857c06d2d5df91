/*
 * Stand-in for the xtom.frame framework: the app's cache and temporary folders, as paths that
 * end in a separator.
 */
package xtom.frame.util;

import android.content.Context;

import java.io.File;

public class XtomFileUtil {
	public static String getCacheDir(Context context) {
		return context.getCacheDir().getPath() + "/";
	}

	public static String getTempFileDir(Context context) {
		File dir = new File(context.getCacheDir(), "temp");
		dir.mkdirs();
		return dir.getPath() + "/";
	}

	public static void deleteTempFile(Context context) {
		File[] files = new File(getTempFileDir(context)).listFiles();
		if (files != null)
			for (File f : files)
				f.delete();
	}
}
