/*
 * Shows the user agreement from a static layout: the title bar gets a fixed title, its right
 * button is hidden, and both the left button and the back key close the activity.
 */
package net.belrirel.doctor;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 用户协议
 */
public class DeclareActivity extends BaseActivity {
	private TextView title;
	private Button left, right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate runs, so it is already in place for anything
		// done there.
		setContentView(R.layout.activity_declare);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
	}

	@Override
	protected void setListener() {
		title.setText("用户协议");
		right.setVisibility(View.INVISIBLE);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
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
