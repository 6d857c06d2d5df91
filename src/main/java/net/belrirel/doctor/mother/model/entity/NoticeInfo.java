/*
 * Parses a notice into id, title, content, regdate, msgtype and keyid, all kept as strings. A
 * JSONException from any field is rethrown as DataParseException, so the whole notice fails to
 * parse.
 */
package net.belrirel.doctor.mother.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 通知(msgtype 1系统,2余额,3服务,4话题)
 */
public class NoticeInfo extends XtomObject {
	private String content;
	private String id;
	private String keyid;
	/**
	 * This stays a string code such as "3" and is never parsed to a number, so it is compared as
	 * text.
	 */
	private String msgtype;
	private String regdate;
	private String title;

	public NoticeInfo(JSONObject jsonObject) throws DataParseException {
		try {
			content = get(jsonObject, "content");
			id = get(jsonObject, "id");
			keyid = get(jsonObject, "keyid");
			msgtype = get(jsonObject, "msgtype");
			regdate = get(jsonObject, "regdate");
			title = get(jsonObject, "title");
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	public String getContent() {
		return content;
	}

	public String getId() {
		return id;
	}

	public String getKeyid() {
		return keyid;
	}

	public String getMsgtype() {
		return msgtype;
	}

	public String getRegdate() {
		return regdate;
	}

	public String getTitle() {
		return title;
	}
}
