/*
 * Holds a tag string and the intent action that starts the payment plugin.
 */
package net.belrirel.doctor.ylzhf;

/**
 * 银联手机支付插件的常量
 */
public class Upomp_Pay_Info {
	public static final String tag = "upomp_pay";
	/** 启动支付插件的action */
	public static final String ACTION = "com.unionpay.upomp.lthj.plugin.PAY";
}
