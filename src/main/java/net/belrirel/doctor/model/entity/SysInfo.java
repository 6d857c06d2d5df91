/*
 * Parses the init configuration from JSON into twenty-three fields, covering server roots, chat
 * address, page size, update and version data, phone numbers, profile texts, topic limits and a
 * registration tip. The constructor reads every key once, and afterwards only getters exist, so
 * the values are fixed for the object's lifetime. Only the page size is converted; every other
 * value is returned exactly as read.
 */
package net.belrirel.doctor.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 系统信息(get_init)。前面的字段与本地sysinfo表的列一一对应
 */
public class SysInfo extends XtomObject {
	private String sys_web_root;
	private String sys_root_path;
	/**
	 * Chat host and port are stored as separate strings. The port is not parsed, so callers must
	 * convert it before connecting.
	 */
	private String sys_chat_ip;
	private String sys_chat_port;
	/**
	 * Kept as the raw string so the constructor cannot fail on a malformed number. Conversion
	 * happens on each call to getSys_pagesize.
	 */
	private String sys_pagesize;
	private String sys_share_flag;
	private String sys_must_update;
	private String last_version;
	private String service_phone;
	private String doctor_phone;
	private String msg_invite;
	private String iphone_update_url;
	private String iphone_comment_url;
	private String update_log;
	private String doctor_avatar;
	private String doctor_nickname;
	private String doctor_tag;
	private String doctor_homepage_desc;
	private String mother_topic_max;
	private String doctor_topic_max;
	private String android_update_url;
	private String android_version;
	private String reg_tip;

	/**
	 * A JSONException on any key aborts the whole parse as DataParseException, leaving no partly
	 * configured instance.
	 */
	public SysInfo(JSONObject jsonObject) throws DataParseException {
		try {
			sys_web_root = get(jsonObject, "sys_web_root");
			sys_root_path = get(jsonObject, "sys_root_path");
			sys_chat_ip = get(jsonObject, "sys_chat_ip");
			sys_chat_port = get(jsonObject, "sys_chat_port");
			sys_pagesize = get(jsonObject, "sys_pagesize");
			sys_share_flag = get(jsonObject, "sys_share_flag");
			sys_must_update = get(jsonObject, "sys_must_update");
			last_version = get(jsonObject, "last_version");
			service_phone = get(jsonObject, "service_phone");
			doctor_phone = get(jsonObject, "doctor_phone");
			msg_invite = get(jsonObject, "msg_invite");
			iphone_update_url = get(jsonObject, "iphone_update_url");
			iphone_comment_url = get(jsonObject, "iphone_comment_url");
			update_log = get(jsonObject, "update_log");
			doctor_avatar = get(jsonObject, "doctor_avatar");
			doctor_nickname = get(jsonObject, "doctor_nickname");
			doctor_tag = get(jsonObject, "doctor_tag");
			doctor_homepage_desc = get(jsonObject, "doctor_homepage_desc");
			mother_topic_max = get(jsonObject, "mother_topic_max");
			doctor_topic_max = get(jsonObject, "doctor_topic_max");
			android_update_url = get(jsonObject, "android_update_url");
			android_version = get(jsonObject, "android_version");
			reg_tip = get(jsonObject, "reg_tip");
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	public String getSys_web_root() {
		return sys_web_root;
	}

	public String getSys_root_path() {
		return sys_root_path;
	}

	public String getSys_chat_ip() {
		return sys_chat_ip;
	}

	public String getSys_chat_port() {
		return sys_chat_port;
	}

	/**
	 * Parses the stored string on every call. A malformed or absent value yields 0 instead of an
	 * exception, since Integer.parseInt(null) also throws NumberFormatException. For example, "20"
	 * gives 20 and "abc" gives 0. Callers must treat 0 as no usable page size rather than divide
	 * by it.
	 */
	public int getSys_pagesize() {
		try {
			return Integer.parseInt(sys_pagesize);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public String getSys_share_flag() {
		return sys_share_flag;
	}

	/**
	 * Returned as text, so any comparison against a flag value must be done as a string comparison
	 * by the caller.
	 */
	public String getSys_must_update() {
		return sys_must_update;
	}

	public String getLast_version() {
		return last_version;
	}

	public String getService_phone() {
		return service_phone;
	}

	public String getDoctor_phone() {
		return doctor_phone;
	}

	public String getMsg_invite() {
		return msg_invite;
	}

	public String getIphone_update_url() {
		return iphone_update_url;
	}

	public String getIphone_comment_url() {
		return iphone_comment_url;
	}

	public String getUpdate_log() {
		return update_log;
	}

	public String getDoctor_avatar() {
		return doctor_avatar;
	}

	public String getDoctor_nickname() {
		return doctor_nickname;
	}

	public String getDoctor_tag() {
		return doctor_tag;
	}

	public String getDoctor_homepage_desc() {
		return doctor_homepage_desc;
	}

	public String getMother_topic_max() {
		return mother_topic_max;
	}

	public String getDoctor_topic_max() {
		return doctor_topic_max;
	}

	public String getAndroid_update_url() {
		return android_update_url;
	}

	public String getAndroid_version() {
		return android_version;
	}

	public String getReg_tip() {
		return reg_tip;
	}
}
