/*
 * Uses one shared instance on the application context to delete the current user's rows from the
 * first-page count table. SysCache must hold a user when clearTalk runs.
 */
package net.belrirel.doctor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import net.belrirel.doctor.model.SysCache;

/**
 * 首页的会话计数(first_page_count表)
 */
public class FirPagDBClient extends DBHelper {
	private static FirPagDBClient mClient;
	private SQLiteDatabase db;

	private FirPagDBClient(Context context) {
		super(context);
		db = getWritableDatabase();
	}

	public static FirPagDBClient get(Context context) {
		if (mClient == null)
			mClient = new FirPagDBClient(context.getApplicationContext());
		return mClient;
	}

	/**
	 * 清除当前用户的会话计数
	 */
	public void clearTalk() {
		db.delete(FIRST_PAGE_COUNT, "ownerid=?", new String[] { SysCache.getUser().getId() });
	}
}
