/*
 * Shows the customer-service phone number from the cached system info and lets the user open the
 * dialer with it.
 */
package net.belrirel.doctor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.belrirel.doctor.model.SysCache;

/**
 * 联系我们：客服电话，点击拨号
 */
public class LianXiActivity extends BaseActivity {
	private TextView title, phoneView;
	private Button left, right, button;
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_lianxi);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void getExras() {
		// Read once at start; with no cached info the phone stays null.
		phone = SysCache.getSysInfo() == null ? null : SysCache.getSysInfo().getService_phone();
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		phoneView = (TextView) findViewById(R.id.textview);
		button = (Button) findViewById(R.id.button);
	}

	@Override
	protected void setListener() {
		title.setText("联系我们");
		right.setVisibility(View.INVISIBLE);
		// With no number the text shows a placeholder and the call button is disabled, so a click
		// can only build the dial intent when a number exists.
		phoneView.setText("客服电话 : " + (isNull(phone) ? "暂无" : phone));
		button.setEnabled(!isNull(phone));
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only fills in the number in the dialer; the user still places the
				// call, so no call permission is needed.
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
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
