/*
 * Shows the invite text from the cached system info. The button shares that text, with the site
 * root as its URL, through OnekeyShare. Both strings are read once in getExras and are used as
 * they are afterwards.
 */
package net.belrirel.doctor.mother;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import net.belrirel.doctor.BaseActivity;
import net.belrirel.doctor.R;
import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.model.entity.SysInfo;
import net.belrirel.doctor.onekeyshare.OnekeyShare;

/**
 * 邀请好友：把系统信息中的邀请语分享出去
 */
public class MInviteFriendsActivity extends BaseActivity {
	private TextView title, text;
	private Button left, right, button;
	private String invite, url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.m_activity_invitefriends);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void getExras() {
		SysInfo info = SysCache.getSysInfo();
		// Both stay null when no system info is cached, and are then passed on to the text view
		// and the share as null.
		invite = info == null ? null : info.getMsg_invite();
		url = info == null ? null : info.getSys_web_root();
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		text = (TextView) findViewById(R.id.textview);
		button = (Button) findViewById(R.id.button);
	}

	@Override
	protected void setListener() {
		title.setText("邀请好友");
		right.setVisibility(View.INVISIBLE);
		text.setText(invite);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ShareSDK is initialised on every tap, right before a new OnekeyShare is built
				// and shown.
				ShareSDK.initSDK(mContext);
				OnekeyShare oks = new OnekeyShare();
				oks.setTitle(getString(R.string.app_name));
				oks.setText(invite);
				oks.setUrl(url);
				oks.show(mContext);
			}
		});
	}

	@Override
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}
}
