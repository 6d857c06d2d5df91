/*
 * Keeps a per-user SQLite store of chat sessions: chat_session holds one row per chatter, and
 * chat_m links each message id to its chatter. get returns a shared instance and makes a new one
 * when the signed-in user's database name changes. The constructor opens the database and creates
 * both tables if absent. Per-chatter operations first collect message ids from chat_m through
 * getChatCount, then read or change rows with those ids in a table named chat. Inserts and most
 * deletes report SQL failures as false rather than throwing.
 */
package net.belrirel.doctor.chathx.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天消息记录
 */
public class HuanXinChatDBClient extends HuanXinDBHelper {
	private String columns = "chatter,nickname,chatservice_type,packdetail_id,avatar";
	/**
	 * Opened writable once in the constructor and used by every query.
	 */
	public SQLiteDatabase db = null;
	/**
	 * One shared instance for the signed-in user, made again when another user signs in. mContext
	 * is overwritten on every get, but only the context of the call that makes it opens the database.
	 */
	private static HuanXinChatDBClient mClient;
	private static Context mContext;
	private String msgid;

	public HuanXinChatDBClient(Context context) {
		super(context);
		// The helper's onCreate does nothing, so addTable creates the tables; it runs on every
		// construction, and 'if not exists' makes the repeats harmless.
		db = getWritableDatabase();
		addTable();
	}

	public void addTable() {
		db.execSQL("create table if not exists chat_m(msgid text primary key not null,chatter text) ");
		db.execSQL("create table if not exists chat_session(chatter text primary key not null,nickname text,chatservice_type text,packdetail_id text,avatar text) ");
	}

	public SQLiteDatabase getDb() {
		return db;
	}

	/**
	 * 存储消息id到chat_m表中
	 */
	public boolean insertChat_M(String msgid, String chatter) {
		// msgid is the primary key, so storing the same id twice fails and returns false.
		String sqlTab_b = "insert into chat_m (msgid,chatter) values (?,?)";
		Object[] bindArgs_b = new Object[] { msgid, chatter };
		boolean success = true;
		try {
			db.execSQL(sqlTab_b, bindArgs_b);
		} catch (SQLException ex) {
			success = false;
		}
		return success;
	}

	public static HuanXinChatDBClient get(Context context) {
		mContext = context;
		// Example: if user 7 signs out and user 8 signs in, name() becomes 8_emmsg.db, which
		// differs from the cached instance's file, so a new client is made.
		if (mClient == null || !name().equals(mClient.getDatabaseName())) {
			mClient = new HuanXinChatDBClient(context);
			return mClient;
		} else {
			return mClient;
		}
	}

	/**
	 * 添加会话记录
	 * @param session
	 */
	public boolean insert(ChatSession session) {
		// chatter is the primary key, so a second session for the same chatter fails and returns
		// false.
		String sqlTab = "insert into chat_session" + " (" + columns + ") values (?,?,?,?,?)";
		Object[] bindArgs = new Object[] { session.getChatter(), session.getNickname(), session.getChatservice_type(), session.getPackdetail_id(),
				session.getAvatar() };
		boolean success = true;
		try {
			db.execSQL(sqlTab, bindArgs);
		} catch (SQLException ex) {
			success = false;
		}
		return success;
	}

	/**
	 * 查询会话记录
	 */
	public ChatSession getChatAboutChatter(String chatter) {
		String query = "select * from chat_session" + " where chatter=?";

		Cursor c = db.rawQuery(query, new String[] { String.valueOf(chatter) });
		ChatSession con = null;
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			// select * returns columns in table order, so indexes 0 to 4 map to chatter, nickname,
			// chatservice_type, packdetail_id and avatar; con stays null when no row matches.
			con = new ChatSession(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4));
		}
		if (c != null) {
			c.close();
		}
		return con;
	}

	/**
	 * 通过chatter查看会话是否存在
	 * @param chatter
	 */
	public boolean isExist(String chatter) {
		String query = "select * from chat_session" + " where chatter=?";

		Cursor c = db.rawQuery(query, new String[] { String.valueOf(chatter) });

		boolean isExist = false;

		if ((c != null) && (c.getCount() > 0)) {
			isExist = true;
		}

		if (c != null) {
			c.close();
		}

		return isExist;
	}

	/**
	 * 通过msgid查看是否存在
	 * @param msgid
	 */
	public boolean isExistChat_M(String msgid) {
		String query = "select * from " + CHAT + " where msgid =?";

		Cursor c = db.rawQuery(query, new String[] { String.valueOf(msgid) });

		boolean isExist = false;

		if ((c != null) && (c.getCount() > 0)) {
			isExist = true;
		}

		if (c != null) {
			c.close();
		}
		return isExist;
	}

	/**
	 * 查看所有会话记录
	 */
	public List<ChatSession> selectAll() {
		// Stays null when the table is empty, so callers get null rather than an empty list.
		List<ChatSession> contacts = null;

		String query = "select * from " + CHAT_CONVERSATION;
		Cursor cursor = db.rawQuery(query, null);
		ChatSession ti;
		if (cursor != null && cursor.getCount() > 0) {
			contacts = new ArrayList<ChatSession>();
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				ti = new ChatSession(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4));

				contacts.add(ti);

				cursor.moveToNext();
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return contacts;
	}

	/**
	 * 获取某个会话的所有msgid
	 * @param chatter
	 */
	public List<String> getChatCount(String chatter) {
		// Collects the msgid column of every chat_m row for the chatter, in cursor order; the
		// result is an empty list, never null, when there are none.
		List<String> chat_msg = new ArrayList<String>();
		String conditions = "chatter = ?";
		String sql = "select * from " + CHAT + " where " + conditions;
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(chatter) });
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			for (int i = 0; i < c.getCount(); i++) {
				chat_msg.add(c.getString(0));
				c.moveToNext();
			}
		} else {
			Log.w("chatmsg-->getChatCount==null", "");
		}
		if (c != null) {
			c.close();
		}

		return chat_msg;
	}

	/**
	 * 查看当前用户某个聊天未读消息数
	 * @param chatter
	 */
	public int getUnReadCount(String chatter) {
		int chat_unread = 0;
		List<String> chat_m = getChatCount(chatter);
		Log.w("chatmsg-->", chatter + "-->" + chat_m.toString());
		if (chat_m != null && chat_m.size() > 0) {
			for (int i = 0; i < chat_m.size(); i++) {
				// 查询收到的消息是否未读
				String conditions = "msgid = ? and msgdir = '1'";
				String sql = "select * from " + "chat" + " where " + conditions;
				Cursor c = db.rawQuery(sql, new String[] { String.valueOf(chat_m.get(i)) });
				if (c != null && c.getCount() > 0) {
					c.moveToFirst();
					String msgstatus = c.getString(4);
					if ("0".equals(msgstatus)) {
						chat_unread += 1;
					}
				} else {
					Log.w("chatmsg-->getUnReadCount==null", "");
				}
				if (c != null) {
					c.close();
				}
			}
		}
		return chat_unread;
	}

	/**
	 * 查看当前用户某个聊天消息数
	 * @param chatter
	 */
	public int getMsgCount(String chatter) {
		int msg_count = 0;
		String sql = "select * from " + CHAT + " where chatter = ?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(chatter) });
		if (c != null && c.getCount() > 0) {
			c.moveToLast();
			// The result is the number of chat_m rows for the chatter; moving the cursor does not
			// change it.
			msg_count = c.getCount();
		}
		if (c != null) {
			c.close();
		}
		return msg_count;
	}

	/**
	 * 获取某个人的的最新会话
	 * @param chatter
	 */
	public EMMessage getLastMsg(String chatter) {
		String sql = "select * from " + CHAT + " where chatter = ?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(chatter) });
		msgid = null;
		if (c != null && c.getCount() > 0) {
			// The id comes from the last row in cursor order, and the query has no ORDER BY. msgid
			// stays null when the chatter has no rows, and that null is still passed to
			// EMChatManager.
			c.moveToLast();
			msgid = c.getString(0);
		}
		if (c != null) {
			c.close();
		}
		System.out.println("lastMsg-->msgid" + msgid);
		return EMChatManager.getInstance().getMessage(msgid);
	}

	/**
	 * 获取某个人的的所有会话
	 * @param chatter
	 */
	public List<String> getAllMsgAboutChatter(String chatter) {
		return getChatCount(chatter);
	}

	/**
	 * 删除会话
	 * @param chatter
	 */
	public boolean deleteMsg(String chatter) {
		// Removes only the chat_session row; message rows are handled by deleteChat_M.
		String sql = "delete from " + CHAT_CONVERSATION + " where chatter = ?";
		boolean success = true;
		try {
			db.execSQL(sql, new Object[] { String.valueOf(chatter) });
		} catch (Exception ex) {
			success = false;
		}
		return success;
	}

	/**
	 * 删除消息
	 * @param chatter
	 */
	public boolean deleteChat_M(String chatter) {
		List<String> chat_msg = getChatCount(chatter);
		if (chat_msg != null && chat_msg.size() != 0) {
			// Rows in chat are deleted before the chat_m rows because their ids are read from
			// chat_m. Exceptions in this loop are not caught, so the return value covers only the
			// final delete.
			for (int i = 0; i < chat_msg.size(); i++) {
				String sql_msg = "delete from " + "chat" + " where msgid = ?";
				db.execSQL(sql_msg, new Object[] { String.valueOf(chat_msg.get(i)) });
			}
		}
		String sql = "delete from " + CHAT + " where chatter = ?";
		boolean success = true;
		try {
			db.execSQL(sql, new Object[] { String.valueOf(chatter) });
		} catch (Exception ex) {
			success = false;
		}
		return success;
	}

	/**
	 * 更新未读消息(取一条)
	 * @param chatter
	 */
	public void updateUnreadStatus(String chatter) {
		List<String> chat_msg = getChatCount(chatter);
		if (chat_msg != null && chat_msg.size() != 0) {
			// Only the first id from getChatCount is updated, with isacked set to '1' in chat.
			String sql = "update chat set isacked=? where msgid = ?";
			db.execSQL(sql, new Object[] { "1", String.valueOf(chat_msg.get(0)) });
		}

	}
}
