/*
 * Checks the review state of a doctor's qualification certificate. onCreate sends GET_INFOR for
 * the client named by the "client_id" and "token" extras and parses the reply as a list of User.
 * callBackForServerSuccess then turns the first user's doctorflag into a status line. Both the
 * screen's button and the back key open LoginReplaceActivity and close this screen, so every exit
 * leads back to login.
 */
package net.belrirel.doctor.expert;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;

import net.belrirel.doctor.BaseActivity;
import net.belrirel.doctor.LoginReplaceActivity;
import net.belrirel.doctor.R;
import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.MResult;
import net.belrirel.doctor.model.entity.User;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;

/**
 * 资格证书的审核状态
 */
public class EShowDiplomaActivity extends BaseActivity {
	private TextView title, state;
	private Button left, right, button;
	private String client_id, token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.e_activity_showdiploma);
		super.onCreate(savedInstanceState);
		// The request reads client_id and token, so getExras must already have set both when this
		// line runs.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		// keytype "1" with keyid set to client_id asks for that client's own information.
		params.put("keytype", "1");
		params.put("keyid", client_id);
		RequestInformation information = RequestInformation.GET_INFOR;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<User>(jsonObject) {
					@Override
					public User parse(JSONObject jsonObject) throws DataParseException {
						return new User(jsonObject);
					}
				};
			}
		});
	}

	@Override
	protected void getExras() {
		client_id = mIntent.getStringExtra("client_id");
		token = mIntent.getStringExtra("token");
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		state = (TextView) findViewById(R.id.textview);
		button = (Button) findViewById(R.id.button);
	}

	@Override
	protected void setListener() {
		title.setText("资格审核");
		// Both title bar buttons are hidden, which leaves the bottom button and the back key as
		// the only ways out.
		left.setVisibility(View.INVISIBLE);
		right.setVisibility(View.INVISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onKeyBack();
			}
		});
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		@SuppressWarnings("unchecked")
		User user = ((MResult<User>) result).getObjects().get(0);
		String flag = user.getDoctorflag();
		// "1" means approved, "3" rejected and "2" under review, and any other value, null
		// included, shows the not-uploaded message. Writing "1".equals(flag) keeps a null flag
		// from throwing.
		if ("1".equals(flag))
			state.setText("您的资格证书已审核通过，请重新登录");
		else if ("3".equals(flag))
			state.setText("您上传的证书被拒绝，请重新注册");
		else if ("2".equals(flag))
			state.setText("您的资格证书正在审核中，请耐心等待");
		else
			state.setText("您尚未上传资格证书");
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		// On failure the server's msg replaces the status text.
		state.setText(result.getMsg());
	}

	@Override
	protected boolean onKeyBack() {
		// Returning true marks the back key as handled once the login screen is opened and this
		// one is finished.
		startActivity(new Intent(mContext, LoginReplaceActivity.class));
		finish();
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}
}
