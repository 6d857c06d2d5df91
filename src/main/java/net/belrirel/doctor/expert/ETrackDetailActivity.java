/*
 * Shows one follow-up tracking request and lets the doctor accept or reject it. onCreate loads the
 * detail with E_GET_DR_TRACK_DETAIL using the "track_id" extra. Both action buttons share onClick,
 * which sends E_DEAL_WITH_TRACK, and a success there fetches the detail again so the status text
 * and the button row show the new state. A progress dialog covers every request, from
 * callBeforeDataBack to callAfterDataBack.
 */
package net.belrirel.doctor.expert;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

import net.belrirel.doctor.BaseActivity;
import net.belrirel.doctor.R;
import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.constant.TaskConstant;
import net.belrirel.doctor.expert.entity.ETrackListInfo;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.MResult;
import net.belrirel.doctor.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

/**
 * 跟踪申请详情(track_id)；医生接受或拒绝未处理的申请
 */
public class ETrackDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Both come from intent extras, and client_id is only used when the request is dealt with.
	 */
	private String track_id, client_id;
	private TextView name, content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.e_activity_trackdetail);
		super.onCreate(savedInstanceState);
		getDetail();
	}

	private void getDetail() {
		HashMap<String, String> params = new HashMap<String, String>();
		// getUser_2 supplies the token for both the detail request and the deal request.
		params.put("token", getUser_2().getToken());
		params.put("track_id", track_id);
		RequestInformation information = RequestInformation.E_GET_DR_TRACK_DETAIL;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<ETrackListInfo>(jsonObject) {
					@Override
					public ETrackListInfo parse(JSONObject jsonObject) throws DataParseException {
						return new ETrackListInfo(jsonObject);
					}
				};
			}
		});
	}

	@Override
	public void onClick(View v) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("track_id", track_id);
		params.put("client_id", client_id);
		// e_button1 sends status "1" and any other view sends "2", the same values that
		// callBackForServerSuccess reads as accepted and rejected.
		params.put("status", v.getId() == R.id.e_button1 ? "1" : "2");
		RequestInformation information = RequestInformation.E_DEAL_WITH_TRACK;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new BaseResult(jsonObject);
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		// The deal reply is parsed as a plain BaseResult, so it has to return here, after the
		// refetch, before the MResult cast below.
		if (taskID == TaskConstant.E_DEAL_WITH_TRACK) {
			XtomToastUtil.showShortToast(mContext, "已处理");
			getDetail();
			return;
		}
		// Every other task is taken to be the detail request, and only its first item is read.
		ETrackListInfo info = ((MResult<ETrackListInfo>) result).getObjects().get(0);
		// Status "1" maps to accepted, "2" to rejected, and anything else, null included, to
		// pending.
		String status = "1".equals(info.getStatus()) ? "已接受" : "2".equals(info.getStatus()) ? "已拒绝" : "审核中";
		name.setText(info.getNickname() + "  [" + status + "]");
		content.setText(info.getRegdate() + "\n\n" + info.getIntro());
		// The accept/reject row shows only while the request is pending and the user's client type
		// is "2". After a deal the status is no longer pending, so the refetch hides the row.
		boolean deal = "审核中".equals(status) && "2".equals(getUser_2().getClienttype());
		findViewById(R.id.layout).setVisibility(deal ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		// A failure of either request only shows the server message, and the screen keeps its last
		// content.
		XtomToastUtil.showShortToast(mContext, result.getMsg());
	}

	@Override
	protected void callBeforeDataBack(int taskID) {
		XtomProcessDialog.show(mContext, "请稍候...");
	}

	@Override
	protected void callAfterDataBack(int taskID) {
		XtomProcessDialog.cancel();
	}

	@Override
	protected void getExras() {
		track_id = mIntent.getStringExtra("track_id");
		client_id = mIntent.getStringExtra("client_id");
	}

	@Override
	protected void findView() {
		name = (TextView) findViewById(R.id.e_textview1);
		content = (TextView) findViewById(R.id.e_textview2);
	}

	@Override
	protected void setListener() {
		((TextView) findViewById(R.id.text_title)).setText("跟踪申请");
		findViewById(R.id.button_title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.e_button1).setOnClickListener(this);
		findViewById(R.id.e_button2).setOnClickListener(this);
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}
}
