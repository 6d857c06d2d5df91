/*
 * Extends the common reply with a typed list. After the base fields are read, the "infor" value is
 * turned into objects by the subclass's parse.
 */
package net.belrirel.doctor.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

/**
 * 带有对象列表的结果：infor数组中的每一项由parse解析
 */
public abstract class MResult<T> extends BaseResult {
	private ArrayList<T> objects = new ArrayList<T>();

	public MResult(JSONObject jsonObject) throws DataParseException {
		super(jsonObject);
		try {
			// If infor is missing, JSON null or a string that isNull accepts, objects stays empty
			// while the base fields are still set.
			if (jsonObject == null || jsonObject.isNull("infor")
					|| isNull(jsonObject.getString("infor")))
				return;
			Object infor = jsonObject.get("infor");
			// An array gives one object per element, in order, a single object gives a list of
			// one, and any other type gives an empty list.
			if (infor instanceof JSONArray) {
				JSONArray array = (JSONArray) infor;
				for (int i = 0; i < array.length(); i++)
					objects.add(parse(array.getJSONObject(i)));
			} else if (infor instanceof JSONObject) {
				objects.add(parse((JSONObject) infor));
			}
		} catch (DataParseException e) {
			// A DataParseException from parse passes through unchanged, while other exceptions,
			// such as an array element that is not an object, are wrapped.
			throw e;
		} catch (Exception e) {
			throw new DataParseException(e);
		}
	}

	/**
	 * This is called from MResult's constructor, before a subclass's own field initializers run,
	 * so an implementation must rely only on the object it is given.
	 */
	public abstract T parse(JSONObject jsonObject) throws DataParseException;

	public ArrayList<T> getObjects() {
		return objects;
	}
}
