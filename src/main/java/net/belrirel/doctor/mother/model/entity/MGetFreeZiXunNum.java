/*
 * Reads the nums field of a free-consultation count as a string and leaves any numeric conversion
 * to callers. JSON errors become DataParseException.
 */
package net.belrirel.doctor.mother.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 免费咨询剩余次数
 */
public class MGetFreeZiXunNum extends XtomObject {
	private String nums;

	public MGetFreeZiXunNum(JSONObject jsonObject) throws DataParseException {
		try {
			nums = get(jsonObject, "nums");
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	public String getNums() {
		return nums;
	}
}
