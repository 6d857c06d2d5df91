/*
 * Shows one purchased service: on create it requests the service detail for the ids passed in the
 * intent, then fills in name, fee and service period from the first returned object. The progress
 * bar is hidden after any reply, while the content layout becomes visible only on success;
 * failures show a toast and nothing else.
 */
package net.belrirel.doctor;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;

import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.MResult;
import net.belrirel.doctor.model.entity.MotherServiceDetailInfo;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

/**
 * 妈咪购买的一项服务的详情
 */
public class MotherServiceDetailActivity extends BaseActivity {
	private TextView title, name, fee, time;
	private Button left, right;
	private ProgressBar progressBar;
	private View layout;
	/**
	 * All three come from the intent extras; packshow_id is sent to the server under the key
	 * keyid.
	 */
	private String packshow_id, client_id, mother_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_motherservicedetail);
		super.onCreate(savedInstanceState);
		// The request uses the fields getExras fills from the intent, so those must already be set
		// at this point.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("keyid", packshow_id);
		params.put("client_id", client_id);
		params.put("mother_id", mother_id);
		RequestInformation information = RequestInformation.GET_SERVICE_DETAIL;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<MotherServiceDetailInfo>(jsonObject) {
					@Override
					public MotherServiceDetailInfo parse(JSONObject jsonObject) throws DataParseException {
						return new MotherServiceDetailInfo(jsonObject);
					}
				};
			}
		});
	}

	@Override
	protected void getExras() {
		packshow_id = mIntent.getStringExtra("packshow_id");
		client_id = mIntent.getStringExtra("client_id");
		mother_id = mIntent.getStringExtra("mother_id");
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		name = (TextView) findViewById(R.id.m_textview_0);
		fee = (TextView) findViewById(R.id.m_textview_1);
		time = (TextView) findViewById(R.id.m_textview_2);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		layout = findViewById(R.id.layout);
	}

	@Override
	protected void setListener() {
		title.setText("服务详情");
		right.setVisibility(View.INVISIBLE);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void callAfterDataBack(int taskID) {
		// Hides the spinner whatever the outcome; the content layout stays hidden unless the reply
		// succeeds.
		progressBar.setVisibility(View.GONE);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		// Only the first object of the reply is used.
		MotherServiceDetailInfo info = ((MResult<MotherServiceDetailInfo>) result).getObjects().get(0);
		layout.setVisibility(View.VISIBLE);
		name.setText(info.getPacktype());
		// An empty fee is shown as 0.
		fee.setText("费用 : ￥" + (isNull(info.getNeedfee()) ? "0" : info.getNeedfee()));
		// The start is cut to its first 10 characters and joined to the end with " 至 "; a start
		// that is empty or shorter than 10 characters is dropped together with the joiner, leaving
		// only the end, and if both are empty the period text is blank.
		time.setText("服务期限 : " + (isNull(info.getRegdate()) || info.getRegdate().length() < 10 ? "" : info.getRegdate().substring(0, 10) + " 至 ")
				+ (isNull(info.getEnddate()) ? "" : info.getEnddate()));
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		XtomToastUtil.showShortToast(mContext, result.getMsg());
	}

	@Override
	protected void callBackForGetDataFailed(int type, int taskID) {
		XtomToastUtil.showShortToast(mContext, "获取数据失败啦");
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
