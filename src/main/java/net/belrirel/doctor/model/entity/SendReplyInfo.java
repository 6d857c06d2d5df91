/*
 * Parses the result of posting a reply, which carries only current_page, kept as an unparsed
 * string. A JSONException while reading it becomes DataParseException.
 */
package net.belrirel.doctor.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 发表回复的结果
 */
public class SendReplyInfo extends XtomObject {
	private String current_page;

	public SendReplyInfo(JSONObject jsonObject) throws DataParseException {
		try {
			current_page = get(jsonObject, "current_page");
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	public String getCurrent_page() {
		return current_page;
	}
}
