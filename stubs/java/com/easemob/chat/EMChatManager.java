/*
 * Stand-in for the Easemob chat SDK and its server, which cannot be had here. Signing in always
 * succeeds (the user is kept for the automatic sign-in); messages of a user live in the table chat
 * of the app's per-user file <user>_emmsg.db (columns msgid, msgtime, msgdir, participant, isacked,
 * msgbody; msgdir 1 = received, 0 = sent; isacked 0 = unread), which chathx/db/HuanXinChatDBClient
 * reads too. A message sent is stored as sent in the sender's file and, as the server passes it on,
 * as received and unread in the recipient's, where it waits in the table inbox until the recipient
 * is signed in on this device and the app asks for getNewMessageBroadcastAction() to listen: it is
 * then announced with that ordered broadcast (extras msgid, from).
 */
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	private final EMChatOptions options = new EMChatOptions();
	private String user;
	private SQLiteDatabase db;
	private boolean delivering;

	public static EMChatManager getInstance() {
		return instance;
	}

	/**
	 * The password is not checked, onError and onProgress are never called, and onSuccess runs on
	 * the caller's thread before login returns; Easemob's SDK checks the credentials with its
	 * server first.
	 */
	public synchronized void login(String user, String password, EMCallBack callback) {
		signIn(user);
		callback.onSuccess();
	}

	/** 登录该用户(换了用户时关掉上一个用户的文件)，并记下供自动登录 */
	synchronized void signIn(String user) {
		if (!user.equals(this.user))
			signOut();
		this.user = user;
		EMChat.getInstance().prefs().edit().putString("user", user).commit();
	}

	synchronized void signOut() {
		if (db != null)
			db.close();
		db = null;
		user = null;
		delivering = false;
	}

	/** 自动登录：未登录时登录上次登录的用户 */
	synchronized void autoLogin() {
		String last = EMChat.getInstance().prefs().getString("user", null);
		if (user == null && last != null)
			signIn(last);
	}

	/**
	 * True whenever a user is signed in, with no network involved; in Easemob's SDK it reflects
	 * the connection to its server.
	 */
	public synchronized boolean isConnected() {
		return user != null;
	}

	/** 应用取这个action是要注册接收者：之后把收件箱里的消息交给它 */
	public String getNewMessageBroadcastAction() {
		post(false);
		return action();
	}

	private static String action() {
		return "easemob.newmsg." + EMChat.getInstance().context.getPackageName();
	}

	public EMChatOptions getChatOptions() {
		return options;
	}

	/**
	 * Only opens the signed-in user's file; Easemob's SDK loads the conversations into memory
	 * here.
	 */
	public void loadAllConversations() {
		if (isConnected())
			db();
	}

	/**
	 * Returns a new object on every call, where Easemob's SDK hands back the conversation it keeps
	 * in memory.
	 */
	public EMConversation getConversation(String username) {
		return new EMConversation(username);
	}

	/** 发送消息：存为已发；服务器转给接收方，存为收到（未读）放进其收件箱，接收方是本机登录的用户时即刻送达 */
	public void sendMessage(EMMessage message) throws EaseMobException {
		String me;
		synchronized (this) {
			me = user;
		}
		if (me == null)
			throw new EaseMobException("not logged in");
		try {
			message.from = me;
			message.direct = EMMessage.Direct.SEND;
			message.msgTime = System.currentTimeMillis();
			message.msgId = UUID.randomUUID().toString();
			save(db(), message, message.to, 0, 1);
			EMMessage in = EMMessage.fromBody(message.toBody(), EMMessage.Direct.RECEIVE);
			in.msgTime = message.msgTime;
			in.msgId = UUID.randomUUID().toString();
			SQLiteDatabase to = me.equals(message.to) ? db() : open(message.to);
			save(to, in, me, 1, 0);
			to.execSQL("insert into inbox (msgid) values (?)", new Object[] { in.msgId });
			if (to == db())
				deliver();
			else
				to.close();
		} catch (JSONException e) {
			throw new EaseMobException(e.toString());
		}
	}

	/** 在主线程交下一条消息；sent 为上一条已交出(其广播排在前面，一次只交一条) */
	private void post(final boolean sent) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				synchronized (EMChatManager.this) {
					if (sent)
						delivering = false;
				}
				deliver();
			}
		});
	}

	/** 把登录用户收件箱里最早的一条消息用新消息广播交给应用 */
	private synchronized void deliver() {
		if (delivering || !isConnected())
			return;
		Cursor c = db().rawQuery("select chat.msgid, participant from inbox join chat on inbox.msgid = chat.msgid order by inbox.rowid limit 1", null);
		try {
			if (!c.moveToFirst())
				return;
			db().execSQL("delete from inbox where msgid=?", new Object[] { c.getString(0) });
			Context context = EMChat.getInstance().context;
			Intent it = new Intent(action()).setPackage(context.getPackageName());
			it.putExtra("msgid", c.getString(0));
			it.putExtra("from", c.getString(1));
			context.sendOrderedBroadcast(it, null);
			delivering = true;
			post(true);
		} finally {
			c.close();
		}
	}

	public EMMessage getMessage(String msgId) {
		if (msgId == null || !isConnected())
			return null;
		List<EMMessage> list = query("msgid=?", msgId);
		return list.isEmpty() ? null : list.get(0);
	}

	private void save(SQLiteDatabase db, EMMessage m, String participant, int dir, int acked) throws JSONException {
		db.execSQL("insert into chat (msgid,msgtime,msgdir,participant,isacked,msgbody) values (?,?,?,?,?,?)",
				new Object[] { m.msgId, m.msgTime, dir, participant, acked, m.toBody() });
	}

	List<EMMessage> query(String where, String arg) {
		List<EMMessage> list = new ArrayList<EMMessage>();
		Cursor c = db().rawQuery("select * from chat where " + where + " order by msgtime", new String[] { arg });
		try {
			while (c.moveToNext()) {
				boolean in = c.getInt(2) == 1;
				EMMessage m = EMMessage.fromBody(c.getString(5), in ? EMMessage.Direct.RECEIVE : EMMessage.Direct.SEND);
				m.msgId = c.getString(0);
				m.msgTime = c.getLong(1);
				m.from = in ? c.getString(3) : user;
				m.to = in ? user : c.getString(3);
				list.add(m);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		} finally {
			c.close();
		}
		return list;
	}

	private synchronized SQLiteDatabase db() {
		if (db == null)
			db = open(user);
		return db;
	}

	private static SQLiteDatabase open(String user) {
		SQLiteDatabase db = EMChat.getInstance().context.openOrCreateDatabase(user + "_emmsg.db", Context.MODE_PRIVATE, null);
		db.execSQL("create table if not exists chat(msgid text primary key not null,msgtime integer,msgdir integer,participant text,isacked integer,msgbody text)");
		db.execSQL("create table if not exists inbox(msgid text primary key not null)");
		return db;
	}
}
