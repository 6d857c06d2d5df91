/*
 * Lets the user set a new password after an earlier verification step, which supplies a temporary
 * token as the "temp_token" extra. The submit button checks both fields locally, then sends the
 * token and the new password as a RESET_PASSWORD request. A progress dialog covers the request. On
 * success the user goes to the login screen; on failure the server's message is shown.
 */
package net.belrirel.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

/**
 * 找回密码：验证通过后设置新密码
 */
public class ReSetPassActivity extends BaseActivity {
	private TextView title;
	private Button left, right, button;
	private EditText password, password1;
	/**
	 * Token from the earlier verification step; it is sent unchanged as "temp_token" and never
	 * reset here.
	 */
	private String temp_token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_resetpass);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void getExras() {
		temp_token = mIntent.getStringExtra("temp_token");
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		password = (EditText) findViewById(R.id.edittext);
		password1 = (EditText) findViewById(R.id.edittext1);
		button = (Button) findViewById(R.id.button);
	}

	@Override
	protected void setListener() {
		title.setText("重设密码");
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
				String pwd = password.getText().toString();
				// Checks run in order. An empty first field stops with one toast. Then the two
				// fields must match exactly, e.g. "abc1" and "abc1 " differ because getText is not
				// trimmed. Only then is a request sent.
				if (isNull(pwd)) {
					XtomToastUtil.showShortToast(mContext, "请输入新密码");
				} else if (!pwd.equals(password1.getText().toString())) {
					XtomToastUtil.showShortToast(mContext, "两次输入的密码不一致");
				} else {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("temp_token", temp_token);
					params.put("new_password", pwd);
					RequestInformation information = RequestInformation.RESET_PASSWORD;
					getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
						@Override
						public Object parse(JSONObject jsonObject) throws DataParseException {
							return new BaseResult(jsonObject);
						}
					});
				}
			}
		});
	}

	@Override
	protected void callBeforeDataBack(int taskID) {
		XtomProcessDialog.show(mContext, null);
	}

	@Override
	protected void callAfterDataBack(int taskID) {
		XtomProcessDialog.cancel();
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		XtomToastUtil.showShortToast(mContext, "密码已重设，请重新登录");
		Intent it = new Intent(mContext, LoginReplaceActivity.class);
		// With CLEAR_TOP, if a LoginReplaceActivity is already in the task, the screens above it
		// are closed and the user returns to that instance; finish() also closes this screen in
		// case none existed.
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(it);
		finish();
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		// The local checks already passed, so this message comes from the server and is shown as
		// is.
		XtomToastUtil.showShortToast(mContext, result.getMsg());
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
