/*
 * Offers two ways to recover a password and forwards the choice to GetPassInputActivity. The
 * mobile button sends keytype "1" and the email button sends "2", together with the "type" extra
 * this screen received unchanged. A label shows the service phone from SysCache, and tapping it
 * opens the dialer with that number.
 */
package net.belrirel.doctor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.SysCache;

/**
 * 	找回密码
 */
public class GetPassActivity extends BaseActivity {

	private TextView title;
	private Button left,right;
	private Button mobile;
	private Button email;
	private TextView mTextView;
	
	private String type;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_getpass);
		super.onCreate(savedInstanceState);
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

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		mobile = (Button) findViewById(R.id.name);
		email = (Button) findViewById(R.id.password);
		// 客服电话
		mTextView = (TextView) findViewById(R.id.textview);
	}

	@Override
	protected void getExras() {
		// type is never used on this screen; it is only forwarded in goNext, so the next screen
		// gets exactly what this screen's caller passed, including null when the extra is absent.
		type = mIntent.getStringExtra("type");

	}

	@Override
	protected void setListener() {
		title.setText(R.string.getpassword);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		right.setVisibility(View.GONE);

		mobile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goNext("1");
			}
		});

		email.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goNext("2");
			}
		});
		// The number is read from SysCache once here for the label and again inside the click
		// handler, so the dialer gets whatever SysCache holds at tap time.
		mTextView.setText("客服电话：" + SysCache.getSysInfo().getService_phone());
		mTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call.
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + SysCache.getSysInfo().getService_phone()));
				startActivity(intent);
			}
		});
	}


	protected void callBeforeDataBack(int taskID) {
	}

	protected void callAfterDataBack(int taskID) {
	}

	protected void callBackForGetDataSuccess(int taskID, Object result) {
	}

	protected void callBackForServerSuccess(int taskID, BaseResult result) {
	}

	protected void callBackForServerFailed(int taskID, BaseResult result) {
	}

	/**
	 * GetPassInputActivity uses keytype to choose its title and whether keyid comes from the
	 * linked mobile or the email.
	 */
	private void goNext(String keytype) {
		Intent it = new Intent(mContext, GetPassInputActivity.class);
		it.putExtra("keytype", keytype);
		it.putExtra("type", type);
		startActivity(it);
	}
	
}
