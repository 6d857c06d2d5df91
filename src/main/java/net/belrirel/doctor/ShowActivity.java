/*
 * First-run guide screen with one button that records the guide as seen and moves on to the login
 * screen.
 */
package net.belrirel.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import xtom.frame.util.XtomSharedPreferencesUtil;

/**
 * 首次启动的引导页
 */
public class ShowActivity extends BaseActivity {
	private Button button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_show);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void findView() {
		button = (Button) findViewById(R.id.button);
	}

	@Override
	protected void setListener() {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is saved before leaving. finish() removes this screen from the back
				// stack, so Back from the login screen does not return here.
				XtomSharedPreferencesUtil.save(mContext, "isShowed", "true");
				startActivity(new Intent(mContext, LoginReplaceActivity.class));
				finish();
			}
		});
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
