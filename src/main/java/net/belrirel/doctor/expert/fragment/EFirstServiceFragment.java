/*
 * Lists chat sessions held in SysCache and opens the matching screen when one is tapped.
 * conversationList backs the adapter; refresh refills it from SysCache.getChatS on resume, on
 * pause, and on each "action_msg" broadcast while the receiver is registered. A tap reads the
 * service type and package id from the row's tagged message, or uses fixed values for the top row.
 * It then opens ChatActivity or, for type 3, a screen chosen by package id. A long press offers a
 * menu that removes the session from the chat store, SysCache and the adapter, and the two title
 * buttons open the QR code screen and the service settings screen.
 */
package net.belrirel.doctor.expert.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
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
import java.util.List;

import net.belrirel.doctor.ApplyMyTopicActivity;
import net.belrirel.doctor.ContactsActivity;
import net.belrirel.doctor.NoticeActivity;
import net.belrirel.doctor.QRCodeGenActivity;
import net.belrirel.doctor.R;
import net.belrirel.doctor.ReplyActivity;
import net.belrirel.doctor.TopicNewBlogActivity;
import net.belrirel.doctor.chathx.ChatActivity;
import net.belrirel.doctor.chathx.db.ChatSession;
import net.belrirel.doctor.expert.EEServiceActivity;
import net.belrirel.doctor.expert.EMotherPingJiaActivity;
import net.belrirel.doctor.expert.EServiceHallActivity;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.mother.MApplyTrackListActivity;
import net.belrirel.doctor.mother.adapter.MChatAllAdapter;

import xtom.frame.net.XtomNetTask;

/**
 * 服务碎片界面
 */
public class EFirstServiceFragment extends EBaseFragment {
	private Button btn_left, btn_right;
	private TextView tv_title;
	private ListView listView;
	private Activity activity;
	private MChatAllAdapter adapter;
	/**
	 * Handed to the adapter in findView. refresh clears and refills this same list instead of
	 * replacing it, so the adapter keeps the reference it was given.
	 */
	private List<ChatSession> conversationList = new ArrayList<ChatSession>();
	private boolean hidden;
	private MsgRefreshReceiver receiver;
	private IntentFilter filter;
	private String flag = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.m_msg_activity);
		activity = getActivity();
		super.onCreate(savedInstanceState);
		receiver = new MsgRefreshReceiver();
		// The receiver and filter are only built here; they are registered in onResume and
		// unregistered in onDestroy.
		filter = new IntentFilter("action_msg");

	}

	/**
	 * Each "action_msg" broadcast reloads the list from SysCache.
	 */
	private class MsgRefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		activity.getMenuInflater().inflate(R.menu.delete_message, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// flag only decides whether the event is consumed here or passed to super. The deletion
		// steps below do not depend on it.
		boolean flag = false;
		switch (item.getItemId()) {
		case R.id.delete_message:
			flag = true;
		}
		// The session to delete is found from the long-pressed row's position in the context-menu
		// info.
		ChatSession tobeDeleteCons = adapter.getItem(((AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo()).position);
		String username = tobeDeleteCons.getChatter();
		if (username.length() > 6) {
			username = username.substring(0, username.indexOf("_"));
		}
		// The session is removed from the chat store, from SysCache and from the adapter before
		// the list is redrawn.
		tobeDeleteCons.remove_session(activity, tobeDeleteCons.getChatter());
		SysCache.deleteChatSession(tobeDeleteCons);
		adapter.remove(tobeDeleteCons);
		adapter.notifyDataSetChanged();
		if (flag) {
			return true;
		}
		return super.onContextItemSelected(item);

	}

	/**
	 * Copies the current sessions from SysCache into the shared list. Before findView has built
	 * the adapter, it only fills the list.
	 */
	public void refresh() {
		conversationList.clear();
		conversationList.addAll(SysCache.getChatS());
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// The receiver is registered on every resume, and refresh runs right after to pick up
		// changes made while paused.
		activity.registerReceiver(receiver, filter);
		refresh();
	}

	@Override
	public void onPause() {
		super.onPause();
		refresh();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		activity.unregisterReceiver(receiver);
	}

	@Override
	protected void callBackForServerSuccess(XtomNetTask netTask,
			BaseResult result) {

	}

	@Override
	protected void callBackForServerFailed(XtomNetTask netTask,
			BaseResult result) {

	}

	@Override
	protected void findView() {
		btn_left = (Button) rootView.findViewById(R.id.button_title_left);
		btn_right = (Button) rootView.findViewById(R.id.button_title_right);
		tv_title = (TextView) rootView.findViewById(R.id.text_title);

		// Initial fill. The refresh in onResume clears the list first, so the sessions are not
		// listed twice.
		if (SysCache.getChatS().size() != 0) {
			conversationList.addAll(SysCache.getChatS());
		}
		listView = (ListView) rootView.findViewById(R.id.list);
		adapter = new MChatAllAdapter(activity, 1, conversationList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ChatSession chat = adapter.getItem(position);
				// Each row view carries a message under the R.id.button tag, and that message's
				// attributes supply the service type and package id.
				EMMessage message = (EMMessage) view.getTag(R.id.button);
				String client_id = chat.getChatter();
				// Chatter ids longer than six characters are cut at the first underscore; for
				// example, "1234567_x" becomes "1234567".
				if (client_id.length() > 6) {
					client_id = client_id.substring(0, client_id.indexOf("_"));
				}
				
				String chatservice_type = null;
				String packdetail_id = null;
				// The top row is always treated as type "3" with package id "100", which opens the
				// service hall without reading the tag.
				if(position==0){
					chatservice_type = "3";
					packdetail_id = "100";
				}else{
					try {
						chatservice_type = message.getStringAttribute("chatservice_type");
						packdetail_id = message.getStringAttribute("packdetail_id");
					} catch (EaseMobException e1) {
						e1.printStackTrace();
					}
				}
				// A missing type becomes 0. If reading the attributes throws, both values stay
				// null, and ChatActivity opens with null type and package extras.
				int service_type = 0;
				if(chatservice_type!=null){
					service_type = Integer.parseInt(chatservice_type);
				}
				// Types 0, 1 and 2 all open ChatActivity with the same five extras.
				switch(service_type){
				case 0:
					Intent in = new Intent(activity, ChatActivity.class);
					in.putExtra("client_id", client_id);
					in.putExtra("tonickname", chat.getNickname());
					in.putExtra("toAvatar", chat.getAvatar());
					in.putExtra("chatservice_type", chatservice_type);
					in.putExtra("packdetail_id", packdetail_id);
					startActivity(in);
					break;
				case 1:
					Intent in1 = new Intent(activity, ChatActivity.class);
					in1.putExtra("client_id", client_id);
					in1.putExtra("tonickname", chat.getNickname());
					in1.putExtra("toAvatar", chat.getAvatar());
					in1.putExtra("chatservice_type", chatservice_type);
					in1.putExtra("packdetail_id", packdetail_id);
					startActivity(in1);
					break;
				case 2:
					Intent in2= new Intent(activity, ChatActivity.class);
					in2.putExtra("client_id", client_id);
					in2.putExtra("tonickname", chat.getNickname());
					in2.putExtra("toAvatar", chat.getAvatar());
					in2.putExtra("chatservice_type", chatservice_type);
					in2.putExtra("packdetail_id", packdetail_id);
					startActivity(in2);
					break;
				case 3:
					// For type 3, the unread count is updated first, and then the package id picks
					// the screen; ids not listed open nothing.
					int type = Integer.parseInt(packdetail_id);
					chat.updateUnread(activity, chat.getChatter());
					switch (type) {
					
					case 100:
						MobclickAgent.onEvent(activity, "24");
						Intent it100=new Intent(activity, EServiceHallActivity.class);
					    activity.startActivity(it100);
						break;
					
					case 1:
						
						Intent it=new Intent(activity,NoticeActivity.class);
						it.putExtra("keytype", "1");
						activity.startActivity(it);
						break;
					case 3:
						
						Intent it3=new Intent(activity,ReplyActivity.class);
						activity.startActivity(it3);
						break;
					case 5:
						
						Intent it5=new Intent(activity,ApplyMyTopicActivity.class);
						it5.putExtra("keytype", "1");
						activity.startActivity(it5);
						break;
					case 7:
						
						Intent it7=new Intent(activity,EMotherPingJiaActivity.class);
						it7.putExtra("client_id", getUser().getId());
						activity.startActivity(it7);
						break;
					case 12:
						
						Intent itm12=new Intent(activity,ContactsActivity.class);
						itm12.putExtra("keytype", "2");
						itm12.putExtra("keyid", getUser().getId());
						activity.startActivity(itm12);
						break;
					case 15:
						//申请跟踪（发送）列表
						Intent it15 = new Intent(activity,MApplyTrackListActivity.class);
						activity.startActivity(it15);
						break;
					case 80:
						Intent itm = new Intent(activity,TopicNewBlogActivity.class);
						itm.putExtra("client_id", SysCache.getUser().getId());
						activity.startActivity(itm);
						break;
					default:
						break;
					}
					// The acknowledgement option is set after every type-3 tap, whatever the
					// package id was.
					EMChatManager.getInstance().getChatOptions()
							.setRequireAck(true);
				default:
					break;
				}
				
				
			}
		});
		// Registering the list enables the long-press delete menu built in onCreateContextMenu.
		registerForContextMenu(listView);

	}

	@Override
	protected void setListener() {
		// The left title button opens QR code generation, and the right one opens the service
		// settings activity.
		btn_left.setText("二维码");
		btn_right.setText("服务设置");
		tv_title.setText("服务");

		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(activity, QRCodeGenActivity.class);
				activity.startActivity(it);
			}
		});
		btn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(activity, EEServiceActivity.class);
				activity.startActivity(it);
			}
		});

	}

	@Override
	protected void callBeforeDataBack(XtomNetTask netTask) {

	}

	@Override
	protected void callAfterDataBack(XtomNetTask netTask) {

	}

}
