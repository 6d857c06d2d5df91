/*
 * Drives a doctor's service settings screen from three server requests whose replies are routed by
 * task id in one callback. On creation and on each pull-to-refresh, getInfor loads the homepage
 * user record and getSwitchStatus loads the current service status. The status reply either sets
 * the toggle or, when the status is "2", shows a dialog. Changing the toggle or answering the
 * dialog sends getSwitchStatus1 with "1" or "0", and a successful reply triggers getSwitchStatus
 * again. One shared instance is kept in a static field and cleared when that instance is
 * destroyed.
 */
package net.belrirel.doctor.expert.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import net.belrirel.doctor.R;
import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.constant.TaskConstant;
import net.belrirel.doctor.expert.EApplyTrackListActivity;
import net.belrirel.doctor.expert.EDoctorSignDetailActivity;
import net.belrirel.doctor.expert.ESelectWorkTimeActivity;
import net.belrirel.doctor.expert.EServiceHallActivity;
import net.belrirel.doctor.expert.entity.EDoctorStatus;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.MResult;
import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.model.entity.User;
import net.belrirel.doctor.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class EEServiceFragment extends EBaseFragment {

	/**
	 * Handed out by getInstance. onDestroy clears it only if it still points to the fragment being
	 * destroyed, so destroying an older instance cannot clear a newer one.
	 */
	static EEServiceFragment fragment = null;
	/**
	 * Starts as the cached signed-in user and is replaced inside getInfor's parser by the user
	 * built from the homepage reply.
	 */
	private User user;
	private Activity ac;
	private Button btn_left, btn_right;
	private TextView tv_title;
	private RefreshLoadmoreLayout layout_re;
	private LinearLayout e_layout10;
	private LinearLayout e_layout11;
	private Button onlineservice;
	private Button mztime;
	private ToggleButton toogleButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ac = getActivity();
		user = getUser();
		setContentView(R.layout.ee_fragment_service);
		super.onCreate(savedInstanceState);
		// Both initial requests go out together. Their replies may come back in either order and
		// are told apart by task id in callBackForServerSuccess.
		getInfor();
		getSwitchStatus();

	}

	/**
	 * Returns one shared instance held in a static field, created on the first call after the
	 * last one was destroyed.
	 */
	public static EEServiceFragment getInstance() {
		if (fragment == null)
			fragment = new EEServiceFragment();
		return fragment;
	}

	@Override
	public void onDestroy() {
		if (fragment == this)
			fragment = null;
		super.onDestroy();
	}

	@Override
	protected void findView() {
		btn_left = (Button) rootView.findViewById(R.id.button_title_left);
		btn_right = (Button) rootView.findViewById(R.id.button_title_right);
		tv_title = (TextView) rootView.findViewById(R.id.text_title);
		layout_re = (RefreshLoadmoreLayout) rootView
				.findViewById(R.id.refreshLoadmoreLayout);
		e_layout10 = (LinearLayout) rootView.findViewById(R.id.e_layout10);
		e_layout11 = (LinearLayout) rootView.findViewById(R.id.e_layout11);
		onlineservice = (Button) rootView.findViewById(R.id.e_onlineservice);
		mztime = (Button) rootView.findViewById(R.id.e_onlinetime);
		toogleButton = (ToggleButton) rootView.findViewById(R.id.togglebutton);
	}

	@Override
	protected void setListener() {
		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		tv_title.setText("服务设置");
		btn_right.setVisibility(View.GONE);

		// A pull resends both requests, but only the homepage reply ends the refresh, through
		// refreshSuccess or refreshFailed.
		layout_re.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				getInfor();
				getSwitchStatus();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {

			}
		});

		// Loading more is turned off, so onStartLoadmore is never expected to do anything.
		layout_re.setLoadmoreable(false);
		e_layout10.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(ac, "24");
				Intent intent = new Intent(ac, EServiceHallActivity.class);
				ac.startActivity(intent);

			}
		});
		onlineservice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(ac, EDoctorSignDetailActivity.class);
				ac.startActivity(it);

			}
		});
		mztime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(ac, "center_status");
				Intent intent = new Intent(ac, ESelectWorkTimeActivity.class);
				// Until getInfor's reply is parsed, user is the signed-in user.
				intent.putExtra("client_id", user.getId());
				intent.putExtra("doctorserv", user.getDoctorserv());
				intent.putExtra("flag", "1");
				startActivity(intent);

			}
		});
		e_layout11.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 申请跟踪列表
				Intent it = new Intent(ac, EApplyTrackListActivity.class);
				ac.startActivity(it);
			}
		});

		// setChecked from the status callback also fires this listener when it changes the state.
		// For example, if the server says "1" while the toggle is off, setChecked(true) sends "1",
		// whose success reloads the status; the second setChecked(true) changes nothing and fires
		// nothing.
		toogleButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							getSwitchStatus1("1");
						} else {
							getSwitchStatus1("0");
						}

					}
				});
	}

	/**
	 * Requests the homepage record for the signed-in user, with keytype "1" and keyid set to the
	 * cached id. Because the parser also overwrites the user field, later taps on mztime pass the
	 * reply's id and doctorserv.
	 */
	private void getInfor() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", SysCache.getUser().getToken());
		params.put("keytype", "1");
		params.put("keyid", SysCache.getUser().getId());
		RequestInformation r = RequestInformation.GET_HOMEPAGE;
		getDataFromServer(new XtomNetTask(r.getTaskID(), r.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<User>(jsonObject) {

					@Override
					public User parse(JSONObject jsonObject)
							throws DataParseException {
						user = new User(jsonObject);
						return user;
					}
				};
			}
		});
	}

	/**
	 * Sends only the token. The logs show the URL and the parameter names, not their values.
	 */
	private void getSwitchStatus() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", SysCache.getUser().getToken());

		RequestInformation r = RequestInformation.GET_DOCTOR_STATUS;
		log_w("status-url->" + r.getUrlPath());
		log_w("status-params->" + params.keySet());
		getDataFromServer(new XtomNetTask(r.getTaskID(), r.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				log_w("status-jsonObject->" + jsonObject);
				return new MResult<EDoctorStatus>(jsonObject) {
					@Override
					public EDoctorStatus parse(JSONObject jsonObject)
							throws DataParseException {

						return new EDoctorStatus(jsonObject);
					}
				};
			}
		});
	}

	/**
	 * Sends the new status: "1" from a checked toggle or the dialog's positive button, "0" from an
	 * unchecked toggle or the negative button. The reply is parsed only as a plain BaseResult.
	 */
	public void getSwitchStatus1(String status) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", SysCache.getUser().getToken());
		params.put("keytype", "0");
		params.put("status", status);

		RequestInformation r = RequestInformation.GET_DOCTOR_STATUS1;
		getDataFromServer(new XtomNetTask(r.getTaskID(), r.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {

				return new BaseResult(jsonObject);
			}
		});
	}

	@Override
	protected void callBackForServerSuccess(XtomNetTask netTask, BaseResult result) {
		switch (netTask.getId()) {
		case TaskConstant.GET_HOMEPAGE:
			layout_re.refreshSuccess();
			break;
		case TaskConstant.GET_DOCTOR_STATUS:
			// The cast holds because getSwitchStatus's parser builds an MResult of EDoctorStatus.
			// Only the first parsed object is read.
			MResult<EDoctorStatus> base = (MResult<EDoctorStatus>) result;
			EDoctorStatus status = base.getObjects().get(0);
			if (status.getStatus() != null) {
				// Status "2" only shows the dialog. Only "1" and "0" move the toggle, so any other
				// value, or a null status, leaves the toggle as it was.
				if ("2".equals(status.getStatus())) {// 工作中，不在线
					log_w("status-status->" + status.getStatus());
					Dialog dialog = getDialog();
					dialog.show();
				}
				
				if("1".equals(status.getStatus())){ //接单，在线
					toogleButton.setChecked(true);
				}else if("0".equals(status.getStatus())){//暂停
					toogleButton.setChecked(false);
				}
			}
			break;
		case TaskConstant.GET_DOCTOR_STATUS1:
			// After an update succeeds, the status is fetched again, so the toggle and dialog
			// follow the server's answer rather than the local tap.
			if (result != null) {
				getSwitchStatus();
				log_w("status-status`111->" + result);
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void callBackForServerFailed(XtomNetTask netTask,
			BaseResult result) {
		// Only a failed homepage request ends the refresh. Failed status requests change nothing
		// on screen.
		if (netTask.getId() == TaskConstant.GET_HOMEPAGE)
			layout_re.refreshFailed();
	}

	@Override
	protected void callBeforeDataBack(XtomNetTask netTask) {

	}

	@Override
	protected void callAfterDataBack(XtomNetTask netTask) {

		switch (netTask.getId()) {
		case TaskConstant.GET_HOMEPAGE:
			// The refresh layout is shown once the homepage request has returned.
			layout_re.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a new dialog on every call, so each status "2" reply shows another one. The positive
	 * button sends "1" and the negative button sends "0", which leads to a fresh status fetch.
	 */
	public Dialog getDialog() {
		return new AlertDialog.Builder(getActivity()).setTitle("温馨提示")
				.setMessage("开启你的服务状态，与本地孕妇患者进行在线交流")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						getSwitchStatus1("1");
					}
				}).setNegativeButton("Cancle", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						getSwitchStatus1("0");
						
					}
				}).create();
	}

}
