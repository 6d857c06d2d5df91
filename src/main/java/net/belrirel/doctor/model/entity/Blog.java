/*
 * Holds one blog post parsed from a server JSON object, with counts, dates and ids all kept as the
 * strings the server sent. Nothing changes after construction.
 */
package net.belrirel.doctor.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 博客
 */
public class Blog extends XtomObject {
	private String client_id;
	private String client_infor;
	private String content;
	private String goodcount;
	private String headline;
	private String id;
	private String imgurl;
	private String regdate;
	private String replycount;
	private String topic_id;

	/**
	 * Reads the ten keys in a fixed order. A JSONException on any of them aborts construction
	 * through DataParseException, so a Blog either has every read done or does not exist.
	 */
	public Blog(JSONObject jsonObject) throws DataParseException {
		try {
			client_id = get(jsonObject, "client_id");
			client_infor = get(jsonObject, "client_infor");
			content = get(jsonObject, "content");
			goodcount = get(jsonObject, "goodcount");
			headline = get(jsonObject, "headline");
			id = get(jsonObject, "id");
			imgurl = get(jsonObject, "imgurl");
			regdate = get(jsonObject, "regdate");
			replycount = get(jsonObject, "replycount");
			topic_id = get(jsonObject, "topic_id");
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	public String getClient_id() {
		return client_id;
	}

	public String getClient_infor() {
		return client_infor;
	}

	public String getContent() {
		return content;
	}

	/**
	 * The count is returned unparsed, so callers must convert it themselves before doing
	 * arithmetic, for example when adding one after a like.
	 */
	public String getGoodcount() {
		return goodcount;
	}

	public String getHeadline() {
		return headline;
	}

	public String getId() {
		return id;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getRegdate() {
		return regdate;
	}

	public String getReplycount() {
		return replycount;
	}

	public String getTopic_id() {
		return topic_id;
	}
}
