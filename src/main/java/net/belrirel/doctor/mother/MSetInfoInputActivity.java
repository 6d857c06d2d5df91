package net.belrirel.doctor.mother;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.belrirel.doctor.BaseActivity;
import net.belrirel.doctor.R;

import xtom.frame.util.XtomToastUtil;

/**
 * 填写一项资料，结果以backdata返回
 */
public class MSetInfoInputActivity extends BaseActivity {
	private TextView title;
	private Button left, right;
	private EditText editText;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.m_activity_setinfoinput);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void getExras() {
		name = mIntent.getStringExtra("name");
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		editText = (EditText) findViewById(R.id.edittext);
	}

	@Override
	protected void setListener() {
		title.setText(name);
		editText.setHint("请输入" + name);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setText("完成");
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String backdata = editText.getText().toString().trim();
				if (isNull(backdata)) {
					XtomToastUtil.showShortToast(mContext, "请输入" + name);
					return;
				}
				Intent it = new Intent();
				it.putExtra("backdata", backdata);
				setResult(RESULT_OK, it);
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
