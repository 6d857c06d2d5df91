/*
 * Pulls the value between the braces after resultStatus= out of an Alipay result string and maps
 * the known codes to a message. A null string or a missing field gives an empty status, which
 * falls to the general failure text.
 */
package net.belrirel.doctor.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付结果：从结果串 resultStatus={…};memo={…};result={…} 中读出 resultStatus
 */
public class Result {
	private String resultStatus;

	public Result(String raw) {
		Matcher m = Pattern.compile("resultStatus=\\{([^}]*)\\}").matcher(raw == null ? "" : raw);
		resultStatus = m.find() ? m.group(1) : "";
	}

	/**
	 * 结果说明
	 */
	public String getResult() {
		switch (resultStatus) {
		case "9000":
			return "支付成功";
		case "8000":
			return "正在处理中";
		case "4000":
			return "订单支付失败";
		case "6001":
			return "用户中途取消";
		case "6002":
			return "网络连接出错";
		default:
			return "支付失败";
		}
	}
}
