/*
 * Stand-in for the xtom.frame framework: runs requests on a worker thread and hands the
 * results back on the main thread.
 */
package xtom.frame.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import xtom.frame.XtomConfig;
import xtom.frame.XtomObject;

public class XtomNetWorker extends XtomObject {
	/** The server could not be reached or answered with an error. */
	public static final int FAILED_HTTP = 1;
	/** The reply could not be read. */
	public static final int FAILED_DATAPARSE = 2;
	/** The device has no network. */
	public static final int FAILED_NONETWORK = 3;

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());

	private Context context;
	private OnTaskExecuteListener listener;

	public XtomNetWorker(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void setOnTaskExecuteListener(OnTaskExecuteListener listener) {
		this.listener = listener;
	}

	public void executeTask(final XtomNetTask task) {
		if (listener != null)
			listener.onPreExecute(this, task);
		if (!hasNetWork()) {
			finish(task, null, FAILED_NONETWORK);
			return;
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Object result = null;
				int failed = FAILED_HTTP;
				for (int i = 0; i < Math.max(1, XtomConfig.TRYTIMES_HTTP) && result == null; i++) {
					String reply = null;
					try {
						reply = XtomHttpUtil.post(task.getPath(), task.getParams(), task.getFiles());
						log_i(task.getPath() + " " + task.getParams() + " -> " + reply);
						result = task.parse(new JSONObject(reply));
					} catch (Exception e) {
						log_w(task.getPath() + " failed: " + e);
						failed = reply == null ? FAILED_HTTP : FAILED_DATAPARSE;
					}
				}
				final Object r = result;
				final int f = failed;
				HANDLER.post(new Runnable() {
					@Override
					public void run() {
						finish(task, r, f);
					}
				});
			}
		});
	}

	private void finish(XtomNetTask task, Object result, int failedType) {
		if (listener == null)
			return;
		listener.onPostExecute(this, task);
		if (result != null)
			listener.onExecuteSuccess(this, task, result);
		else
			listener.onExecuteFailed(this, task, failedType);
	}

	private boolean hasNetWork() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public interface OnTaskExecuteListener {
		void onPreExecute(XtomNetWorker netWorker, XtomNetTask task);

		void onPostExecute(XtomNetWorker netWorker, XtomNetTask task);

		void onExecuteSuccess(XtomNetWorker netWorker, XtomNetTask task, Object result);

		void onExecuteFailed(XtomNetWorker netWorker, XtomNetTask task, int failedType);
	}
}
