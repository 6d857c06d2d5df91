/*
 * Saves logged-in users to the user table column by column. It reads a user back by mobile number,
 * turning the row into JSON with toJSON for the User constructor. A single instance on the
 * application context holds a writable database.
 */
package net.belrirel.doctor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

import net.belrirel.doctor.model.entity.User;

import xtom.frame.exception.DataParseException;

/**
 * 本地保存的登录用户(user表)
 */
public class UserDBClient extends DBHelper {
	private static UserDBClient mClient;
	private SQLiteDatabase db;

	private UserDBClient(Context context) {
		super(context);
		db = getWritableDatabase();
	}

	public static UserDBClient get(Context context) {
		if (mClient == null)
			mClient = new UserDBClient(context.getApplicationContext());
		return mClient;
	}

	/**
	 * 保存用户：已有同一id的行时更新它，否则插入一行
	 */
	public void insertOrUpdate(User user) {
		ContentValues cv = new ContentValues();
		cv.put("id", user.getId());
		cv.put("clienttype", user.getClienttype());
		cv.put("regendflag", user.getRegendflag());
		cv.put("mobile", user.getMobile());
		cv.put("email", user.getEmail());
		cv.put("linkmobile", user.getLinkmobile());
		cv.put("password", user.getPassword());
		cv.put("accountpwd", user.getAccountpwd());
		cv.put("nickname", user.getNickname());
		cv.put("age", user.getAge());
		cv.put("sectionname", user.getSectionname());
		cv.put("district_name", user.getDistrict_name());
		cv.put("avatar", user.getAvatar());
		cv.put("avatarbig", user.getAvatarbig());
		cv.put("accountfee", user.getAccountfee());
		cv.put("viewcount", user.getViewcount());
		cv.put("fanscount", user.getFanscount());
		cv.put("friendcount", user.getFriendcount());
		cv.put("topiccount", user.getTopiccount());
		cv.put("blogcount", user.getBlogcount());
		cv.put("lng", user.getLng());
		cv.put("lat", user.getLat());
		cv.put("doctorsex", user.getDoctorsex());
		cv.put("doctorlevel", user.getDoctorlevel());
		cv.put("doctorscore", user.getDoctorscore());
		cv.put("doctorhospital", user.getDoctorhospital());
		cv.put("doctordept", user.getDoctordept());
		cv.put("doctorskills", user.getDoctorskills());
		cv.put("selfskills", user.getSelfskills());
		cv.put("doctormemo", user.getDoctormemo());
		cv.put("doctortime", user.getDoctortime());
		cv.put("doctorday", user.getDoctorday());
		cv.put("doctorflag", user.getDoctorflag());
		cv.put("lastlogintime", user.getLastlogintime());
		cv.put("lastloginversion", user.getLastloginversion());
		cv.put("regdate", user.getRegdate());
		cv.put("token", user.getToken());
		cv.put("birthday", user.getBirthday());
		cv.put("servicecount", user.getServicecount());
		cv.put("replycount", user.getReplycount());
		cv.put("onlineflag", user.getOnlineflag());
		cv.put("distance", user.getDistance());
		cv.put("friendflag", user.getFriendflag());
		// An update keyed by id that changes no row falls through to insert, while a null id skips
		// the update and always inserts. For example, saving user 7 twice updates the first row
		// instead of adding a second one.
		if (user.getId() == null || db.update(USER, cv, "id=?", new String[] { user.getId() }) == 0)
			db.insert(USER, null, cv);
	}

	/**
	 * 按手机号读取用户，没有时返回null
	 */
	public User selectByMobile(String mobile) {
		// A null mobile returns null without querying.
		if (mobile == null)
			return null;
		// If several rows share the mobile, the one with the largest id_ is returned.
		Cursor c = db.query(USER, null, "mobile=?", new String[] { mobile }, null, null, "id_ desc", "1");
		try {
			return c.moveToFirst() ? new User(toJSON(c)) : null;
		} catch (JSONException e) {
			return null;
		} catch (DataParseException e) {
			return null;
		} finally {
			c.close();
		}
	}

	/**
	 * 退出登录：清除保存的token
	 */
	public void updateToken() {
		ContentValues cv = new ContentValues();
		cv.putNull("token");
		// With no where clause, the token is cleared on every stored user, not only the current
		// one.
		db.update(USER, cv, null, null);
	}

	/**
	 * 当前行转成以列名为键的JSONObject(表的列名与服务器返回的键相同)，空值不放入
	 */
	static JSONObject toJSON(Cursor c) throws JSONException {
		JSONObject row = new JSONObject();
		for (int i = 0; i < c.getColumnCount(); i++)
			row.put(c.getColumnName(i), c.getString(i));
		return row;
	}
}
