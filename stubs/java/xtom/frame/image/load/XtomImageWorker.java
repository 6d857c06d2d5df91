/*
 * Stand-in for the xtom.frame framework: fetches pictures on a worker thread through the
 * picture cache and shows them on the main thread.
 */
package xtom.frame.image.load;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import xtom.frame.image.cache.XtomImageCache;

public class XtomImageWorker {
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());
	private Context context;

	public XtomImageWorker(Context context) {
		this.context = context;
	}

	public void loadImage(final XtomImageTask task) {
		task.beforeload();
		final XtomImageCache cache = XtomImageCache.get(context);
		Bitmap cached = cache.getMemory(task.getUrl().toString());
		if (cached != null) {
			task.setBitmap(cached);
			return;
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap b = null;
				try {
					b = cache.load(task.getUrl());
				} catch (Exception e) {
					b = null;
				}
				final Bitmap bitmap = b;
				HANDLER.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap == null)
							task.failed();
						else
							task.setBitmap(bitmap);
					}
				});
			}
		});
	}
}
