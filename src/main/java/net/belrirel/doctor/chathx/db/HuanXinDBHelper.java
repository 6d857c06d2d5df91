package net.belrirel.doctor.chathx.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.belrirel.doctor.model.SysCache;

public class HuanXinDBHelper extends SQLiteOpenHelper {
	protected final static String CHAT = "chat_m";
	protected final static String CHAT_CONVERSATION = "chat_session";

	private static final int DBVERSION = 10;

	/**
	 * The file is named after the signed-in user (SysCache.getUser() must be non-null here).
	 */
	public HuanXinDBHelper(Context context) {
		super(context, SysCache.getUser().getId() + "_emmsg.db", null, DBVERSION);// 根据当前用户的id生成
	}

	/**
	 * Tables are created by HuanXinChatDBClient.addTable with "if not exists", so nothing is done
	 * here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * Raising DBVERSION leaves existing tables and data unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// 忽略降级，避免默认实现抛出异常
	@SuppressLint("NewApi")
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
