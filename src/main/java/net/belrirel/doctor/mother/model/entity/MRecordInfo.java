package net.belrirel.doctor.mother.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 健康档案(病历)的一条记录
 */
public class MRecordInfo extends XtomObject {
	private String content;
	private String regdate;
	private String imgurl;

	public MRecordInfo(JSONObject jsonObject) throws DataParseException {
		try {
			content = get(jsonObject, "content");
			regdate = get(jsonObject, "regdate");
			imgurl = get(jsonObject, "imgurl");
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

	public String getImgurl() {
		return imgurl;
	}
}
