/*
 * Turns one JSON object describing a request to join a topic into read-only string fields. The
 * constructor reads every key once, and the getters only hand back what it stored.
 */
package net.belrirel.doctor.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 加入话题的申请
 */
public class ApplyTopicInfo extends XtomObject {
	private String avatar;
	private String checktype;
	private String client_infor;
	private String regdate;
	private String title;
	private String topic_id;

	/**
	 * Any JSONException raised while reading a key is rethrown as DataParseException, so callers
	 * handle a single parse failure type and never receive a partly filled object.
	 */
	public ApplyTopicInfo(JSONObject jsonObject) throws DataParseException {
		try {
			avatar = get(jsonObject, "avatar");
			checktype = get(jsonObject, "checktype");
			client_infor = get(jsonObject, "client_infor");
			regdate = get(jsonObject, "regdate");
			title = get(jsonObject, "title");
			topic_id = get(jsonObject, "topic_id");
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	public String getAvatar() {
		return avatar;
	}

	public String getChecktype() {
		return checktype;
	}

	public String getClient_infor() {
		return client_infor;
	}

	public String getRegdate() {
		return regdate;
	}

	public String getTitle() {
		return title;
	}

	public String getTopic_id() {
		return topic_id;
	}
}
