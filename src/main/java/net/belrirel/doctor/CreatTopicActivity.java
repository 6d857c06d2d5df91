/*
 * Form for proposing a new topic. The submit button trims the name and description, refuses empty
 * ones, and sends SAVE_ADD_TOPIC with the cached user's token behind a progress dialog. On success
 * it broadcasts the "CreateTopicSunccess" action, says that the topic awaits review and closes. On
 * a server refusal it shows the server's message.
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
 * 创建专题
 */
public class CreatTopicActivity extends BaseActivity {
	private TextView title;
	private Button left, right;
	private EditText edit_title, edit_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_creattopic);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Gets trimmed, non-empty values; the name goes out under the "title" parameter.
	 */
	private void save(String topic, String content) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("title", topic);
		params.put("content", content);
		RequestInformation information = RequestInformation.SAVE_ADD_TOPIC;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new BaseResult(jsonObject);
			}
		});
	}

	@Override
	protected void callBeforeDataBack(int taskID) {
		XtomProcessDialog.show(mContext, "正在提交...");
	}

	@Override
	protected void callAfterDataBack(int taskID) {
		XtomProcessDialog.cancel();
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		// 通知专题页刷新
		sendBroadcast(new Intent("CreateTopicSunccess"));
		XtomToastUtil.showShortToast(mContext, "专题已提交,请等待审核");
		finish();
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		XtomToastUtil.showShortToast(mContext, result.getMsg());
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		edit_title = (EditText) findViewById(R.id.t_edit_title);
		edit_content = (EditText) findViewById(R.id.t_edit_content);
	}

	@Override
	protected void setListener() {
		title.setText("创建专题");
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The title bar's right button is reused as the submit action.
		right.setText("提交");
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String topic = edit_title.getText().toString().trim();
				String content = edit_content.getText().toString().trim();
				// Trimming first makes whitespace-only input count as empty, so no request is sent
				// for it.
				if (isNull(topic) || isNull(content))
					XtomToastUtil.showShortToast(mContext, "请填写专题名称和介绍");
				else
					save(topic, content);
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
