/*
 * Parses a UnionPay order into merchant id, order id, order time and sign, kept exactly as
 * received. None of them is checked here, and JSON errors become DataParseException.
 */
package net.belrirel.doctor.mother.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 银联订单
 */
public class MylzhfInfo extends XtomObject {
	private String merchantId;
	private String merchantOrderId;
	private String merchantOrderTime;
	/**
	 * The signature string from the response, stored unchanged.
	 */
	private String sign;

	public MylzhfInfo(JSONObject jsonObject) throws DataParseException {
		try {
			merchantId = get(jsonObject, "merchantId");
			merchantOrderId = get(jsonObject, "merchantOrderId");
			merchantOrderTime = get(jsonObject, "merchantOrderTime");
			sign = get(jsonObject, "sign");
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	public String getMerchantId() {
		return merchantId;
	}

	public String getMerchantOrderId() {
		return merchantOrderId;
	}

	public String getMerchantOrderTime() {
		return merchantOrderTime;
	}

	public String getSign() {
		return sign;
	}
}
