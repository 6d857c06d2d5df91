/*
 * Stand-in for the xtom.frame framework: the base list adapter, holding its context.
 */
package xtom.frame;

import android.content.Context;
import android.widget.BaseAdapter;

public abstract class XtomAdapter extends BaseAdapter {
	protected Context mContext;
	private final XtomObject logger = new XtomObject();

	public XtomAdapter(Context context) {
		mContext = context;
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
}
