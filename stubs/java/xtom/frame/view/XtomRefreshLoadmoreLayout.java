/*
 * Stand-in for the xtom.frame framework: pull down to refresh and pull up to load more around
 * the list it holds. The listener starts the work; the screen ends it with the success and
 * failed calls.
 */
package xtom.frame.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class XtomRefreshLoadmoreLayout extends FrameLayout {
	private OnStartListener listener;
	private boolean refreshable = true;
	private boolean loadmoreable = true;
	private boolean working;
	private float downY;

	public XtomRefreshLoadmoreLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnStartListener(OnStartListener listener) {
		this.listener = listener;
	}

	public OnStartListener getOnStartListener() {
		return listener;
	}

	public void setRefreshable(boolean refreshable) {
		this.refreshable = refreshable;
	}

	public void setLoadmoreable(boolean loadmoreable) {
		this.loadmoreable = loadmoreable;
	}

	public void refreshSuccess() {
		working = false;
	}

	public void refreshFailed() {
		working = false;
	}

	public void loadmoreSuccess() {
		working = false;
	}

	public void loadmoreFailed() {
		working = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			downY = ev.getY();
		if (ev.getAction() == MotionEvent.ACTION_MOVE && !working && listener != null
				&& getChildCount() > 0) {
			View content = getChildAt(0);
			float dy = ev.getY() - downY;
			int slop = getHeight() / 8;
			if (dy > slop && refreshable && !content.canScrollVertically(-1)) {
				working = true;
				listener.onStartRefresh(this);
			} else if (-dy > slop && loadmoreable && !content.canScrollVertically(1)) {
				working = true;
				listener.onStartLoadmore(this);
			}
		}
		return false;
	}

	public interface OnStartListener {
		void onStartRefresh(XtomRefreshLoadmoreLayout v);

		void onStartLoadmore(XtomRefreshLoadmoreLayout v);
	}
}
