/*
 * Stand-in for the Alipay payment SDK (billing): no payment can be made here, so pay answers
 * unpaid (resultStatus 6001, cancelled) unless a test sets another answer with setResultStatus.
 * When it answers paid (9000), it first notifies the order's notify_url of the payment, as the
 * payment service does (trade_status TRADE_SUCCESS with out_trade_no and total_fee).
 */
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class AliPay {
	private static String resultStatus = "6001";

	public AliPay(Activity activity, Handler handler) {
	}

	/**
	 * Returns at once without any payment screen, unlike Alipay's SDK, whose pay runs its own
	 * payment flow before answering; the activity and handler given to the constructor are not
	 * used.
	 */
	public String pay(String orderInfo) {
		String status = resultStatus;
		if ("9000".equals(status))
			notify(orderInfo);
		return "resultStatus={" + status + "};memo={};result={}";
	}

	/** 付款通知：orderInfo 为 key="value"&… */
	private static void notify(String orderInfo) {
		Map<String, String> order = new HashMap<String, String>();
		for (String kv : String.valueOf(orderInfo).split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				order.put(kv.substring(0, i), kv.substring(i + 1).replace("\"", ""));
		}
		if (order.get("notify_url") == null)
			return;
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(order.get("notify_url")).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			String body = "trade_status=TRADE_SUCCESS&out_trade_no=" + URLEncoder.encode(String.valueOf(order.get("out_trade_no")), "UTF-8")
					+ "&total_fee=" + URLEncoder.encode(String.valueOf(order.get("total_fee")), "UTF-8");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			c.getResponseCode();
			c.disconnect();
		} catch (Exception e) {
			Log.w("AliPay", "notify failed: " + e);
		}
	}

	/** 仅供测试调用 */
	public static void setResultStatus(String status) {
		resultStatus = status;
	}
}
