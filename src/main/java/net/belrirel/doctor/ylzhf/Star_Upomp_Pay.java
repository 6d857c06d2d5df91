/*
 * Starts the UnionPay plugin activity with the order XML as the "xml" extra. It checks with
 * resolveActivity first, so a missing plugin shows a toast instead of throwing
 * ActivityNotFoundException.
 */
package net.belrirel.doctor.ylzhf;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import xtom.frame.util.XtomToastUtil;

/**
 * 启动银联支付插件；插件未安装时提示，订单不支付
 */
public class Star_Upomp_Pay {

	public void start_upomp_pay(Context context, String xml) {
		Intent it = new Intent(Upomp_Pay_Info.ACTION);
		it.putExtra("xml", xml);
		if (context.getPackageManager().resolveActivity(it, 0) == null) {
			Log.d(Upomp_Pay_Info.tag, "upomp plugin not installed");
			XtomToastUtil.showShortToast(context, "未安装银联支付插件，未支付");
			return;
		}
		context.startActivity(it);
	}
}
