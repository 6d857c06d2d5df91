/*
 * Keeps at most one ProgressDialog. show cancels any current dialog before creating a
 * non-cancelable one, and cancel dismisses it if it is showing and drops the reference.
 */
package net.belrirel.doctor.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局唯一的进度对话框
 */
public class XtomProcessDialog {
	private static ProgressDialog dialog;

	public static void show(Context context, String msg) {
		cancel();
		dialog = new ProgressDialog(context);
		dialog.setCancelable(false);
		dialog.setMessage(msg == null ? "请稍候..." : msg);
		dialog.show();
	}

	public static void show(Context context, int msgId) {
		show(context, context.getString(msgId));
	}

	public static void cancel() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		dialog = null;
	}
}
