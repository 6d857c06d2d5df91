/*
 * Parses one follow-up tracking request from a server object into read-only strings and rethrows
 * any JSONException as DataParseException. ETrackDetailActivity builds one from each detail reply.
 */
package net.belrirel.doctor.expert.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 诊后跟踪申请
 */
public class ETrackListInfo extends XtomObject {
	private String avatar;
	private String client_id;
	private String id;
	private String intro;
	private String nickname;
	private String regdate;
	/**
	 * This is the raw status string, which ETrackDetailActivity maps as "1" accepted, "2" rejected
	 * and any other value pending.
	 */
	private String status;

	public ETrackListInfo(JSONObject jsonObject) throws DataParseException {
		try {
			avatar = get(jsonObject, "avatar");
			client_id = get(jsonObject, "client_id");
			id = get(jsonObject, "id");
			intro = get(jsonObject, "intro");
			nickname = get(jsonObject, "nickname");
			regdate = get(jsonObject, "regdate");
			status = get(jsonObject, "status");
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	public String getAvatar() {
		return avatar;
	}

	public String getClient_id() {
		return client_id;
	}

	public String getId() {
		return id;
	}

	public String getIntro() {
		return intro;
	}

	public String getNickname() {
		return nickname;
	}

	public String getRegdate() {
		return regdate;
	}

	public String getStatus() {
		return status;
	}
}
