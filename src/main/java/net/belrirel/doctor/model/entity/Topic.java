/*
 * Parses one topic list item from JSON into strings fixed after construction: review state, owner
 * info, text, distance, district, doctor and mother counts, id, image and title.
 */
package net.belrirel.doctor.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 话题
 */
public class Topic extends XtomObject {
	private String checktype;
	private String client_infor;
	private String content;
	/**
	 * Distance arrives as a string and is never parsed here, so any sorting or formatting by
	 * distance needs conversion by the caller.
	 */
	private String distance;
	private String district_name;
	private String doctorcount;
	private String id;
	private String imgurl;
	private String mothercount;
	private String title;

	/**
	 * Reads ten keys in order. The first JSONException stops reading and surfaces as
	 * DataParseException.
	 */
	public Topic(JSONObject jsonObject) throws DataParseException {
		try {
			checktype = get(jsonObject, "checktype");
			client_infor = get(jsonObject, "client_infor");
			content = get(jsonObject, "content");
			distance = get(jsonObject, "distance");
			district_name = get(jsonObject, "district_name");
			doctorcount = get(jsonObject, "doctorcount");
			id = get(jsonObject, "id");
			imgurl = get(jsonObject, "imgurl");
			mothercount = get(jsonObject, "mothercount");
			title = get(jsonObject, "title");
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	public String getChecktype() {
		return checktype;
	}

	public String getClient_infor() {
		return client_infor;
	}

	public String getContent() {
		return content;
	}

	public String getDistance() {
		return distance;
	}

	public String getDistrict_name() {
		return district_name;
	}

	/**
	 * Both member counts are returned as the server's strings.
	 */
	public String getDoctorcount() {
		return doctorcount;
	}

	public String getId() {
		return id;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getMothercount() {
		return mothercount;
	}

	public String getTitle() {
		return title;
	}
}
