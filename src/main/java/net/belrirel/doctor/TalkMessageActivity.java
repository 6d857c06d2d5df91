/*
 * Chat history list whose rows come from ChatDBClient.getTalks. The rows are reloaded in every
 * onResume, so returning from a chat shows the latest messages. toHomepage opens the other party's
 * home page, choosing the screen by the current user's client type.
 */
package net.belrirel.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.belrirel.doctor.adapter.TalkMessageAdapter;
import net.belrirel.doctor.db.ChatDBClient;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.mother.MDoctorHomePageActivity;
import net.belrirel.doctor.mother.MMotherHomePageActivity;

/**
 * 聊天记录：ChatDBClient 中与每个人的最后一条消息
 */
public class TalkMessageActivity extends BaseActivity {
	private ListView listView;
	private TalkMessageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.e_activity_talkmessage);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume always follows onCreate, so the adapter built in findView exists when this
		// first runs.
		adapter.setList(ChatDBClient.get(mContext).getTalks());
		adapter.notifyDataSetChanged();
	}

	/** 对方的主页：医生看到的是妈咪，妈咪看到的是医生 */
	public void toHomepage(String jid) {
		// Client type "2" opens MMotherHomePageActivity and any other value opens
		// MDoctorHomePageActivity; both get the jid as "client_id" and keytype "1".
		boolean doctor = "2".equals(getUser_2().getClienttype());
		Intent it = new Intent(mContext, doctor ? MMotherHomePageActivity.class : MDoctorHomePageActivity.class);
		it.putExtra("client_id", jid);
		it.putExtra("keytype", "1");
		startActivity(it);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void findView() {
		listView = (ListView) findViewById(R.id.listview);
		// Starts with a null list; onResume sets the real one.
		adapter = new TalkMessageAdapter(mContext, null, listView);
		adapter.setEmptyString("还没有聊天记录");
		listView.setAdapter(adapter);
	}

	@Override
	protected void setListener() {
		((TextView) findViewById(R.id.text_title)).setText("聊天记录");
		findViewById(R.id.button_title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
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
