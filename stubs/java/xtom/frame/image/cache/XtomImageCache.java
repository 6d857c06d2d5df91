/*
 * Stand-in for the xtom.frame framework: pictures kept in memory and in a file cache that
 * deleteCache empties.
 */
package xtom.frame.image.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

import xtom.frame.net.XtomHttpUtil;
import xtom.frame.util.XtomFileUtil;

public class XtomImageCache {
	private static XtomImageCache instance;
	private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(64);
	private final File dir;

	private XtomImageCache(Context context) {
		dir = new File(XtomFileUtil.getCacheDir(context), "images");
	}

	public static synchronized XtomImageCache get(Context context) {
		if (instance == null)
			instance = new XtomImageCache(context.getApplicationContext());
		return instance;
	}

	public Bitmap getMemory(String url) {
		return memory.get(url);
	}

	/** The picture from the file cache, or downloaded into it. */
	public Bitmap load(URL url) throws IOException {
		File file = new File(dir, Integer.toHexString(url.toString().hashCode()));
		if (!file.exists()) {
			dir.mkdirs();
			byte[] data = XtomHttpUtil.read(url.openStream());
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		if (bitmap != null)
			memory.put(url.toString(), bitmap);
		return bitmap;
	}

	/** Empties the memory and the file cache. */
	public void deleteCache() {
		memory.evictAll();
		File[] files = dir.listFiles();
		if (files != null)
			for (File f : files)
				f.delete();
	}
}
