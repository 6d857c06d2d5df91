/*
 * Holds an id, nickname and avatar URL. They are either parsed from JSON, with errors wrapped in
 * DataParseException, or set directly by the three-argument constructor.
 */
package net.belrirel.doctor.mother.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 头像图片
 */
public class MImage extends XtomObject {
	private String id;
	private String nickname;
	private String avatar;

	public MImage(JSONObject jsonObject) throws DataParseException {
		try {
			id = get(jsonObject, "id");
			nickname = get(jsonObject, "nickname");
			avatar = get(jsonObject, "avatar");
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	/**
	 * Sets the same three fields directly, with no checking of their values.
	 */
	public MImage(String id, String nickname, String avatar) {
		this.id = id;
		this.nickname = nickname;
		this.avatar = avatar;
	}

	public String getId() {
		return id;
	}

	public String getAvatar() {
		return avatar;
	}
}
