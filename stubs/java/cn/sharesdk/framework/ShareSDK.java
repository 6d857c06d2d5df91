/*
 * Stand-in for the ShareSDK framework: sharing goes through Android's share chooser (see
 * onekeyshare.OnekeyShare), so there is nothing to start or stop.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}
}
