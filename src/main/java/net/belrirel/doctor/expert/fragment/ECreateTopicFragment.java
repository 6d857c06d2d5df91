/*
 * Shows the topic screen, whose single button asks the server whether this user may create a
 * topic. A click sends the grant request with the user's token, and a progress dialog with no text
 * covers the call. Both the success and the failure callback end in the same status check:
 * STATUS_SUCCESS opens the topic editor, and STATUS_FAILED shows the server's message as a toast.
 */
package net.belrirel.doctor.expert.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;

import net.belrirel.doctor.CreatTopicActivity;
import net.belrirel.doctor.R;
import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.constant.ServiceConstant;
import net.belrirel.doctor.constant.TaskConstant;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

public class ECreateTopicFragment extends EBaseFragment implements View.OnClickListener{
	
	private TextView tv_title;
	private Button btn_create_topic;
	private boolean isFirst = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.e_fragment_createtopic);
		super.onCreate(savedInstanceState);
		
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void findView() {
			btn_create_topic = (Button) rootView.findViewById(R.id.btn_create_topic);
			tv_title = (TextView) rootView.findViewById(R.id.tv_title);
		
	}

	@Override
	protected void setListener() {

		btn_create_topic.setOnClickListener(this);
		tv_title.setText("专题");

	}
	@Override
	protected void callBackForServerSuccess(XtomNetTask netTask,
			BaseResult result) {
		switch (netTask.getId()) {

		case TaskConstant.M_GET_TOPIC_GRANT:
		
			// The outcome comes from the status field, not from which callback ran; any other
			// status does nothing beyond closing the dialog.
			switch (result.getStatus()) {
			case ServiceConstant.STATUS_SUCCESS:
				// The editor is opened with no extras.
				Intent it = new Intent(getActivity(),CreatTopicActivity.class);
				getActivity().startActivity(it);
				break;
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(getActivity(), result.getMsg());
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A refusal shows the server's message as status 0 does; the dialog is still closed in callAfterDataBack.
	 */
	@Override
	protected void callBackForServerFailed(XtomNetTask netTask,
			BaseResult result) {
		callBackForServerSuccess(netTask, result);

	}

	@Override
	protected void callBeforeDataBack(XtomNetTask netTask) {
		switch (netTask.getId()) {
		case TaskConstant.M_GET_TOPIC_GRANT:
			XtomProcessDialog.show(getActivity(), null);
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(XtomNetTask netTask) {
		switch (netTask.getId()) {
		case TaskConstant.M_GET_TOPIC_GRANT:

			XtomProcessDialog.cancel();
			break;
		default:
			break;
		}
	}
	
	//点击事件
	@Override
	public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_create_topic:	//创建专题，需要判断是否有权限创建
				getTopicgrant();
				break;
	
			default:
				break;
			}
		}
	
	/**
	 * Only the token is sent, read through getUser(); the reply is kept as a plain BaseResult
	 * because only its status and message are read.
	 */
	private void getTopicgrant() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser().getToken());
		RequestInformation information = RequestInformation.M_GET_TOPIC_GRANT;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new BaseResult(jsonObject);
			}
		});
	}
		
	}
