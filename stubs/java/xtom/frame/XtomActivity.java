/*
 * Stand-in for the xtom.frame framework: the base screen. A screen calls setContentView before
 * super.onCreate; onCreate then reads the extras, finds the views and sets the listeners, and
 * getDataFromServer runs requests with before/after/success/failed callbacks on the main thread.
 */
package xtom.frame;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import xtom.frame.image.load.XtomImageWorker;
import xtom.frame.net.XtomNetTask;
import xtom.frame.net.XtomNetWorker;

public abstract class XtomActivity extends Activity {
	protected Activity mContext;
	public XtomImageWorker imageWorker;
	private XtomNetWorker netWorker;
	private final XtomObject logger = new XtomObject();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		XtomActivityManager.add(this);
		imageWorker = new XtomImageWorker(this);
		getExras();
		findView();
		setListener();
	}

	@Override
	protected void onDestroy() {
		XtomActivityManager.remove(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && onKeyBack())
			return true;
		if (keyCode == KeyEvent.KEYCODE_MENU && onKeyMenu())
			return true;
		return super.onKeyDown(keyCode, event);
	}

	protected void getDataFromServer(XtomNetTask task) {
		if (netWorker == null) {
			netWorker = new XtomNetWorker(this);
			netWorker.setOnTaskExecuteListener(new XtomNetWorker.OnTaskExecuteListener() {
				public void onPreExecute(XtomNetWorker w, XtomNetTask t) {
					callBeforeDataBack(t);
				}

				public void onPostExecute(XtomNetWorker w, XtomNetTask t) {
					callAfterDataBack(t);
				}

				public void onExecuteSuccess(XtomNetWorker w, XtomNetTask t, Object result) {
					callBackForGetDataSuccess(t, result);
				}

				public void onExecuteFailed(XtomNetWorker w, XtomNetTask t, int type) {
					if (type == XtomNetWorker.FAILED_NONETWORK)
						noNetWork(t);
					else
						callBackForGetDataFailed(type, t);
				}
			});
		}
		netWorker.executeTask(task);
	}

	protected boolean isNull(String str) {
		return logger.isNull(str);
	}

	protected void log_i(String msg) {
		logger.log_i(msg);
	}

	protected void log_w(String msg) {
		logger.log_w(msg);
	}

	protected void log_e(String msg) {
		logger.log_e(msg);
	}

	protected void println(Object msg) {
		logger.println(msg);
	}

	protected void callBackForGetDataFailed(int type, XtomNetTask netTask) {
		callBackForGetDataFailed(type, netTask.getId());
	}

	protected void callBackForGetDataFailed(int type, int taskID) {
	}

	protected void noNetWork(XtomNetTask task) {
		noNetWork(task.getId());
	}

	protected void noNetWork(int taskID) {
	}

	protected abstract void callBeforeDataBack(XtomNetTask netTask);

	protected abstract void callAfterDataBack(XtomNetTask netTask);

	protected abstract void callBackForGetDataSuccess(XtomNetTask netTask, Object result);

	/** Reads the extras the screen was opened with. */
	protected void getExras() {
	}

	protected abstract void findView();

	protected abstract void setListener();

	/** The back key; true when the screen has handled it. */
	protected boolean onKeyBack() {
		return false;
	}

	/** The menu key; true when the screen has handled it. */
	protected boolean onKeyMenu() {
		return false;
	}
}
