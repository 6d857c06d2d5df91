/*
 * Stores system info as a single fixed row. insertOrUpdate always writes id 1 through replace, and
 * select reads that row back through UserDBClient.toJSON into a SysInfo. One instance, created on
 * the application context, holds a writable database.
 */
package net.belrirel.doctor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONException;

import net.belrirel.doctor.model.entity.SysInfo;

import xtom.frame.exception.DataParseException;

/**
 * 本地保存的系统信息(sysinfo表，只有id为1的一行)
 */
public class SysInfoDBClient extends DBHelper {
	private static SysInfoDBClient mClient;
	private SQLiteDatabase db;

	private SysInfoDBClient(Context context) {
		super(context);
		db = getWritableDatabase();
	}

	public static SysInfoDBClient get(Context context) {
		if (mClient == null)
			mClient = new SysInfoDBClient(context.getApplicationContext());
		return mClient;
	}

	/**
	 * 保存系统信息，替换原有的一行
	 */
	public void insertOrUpdate(SysInfo info) {
		ContentValues cv = new ContentValues();
		// Fixing id at 1 makes every save overwrite the earlier row instead of adding another.
		cv.put("id", 1);
		cv.put("sys_web_root", info.getSys_web_root());
		cv.put("sys_root_path", info.getSys_root_path());
		cv.put("sys_chat_ip", info.getSys_chat_ip());
		cv.put("sys_chat_port", info.getSys_chat_port());
		cv.put("sys_pagesize", info.getSys_pagesize());
		cv.put("sys_share_flag", info.getSys_share_flag());
		cv.put("sys_must_update", info.getSys_must_update());
		cv.put("last_version", info.getLast_version());
		cv.put("service_phone", info.getService_phone());
		cv.put("doctor_phone", info.getDoctor_phone());
		cv.put("msg_invite", info.getMsg_invite());
		cv.put("iphone_update_url", info.getIphone_update_url());
		cv.put("iphone_comment_url", info.getIphone_comment_url());
		cv.put("update_log", info.getUpdate_log());
		cv.put("doctor_avatar", info.getDoctor_avatar());
		cv.put("doctor_nickname", info.getDoctor_nickname());
		cv.put("doctor_tag", info.getDoctor_tag());
		cv.put("doctor_homepage_desc", info.getDoctor_homepage_desc());
		cv.put("mother_topic_max", info.getMother_topic_max());
		cv.put("doctor_topic_max", info.getDoctor_topic_max());
		cv.put("android_update_url", info.getAndroid_update_url());
		// replace deletes any conflicting row and inserts this one whole, so a column not put here
		// does not keep its old value.
		db.replace(SYSINFO, null, cv);
	}

	/**
	 * 读取系统信息，没有保存过时返回null
	 */
	public SysInfo select() {
		// The limit of "1" reads at most one row. A missing row and a parse failure both return
		// null, so callers cannot tell them apart.
		Cursor c = db.query(SYSINFO, null, null, null, null, null, null, "1");
		try {
			return c.moveToFirst() ? new SysInfo(UserDBClient.toJSON(c)) : null;
		} catch (JSONException e) {
			return null;
		} catch (DataParseException e) {
			return null;
		} finally {
			c.close();
		}
	}
}
