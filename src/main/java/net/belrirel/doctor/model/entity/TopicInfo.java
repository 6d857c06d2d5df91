/*
 * Parses topic detail from JSON into owner id, text, image and title, plus a list of member images
 * built from the members array.
 */
package net.belrirel.doctor.model.entity;

import java.util.ArrayList;

import net.belrirel.doctor.mother.model.entity.MImage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 话题详情(members：成员头像)
 */
public class TopicInfo extends XtomObject {
	private String client_id;
	private String content;
	private String imgurl;
	private String title;
	/**
	 * Starts empty, so a reply without members yields an empty list rather than null.
	 */
	private ArrayList<MImage> members = new ArrayList<MImage>();

	public TopicInfo(JSONObject jsonObject) throws DataParseException {
		try {
			client_id = get(jsonObject, "client_id");
			content = get(jsonObject, "content");
			imgurl = get(jsonObject, "imgurl");
			title = get(jsonObject, "title");
			// optJSONArray gives null when the key is missing or not an array, and the loop
			// condition checks for that, so absent members leave the list empty. An element that
			// is not an object makes getJSONObject throw, which fails the whole parse.
			JSONArray array = jsonObject.optJSONArray("members");
			for (int i = 0; array != null && i < array.length(); i++)
				members.add(new MImage(array.getJSONObject(i)));
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	public String getClient_id() {
		return client_id;
	}

	public String getContent() {
		return content;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getTitle() {
		return title;
	}

	public ArrayList<MImage> getMembers() {
		return members;
	}
}
