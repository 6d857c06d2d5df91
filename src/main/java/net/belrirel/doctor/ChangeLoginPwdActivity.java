/*
 * Form for changing a password: it checks that the old and new passwords are filled in and that
 * the new one was typed the same twice, then sends SAVE_PASSWORD behind a progress dialog. Token,
 * keytype and title may come from the intent; when absent, the cached user's token, keytype "1"
 * and a default title are used. On success the new password replaces the one in shared preferences
 * that BaseActivity's background re-login reads.
 */
package net.belrirel.doctor;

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
import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;

/**
 * 修改登录密码
 */
public class ChangeLoginPwdActivity extends BaseActivity {
	private TextView title;
	private Button left, right, button;
	private EditText oldPwd, newPwd, againPwd;
	/**
	 * newPassword is a field because it is stored in the success callback, not in the click
	 * handler.
	 */
	private String token, keytype, titleName, newPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_changeloginpwd);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void getExras() {
		token = mIntent.getStringExtra("token");
		keytype = mIntent.getStringExtra("keytype");
		titleName = mIntent.getStringExtra("title");
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		button = (Button) findViewById(R.id.button);
		oldPwd = (EditText) findViewById(R.id.edittext_old);
		newPwd = (EditText) findViewById(R.id.edittext_new);
		againPwd = (EditText) findViewById(R.id.edittext_again);
	}

	@Override
	protected void setListener() {
		title.setText(isNull(titleName) ? "修改登录密码" : titleName);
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
				// Passwords are not trimmed, so spaces count as characters both in the checks and
				// in the request.
				String old = oldPwd.getText().toString();
				newPassword = newPwd.getText().toString();
				// Checks run in order and stop at the first problem; e.g. with old and new both
				// empty, only the old one is reported.
				if (isNull(old)) {
					XtomToastUtil.showShortToast(mContext, "请输入原密码");
				} else if (isNull(newPassword)) {
					XtomToastUtil.showShortToast(mContext, "请输入新密码");
				} else if (!newPassword.equals(againPwd.getText().toString())) {
					XtomToastUtil.showShortToast(mContext, "两次输入的密码不一致");
				} else {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("token", isNull(token) ? getUser_2().getToken() : token);
					params.put("keytype", isNull(keytype) ? "1" : keytype);
					params.put("old_password", old);
					params.put("new_password", newPassword);
					RequestInformation information = RequestInformation.SAVE_PASSWORD;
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
		XtomProcessDialog.show(mContext, "正在保存");
	}

	@Override
	protected void callAfterDataBack(int taskID) {
		XtomProcessDialog.cancel();
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		// 重新登录时用新密码
		XtomSharedPreferencesUtil.save(mContext, "password", newPassword);
		XtomToastUtil.showShortToast(mContext, "密码修改成功");
		finish();
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		XtomToastUtil.showShortToast(mContext, result.getMsg());
	}

	@Override
	protected void callBackForGetDataFailed(int type, int taskID) {
		// Network failures show a fixed message, while server refusals show the server's own msg.
		XtomToastUtil.showShortToast(mContext, "修改失败");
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
