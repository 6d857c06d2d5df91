/*
 * Parses one health record's content and date, plus its images built as EPicShow objects from the
 * imgItems array.
 */
package net.belrirel.doctor.mother.model.entity;

import java.util.ArrayList;

import net.belrirel.doctor.expert.entity.EPicShow;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 健康档案(病历)的一条记录，imgItems 为它的全部图片
 */
public class MRecordInfo extends XtomObject {
	private String content;
	private String regdate;
	/**
	 * This is initialised at declaration, so getImgItems never returns null, even when imgItems is
	 * absent.
	 */
	private ArrayList<EPicShow> imgItems = new ArrayList<EPicShow>();

	public MRecordInfo(JSONObject jsonObject) throws DataParseException {
		try {
			content = get(jsonObject, "content");
			regdate = get(jsonObject, "regdate");
			// optJSONArray returns null for a missing or non-array key, and the loop guard then
			// leaves the list empty. An element that is not an object throws and is rethrown as
			// DataParseException.
			JSONArray items = jsonObject.optJSONArray("imgItems");
			for (int i = 0; items != null && i < items.length(); i++)
				imgItems.add(new EPicShow(items.getJSONObject(i)));
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	public String getContent() {
		return content;
	}

	public String getRegdate() {
		return regdate;
	}

	public ArrayList<EPicShow> getImgItems() {
		return imgItems;
	}
}
