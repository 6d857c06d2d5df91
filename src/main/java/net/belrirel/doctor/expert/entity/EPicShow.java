/*
 * Parses one album picture from a server object into string fields and wraps any JSONException in
 * DataParseException. After construction only orderby and the public index can change.
 */
package net.belrirel.doctor.expert.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 专家相册图片(已上传的有imgurl,本地新选的有localpath)
 */
public class EPicShow extends XtomObject {
	/** 在列表中的位置 */
	public int index;
	private String id;
	private String imgurl;
	private String imgurlbig;
	private String keytype;
	private String localpath;
	private String orderby;

	/**
	 * The constructor is the only place where fields other than orderby and index are set.
	 */
	public EPicShow(JSONObject jsonObject) throws DataParseException {
		try {
			id = get(jsonObject, "id");
			imgurl = get(jsonObject, "imgurl");
			imgurlbig = get(jsonObject, "imgurlbig");
			keytype = get(jsonObject, "keytype");
			localpath = get(jsonObject, "localpath");
			orderby = get(jsonObject, "orderby");
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	public String getId() {
		return id;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getImgurlbig() {
		return imgurlbig;
	}

	public String getKeytype() {
		return keytype;
	}

	public String getLocalpath() {
		return localpath;
	}

	public String getOrderby() {
		return orderby;
	}

	/**
	 * orderby is the only field with a setter, so a reorder updates it in place without rebuilding
	 * the object.
	 */
	public void setOrderby(String orderby) {
		this.orderby = orderby;
	}
}
