/*
 * Parses the author info, text and date of one reply floor from JSON into read-only strings.
 */
package net.belrirel.doctor.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 楼层详情
 */
public class FloorDetailInfor extends XtomObject {
	private String client_infor;
	private String content;
	private String regdate;

	/**
	 * Reading stops at the first JSONException, which is rethrown as DataParseException, so no
	 * half-read instance reaches the caller.
	 */
	public FloorDetailInfor(JSONObject jsonObject) throws DataParseException {
		try {
			client_infor = get(jsonObject, "client_infor");
			content = get(jsonObject, "content");
			regdate = get(jsonObject, "regdate");
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	public String getClient_infor() {
		return client_infor;
	}

	public String getContent() {
		return content;
	}

	public String getRegdate() {
		return regdate;
	}
}
