/*
 * Builds the launch-pay request as a single XML string from an order the server issued. The
 * merchant fields and the sign go in as given. Only the amount is converted, from yuan text to
 * whole fen.
 */
package net.belrirel.doctor.ylzhf;

import net.belrirel.doctor.mother.model.entity.MylzhfInfo;

/**
 * 银联订单报文
 */
public class XmlDefinition {
	/** 报文类型3：启动支付(LanchPay)，应用只发这一种 */
	private static final int LANCH_PAY = 3;

	/**
	 * @param infor 服务器下的银联订单
	 * @param type 报文类型，只支持3
	 * @param fee 金额(元)，报文里为分
	 */
	public static String ReturnXml(MylzhfInfo infor, int type, String fee) {
		// Any type but 3 throws before the order is read, so a wrong type fails even when the
		// order is null.
		if (type != LANCH_PAY)
			throw new IllegalArgumentException("type " + type);
		// The fee "12.34" becomes 1234, and "0.1" becomes 10, because Math.round absorbs the
		// double's error in 0.1 * 100. A null or non-numeric fee throws from Double.parseDouble.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><upomp application=\"LanchPay.Req\" version=\"1.0.0\">"
				+ "<merchantId>" + infor.getMerchantId() + "</merchantId>"
				+ "<merchantOrderId>" + infor.getMerchantOrderId() + "</merchantOrderId>"
				+ "<merchantOrderTime>" + infor.getMerchantOrderTime() + "</merchantOrderTime>"
				+ "<merchantOrderAmt>" + Math.round(Double.parseDouble(fee) * 100) + "</merchantOrderAmt>"
				+ "<sign>" + infor.getSign() + "</sign></upomp>";
	}
}
