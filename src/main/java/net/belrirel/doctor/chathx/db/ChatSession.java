/*
 * Holds one row of the chat_session table, in the column order that insert and getChatAboutChatter
 * use, and offers per-chatter lookups on the message tables. Each lookup fetches the shared
 * HuanXinChatDBClient for the signed-in user, keeps it in mClient and delegates to it.
 * getUnreadCount, getMsgCount and getLastMsg pass the chatter field, while getAllMsgAboutChatter,
 * remove_session and updateUnread use their own chatter argument.
 */
package net.belrirel.doctor.chathx.db;

import android.content.Context;

import com.easemob.chat.EMMessage;

import java.util.List;

public class ChatSession {
	private String chatter;// 获取聊天的对象
	private String nickname;// 昵称
	private String chatservice_type;// 聊天服务类型
	private String packdetail_id;// 聊天服务包
	private String avatar;// 头像

	/**
	 * Set by each lookup method below, not by the constructor.
	 */
	HuanXinChatDBClient mClient;

	public ChatSession(String chatter, String nickname, String chatservice_type, String packdetail_id, String avatar) {
		super();
		this.chatter = chatter;
		this.nickname = nickname;
		this.chatservice_type = chatservice_type;
		this.packdetail_id = packdetail_id;
		this.avatar = avatar;
	}

	@Override
	public String toString() {
		return "ChatSession [chatter=" + chatter + ", nickname=" + nickname + ", chatservice_type=" + chatservice_type + ", packdetail_id="
				+ packdetail_id + ", avatar=" + avatar + "]";
	}

	public String getChatter() {
		return chatter;
	}

	public void setChatter(String chatter) {
		this.chatter = chatter;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getChatservice_type() {
		return chatservice_type;
	}

	public void setChatservice_type(String chatservice_type) {
		this.chatservice_type = chatservice_type;
	}

	public String getPackdetail_id() {
		return packdetail_id;
	}

	public void setPackdetail_id(String packdetail_id) {
		this.packdetail_id = packdetail_id;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/**
	 * 查看未读消息数
	 * @param context
	 */
	public int getUnreadCount(Context context) {
		// Counts this chatter's messages that have msgdir '1' and whose status column is '0', with
		// one query per message id.
		mClient = HuanXinChatDBClient.get(context);
		return mClient.getUnReadCount(chatter);
	}

	/**
	 * 查看当前对话列表消息数
	 * @param context
	 */
	public int getMsgCount(Context context) {
		mClient = HuanXinChatDBClient.get(context);
		return mClient.getMsgCount(chatter);
	}

	/**
	 * 查看和对象的单条会话
	 * @param context
	 */
	public EMMessage getLastMsg(Context context) {
		mClient = HuanXinChatDBClient.get(context);
		return mClient.getLastMsg(chatter);
	}

	/**
	 * 获取会话和某个人的所有的msgid
	 * @param context
	 * @param chatter2
	 */
	public List<String> getAllMsgAboutChatter(Context context, String chatter2) {
		mClient = HuanXinChatDBClient.get(context);
		return mClient.getAllMsgAboutChatter(chatter2);
	}

	/**
	 * 删除某个会话和对象的聊天记录
	 * @param context
	 * @param chatter
	 */
	public void remove_session(Context context, String chatter) {
		mClient = HuanXinChatDBClient.get(context);
		// Message rows go first because deleteChat_M reads their ids from chat_m; deleteMsg then
		// removes the session row.
		mClient.deleteChat_M(chatter);
		mClient.deleteMsg(chatter);
	}

	/**
	 * 更新未读消息  (状态变成已读)
	 * @param mContext
	 * @param chatter
	 */
	public void updateUnread(Context mContext, String chatter) {
		mClient = HuanXinChatDBClient.get(mContext);
		// Only the first id that chat_m returns for that chatter gets isacked set to '1'.
		mClient.updateUnreadStatus(chatter);
	}

}
