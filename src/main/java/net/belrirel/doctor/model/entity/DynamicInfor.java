/*
 * Parses one feed entry from JSON into nine string fields: the poster's avatar and info, four
 * generic slots, the item id and type, and a date.
 */
package net.belrirel.doctor.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 动态(keytype 4话题,5服务,11博客;field0-3随类型而定)
 */
public class DynamicInfor extends XtomObject {
	private String avatar;
	private String client_infor;
	private String field0;
	private String field1;
	private String field2;
	private String field3;
	private String keyid;
	private String keytype;
	private String regdate;

	/**
	 * All four generic slots are read whatever keytype holds, so interpreting them is left to the
	 * caller after it checks getKeytype. A JSONException on any key becomes DataParseException.
	 */
	public DynamicInfor(JSONObject jsonObject) throws DataParseException {
		try {
			avatar = get(jsonObject, "avatar");
			client_infor = get(jsonObject, "client_infor");
			field0 = get(jsonObject, "field0");
			field1 = get(jsonObject, "field1");
			field2 = get(jsonObject, "field2");
			field3 = get(jsonObject, "field3");
			keyid = get(jsonObject, "keyid");
			keytype = get(jsonObject, "keytype");
			regdate = get(jsonObject, "regdate");
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	public String getAvatar() {
		return avatar;
	}

	public String getClient_infor() {
		return client_infor;
	}

	public String getField0() {
		return field0;
	}

	public String getField1() {
		return field1;
	}

	public String getField2() {
		return field2;
	}

	public String getField3() {
		return field3;
	}

	public String getKeyid() {
		return keyid;
	}

	/**
	 * keytype is handed back as a string and is not parsed to a number here, so callers compare it
	 * as text.
	 */
	public String getKeytype() {
		return keytype;
	}

	public String getRegdate() {
		return regdate;
	}
}
