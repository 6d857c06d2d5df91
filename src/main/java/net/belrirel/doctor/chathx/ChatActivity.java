/*
 * Chat screen for one conversation, keyed by chatter. On creation it rebuilds history from the
 * message ids stored for that chatter, sorts them by time and listens for new-message broadcasts
 * that match the same key. Text and voice messages go through send, which tags them with the key's
 * parts and the sender's profile. Every displayed message passes through receive, which marks
 * received ones read and copies them into ChatDBClient's history. chatter and adapter must already
 * be set by getExras and findView before onCreate's body reads them.
 */
package net.belrirel.doctor.chathx;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.exceptions.EaseMobException;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import net.belrirel.doctor.BaseActivity;
import net.belrirel.doctor.R;
import net.belrirel.doctor.chat.RecordState;
import net.belrirel.doctor.chat.Recorder;
import net.belrirel.doctor.chathx.db.ChatSession;
import net.belrirel.doctor.chathx.db.HuanXinChatDBClient;
import net.belrirel.doctor.db.ChatDBClient;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.model.entity.User;

import xtom.frame.util.XtomToastUtil;

/**
 * 聊天：与 client_id 的会话(会话名 client_id_服务类型_服务包id，与收消息时相同)，发文字和语音，
 * 每条显示过的消息记入聊天记录(ChatDBClient)
 */
public class ChatActivity extends BaseActivity implements Recorder.OnRecordListener {
	/**
	 * chatter is client_id_chatservice_type_packdetail_id; for example, client 15 with no other
	 * extras gives 15_0_0.
	 */
	private String client_id, tonickname, toAvatar, chatservice_type, packdetail_id, chatter;
	private User user;
	/**
	 * This is the display list that MessageAdapter reads directly, so every change must be
	 * followed by notifyDataSetChanged.
	 */
	private ArrayList<EMMessage> messages = new ArrayList<EMMessage>();
	private ListView listView;
	private EditText input;
	private MessageAdapter adapter;
	private HuanXinChatDBClient mClient;
	private Recorder recorder;
	private RecordState recordState;
	private BroadcastReceiver receiver;
	private MediaPlayer player;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.e_activity_chat);
		super.onCreate(savedInstanceState);
		user = getUser_2();
		mClient = HuanXinChatDBClient.get(mContext);
		// getMessage can give null here, and receive drops it. Reloading history also re-records
		// each message, which ChatDBClient skips when the id is already stored.
		for (String msgid : mClient.getAllMsgAboutChatter(chatter))
			receive(EMChatManager.getInstance().getMessage(msgid));
		// Sorts oldest first by message time; for example, times 2000 and 1000 end up as 1000 then
		// 2000.
		Collections.sort(messages, new Comparator<EMMessage>() {
			@Override
			public int compare(EMMessage m1, EMMessage m2) {
				return Long.valueOf(m1.getMsgTime()).compareTo(m2.getMsgTime());
			}
		});
		adapter.notifyDataSetChanged();
		// 先于主界面收到新消息(主界面收到后中止广播)
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String msgid = intent.getStringExtra("msgid");
				EMMessage message = EMChatManager.getInstance().getMessage(msgid);
				// The sender plus the message's chatservice_type and packdetail_id must rebuild
				// this screen's chatter. Missing attributes become "0", matching the defaults in
				// getExras, so a message from 15 with no attributes matches 15_0_0.
				if (message != null && chatter.equals(intent.getStringExtra("from") + "_" + attribute(message, "chatservice_type")
						+ "_" + attribute(message, "packdetail_id"))) {
					// Links the id to this chatter unless already linked, so a later reload finds
					// it.
					if (!mClient.isExistChat_M(msgid))
						mClient.insertChat_M(msgid, chatter);
					receive(message);
					adapter.notifyDataSetChanged();
				}
			}
		};
		IntentFilter filter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		filter.setPriority(1);
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		if (player != null)
			player.release();
		super.onDestroy();
	}

	/** 消息的字符串属性，没有时为"0" */
	public static String attribute(EMMessage message, String name) {
		try {
			return message.getStringAttribute(name);
		} catch (EaseMobException e) {
			return "0";
		}
	}

	/** 显示一条会话中的消息：收到的标为已读，并记入聊天记录 */
	private void receive(EMMessage message) {
		if (message == null)
			return;
		if (message.direct == EMMessage.Direct.RECEIVE)
			mClient.getDb().execSQL("update chat set isacked='1' where msgid=?", new Object[] { message.getMsgId() });
		messages.add(message);
		record(message);
	}

	/** 文字消息的内容，语音消息的文件 */
	private String text(EMMessage message) {
		// For voice messages the stanza column gets the local file path. A body that is neither
		// voice nor text gives an empty string.
		if (message.getBody() instanceof VoiceMessageBody)
			return ((VoiceMessageBody) message.getBody()).getLocalUrl();
		return message.getBody() instanceof TextMessageBody ? ((TextMessageBody) message.getBody()).getMessage() : "";
	}

	private void record(EMMessage message) {
		// Direction decides whose profile is written. Sent messages use the current user's
		// nickname and avatar, plus the peer's as tonickname and toavatar, with client_id standing
		// in for a missing tonickname. Received messages use the nickname and avatar carried in
		// their attributes.
		boolean send = message.direct == EMMessage.Direct.SEND;
		ContentValues values = new ContentValues();
		values.put("fromjid", message.getFrom());
		values.put("tojid", message.getTo());
		values.put("stanza", text(message));
		// Uses the message's own time rather than the time of saving, so reloaded history keeps
		// the original timestamps.
		values.put("regdatedatetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(message.getMsgTime())));
		values.put("packdetail_id", packdetail_id);
		values.put("xtompacktype", message.getType() == EMMessage.Type.VOICE ? "audio" : "text");
		values.put("xtompackid", message.getMsgId());
		values.put("xtomchattype", chatservice_type);
		values.put("xtomnickname", send ? user.getNickname() : attribute(message, "nickname"));
		values.put("xtomavatar", send ? user.getAvatar() : attribute(message, "avatar"));
		if (send) {
			values.put("tonickname", tonickname == null ? client_id : tonickname);
			values.put("toavatar", toAvatar);
		}
		values.put("issend", send ? 1 : 0);
		values.put("isread", 1);
		ChatDBClient.get(mContext).insert(values);
	}

	private void send(EMMessage message) {
		// The receipt and the chatservice_type and packdetail_id attributes let the receiving side
		// rebuild the same chatter key; nickname and avatar let it show the sender.
		message.setReceipt(client_id);
		message.setAttribute("chatservice_type", chatservice_type);
		message.setAttribute("packdetail_id", packdetail_id);
		message.setAttribute("nickname", user.getNickname());
		message.setAttribute("avatar", user.getAvatar());
		try {
			EMChatManager.getInstance().sendMessage(message);
		} catch (EaseMobException e) {
			// On a send failure nothing is linked or shown, and the user only sees a toast.
			XtomToastUtil.showShortToast(mContext, "发送失败");
			return;
		}
		// Linking happens before display, so the message survives a reload of this chatter's
		// history.
		keep(mContext, message.getMsgId(), new ChatSession(chatter, tonickname, chatservice_type, packdetail_id, toAvatar));
		receive(message);
		adapter.notifyDataSetChanged();
	}

	/** 把消息记入它的会话；会话还没有时存下session，并放进缓存 */
	public static void keep(Context context, String msgid, ChatSession session) {
		HuanXinChatDBClient client = HuanXinChatDBClient.get(context);
		String chatter = session.getChatter();
		// Each check skips work already done, so calling keep twice for one message adds no
		// duplicate rows.
		if (!client.isExistChat_M(msgid))
			client.insertChat_M(msgid, chatter);
		if (!client.isExist(chatter))
			client.insert(session);
		if (!SysCache.isExist(chatter))
			SysCache.addChatSession(client.getChatAboutChatter(chatter));
	}

	@Override
	public void onStart(Recorder recorder) {
	}

	@Override
	public void onRecording(Recorder recorder) {
		// Integer division shows whole units; for example, 2700 gives 2.
		recordState.freshTime(recorder.getTime() / 1000);
		recordState.freshVolume(recorder.getVolume());
	}

	@Override
	public void onStop(Recorder recorder, boolean yiChang) {
		boolean cancel = recordState.getState() == RecordState.STATE_CANCEL;
		// A cancelled recording, or one whose time is under 1000 (for example 800), is discarded
		// along with its temp file. Only the too-short case shows the short warning.
		if (cancel || recorder.getTime() < 1000) {
			if (!cancel)
				recordState.SetStateShort();
			recordState.hide(!cancel);
			recorder.deleteTempFile();
			return;
		}
		// When yiChang is set, the indicator switches to the long state before hiding, and the
		// recording is still sent.
		if (yiChang)
			recordState.SetStateLong();
		recordState.hide(yiChang);
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
		message.addBody(new VoiceMessageBody(new File(recorder.getFilePath()), recorder.getTime() / 1000));
		send(message);
	}

	@Override
	public void onError(Recorder recorder) {
		recordState.hide(false);
		XtomToastUtil.showShortToast(mContext, "录音失败");
	}

	@Override
	protected void getExras() {
		client_id = mIntent.getStringExtra("client_id");
		tonickname = mIntent.getStringExtra("tonickname");
		toAvatar = mIntent.getStringExtra("toAvatar");
		chatservice_type = mIntent.getStringExtra("chatservice_type");
		packdetail_id = mIntent.getStringExtra("packdetail_id");
		// A missing service type or package id defaults to "0", the same value attribute returns
		// for an absent attribute, so the keys built on both sides agree.
		if (isNull(chatservice_type))
			chatservice_type = "0";
		if (isNull(packdetail_id))
			packdetail_id = "0";
		chatter = client_id + "_" + chatservice_type + "_" + packdetail_id;
	}

	@Override
	protected void findView() {
		listView = (ListView) findViewById(R.id.listview);
		input = (EditText) findViewById(R.id.e_edittext);
		listView.setAdapter(adapter = new MessageAdapter());
		recorder = new Recorder(mContext);
		recordState = new RecordState(mContext);
	}

	@Override
	protected void setListener() {
		((TextView) findViewById(R.id.text_title)).setText(tonickname);
		findViewById(R.id.button_title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.e_button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = input.getText().toString().trim();
				// Input is trimmed first, so whitespace-only text sends nothing and leaves the
				// field as it is.
				if (isNull(text))
					return;
				EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
				message.addBody(new TextMessageBody(text));
				send(message);
				input.setText("");
			}
		});
		recorder.setOnRecordListener(this);
		// 按住录音，上滑到按钮外松开则取消
		findViewById(R.id.e_button2).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					recordState.SetStateIng();
					recordState.freshTime(0);
					recordState.show();
					recorder.startRecording();
					break;
				case MotionEvent.ACTION_MOVE:
					// A negative y means the finger is above the button's top edge; moving back
					// inside returns to the recording state.
					if (event.getY() < 0)
						recordState.setStateCancel();
					else
						recordState.SetStateIng();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// Both release and cancel stop recording, and onStop then decides whether to
					// send.
					recorder.stopRecording();
					break;
				}
				v.setPressed(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE);
				// Returning true claims the gesture, so move, up and cancel events keep arriving
				// after the down event.
				return true;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes messages directly because the list has no header; text items do
				// nothing.
				if (messages.get(position).getType() != EMMessage.Type.VOICE)
					return;
				try {
					// Only one player exists at a time: the previous one is released before a new
					// one is made, and onDestroy releases the last.
					if (player != null)
						player.release();
					player = new MediaPlayer();
					player.setDataSource(((VoiceMessageBody) messages.get(position).getBody()).getLocalUrl());
					player.prepare();
					player.start();
				} catch (Exception e) {
					XtomToastUtil.showShortToast(mContext, "无法播放");
				}
			}
		});
	}

	private class MessageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view = convertView == null ? new TextView(mContext) : (TextView) convertView;
			EMMessage message = messages.get(position);
			boolean send = message.direct == EMMessage.Direct.SEND;
			// Sent messages get a wide left padding of 120 and right alignment, and received ones
			// get the wide padding on the right, so the two sides stand apart.
			view.setPadding(send ? 120 : 20, 16, send ? 20 : 120, 16);
			view.setGravity(send ? Gravity.RIGHT : Gravity.LEFT);
			view.setTextColor(send ? Color.parseColor("#C2306A") : Color.parseColor("#333333"));
			view.setText(message.getBody() instanceof VoiceMessageBody ? "[语音] "
					+ ((VoiceMessageBody) message.getBody()).getLength() + "''" : text(message));
			return view;
		}
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}
}
