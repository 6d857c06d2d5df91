/*
 * Parses a notice of a new blog in a topic (blog id and title, poster name, time and topic name)
 * into strings set once in the constructor.
 */
package net.belrirel.doctor.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 话题新博客
 */
public class TopicNewBlogInfo extends XtomObject {
	private String blogid;
	private String blogtitle;
	private String clientname;
	private String time;
	private String topicname;

	/**
	 * The time key is stored as received with no date parsing. A JSONException on any key is
	 * rethrown as DataParseException.
	 */
	public TopicNewBlogInfo(JSONObject jsonObject) throws DataParseException {
		try {
			blogid = get(jsonObject, "blogid");
			blogtitle = get(jsonObject, "blogtitle");
			clientname = get(jsonObject, "clientname");
			time = get(jsonObject, "time");
			topicname = get(jsonObject, "topicname");
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	public String getBlogid() {
		return blogid;
	}

	public String getBlogtitle() {
		return blogtitle;
	}

	public String getClientname() {
		return clientname;
	}

	public String getTime() {
		return time;
	}

	public String getTopicname() {
		return topicname;
	}
}
