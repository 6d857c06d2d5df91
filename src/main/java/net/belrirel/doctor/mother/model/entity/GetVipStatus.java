/*
 * Parses a membership activation response into start and end strings. Any JSONException from the
 * inherited get helper is wrapped in DataParseException, so callers handle a single exception
 * type.
 */
package net.belrirel.doctor.mother.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 会员开通结果
 */
public class GetVipStatus extends XtomObject {
	private String member_end;
	private String member_start;

	public GetVipStatus(JSONObject jsonObject) throws DataParseException {
		try {
			member_end = get(jsonObject, "member_end");
			member_start = get(jsonObject, "member_start");
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	public String getMember_end() {
		return member_end;
	}

	public String getMember_start() {
		return member_start;
	}
}
