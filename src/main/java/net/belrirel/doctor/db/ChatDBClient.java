/*
 * Keeps the current user's chat history in one table, scoping every query by ownerid taken from
 * SysCache's user. A user must therefore be cached before any call. A single instance on the
 * application context shares one writable database.
 */
package net.belrirel.doctor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.model.entity.CountMessage;

import org.json.JSONObject;

/**
 * 聊天记录(pro_chat_history表，ownerid为所属用户的id)
 */
public class ChatDBClient extends DBHelper {
	private static ChatDBClient mClient;
	private SQLiteDatabase db;

	private ChatDBClient(Context context) {
		super(context);
		db = getWritableDatabase();
	}

	public static ChatDBClient get(Context context) {
		if (mClient == null)
			mClient = new ChatDBClient(context.getApplicationContext());
		return mClient;
	}

	/**
	 * 清除当前用户的聊天记录
	 */
	public void clear() {
		db.delete(CHAT_HISTORY, "ownerid=?", new String[] { SysCache.getUser().getId() });
	}

	/**
	 * 记录一条聊天消息(values为pro_chat_history的列，xtompackid为消息id，已记录的不再记录)
	 */
	public void insert(ContentValues values) {
		String[] args = { SysCache.getUser().getId(), values.getAsString("xtompackid") };
		// A message already stored for this owner with the same xtompackid is skipped, so
		// recording history repeatedly adds no rows.
		if (DatabaseUtils.queryNumEntries(db, CHAT_HISTORY, "ownerid=? and xtompackid=?", args) > 0)
			return;
		values.put("ownerid", args[0]);
		db.insert(CHAT_HISTORY, null, values);
	}

	/**
	 * 当前用户的会话：与每个对方(发出的为tojid，收到的为fromjid)的最后一条记录，新的在前
	 */
	public ArrayList<CountMessage> getTalks() {
		ArrayList<CountMessage> talks = new ArrayList<CountMessage>();
		// Groups rows by peer: tojid for sent rows and fromjid for received ones. A row with
		// issend=1 and tojid=A falls in the same group as one with issend=0 and fromjid=A, and
		// max(id) keeps the newer of the two.
		Cursor c = db.rawQuery("select * from " + CHAT_HISTORY + " where id in (select max(id) from " + CHAT_HISTORY
				+ " where ownerid=? group by case when issend=1 then tojid else fromjid end) order by id desc",
				new String[] { SysCache.getUser().getId() });
		try {
			while (c.moveToNext()) {
				JSONObject row = new JSONObject();
				for (int i = 0; i < c.getColumnCount(); i++)
					row.put(c.getColumnName(i), c.isNull(i) ? JSONObject.NULL : c.getString(i));
				talks.add(new CountMessage(row));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.close();
		}
		return talks;
	}
}
