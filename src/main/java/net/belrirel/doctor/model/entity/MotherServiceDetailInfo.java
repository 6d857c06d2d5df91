/*
 * Parses one purchased service from JSON, including the owner's avatar and info, the dates, ids,
 * kind, pack type and fee, all kept as strings. The constructor fills every field once and only
 * getters follow, so the object does not change after parsing.
 */
package net.belrirel.doctor.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 妈咪购买的服务
 */
public class MotherServiceDetailInfo extends XtomObject {
	private String avatar;
	private String client_infor;
	private String enddate;
	private String id;
	private String servicekind;
	private String packtype;
	private String needfee;
	private String doctor_id;
	private String regdate;

	/**
	 * A JSONException on any of the nine keys aborts construction as DataParseException.
	 */
	public MotherServiceDetailInfo(JSONObject jsonObject) throws DataParseException {
		try {
			avatar = get(jsonObject, "avatar");
			client_infor = get(jsonObject, "client_infor");
			enddate = get(jsonObject, "enddate");
			id = get(jsonObject, "id");
			servicekind = get(jsonObject, "servicekind");
			packtype = get(jsonObject, "packtype");
			needfee = get(jsonObject, "needfee");
			doctor_id = get(jsonObject, "doctor_id");
			regdate = get(jsonObject, "regdate");
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	public String getAvatar() {
		return avatar;
	}

	public String getClient_infor() {
		return client_infor;
	}

	public String getEnddate() {
		return enddate;
	}

	public String getId() {
		return id;
	}

	public String getServicekind() {
		return servicekind;
	}

	public String getPacktype() {
		return packtype;
	}

	/**
	 * needfee is returned unparsed, so callers doing arithmetic with it must convert it first.
	 */
	public String getNeedfee() {
		return needfee;
	}

	public String getDoctor_id() {
		return doctor_id;
	}

	public String getRegdate() {
		return regdate;
	}
}
