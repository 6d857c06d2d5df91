/*
 * Stand-in for the Easemob chat SDK: the entry point the application initialises with its context
 * when the app starts (signed out of chat). With automatic sign-in on, the user who signed in last
 * (kept in the stand-in's preferences) is signed in again.
 */
package com.easemob.chat;

import android.content.Context;
import android.content.SharedPreferences;

public class EMChat {
	private static final EMChat instance = new EMChat();
	Context context;

	public static EMChat getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
		EMChatManager.getInstance().signOut();
	}

	public void setAutoLogin(boolean autoLogin) {
		if (autoLogin)
			EMChatManager.getInstance().autoLogin();
	}

	SharedPreferences prefs() {
		return context.getSharedPreferences("easemob", Context.MODE_PRIVATE);
	}
}
