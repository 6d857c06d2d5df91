/*
 * Collects free-text feedback and posts it with the user's token to the save-feedback endpoint.
 * The right title button submits: it trims the text, refuses blank input with a toast, then queues
 * a net task whose reply is parsed as a plain BaseResult. The callbacks then drive the UI: a
 * progress dialog is shown before the reply and dismissed after it, success thanks the user and
 * closes the screen, and failures show either the server's message or a generic toast.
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
import xtom.frame.util.XtomToastUtil;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {
	private TextView title;
	private Button left, right;
	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_feedback);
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
		editText = (EditText) findViewById(R.id.edittext);
	}

	@Override
	protected void setListener() {
		title.setText("意见反馈");
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setText("提交");
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = editText.getText().toString().trim();
				// Trimming happens first, so input of only spaces reaches this check as an empty
				// string.
				if (isNull(content)) {
					XtomToastUtil.showShortToast(mContext, "请输入反馈内容");
					return;
				}
				HashMap<String, String> params = new HashMap<String, String>();
				// The logged-in user's token goes with the content on every submit.
				params.put("token", getUser_2().getToken());
				params.put("content", content);
				RequestInformation information = RequestInformation.SAVE_FEEDBACK;
				getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
					@Override
					public Object parse(JSONObject jsonObject) throws DataParseException {
						return new BaseResult(jsonObject);
					}
				});
			}
		});
	}

	@Override
	protected void callBeforeDataBack(int taskID) {
		XtomProcessDialog.show(mContext, "正在提交");
	}

	@Override
	protected void callAfterDataBack(int taskID) {
		XtomProcessDialog.cancel();
	}

	/**
	 * The editor is not cleared here because the activity finishes right after the toast.
	 */
	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		XtomToastUtil.showShortToast(mContext, "感谢您的反馈");
		finish();
	}

	/**
	 * Shows the message the server put in its reply; the entered text stays, so the user can
	 * submit again.
	 */
	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		XtomToastUtil.showShortToast(mContext, result.getMsg());
	}

	@Override
	protected void callBackForGetDataFailed(int type, int taskID) {
		XtomToastUtil.showShortToast(mContext, "提交失败");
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
