/*
 * Parses one withdrawal record from a server object into read-only strings and rethrows any
 * JSONException as DataParseException.
 */
package net.belrirel.doctor.expert.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 提现记录
 */
public class EWithDrawInfo extends XtomObject {
	/**
	 * The requested amount, kept as the string the server sent.
	 */
	private String applyfee;
	private String bankcard;
	private String bankname;
	private String regdate;

	/**
	 * Keys are read in turn, and the first one that fails stops construction, so no half-filled
	 * record is ever returned.
	 */
	public EWithDrawInfo(JSONObject jsonObject) throws DataParseException {
		try {
			applyfee = get(jsonObject, "applyfee");
			bankcard = get(jsonObject, "bankcard");
			bankname = get(jsonObject, "bankname");
			regdate = get(jsonObject, "regdate");
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	public String getApplyfee() {
		return applyfee;
	}

	public String getBankcard() {
		return bankcard;
	}

	public String getBankname() {
		return bankname;
	}

	public String getRegdate() {
		return regdate;
	}
}
