/*
 * Parses a paged server result whose "infor" object may carry a "refresh_time" string and two
 * arrays, "data" and "attention". Each array element is turned into a T by the subclass's parse,
 * so a subclass only has to map one JSON object. Absent or null fields leave the defaults: empty
 * lists and a null refresh time. Any failure is rethrown as DataParseException.
 */
package net.belrirel.doctor.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

/**
 * 带有关注内容的分页结果
 */
public abstract class MResultFirPge<T> extends BaseResult {
	private ArrayList<T> objects = new ArrayList<T>();
	private ArrayList<T> objects_att = new ArrayList<T>();
	private String refresh_time;

	public MResultFirPge(JSONObject jsonObject) throws DataParseException {
		super(jsonObject);
		try {
			if (jsonObject == null || jsonObject.isNull("infor") || isNull(jsonObject.getString("infor")))
				return;
			JSONObject infor = jsonObject.getJSONObject("infor");
			if (!infor.isNull("refresh_time"))
				refresh_time = infor.getString("refresh_time");
			JSONArray array;
			if (!infor.isNull("data") && !isNull(infor.getString("data"))) {
				array = infor.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					objects.add(parse(array.getJSONObject(i)));
				}
			}
			if (!infor.isNull("attention") && !isNull(infor.getString("attention"))) {
				array = infor.getJSONArray("attention");
				for (int j = 0; j < array.length(); j++) {
					objects_att.add(parse(array.getJSONObject(j)));
				}
			}
		} catch (Exception e) {
			// This wraps JSON errors and also any exception thrown by the subclass's parse.
			throw new DataParseException(e);
		}
	}

	public abstract T parse(JSONObject object) throws DataParseException;

	public String getRefresh_time() {
		return refresh_time;
	}

	public ArrayList<T> getObjects_att() {
		return objects_att;
	}

	public ArrayList<T> getObjects() {
		return objects;
	}
}
