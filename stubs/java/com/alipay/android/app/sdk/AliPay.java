/*
 * Stand-in for the Alipay payment SDK (billing): no payment can be made here, so pay answers
 * unpaid (resultStatus 6001, cancelled) unless a test sets another answer with setResultStatus.
 */
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {
	private static String resultStatus = "6001";

	public AliPay(Activity activity, Handler handler) {
	}

	public String pay(String orderInfo) {
		return "resultStatus={" + resultStatus + "};memo={};result={}";
	}

	/** 仅供测试调用 */
	public static void setResultStatus(String status) {
		resultStatus = status;
	}
}
