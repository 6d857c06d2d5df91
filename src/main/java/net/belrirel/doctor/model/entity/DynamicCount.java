/*
 * Wraps the single dynamic_count value of a server reply. A JSONException while reading it
 * surfaces as DataParseException, and the number stays an unparsed string.
 */
package net.belrirel.doctor.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 新动态数
 */
public class DynamicCount extends XtomObject {
	private String dynamic_count;

	public DynamicCount(JSONObject jsonObject) throws DataParseException {
		try {
			dynamic_count = get(jsonObject, "dynamic_count");
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	public String getDynamic_count() {
		return dynamic_count;
	}
}
