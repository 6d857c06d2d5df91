/*
 * Parses one account record from JSON into id, content, fee and regdate strings, exposing them
 * through getters only.
 */
package net.belrirel.doctor.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 账目明细
 */
public class ChargeRecords extends XtomObject {
	private String id;
	private String content;
	private String fee;
	private String regdate;

	public ChargeRecords(JSONObject jsonObject) throws DataParseException {
		try {
			id = get(jsonObject, "id");
			content = get(jsonObject, "content");
			fee = get(jsonObject, "fee");
			regdate = get(jsonObject, "regdate");
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	/**
	 * fee is returned as the raw string, so any sign or decimal handling is left to the caller.
	 */
	public String getFee() {
		return fee;
	}

	public String getRegdate() {
		return regdate;
	}
}
