/*
 * Reads the single temp_token key of a reply into a read-only string, and a failed read is
 * rethrown as DataParseException. Nothing here checks the value.
 */
package net.belrirel.doctor.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 验证码验证后的临时令牌
 */
public class TempToken extends XtomObject {
	private String temp_token;

	public TempToken(JSONObject jsonObject) throws DataParseException {
		try {
			temp_token = get(jsonObject, "temp_token");
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	public String getTemp_token() {
		return temp_token;
	}
}
