/*
 * Edits a single profile value and hands it back with RESULT_OK in the backdata extra. The title
 * and hint come from the name extra. When the requestCode extra equals R.id.m_button_1, the text
 * box is hidden and a date picker shown, and the returned value is that date as yyyy-MM-dd instead
 * of typed text.
 */
package net.belrirel.doctor.mother;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import net.belrirel.doctor.BaseActivity;
import net.belrirel.doctor.R;

import xtom.frame.util.XtomToastUtil;

/**
 * 填写一项资料，结果以backdata返回；年龄(requestCode 为 R.id.m_button_1)选出生日期，返回 yyyy-MM-dd
 */
public class MSetInfoInputActivity extends BaseActivity {
	private TextView title;
	private Button left, right;
	private EditText editText;
	private DatePicker datePicker;
	private String name;
	private boolean birthday;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.m_activity_setinfoinput);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void getExras() {
		name = mIntent.getStringExtra("name");
		// A missing requestCode reads as 0, which selects the text-box mode.
		birthday = mIntent.getIntExtra("requestCode", 0) == R.id.m_button_1;
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		editText = (EditText) findViewById(R.id.edittext);
		datePicker = (DatePicker) findViewById(R.id.datepicker);
	}

	@Override
	protected void setListener() {
		title.setText(name);
		editText.setHint("请输入" + name);
		editText.setVisibility(birthday ? View.GONE : View.VISIBLE);
		datePicker.setVisibility(birthday ? View.VISIBLE : View.GONE);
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
				// DatePicker months start at zero, hence the +1; the format pads month and day to
				// two digits and the year to four.
				String backdata = birthday ? String.format("%04d-%02d-%02d", datePicker.getYear(),
						datePicker.getMonth() + 1, datePicker.getDayOfMonth()) : editText.getText().toString().trim();
				// Only typed text can end up empty after trimming; then a prompt is shown and no
				// result is set, so the screen stays open until a value is entered.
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
