/*
 * Lets the user type a question and post it. Once the server accepts it, the box is cleared and a
 * doctor-list request follows. Submission is guarded by a blank check and wrapped in a progress
 * dialog. A list reply refills one shared ArrayList; the adapter is built on that list the first
 * time and only notified after that, and the list view is shown at that point. All replies are
 * dispatched by task ID.
 */
package net.belrirel.doctor.mother;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.doctor.BaseActivity;
import net.belrirel.doctor.R;
import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.constant.TaskConstant;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.MResult;
import net.belrirel.doctor.mother.adapter.MSignDoctorAdapter;
import net.belrirel.doctor.mother.model.entity.MSignDoctorInfo;
import net.belrirel.doctor.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;

/**
 * 在线咨询：提交问题，然后列出回答问题的医生
 */
public class MConsultActivity extends BaseActivity {
	private TextView title;
	private Button left, right, button;
	private EditText editText;
	private XtomListView listView;
	/**
	 * The adapter holds this same instance, so it is cleared and refilled in place, never
	 * replaced.
	 */
	private ArrayList<MSignDoctorInfo> doctors = new ArrayList<MSignDoctorInfo>();
	private MSignDoctorAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.m_activity_consult);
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
		button = (Button) findViewById(R.id.button);
		listView = (XtomListView) findViewById(R.id.listview);
	}

	@Override
	protected void setListener() {
		title.setText("在线咨询");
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
				String content = editText.getText().toString().trim();
				// Text is trimmed first, so whitespace-only input is rejected before any request
				// is sent.
				if (isNull(content)) {
					XtomToastUtil.showShortToast(mContext, "请输入您的问题");
					return;
				}
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("token", getUser_2().getToken());
				params.put("content", content);
				RequestInformation information = RequestInformation.M_ZIXUN;
				getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
					@Override
					public Object parse(JSONObject jsonObject) throws DataParseException {
						return new BaseResult(jsonObject);
					}
				});
			}
		});
	}

	// 回答问题的医生
	private void getHotExpert() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("keytype", "1");
		params.put("clienttype", "2");
		// Only page "0" is requested; nothing here asks for further pages.
		params.put("current_page", "0");
		RequestInformation information = RequestInformation.M_GET_HOTEXPERT;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<MSignDoctorInfo>(jsonObject) {
					@Override
					public MSignDoctorInfo parse(JSONObject jsonObject) throws DataParseException {
						return new MSignDoctorInfo(jsonObject);
					}
				};
			}
		});
	}

	@Override
	protected void callBeforeDataBack(int taskID) {
		// The dialog covers only the question submission; the doctor-list request loads without
		// it.
		if (taskID == TaskConstant.M_ZIXUN)
			XtomProcessDialog.show(mContext, "正在提交");
	}

	@Override
	protected void callAfterDataBack(int taskID) {
		if (taskID == TaskConstant.M_ZIXUN)
			XtomProcessDialog.cancel();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.M_ZIXUN:
			XtomToastUtil.showShortToast(mContext, "提问成功，医生会尽快回答您");
			editText.setText("");
			// The doctor list is fetched only after a successful submission, never when the screen
			// opens.
			getHotExpert();
			break;
		case TaskConstant.GET_CLIENT_LIST:
			doctors.clear();
			doctors.addAll(((MResult<MSignDoctorInfo>) result).getObjects());
			// The first reply builds and attaches the adapter. Later replies just notify it, since
			// doctors was changed in place.
			if (adapter == null) {
				adapter = new MSignDoctorAdapter(mContext, doctors, listView, null);
				adapter.setEmptyString("暂时没有医生");
				listView.setAdapter(adapter);
			} else
				adapter.notifyDataSetChanged();
			// The list becomes visible only once a reply has filled it.
			listView.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		// Server rejections of either request show the server's own message.
		XtomToastUtil.showShortToast(mContext, result.getMsg());
	}

	@Override
	protected void callBackForGetDataFailed(int type, int taskID) {
		// Network or parse failures pick their text by task: submission versus anything else.
		XtomToastUtil.showShortToast(mContext, taskID == TaskConstant.M_ZIXUN ? "提交失败" : "获取医生失败");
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
