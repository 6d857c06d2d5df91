/*
 * Parses one blog reply (author info, text, id and date) from JSON into strings exposed only
 * through getters.
 */
package net.belrirel.doctor.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 博客回复
 */
public class Reply extends XtomObject {
	private String client_infor;
	private String content;
	private String id;
	private String regdate;

	/**
	 * Any JSONException while reading is wrapped in DataParseException, so callers see one
	 * exception type for a malformed reply.
	 */
	public Reply(JSONObject jsonObject) throws DataParseException {
		try {
			client_infor = get(jsonObject, "client_infor");
			content = get(jsonObject, "content");
			id = get(jsonObject, "id");
			regdate = get(jsonObject, "regdate");
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	public String getClient_infor() {
		return client_infor;
	}

	public String getContent() {
		return content;
	}

	public String getId() {
		return id;
	}

	public String getRegdate() {
		return regdate;
	}
}
