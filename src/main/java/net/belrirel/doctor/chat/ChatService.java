/*
 * A sticky service that logs the cached user into the Easemob chat server on each start command,
 * when a user is cached and not yet connected. On creation it registers XtomPingIQProvider for
 * ping elements in the urn:xmpp:ping namespace.
 */
package net.belrirel.doctor.chat;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

import org.jivesoftware.smack.provider.ProviderManager;

import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.model.entity.User;

import xtom.frame.util.XtomLogger;

/**
 * 聊天服务：注册心跳解析，保持当前用户登录聊天服务器
 */
public class ChatService extends Service {
	private static final String TAG = "ChatService";

	@Override
	public void onCreate() {
		super.onCreate();
		ProviderManager.getInstance().addIQProvider("ping", "urn:xmpp:ping", new XtomPingIQProvider());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		User user = SysCache.getUser();
		if (user != null && !EMChatManager.getInstance().isConnected())
			login(user);
		// START_STICKY asks the system to restart the service after it is killed, so the login
		// check runs again.
		return START_STICKY;
	}

	/** 用户登录聊天服务器，并载入会话 */
	public static void login(User user) {
		EMChatManager.getInstance().login(user.getId(), user.getEasemob_pwd(), new EMCallBack() {
			@Override
			public void onSuccess() {
				// Conversations are loaded only after a successful login. On failure the error is
				// just logged, and nothing retries until the next start command.
				EMChatManager.getInstance().loadAllConversations();
			}

			@Override
			public void onError(int code, String message) {
				XtomLogger.w(TAG, "聊天登录失败 " + message);
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
