/*
 * Parses one patient from a server object into read-only strings. EPatientViewPagerAdapter builds
 * one for each element of a GET_PATIENT_LIST reply.
 */
package net.belrirel.doctor.expert.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 患者
 */
public class PatientInfor extends XtomObject {
	/**
	 * Age is kept as the string the server sent.
	 */
	private String age;
	private String avatar;
	private String district_name;
	private String id;
	private String nickname;
	private String sectionname;

	/**
	 * A failure on any key is rethrown as DataParseException, and because MResult passes that
	 * exception on, one bad patient fails the whole list.
	 */
	public PatientInfor(JSONObject jsonObject) throws DataParseException {
		try {
			age = get(jsonObject, "age");
			avatar = get(jsonObject, "avatar");
			district_name = get(jsonObject, "district_name");
			id = get(jsonObject, "id");
			nickname = get(jsonObject, "nickname");
			sectionname = get(jsonObject, "sectionname");
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	public String getAge() {
		return age;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getDistrict_name() {
		return district_name;
	}

	public String getId() {
		return id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getSectionname() {
		return sectionname;
	}
}
