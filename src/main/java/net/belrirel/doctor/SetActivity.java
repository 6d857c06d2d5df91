/*
 * Settings screen that routes taps to the password change, feedback and blacklist screens, and
 * runs logout after a confirmation dialog. Logout first stops push work and marks the push binding
 * off, then sends a LOGIN_OUT request with the user's token. Every possible outcome (success,
 * server failure, failed fetch or no network) ends in exit(), which resets local login state and
 * opens the login screen.
 */
package net.belrirel.doctor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;

import java.util.HashMap;

import net.belrirel.doctor.baidupush.Utils;
import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.util.BaseUtil;
import net.belrirel.doctor.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomSharedPreferencesUtil;

/**
 * 设置：修改密码、意见反馈、黑名单、退出登录
 */
public class SetActivity extends BaseActivity implements View.OnClickListener {
	private TextView title;
	private Button left, right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_set);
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
		title.setText("设置");
		right.setVisibility(View.INVISIBLE);
		left.setOnClickListener(this);
		findViewById(R.id.set_password).setOnClickListener(this);
		findViewById(R.id.set_feedback).setOnClickListener(this);
		findViewById(R.id.set_blacklist).setOnClickListener(this);
		findViewById(R.id.button_exit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One listener serves all five clickable views; an id not listed falls through and does
		// nothing.
		switch (v.getId()) {
		case R.id.button_title_left:
			finish();
			break;
		case R.id.set_password:
			Intent it = new Intent(mContext, ChangeLoginPwdActivity.class);
			// The change-password screen gets the current token and the stored password; keytype
			// "1" and the title are plain extras for that screen to read.
			it.putExtra("token", getUser_2().getToken());
			it.putExtra("password", getUser_2().getPassword());
			it.putExtra("keytype", "1");
			it.putExtra("title", "修改登录密码");
			startActivity(it);
			break;
		case R.id.set_feedback:
			startActivity(new Intent(mContext, FeedbackActivity.class));
			break;
		case R.id.set_blacklist:
			startActivity(new Intent(mContext, BlackListActivity.class));
			break;
		case R.id.button_exit:
			new AlertDialog.Builder(mContext).setMessage("确定退出当前登录?")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							logout();
						}
					}).setNegativeButton("取消", null).show();
			break;
		}
	}

	// 退出登录
	private void logout() {
		// Push is stopped and unbound locally before the request is sent, so this happens even
		// when the server call later fails.
		PushManager.stopWork(getApplicationContext());
		Utils.setBind(getApplicationContext(), false);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		RequestInformation information = RequestInformation.LOGIN_OUT;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new BaseResult(jsonObject);
			}
		});
	}

	// 不论服务器结果如何，都清除自动登录并回到登录页
	private void exit() {
		// The mobile is read before BaseUtil.exit runs and is written to "name" afterwards, so the
		// stored "name" holds the last user's mobile whatever exit does to stored data.
		String mobile = getUser_2().getMobile();
		BaseUtil.exit(mContext);
		XtomSharedPreferencesUtil.save(mContext, "name", mobile);
		XtomSharedPreferencesUtil.save(mContext, "isStarted", "false");
		XtomSharedPreferencesUtil.save(mContext, "automaticlogin", null);
		startActivity(new Intent(mContext, LoginReplaceActivity.class));
	}

	@Override
	protected void callBeforeDataBack(int taskID) {
		// Logout is the only request this screen sends, so the dialog text always fits.
		XtomProcessDialog.show(mContext, "正在退出登录");
	}

	@Override
	protected void callAfterDataBack(int taskID) {
		XtomProcessDialog.cancel();
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		// Success and the three failure callbacks below all call exit(), so the user is always
		// signed out locally even if the server never confirms the logout.
		exit();
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		exit();
	}

	@Override
	protected void callBackForGetDataFailed(int type, int taskID) {
		exit();
	}

	@Override
	protected void noNetWork(int taskID) {
		exit();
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
