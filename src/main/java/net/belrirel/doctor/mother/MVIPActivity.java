/*
 * Shows whether the user is a member and, if so, the membership period, all taken from the
 * membership, member_start and member_end extras with no server call. The button opens
 * MOpenVipActivity for a result. A successful return marks the user a member with the returned
 * dates and redraws the same three views through show.
 */
package net.belrirel.doctor.mother;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.belrirel.doctor.BaseActivity;
import net.belrirel.doctor.R;

/**
 * 会员：显示会员状态，开通或续费进入开通会员页
 */
public class MVIPActivity extends BaseActivity {
	private TextView title, state, period;
	private Button left, right, button;
	private String membership, member_start, member_end;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.m_activity_vip);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void getExras() {
		membership = mIntent.getStringExtra("membership");
		member_start = mIntent.getStringExtra("member_start");
		member_end = mIntent.getStringExtra("member_end");
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		state = (TextView) findViewById(R.id.m_textview_0);
		period = (TextView) findViewById(R.id.m_textview_1);
		button = (Button) findViewById(R.id.button);
	}

	@Override
	protected void setListener() {
		title.setText("会员");
		right.setVisibility(View.INVISIBLE);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// R.id.button doubles as the request code that onActivityResult checks.
				startActivityForResult(new Intent(mContext, MOpenVipActivity.class), R.id.button);
			}
		});
		show();
	}

	private void show() {
		// Only the exact string "1" counts as a member; null or any other value shows the
		// non-member texts and the open button.
		boolean isVip = "1".equals(membership);
		state.setText(isVip ? "您已是会员" : "您还不是会员");
		period.setText(isVip ? "会员有效期 : " + member_start + " 至 " + member_end : "开通会员，享受更多咨询服务");
		button.setText(isVip ? "续费会员" : "开通会员");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled return or a missing intent leaves the display unchanged; a successful one
		// switches the button to renewal.
		if (requestCode == R.id.button && resultCode == RESULT_OK && data != null) {
			membership = "1";
			member_start = data.getStringExtra("member_start");
			member_end = data.getStringExtra("member_end");
			show();
		}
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
