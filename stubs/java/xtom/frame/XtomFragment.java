/*
 * Stand-in for the xtom.frame framework: the base support fragment. It calls setContentView
 * before super.onCreate; onCreate inflates rootView, finds the views and sets the listeners, and
 * getDataFromServer runs requests as XtomActivity does.
 */
package xtom.frame;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import xtom.frame.net.XtomNetTask;
import xtom.frame.net.XtomNetWorker;

public abstract class XtomFragment extends Fragment {
	protected View rootView;
	private int layoutId;
	private XtomNetWorker netWorker;
	private final XtomObject logger = new XtomObject();

	public void setContentView(int layoutResID) {
		layoutId = layoutResID;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = LayoutInflater.from(getActivity()).inflate(layoutId, null);
		findView();
		setListener();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView.getParent() != null)
			((ViewGroup) rootView.getParent()).removeView(rootView);
		return rootView;
	}

	protected void getDataFromServer(XtomNetTask task) {
		if (netWorker == null) {
			netWorker = new XtomNetWorker(getActivity());
			netWorker.setOnTaskExecuteListener(new XtomNetWorker.OnTaskExecuteListener() {
				public void onPreExecute(XtomNetWorker w, XtomNetTask t) {
					callBeforeDataBack(t);
				}

				public void onPostExecute(XtomNetWorker w, XtomNetTask t) {
					if (getActivity() != null)
						callAfterDataBack(t);
				}

				public void onExecuteSuccess(XtomNetWorker w, XtomNetTask t, Object result) {
					if (getActivity() != null)
						callBackForGetDataSuccess(t, result);
				}

				public void onExecuteFailed(XtomNetWorker w, XtomNetTask t, int type) {
					if (getActivity() == null)
						return;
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

	protected abstract void findView();

	protected abstract void setListener();
}
