/*
 * Reads the token key of a server reply into a read-only string, rethrowing any JSONException from
 * the read as DataParseException.
 */
package net.belrirel.doctor.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 注册后的令牌
 */
public class Token extends XtomObject {
	private String token;

	public Token(JSONObject jsonObject) throws DataParseException {
		try {
			token = get(jsonObject, "token");
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	public String getToken() {
		return token;
	}
}
