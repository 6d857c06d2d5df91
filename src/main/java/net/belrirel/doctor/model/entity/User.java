/*
 * Parses the user record the server returns into fifty-five string fields covering account,
 * contact, credentials, profile, doctor details, counters, location, login history, session token,
 * chat password, membership and patient statistics. The constructor reads every key once.
 * Afterwards the object is read-only except for longitude and latitude, which have setters.
 * BothMainActivity takes the token from the cached User to sign requests and treats a null token
 * as logged out.
 */
package net.belrirel.doctor.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 用户(服务器返回的用户信息)。前面的字段与本地user表的列一一对应
 */
public class User extends XtomObject {
	/**
	 * Declarations follow the order of the keys the constructor reads. Adding a field needs both a
	 * declaration and a get call there, or the field stays null.
	 */
	private String id;
	private String clienttype;
	private String regendflag;
	private String mobile;
	private String email;
	private String linkmobile;
	private String password;
	private String accountpwd;
	private String nickname;
	private String age;
	private String sectionname;
	private String district_name;
	private String avatar;
	private String avatarbig;
	/**
	 * The balance and the counters below are strings, so callers convert them before arithmetic or
	 * ordering; compared as text, "9" sorts after "10".
	 */
	private String accountfee;
	private String viewcount;
	private String fanscount;
	private String friendcount;
	private String topiccount;
	private String blogcount;
	/**
	 * lng and lat are the only fields with setters, so the location can be replaced after parsing
	 * without re-reading the JSON.
	 */
	private String lng;
	private String lat;
	private String doctorsex;
	private String doctorlevel;
	private String doctorscore;
	private String doctorhospital;
	private String doctordept;
	private String doctorskills;
	private String selfskills;
	private String doctormemo;
	private String doctortime;
	private String doctorday;
	private String doctorflag;
	/**
	 * Login time and version are stored as received, with no date or version parsing.
	 */
	private String lastlogintime;
	private String lastloginversion;
	private String regdate;
	/**
	 * Session token sent with authenticated requests. BothMainActivity.send checks it for null and
	 * skips the request when it is.
	 */
	private String token;
	private String birthday;
	private String servicecount;
	private String replycount;
	private String onlineflag;
	private String distance;
	private String friendflag;
	private String easemob_pwd;
	private String doctorserv;
	private String groupflag;
	private String membership;
	private String mydoctor_id;
	private String myhospital_id;
	private String myhospital_name;
	private String patientcount;
	private String patientquestion_count;
	private String patientservice_count;
	private String patienttrack_count;
	private String tag;

	/**
	 * Reads all fifty-five keys in declaration order. The first JSONException stops the parse and
	 * is rethrown as DataParseException, so no User is built from a partly read object.
	 */
	public User(JSONObject jsonObject) throws DataParseException {
		try {
			id = get(jsonObject, "id");
			clienttype = get(jsonObject, "clienttype");
			regendflag = get(jsonObject, "regendflag");
			mobile = get(jsonObject, "mobile");
			email = get(jsonObject, "email");
			linkmobile = get(jsonObject, "linkmobile");
			password = get(jsonObject, "password");
			accountpwd = get(jsonObject, "accountpwd");
			nickname = get(jsonObject, "nickname");
			age = get(jsonObject, "age");
			sectionname = get(jsonObject, "sectionname");
			district_name = get(jsonObject, "district_name");
			avatar = get(jsonObject, "avatar");
			avatarbig = get(jsonObject, "avatarbig");
			accountfee = get(jsonObject, "accountfee");
			viewcount = get(jsonObject, "viewcount");
			fanscount = get(jsonObject, "fanscount");
			friendcount = get(jsonObject, "friendcount");
			topiccount = get(jsonObject, "topiccount");
			blogcount = get(jsonObject, "blogcount");
			lng = get(jsonObject, "lng");
			lat = get(jsonObject, "lat");
			doctorsex = get(jsonObject, "doctorsex");
			doctorlevel = get(jsonObject, "doctorlevel");
			doctorscore = get(jsonObject, "doctorscore");
			doctorhospital = get(jsonObject, "doctorhospital");
			doctordept = get(jsonObject, "doctordept");
			doctorskills = get(jsonObject, "doctorskills");
			selfskills = get(jsonObject, "selfskills");
			doctormemo = get(jsonObject, "doctormemo");
			doctortime = get(jsonObject, "doctortime");
			doctorday = get(jsonObject, "doctorday");
			doctorflag = get(jsonObject, "doctorflag");
			lastlogintime = get(jsonObject, "lastlogintime");
			lastloginversion = get(jsonObject, "lastloginversion");
			regdate = get(jsonObject, "regdate");
			token = get(jsonObject, "token");
			birthday = get(jsonObject, "birthday");
			servicecount = get(jsonObject, "servicecount");
			replycount = get(jsonObject, "replycount");
			// Flags such as onlineflag and friendflag arrive as strings, so a caller testing them
			// compares text, not numbers or booleans.
			onlineflag = get(jsonObject, "onlineflag");
			distance = get(jsonObject, "distance");
			friendflag = get(jsonObject, "friendflag");
			easemob_pwd = get(jsonObject, "easemob_pwd");
			doctorserv = get(jsonObject, "doctorserv");
			groupflag = get(jsonObject, "groupflag");
			membership = get(jsonObject, "membership");
			mydoctor_id = get(jsonObject, "mydoctor_id");
			myhospital_id = get(jsonObject, "myhospital_id");
			myhospital_name = get(jsonObject, "myhospital_name");
			patientcount = get(jsonObject, "patientcount");
			patientquestion_count = get(jsonObject, "patientquestion_count");
			patientservice_count = get(jsonObject, "patientservice_count");
			patienttrack_count = get(jsonObject, "patienttrack_count");
			tag = get(jsonObject, "tag");
		} catch (JSONException e) {
			throw new DataParseException(e);
		}
	}

	public String getId() {
		return id;
	}

	public String getClienttype() {
		return clienttype;
	}

	public String getRegendflag() {
		return regendflag;
	}

	public String getMobile() {
		return mobile;
	}

	public String getEmail() {
		return email;
	}

	public String getLinkmobile() {
		return linkmobile;
	}

	public String getPassword() {
		return password;
	}

	public String getAccountpwd() {
		return accountpwd;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAge() {
		return age;
	}

	public String getSectionname() {
		return sectionname;
	}

	public String getDistrict_name() {
		return district_name;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getAvatarbig() {
		return avatarbig;
	}

	public String getAccountfee() {
		return accountfee;
	}

	public String getViewcount() {
		return viewcount;
	}

	public String getFanscount() {
		return fanscount;
	}

	public String getFriendcount() {
		return friendcount;
	}

	public String getTopiccount() {
		return topiccount;
	}

	public String getBlogcount() {
		return blogcount;
	}

	public String getLng() {
		return lng;
	}

	/**
	 * Overwrites the parsed longitude. The value is not checked, so any string, including null, is
	 * accepted.
	 */
	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getLat() {
		return lat;
	}

	/**
	 * Works like setLng but for latitude. The two setters are independent, so a caller updating a
	 * position must call both.
	 */
	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getDoctorsex() {
		return doctorsex;
	}

	public String getDoctorlevel() {
		return doctorlevel;
	}

	public String getDoctorscore() {
		return doctorscore;
	}

	public String getDoctorhospital() {
		return doctorhospital;
	}

	public String getDoctordept() {
		return doctordept;
	}

	public String getDoctorskills() {
		return doctorskills;
	}

	public String getSelfskills() {
		return selfskills;
	}

	public String getDoctormemo() {
		return doctormemo;
	}

	public String getDoctortime() {
		return doctortime;
	}

	public String getDoctorday() {
		return doctorday;
	}

	public String getDoctorflag() {
		return doctorflag;
	}

	public String getLastlogintime() {
		return lastlogintime;
	}

	public String getLastloginversion() {
		return lastloginversion;
	}

	public String getRegdate() {
		return regdate;
	}

	/**
	 * Returned as stored. A null result means BothMainActivity does not send requests that need a
	 * token.
	 */
	public String getToken() {
		return token;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getServicecount() {
		return servicecount;
	}

	public String getReplycount() {
		return replycount;
	}

	public String getOnlineflag() {
		return onlineflag;
	}

	public String getDistance() {
		return distance;
	}

	public String getFriendflag() {
		return friendflag;
	}

	public String getEasemob_pwd() {
		return easemob_pwd;
	}

	public String getDoctorserv() {
		return doctorserv;
	}

	public String getGroupflag() {
		return groupflag;
	}

	public String getMembership() {
		return membership;
	}

	/**
	 * Ids and names of the linked doctor and hospital are plain strings, and no lookup happens
	 * here.
	 */
	public String getMydoctor_id() {
		return mydoctor_id;
	}

	public String getMyhospital_id() {
		return myhospital_id;
	}

	public String getMyhospital_name() {
		return myhospital_name;
	}

	/**
	 * Patient statistics are counters kept as strings like the others.
	 */
	public String getPatientcount() {
		return patientcount;
	}

	public String getPatientquestion_count() {
		return patientquestion_count;
	}

	public String getPatientservice_count() {
		return patientservice_count;
	}

	public String getPatienttrack_count() {
		return patienttrack_count;
	}

	/**
	 * The getter name is in lower case after "get", so callers must use gettag rather than getTag.
	 */
	public String gettag() {
		return tag;
	}
}
