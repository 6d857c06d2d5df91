/*
 * Helpers for chat screens: a connectivity check, an external-storage check, a one-line text
 * summary of a chat message, and the class name of the foreground activity. The summary resolves
 * its labels through getString. Every method that takes a Context needs a non-null one, except the
 * connectivity check.
 */
package net.belrirel.doctor.chathx.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.List;

import net.belrirel.doctor.R;
import net.belrirel.doctor.constant.MConstant;

/**
 * @desc：常用工具类
 */
public class CommonUtils {

	/**
	 * Returns false when the context is null or no network is active; otherwise reports whether
	 * the active network is available.
	 */
	public static boolean isNetWorkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * True only for the fully mounted state; read-only or removed storage gives false.
	 */
	public static boolean isExitsSdcard() {
		// 是否有SDcard
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Text messages give their body text, with the voice_call label put in front when the
	 * voice-call attribute is set; images and voice give a fixed label; any other type gives an
	 * empty string.
	 */
	public static String getMessageDigest(EMMessage message, Context context) {
		String digest = "";
		switch (message.getType()) {
		case TXT: {
			// A missing attribute counts as false, so plain text messages take this first branch.
			if (!message.getBooleanAttribute(MConstant.MESSAGE_ATTR_IS_VOICE_CALL, false)) {
				TextMessageBody txtBody = (TextMessageBody) message.getBody();
				digest = txtBody.getMessage();
			} else {
				TextMessageBody txtBody = (TextMessageBody) message.getBody();
				digest = getString(context, R.string.voice_call) + txtBody.getMessage();
			}
		}
			break;
		case IMAGE: {
			digest = getString(context, R.string.picture);
		}
			break;
		case VOICE: {
			digest = getString(context, R.string.voice);
		}
			break;
		default:
			return digest;
		}

		return digest;
	}
	
	/**
	 * Package-private shortcut that reads a string resource through the context's resources.
	 */
	static String getString(Context context, int resId) {
		return context.getResources().getString(resId);
	}
	/**
	 * 获取前台activity
	 * @param context
	 * @return
	 */
	public static String getTopActivity(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for at most one task, the most recent, whose top activity is the one in front.
		List<RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);

		// An empty string, never null, is returned when no task is reported.
		if (runningTaskInfos != null && !runningTaskInfos.isEmpty())
			return (runningTaskInfos.get(0).topActivity).getClassName();
		else
			return "";
	}
}
