/*
 * Stand-in for the Easemob chat SDK (com.easemob), which has no local server here: the result
 * callback of EMChatManager.login.
 */
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
