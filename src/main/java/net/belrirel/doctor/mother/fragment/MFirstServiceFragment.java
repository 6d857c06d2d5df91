/*
 * Shows the mother's service screen: an online-consultation entry, a signed-doctor list and an
 * unread-message badge. In onCreate it registers a receiver for "net.belrirel.msg" broadcasts,
 * whose count toggles the badge; the receiver is removed in onDestroy. Each resume requests a
 * dynamic count, throttled to once per three minutes through SysCache.dynamicTime, and membership
 * info. The membership reply either labels the entry as free for members or triggers a request for
 * the remaining free-consultation count, which is stored in number. A tap on the
 * online-consultation entry uses membership and number to open the consultation screen, or else
 * warns and opens the VIP screen.
 */
package net.belrirel.doctor.mother.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import net.belrirel.doctor.BaseSetFragment;
import net.belrirel.doctor.R;
import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.constant.TaskConstant;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.MResult;
import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.model.entity.DynamicCount;
import net.belrirel.doctor.model.entity.User;
import net.belrirel.doctor.mother.MChatMessageActivity;
import net.belrirel.doctor.mother.MConsultActivity;
import net.belrirel.doctor.mother.MSignDoctorListActivity;
import net.belrirel.doctor.mother.MVIPActivity;
import net.belrirel.doctor.mother.model.entity.MGetFreeZiXunNum;
import net.belrirel.doctor.mother.model.entity.MVIP;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;

/**
 * 产妇服务界面
 *
 */
public class MFirstServiceFragment extends BaseSetFragment implements View.OnClickListener {
	private Button btn_msg;
	private Activity activity;
	/**
	 * The filter and receiver are built and registered in onCreate and unregistered in onDestroy,
	 * so they live exactly as long as the fragment.
	 */
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;
	private ImageView iv_onlineservice;
	private LinearLayout layout_bottom;// 我的签约医生
	private ImageView all_message_count;
	/**
	 * Filled as a side effect of parsing the GET_INFOR reply. callBackForServerSuccess has no
	 * GET_INFOR case.
	 */
	private User user;
	private TextView tv_show;//VIP显示文本
	MVIP vip = null;
	/**
	 * -1 means the free count is not known yet. In onClick, -1 is neither above 0 nor 0, so a
	 * non-member's tap on online service does nothing until the count arrives.
	 */
	int number=-1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = getActivity();
		setContentView(R.layout.m_fragment_firstservice);
		super.onCreate(savedInstanceState);
		mFilter = new IntentFilter("net.belrirel.msg");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};
		activity.registerReceiver(mReceiver, mFilter);
		getInfor();
		// Only membership "0" triggers the count request here. Because onResume's VIP reply also
		// calls getNumber for non-members, the count can be requested twice on first display.
		if("0".equals(SysCache.getUser().getMembership()))
			getNumber();
	}

	private void handleEvent(Intent intent) {
		String action = intent.getAction();
		if ("net.belrirel.msg".equals(action)) {
			// Bundle.getInt returns 0 when "count" is missing, which hides the badge.
			setMessCount(intent.getExtras().getInt("count"));
		}
	}

	private void getInfor() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", SysCache.getUser().getToken());
		params.put("keytype", "1");
		params.put("keyid", SysCache.getUser().getId());

		RequestInformation information = RequestInformation.GET_INFOR;

		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<User>(jsonObject) {

					@Override
					public User parse(JSONObject jsonObject) throws DataParseException {
						MFirstServiceFragment.this.user = new User(jsonObject);
						return MFirstServiceFragment.this.user;
					}
				};
			}
		});
	}

	// 获取会员信息
	private void getVip() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser().getToken());

		RequestInformation information = RequestInformation.GET_VIP;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				log_w("vip--jsonObject>" + jsonObject);
				return new MResult<MVIP>(jsonObject) {

					@Override
					public MVIP parse(JSONObject jsonObject) throws DataParseException {
						return new MVIP(jsonObject);
					}
				};
			}
		});
	}

	//获取免费咨询次数
	private void getNumber() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser().getToken());
		params.put("clienttype", "1");//代表是产妇

		RequestInformation information = RequestInformation.GET_ZIXUN_NUM;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				log_w("zixun--jsonObject>" + jsonObject);
				return new MResult<MGetFreeZiXunNum>(jsonObject) {

					@Override
					public MGetFreeZiXunNum parse(JSONObject jsonObject) throws DataParseException {
						return new MGetFreeZiXunNum(jsonObject);
					}
				};
			}
		});
	}

	@Override
	protected void findView() {
		iv_onlineservice = (ImageView) rootView.findViewById(R.id.iv_onlineservice);// 在线服务
		layout_bottom = (LinearLayout) rootView.findViewById(R.id.layout_bottom);
		btn_msg = (Button) rootView.findViewById(R.id.button_title_messages);
		all_message_count = (ImageView) rootView.findViewById(R.id.main_message_count);// 消息数目显示
		tv_show = (TextView)rootView.findViewById(R.id.tv_show);//VIP显示信息
		// Members see the free-consultation label straight away from the cached user, before any
		// VIP reply arrives.
		if("1".equals(SysCache.getUser().getMembership()))
		tv_show.setText("免费咨询");
	}

	@Override
	protected void setListener() {
		iv_onlineservice.setOnClickListener(this);
		layout_bottom.setOnClickListener(this);
		btn_msg.setOnClickListener(this);
	}

	// 消息显示数目
	public void setMessCount(int count) {
		// The null check lets a broadcast update arrive safely before findView has run. Only zero
		// versus non-zero matters: a count of 3 shows the dot and 0 hides it.
		if (all_message_count != null)
			if (count == 0)
				all_message_count.setVisibility(View.INVISIBLE);
			else
				all_message_count.setVisibility(View.VISIBLE);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(XtomNetTask netTask, BaseResult result) {
		switch (netTask.getId()) {
			// 获取会员信息
		case TaskConstant.GET_VIP:
			MResult<MVIP> base1 = (MResult<MVIP>) result;
			log_w("vip--->"+result.getStatus());
			log_w("vip-getObject-->"+base1.getObjects());
			if(base1.getObjects()!=null){
				// A null list leaves vip unchanged from an earlier reply.
				vip = base1.getObjects().get(0);
			}
			// Any non-member reply, including a null vip, fetches the count again. This happens on
			// every resume.
			if (vip != null && "1".equals(vip.getMembership()))
				tv_show.setText("免费咨询");
			else
			getNumber();
			break;
			// 获取免费咨询次数
			case TaskConstant.GET_ZIXUN_NUM:
				MGetFreeZiXunNum minfo = null;
				MResult<MGetFreeZiXunNum> base2 = (MResult<MGetFreeZiXunNum>) result;
				if(base2.getObjects()!=null)
				{
					minfo = base2.getObjects().get(0);
				}
				if (minfo != null) {
					// The count arrives as a string. For example, "3" gives number 3 and the label
					// "剩余3次免费咨询". A non-numeric string makes parseInt throw NumberFormatException.
					number = Integer.parseInt(minfo.getNums());
					tv_show.setText("剩余"+number+"次免费咨询");
				}
				break;
		}
	}

	/**
	 * With this and the two empty hooks below, failed requests leave number, vip and the labels as
	 * they were.
	 */
	@Override
	protected void callBackForServerFailed(XtomNetTask netTask, BaseResult result) {
	}

	@Override
	protected void callBeforeDataBack(XtomNetTask netTask) {
	}

	@Override
	protected void callAfterDataBack(XtomNetTask netTask) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_title_messages:
			Intent it = new Intent(activity, MChatMessageActivity.class);
			activity.startActivity(it);
			break;
		case R.id.iv_onlineservice://在线服务
			// Membership is read from the cached user, not from the vip field. A member can
			// therefore always consult, whatever number holds.
			if("1".equals(SysCache.getUser().getMembership())){
				it = new Intent(activity, MConsultActivity.class);
				activity.startActivity(it);
			}else if(number>0){
			it = new Intent(activity, MConsultActivity.class);
			activity.startActivity(it);
			}else if(number==0){
				XtomToastUtil.showLongToast(activity, "你的免费咨询次数已经用完，开通会员才可以继续咨询医生");
				it = new Intent(getActivity(), MVIPActivity.class);
				// Before the membership reply arrives the VIP screen opens without it, as for a
				// non-member.
				if (vip != null) {
					it.putExtra("membership", vip.getMembership());
					it.putExtra("member_start", vip.getMember_start());
					it.putExtra("member_end", vip.getMember_end());
				}
				activity.startActivity(it);
			}
			break;
		case R.id.layout_bottom:
			MobclickAgent.onEvent(activity, "mydoctorservice");
			it = new Intent(activity, MSignDoctorListActivity.class);
			activity.startActivity(it);
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MFirstServiceFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MFirstServiceFragment"); // 统计页面
		getDynamicCount();
		getVip();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		activity.unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/**
	 * 获取动态数目，3分钟内不重复请求
	 */
	private void getDynamicCount() {
		long nowtime = System.currentTimeMillis();
		// 180000 ms is three minutes. For example, a request sent at 10:00:00 blocks a resume at
		// 10:02:00 (120000 ms later), but a resume at 10:03:00 sends again. SysCache.dynamicTime
		// is static, so the window is shared with any other code that reads it.
		if (nowtime - SysCache.dynamicTime >= 180000L) {
			String request_time = XtomSharedPreferencesUtil.get(activity, "request_time");
			if (isNull(request_time))
				request_time = "0000-00-00 00:00:00";
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", SysCache.getUser().getToken());
			params.put("request_time", request_time);
			RequestInformation information = RequestInformation.GET_DYNAMIC_COUNT;

			// No GET_DYNAMIC_COUNT case exists in this class's callbacks, so the parsed
			// DynamicCount is not read here.
			getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {

				@Override
				public Object parse(JSONObject jsonObject) throws DataParseException {
					return new MResult<DynamicCount>(jsonObject) {

						@Override
						public DynamicCount parse(JSONObject jsonObject) throws DataParseException {
							return new DynamicCount(jsonObject);
						}
					};
				}
			});
			// The time is stamped when the request is sent, not when it succeeds. A failed request
			// therefore still blocks another try for three minutes.
			SysCache.dynamicTime = nowtime;
		}
	}
}
