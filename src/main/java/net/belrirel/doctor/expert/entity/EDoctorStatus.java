/*
 * Holds a doctor's order-taking status read from the "status" key and kept as a string. A
 * JSONException while reading it is rethrown as DataParseException.
 */
package net.belrirel.doctor.expert.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 专家接单状态(1接单,2工作中,0暂停)
 */
public class EDoctorStatus extends XtomObject {
	private String status;

	public EDoctorStatus(JSONObject jsonObject) throws DataParseException {
		try {
			status = get(jsonObject, "status");
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	public String getStatus() {
		return status;
	}
}
