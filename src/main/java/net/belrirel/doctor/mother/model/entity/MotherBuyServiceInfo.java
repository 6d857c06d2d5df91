/*
 * Extracts packdetail_id from a purchase response as a string; MChatAllAdapter uses the same key
 * on placeholder messages. JSON errors become DataParseException.
 */
package net.belrirel.doctor.mother.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 购买服务的结果
 */
public class MotherBuyServiceInfo extends XtomObject {
	private String packdetail_id;

	public MotherBuyServiceInfo(JSONObject jsonObject) throws DataParseException {
		try {
			packdetail_id = get(jsonObject, "packdetail_id");
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	public String getPackdetail_id() {
		return packdetail_id;
	}
}
