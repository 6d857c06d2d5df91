/*
 * Stand-in for the Easemob chat SDK and its server, which cannot be had here. Signing in always
 * succeeds; messages of the signed-in user live in the table chat of the app's per-user file
 * <user>_emmsg.db (columns msgid, msgtime, msgdir, participant, isacked, msgbody; msgdir 1 =
 * received, 0 = sent; isacked 0 = unread), which chathx/db/HuanXinChatDBClient reads too. A message
 * sent to the user signed in on this device is delivered: stored as received and announced with
 * the ordered broadcast getNewMessageBroadcastAction() (extras msgid, from).
 */
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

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

	public static EMChatManager getInstance() {
		return instance;
	}

	public synchronized void login(String user, String password, EMCallBack callback) {
		if (db != null && !user.equals(this.user)) {
			db.close();
			db = null;
		}
		this.user = user;
		callback.onSuccess();
	}

	public synchronized boolean isConnected() {
		return user != null;
	}

	public String getNewMessageBroadcastAction() {
		return "easemob.newmsg." + EMChat.getInstance().context.getPackageName();
	}

	public EMChatOptions getChatOptions() {
		return options;
	}

	public void loadAllConversations() {
		if (isConnected())
			db();
	}

	public EMConversation getConversation(String username) {
		return new EMConversation(username);
	}

	/** 发送消息：存为已发；接收方是本机登录的用户时，再存为收到（未读）并发出新消息广播 */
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
			save(message, message.to, 0, 1);
			if (me.equals(message.to)) {
				EMMessage in = EMMessage.fromBody(message.toBody(), EMMessage.Direct.RECEIVE);
				in.from = in.to = me;
				in.msgTime = message.msgTime;
				in.msgId = UUID.randomUUID().toString();
				save(in, me, 1, 0);
				Context context = EMChat.getInstance().context;
				Intent it = new Intent(getNewMessageBroadcastAction()).setPackage(context.getPackageName());
				it.putExtra("msgid", in.msgId);
				it.putExtra("from", in.from);
				context.sendOrderedBroadcast(it, null);
			}
		} catch (JSONException e) {
			throw new EaseMobException(e.toString());
		}
	}

	public EMMessage getMessage(String msgId) {
		if (msgId == null || !isConnected())
			return null;
		List<EMMessage> list = query("msgid=?", msgId);
		return list.isEmpty() ? null : list.get(0);
	}

	private void save(EMMessage m, String participant, int dir, int acked) throws JSONException {
		db().execSQL("insert into chat (msgid,msgtime,msgdir,participant,isacked,msgbody) values (?,?,?,?,?,?)",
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
		if (db == null) {
			db = EMChat.getInstance().context.openOrCreateDatabase(user + "_emmsg.db", Context.MODE_PRIVATE, null);
			db.execSQL("create table if not exists chat(msgid text primary key not null,msgtime integer,msgdir integer,participant text,isacked integer,msgbody text)");
		}
		return db;
	}
}
