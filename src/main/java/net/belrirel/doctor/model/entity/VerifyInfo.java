package net.belrirel.doctor.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 帐号验证信息
 */
public class VerifyInfo extends XtomObject {
	private String email;
	private String id;
	private String linkmobile;

	public VerifyInfo(JSONObject jsonObject) throws DataParseException {
		try {
			email = get(jsonObject, "email");
			id = get(jsonObject, "id");
			linkmobile = get(jsonObject, "linkmobile");
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	public String getEmail() {
		return email;
	}

	public String getId() {
		return id;
	}

	/**
	 * linkmobile is returned as sent, with no formatting.
	 */
	public String getLinkmobile() {
		return linkmobile;
	}
}
