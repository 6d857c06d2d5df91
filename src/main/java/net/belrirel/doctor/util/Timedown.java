/*
 * A static 60-second countdown driven by a Handler on the main thread. timeDown resets the count
 * and posts tick once a second, and each tick decrements the count and redraws until it reaches
 * zero. The views are held statically, so setView can attach a new screen's controls partway
 * through a count.
 */
package net.belrirel.doctor.util;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 重发验证码的倒计时(60秒)。计时在进程内保留，换了界面用setView接上新界面的控件。
 * 计时中：second 显示剩余秒数，second 与 text 可见，按钮不可点；结束后隐藏二者，按钮可点。
 */
public class Timedown {
	private static final int TOTAL = 60;
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static int left;
	private static TextView second, text;
	private static Button button;
	private static final Runnable tick = new Runnable() {
		@Override
		public void run() {
			left--;
			show();
			// Posting stops after the tick that reaches 0, and that tick has already shown the
			// finished state.
			if (left > 0)
				handler.postDelayed(this, 1000);
		}
	};

	/** 重新开始倒计时 */
	public static void timeDown(TextView second, TextView text, Button button) {
		// Removing the pending tick first prevents a restart from running two chains that would
		// decrement twice a second.
		handler.removeCallbacks(tick);
		left = TOTAL;
		setView(second, text, button);
		handler.postDelayed(tick, 1000);
	}

	/** 换成新界面的控件，显示当前的计时状态 */
	public static void setView(TextView second, TextView text, Button button) {
		Timedown.second = second;
		Timedown.text = text;
		Timedown.button = button;
		show();
	}

	private static void show() {
		boolean counting = left > 0;
		second.setText(String.valueOf(left));
		second.setVisibility(counting ? View.VISIBLE : View.GONE);
		text.setVisibility(counting ? View.VISIBLE : View.GONE);
		button.setEnabled(!counting);
	}
}
