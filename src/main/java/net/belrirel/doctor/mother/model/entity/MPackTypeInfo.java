/*
 * Parses one service pack's type, fee and content as raw strings, leaving the fee unconverted. Any
 * JSONException becomes DataParseException, which rejects that whole object.
 */
package net.belrirel.doctor.mother.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 医生的签约服务包(名称、费用、内容)
 */
public class MPackTypeInfo extends XtomObject {
	private String packtype;
	private String fee;
	private String content;

	public MPackTypeInfo(JSONObject jsonObject) throws DataParseException {
		try {
			packtype = get(jsonObject, "packtype");
			fee = get(jsonObject, "fee");
			content = get(jsonObject, "content");
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	public String getPacktype() {
		return packtype;
	}

	public String getFee() {
		return fee;
	}

	public String getContent() {
		return content;
	}
}
