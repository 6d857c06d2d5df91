/*
 * Parses one chat session row from JSON, keeping the unread count, both parties' ids, names and
 * avatars and the pack type as strings. The constructor does all the reading, and the object is
 * read-only afterwards.
 */
package net.belrirel.doctor.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 聊天会话(pro_chat_history的一条记录及未读数)
 */
public class CountMessage extends XtomObject {
	/**
	 * Unread count as sent by the server. It is never parsed here, so callers summing counts must
	 * convert it.
	 */
	private String count;
	private String fromjid;
	private String isQuestion;
	private String packdetail_id;
	private String regdatedatetime;
	private String stanza;
	private String toavatar;
	private String tojid;
	private String tonickname;
	private String xtomavatar;
	private String xtomnickname;
	private String xtompacktype;

	/**
	 * Reads twelve keys. A JSONException from any of them is rethrown as DataParseException, so
	 * the caller never receives an object with only some keys read.
	 */
	public CountMessage(JSONObject jsonObject) throws DataParseException {
		try {
			count = get(jsonObject, "count");
			fromjid = get(jsonObject, "fromjid");
			isQuestion = get(jsonObject, "isQuestion");
			packdetail_id = get(jsonObject, "packdetail_id");
			// The key read here is regdatedatetime, unlike the regdate key the other entities
			// read.
			regdatedatetime = get(jsonObject, "regdatedatetime");
			stanza = get(jsonObject, "stanza");
			toavatar = get(jsonObject, "toavatar");
			tojid = get(jsonObject, "tojid");
			tonickname = get(jsonObject, "tonickname");
			xtomavatar = get(jsonObject, "xtomavatar");
			xtomnickname = get(jsonObject, "xtomnickname");
			xtompacktype = get(jsonObject, "xtompacktype");
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	public String getCount() {
		return count;
	}

	public String getFromjid() {
		return fromjid;
	}

	public String getIsQuestion() {
		return isQuestion;
	}

	public String getPackdetail_id() {
		return packdetail_id;
	}

	public String getRegdatedatetime() {
		return regdatedatetime;
	}

	public String getStanza() {
		return stanza;
	}

	public String getToavatar() {
		return toavatar;
	}

	public String getTojid() {
		return tojid;
	}

	public String getTonickname() {
		return tonickname;
	}

	public String getXtomavatar() {
		return xtomavatar;
	}

	public String getXtomnickname() {
		return xtomnickname;
	}

	public String getXtompacktype() {
		return xtompacktype;
	}
}
