/*
 * Lists the user's chat sessions and opens the right screen when one is tapped. conversationList
 * is copied from SysCache and handed to the adapter, so refresh() only has to refill that same
 * list and notify. It runs on resume, and on every "action_msg" broadcast while the screen is in
 * the foreground. A tap reads chatservice_type and packdetail_id from the message stored in the
 * row's tag. Service types 0 to 2 open a chat, and type 3 is a system push routed by
 * packdetail_id. A long press offers a context menu that deletes the session from storage,
 * SysCache and the list, and loadConversationsWithRecentChat builds a newest-first session list
 * from the chat database.
 */
package net.belrirel.doctor.mother;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.belrirel.doctor.ApplyMyTopicActivity;
import net.belrirel.doctor.BaseActivity;
import net.belrirel.doctor.ContactsActivity;
import net.belrirel.doctor.NoticeActivity;
import net.belrirel.doctor.R;
import net.belrirel.doctor.ReplyActivity;
import net.belrirel.doctor.TalkMessageActivity;
import net.belrirel.doctor.chathx.ChatActivity;
import net.belrirel.doctor.chathx.db.ChatSession;
import net.belrirel.doctor.chathx.db.HuanXinChatDBClient;
import net.belrirel.doctor.expert.EServiceHallActivity;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.mother.adapter.MChatAllAdapter;

/**
 * 
 * @Description:消息列表
 */
public class MChatMessageActivity extends BaseActivity {

	// 组件--------------------------------------------------------
	/** 返回按钮 */
	private Button btn_left;
	/** 标题 */
	private TextView tv_title;
	private Button btn_right;

	// 数据--------------------------------------------------------
	private List<ChatSession> conversationList = new ArrayList<ChatSession>();
	private ListView listView;
	private MsgRefreshReceiver receiver;
	private MChatAllAdapter adapter;
	private IntentFilter filter;
	private boolean hidden;
	/**
	 * getExras overwrites this with the intent's "flag" extra, which is null when the extra is
	 * absent.
	 */
	private String flag = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.m_msg_activity);
		super.onCreate(savedInstanceState);
		receiver = new MsgRefreshReceiver();
		// Only broadcasts with the "action_msg" action reach the receiver; registration itself
		// happens in onResume.
		filter = new IntentFilter("action_msg");
	}

	@Override
	protected void getExras() {
		flag = mIntent.getStringExtra("flag");
	}

	@Override
	protected void setListener() {

		btn_right.setText("聊天记录");
		btn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, TalkMessageActivity.class));
			}
		});
		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_title.setText("消息");
	}

	@Override
	protected void findView() {
		btn_left = (Button) findViewById(R.id.button_title_left);
		btn_right = (Button) findViewById(R.id.button_title_right);
		tv_title = (TextView) findViewById(R.id.text_title);
		// Seeds the list with the cached sessions before the adapter is built, so the first draw
		// already shows them.
		if (SysCache.getChatS().size() != 0) {
			conversationList.addAll(SysCache.getChatS());
		}
		listView = ((ListView) findViewById(R.id.list));
		adapter = new MChatAllAdapter(this, 1, conversationList);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ChatSession session = adapter.getItem(position);
				// The row view carries the session's message under the R.id.button tag key, and
				// that message's attributes hold the routing information.
				EMMessage emmessage = (EMMessage) view.getTag(R.id.button);
				String username = session.getChatter();
				// Chatter ids longer than six characters are cut at the first underscore, so
				// "abc1234_2" becomes "abc1234", which is passed to the chat screen as client_id.
				if (username.length() > 6) {
					username = username.substring(0, username.indexOf("_"));
				}
				String chatservice_type = null;
				String packdetail_id = null;
				// If reading an attribute fails, the exception is logged and the value stays null.
				try {
					chatservice_type = emmessage.getStringAttribute("chatservice_type");
					packdetail_id = emmessage.getStringAttribute("packdetail_id");
				} catch (EaseMobException e1) {
					e1.printStackTrace();
				}
				// A null service type falls back to 0, which opens ChatActivity the same way types
				// 1 and 2 do.
				int type = 0;
				if (chatservice_type != null) {
					type = Integer.parseInt(chatservice_type);
				}
				Intent intent = null;
				switch (type) {
				// Cases 0, 1 and 2 build the same ChatActivity intent. The raw attribute strings
				// are passed through, so the chat screen receives the service type and the package
				// detail id.
				case 0:
					intent = new Intent(mContext, ChatActivity.class);
					intent.putExtra("client_id", username);
					intent.putExtra("tonickname", session.getNickname());
					intent.putExtra("toAvatar", session.getAvatar());
					intent.putExtra("chatservice_type", chatservice_type);
					intent.putExtra("packdetail_id", packdetail_id);
					startActivity(intent);
					break;
				case 1:
					intent = new Intent(mContext, ChatActivity.class);
					intent.putExtra("client_id", username);
					intent.putExtra("tonickname", session.getNickname());
					intent.putExtra("toAvatar", session.getAvatar());
					intent.putExtra("chatservice_type", chatservice_type);
					intent.putExtra("packdetail_id", packdetail_id);
					startActivity(intent);
					break;
				case 2:
					intent = new Intent(mContext, ChatActivity.class);
					intent.putExtra("client_id", username);
					intent.putExtra("tonickname", session.getNickname());
					intent.putExtra("toAvatar", session.getAvatar());
					intent.putExtra("chatservice_type", chatservice_type);
					intent.putExtra("packdetail_id", packdetail_id);
					startActivity(intent);
					break;
				// 系统推送，按 packdetail_id 跳转
				case 3:
					Intent itt = null;
					int packid = Integer.parseInt(packdetail_id);
					// The session's unread state is updated before navigating, whichever target
					// packdetail_id selects.
					session.updateUnread(mContext, session.getChatter());
					// Values other than 1, 3, 5, 12, 15 and 100 open nothing, but the unread
					// update above and the ack setting below still run.
					switch (packid) {
					case 1:
						itt = new Intent(mContext, NoticeActivity.class);
						itt.putExtra("keytype", "1");
						mContext.startActivity(itt);
						break;
					case 3:
						itt = new Intent(mContext, ReplyActivity.class);
						mContext.startActivity(itt);
						break;
					case 5:
						itt = new Intent(mContext, ApplyMyTopicActivity.class);
						itt.putExtra("keytype", "1");
						mContext.startActivity(itt);
						break;
					case 12:
						itt = new Intent(mContext, ContactsActivity.class);
						itt.putExtra("keytype", "2");
						// The contacts screen receives the current user's id as keyid, together
						// with keytype "2".
						itt.putExtra("keyid", getUser_2().getId());
						mContext.startActivity(itt);
						break;
					case 15:
						itt = new Intent(mContext, MApplyTrackListActivity.class);
						mContext.startActivity(itt);
						break;
					case 100:
						// Records an analytics event through MobclickAgent before opening the
						// service hall.
						MobclickAgent.onEvent(mContext, "24");
						itt = new Intent(mContext, EServiceHallActivity.class);
						mContext.startActivity(itt);
						break;
					default:
						break;
					}
					// After any type 3 tap, the chat SDK options are set to require message
					// acknowledgement.
					EMChatManager.getInstance().getChatOptions().setRequireAck(true);
					break;

				default:
					break;
				}

			}
		});
		// Long-pressing a row opens the menu inflated in onCreateContextMenu.
		registerForContextMenu(listView);
	}

	/**
	 * 获取所有会话
	 */
	private List<ChatSession> loadConversationsWithRecentChat() {
		// 获取所有会话，包括陌生人
		List<ChatSession> conversations = HuanXinChatDBClient.get(mContext).selectAll();
		// 过滤掉messages size为0的conversation
		List<Pair<Long, ChatSession>> sortList = new ArrayList<Pair<Long, ChatSession>>();
		// Sessions with no messages are dropped. Each remaining session is paired with its last
		// message's time, which is the key the sort uses.
		synchronized (conversations) {
			for (ChatSession conversation : conversations) {
				if (conversation.getMsgCount(mContext) != 0) {
					sortList.add(new Pair<Long, ChatSession>(conversation.getLastMsg(mContext).getMsgTime(), conversation));
				}
			}
		}
		try {
			// A sort failure is only logged, and the method still returns the pairs in whatever
			// order they are in.
			sortConversationByLastChatTime(sortList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<ChatSession> list = new ArrayList<ChatSession>();
		for (Pair<Long, ChatSession> sortItem : sortList) {
			list.add(sortItem.second);
		}
		return list;
	}

	/**
	 * 根据最后一条消息的时间排序
	 */
	private void sortConversationByLastChatTime(List<Pair<Long, ChatSession>> conversationList) {
		Collections.sort(conversationList, new Comparator<Pair<Long, ChatSession>>() {
			@Override
			public int compare(final Pair<Long, ChatSession> con1, final Pair<Long, ChatSession> con2) {

				// Sorts by descending time. For times 100 and 200, comparing (100, 200) returns 1,
				// so the session at 200 comes first.
				if (con1.first.longValue() == con2.first.longValue()) {
					return 0;
				} else if (con2.first.longValue() > con1.first.longValue()) {
					return 1;
				} else {
					return -1;
				}
			}

		});
	}

	// 长按删除会话-------------------------------start--------------------
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		mContext.getMenuInflater().inflate(R.menu.delete_message, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false;
		if (item.getItemId() == R.id.delete_message) {
			handled = true;
		}
		// The long-pressed row is found from the AdapterContextMenuInfo position, which indexes
		// the adapter's items.
		ChatSession tobeDeleteCons = adapter.getItem(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
		String username = tobeDeleteCons.getChatter();
		if (username.length() > 6) {
			username.substring(0, username.indexOf("_"));
		}
		// The session is removed from the chat store, from SysCache and from the adapter, so a
		// later refresh from SysCache does not bring it back.
		tobeDeleteCons.remove_session(mContext, tobeDeleteCons.getChatter());
		SysCache.deleteChatSession(tobeDeleteCons);
		adapter.remove(tobeDeleteCons);
		adapter.notifyDataSetChanged();
		// The delete item is reported as handled; any other item goes on to the superclass.
		return handled ? true : super.onContextItemSelected(item);
	}

	// 长按删除会话----------------------------------end----------------------

	private class MsgRefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each "action_msg" broadcast reloads the list from SysCache.
			refresh();
		}

	}

	public void refresh() {
		conversationList.clear();
		// Copies the current SysCache sessions into the list the adapter already holds, so
		// sessions added to or removed from SysCache appear once the adapter is notified.
		conversationList.addAll(SysCache.getChatS());
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The receiver is registered here and unregistered in onPause, so it is active only while
		// the screen is in the foreground. The two calls must stay paired, because unregistering a
		// receiver that is not registered throws IllegalArgumentException.
		registerReceiver(receiver, filter);
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
		refresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {

	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {

	}

	@Override
	protected void callBeforeDataBack(int TaskID) {

	}

	@Override
	protected void callAfterDataBack(int TaskID) {

	}
}
