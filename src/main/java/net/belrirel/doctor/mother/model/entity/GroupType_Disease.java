/*
 * Holds the id and name of one department or disease group parsed from JSON. HospitalInfo extends
 * this class, so any field added here is also parsed for hospitals.
 */
package net.belrirel.doctor.mother.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 科室、疾病分组
 */
public class GroupType_Disease extends XtomObject {
	private String id;
	private String name;

	public GroupType_Disease(JSONObject jsonObject) throws DataParseException {
		try {
			id = get(jsonObject, "id");
			name = get(jsonObject, "name");
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
