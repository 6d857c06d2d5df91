/*
 * Handles a Baidu push bind result. It stores the user and channel ids through Utils, marks the
 * app as bound, then rebroadcasts both ids inside this app.
 */
package net.belrirel.doctor.baidupush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushManager;

/**
 * 百度推送绑定结果：保存user id、channel id，并广播net.belrirel.baidupush.userId
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String userId = intent.getStringExtra(PushManager.EXTRA_USER_ID);
		String channelId = intent.getStringExtra(PushManager.EXTRA_CHANNEL_ID);
		Utils.saveIds(context, userId, channelId);
		Utils.setBind(context, true);
		Intent it = new Intent("net.belrirel.baidupush.userId");
		// The rebroadcast is limited to this app's own package.
		it.setPackage(context.getPackageName());
		it.putExtra("userId", userId);
		it.putExtra("channelid", channelId);
		context.sendBroadcast(it);
	}
}
