/*
 * Parses a signed doctor's profile: avatar, hospital, skills, id, nickname and the isservice and
 * istopic values, all kept as raw strings. Any JSONException from the get helper is rethrown as
 * DataParseException, so one bad field rejects the whole object.
 */
package net.belrirel.doctor.mother.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 签约医生
 */
public class MSignDoctorInfo extends XtomObject {
	private String avatar;
	private String doctorhospital;
	private String doctorskills;
	private String id;
	/**
	 * This is stored as the response's string and never converted to a boolean, like istopic
	 * below.
	 */
	private String isservice;
	private String istopic;
	private String nickname;

	public MSignDoctorInfo(JSONObject jsonObject) throws DataParseException {
		try {
			avatar = get(jsonObject, "avatar");
			doctorhospital = get(jsonObject, "doctorhospital");
			doctorskills = get(jsonObject, "doctorskills");
			id = get(jsonObject, "id");
			isservice = get(jsonObject, "isservice");
			istopic = get(jsonObject, "istopic");
			nickname = get(jsonObject, "nickname");
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	public String getAvatar() {
		return avatar;
	}

	public String getDoctorhospital() {
		return doctorhospital;
	}

	public String getDoctorskills() {
		return doctorskills;
	}

	public String getId() {
		return id;
	}

	public String getIsservice() {
		return isservice;
	}

	public String getIstopic() {
		return istopic;
	}

	public String getNickname() {
		return nickname;
	}
}
