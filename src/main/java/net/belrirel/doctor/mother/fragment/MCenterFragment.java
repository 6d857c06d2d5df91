/*
 * Shows the mother's personal-center screen: avatar, nickname, balance and a membership label,
 * plus buttons that open other screens and log analytics events. Creation and each pull-to-refresh
 * send two requests, GET_HOMEPAGE for the profile and GET_VIP for membership, and their replies
 * come back through the callback overrides, dispatched by task id. A profile success fills the
 * views through managedata and ends the refresh. Every profile failure path (server error, data
 * failure, no network) goes through failed(), which uses the cached user instead. The membership
 * reply is stored in the vip field, which the VIP button reads when tapped.
 */
package net.belrirel.doctor.mother.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import net.belrirel.doctor.BaseImageTask;
import net.belrirel.doctor.BaseSetFragment;
import net.belrirel.doctor.CaptureActivity;
import net.belrirel.doctor.HealthRecordsActivity;
import net.belrirel.doctor.LianXiActivity;
import net.belrirel.doctor.QRCodeGenActivity;
import net.belrirel.doctor.R;
import net.belrirel.doctor.SetActivity;
import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.constant.TaskConstant;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.MResult;
import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.model.entity.User;
import net.belrirel.doctor.mother.BothMainActivity;
import net.belrirel.doctor.mother.MAccountActivity;
import net.belrirel.doctor.mother.MInviteFriendsActivity;
import net.belrirel.doctor.mother.MMotherHomePageActivity;
import net.belrirel.doctor.mother.MMotherInfoActivity;
import net.belrirel.doctor.mother.MVIPActivity;
import net.belrirel.doctor.mother.model.entity.MMotherInfo;
import net.belrirel.doctor.mother.model.entity.MVIP;
import net.belrirel.doctor.util.XtomProcessDialog;
import net.belrirel.doctor.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 产妇个人中心
 */
public class MCenterFragment extends BaseSetFragment {

	/**
	 * Cast from the host in onCreate, so the fragment only works inside BothMainActivity. Its
	 * imageWorker loads the avatar in managedata.
	 */
	private BothMainActivity activity;
	
	private ImageView avatar;
	private TextView name;
	private TextView text_yue;//余额数目
	private Button btn_blog;
	private Button btn_healthrecord;
	private Button btn_invitefriends;
	private Button capqrcode;
	private Button myqrcode;
	private Button msetting;
	private LinearLayout layout;// 第一条
	private LinearLayout layout_account;//账户按钮
	private LinearLayout layout_lianxi;// 跳转至联系页面
	private RefreshLoadmoreLayout layout1;
	private Button m_sweep;//扫一扫跳转按钮
	private LinearLayout btn_vip;//VIP开通按钮
	private TextView tv_vip = null;//显示会员信息
	/**
	 * Stays null until a GET_VIP reply with a non-null object list arrives. A later reply whose
	 * list is null leaves the previous value in place.
	 */
	MVIP vip = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A host of any other activity type throws ClassCastException here.
		activity = (BothMainActivity) getActivity();
		setContentView(R.layout.m_fragment_center);
		super.onCreate(savedInstanceState);
		// Both requests are sent once on creation and again on each pull-to-refresh. Their replies
		// arrive independently and in either order.
		getInfor();
		getVip();
	}

	@Override
	protected void findView() {
		layout1 = (RefreshLoadmoreLayout) rootView
				.findViewById(R.id.refreshLoadmoreLayout);// 整体界面

		layout = (LinearLayout) rootView.findViewById(R.id.m_layout_01);// 第一条
		avatar = (ImageView) rootView.findViewById(R.id.avatar1);// 头像
		name = (TextView) rootView.findViewById(R.id.name1);
		layout_account = (LinearLayout) rootView.findViewById(R.id.m_layout_1);
		layout_lianxi = (LinearLayout) rootView.findViewById(R.id.m_layout_2);
		text_yue = (TextView) rootView.findViewById(R.id.m_textview_yue);
		btn_blog = (Button) rootView.findViewById(R.id.e_button4);
		btn_healthrecord = (Button) rootView.findViewById(R.id.e_button2);
		btn_invitefriends = (Button) rootView.findViewById(R.id.e_button3);
		capqrcode = (Button) rootView.findViewById(R.id.capqrcode);
		myqrcode = (Button) rootView.findViewById(R.id.myqrcode);
		msetting = (Button) rootView.findViewById(R.id.msetting);
		m_sweep = (Button) rootView.findViewById(R.id.m_sweep);
		btn_vip = (LinearLayout) rootView.findViewById(R.id.btn_vip);
		tv_vip = (TextView) rootView.findViewById(R.id.tv_vip);
	}

	@Override
	protected void setListener() {

		/**
		 * 标题：个人中心
		 */
		setTitle("个人中心");
		// Refresh repeats both requests, but only the GET_HOMEPAGE result ends the refresh, through
		// refreshSuccess or failed. The VIP result never touches the refresh state.
		layout1.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				getInfor();
				getVip();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			}
		});
		// Only pull-to-refresh is used, so onStartLoadmore above is left empty.
		layout1.setLoadmoreable(false);

		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, MMotherInfoActivity.class);
				// The profile screen gets the same id and keytype "1" that getInfor sends as keyid
				// and keytype.
				intent.putExtra("client_id", SysCache.getUser().getId());
				intent.putExtra("keytype", "1");
				startActivity(intent);
			}
		});

		layout_account.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(activity, "center_account");
				Intent intent = new Intent(activity, MAccountActivity.class);
				startActivity(intent);
			}
		});

		layout_lianxi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(activity, LianXiActivity.class);
				activity.startActivity(it);
			}
		});

		// 点击事件,使用了公用方法
		setListener(btn_blog);
		// Each of these buttons shares one listener that switches on the view id. A button
		// registered here with no matching case in that switch does nothing when tapped.
		setListener(btn_healthrecord);
		setListener(btn_invitefriends);
		setListener(myqrcode);
		setListener(capqrcode);
		setListener(msetting);
		setListener(m_sweep);
		btn_vip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				log_w("vip-->"+vip);
				// A tap before the first usable GET_VIP reply does nothing, because vip is still
				// null.
				if(vip!=null){
					Intent it = new Intent(getActivity(), MVIPActivity.class);
					it.putExtra("membership", vip.getMembership());
					it.putExtra("member_start", vip.getMember_start());
					it.putExtra("member_end", vip.getMember_end());
					getActivity().startActivity(it);
				}
			}
		});
	}

	/**
	 * Overload of the inherited setListener(). It binds one anonymous listener per button, and the
	 * listener picks its target activity from the clicked view's id.
	 */
	private void setListener(Button button) {
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.e_button2:
					MobclickAgent.onEvent(activity, "center_record");
					Intent it = new Intent(activity, HealthRecordsActivity.class);
					it.putExtra("mother_id", SysCache.getUser().getId());
					MCenterFragment.this.startActivity(it);
					break;
				case R.id.e_button3:
					MobclickAgent.onEvent(activity, "center_invite");
					it = new Intent(activity, MInviteFriendsActivity.class);
					MCenterFragment.this.startActivity(it);
					break;
				case R.id.e_button4:
					Intent intent = new Intent(activity, MMotherHomePageActivity.class);
					intent.putExtra("client_id", SysCache.getUser().getId());
					intent.putExtra("keytype", "1");
					activity.startActivity(intent);
					break;
				// Both capqrcode and m_sweep open CaptureActivity. Only this one logs the
				// "center_capture" event.
				case R.id.capqrcode://扫一扫按钮
					MobclickAgent.onEvent(activity, "center_capture");
					it = new Intent(activity, CaptureActivity.class);
					MCenterFragment.this.startActivity(it);
					break;
				case R.id.m_sweep://扫一扫按钮
					it = new Intent(activity, CaptureActivity.class);
					MCenterFragment.this.startActivity(it);
					break;
				case R.id.myqrcode:
					MobclickAgent.onEvent(activity, "center_qrcode");
					it = new Intent(activity, QRCodeGenActivity.class);
					MCenterFragment.this.startActivity(it);
					break;
				case R.id.msetting:
					MobclickAgent.onEvent(activity, "set");
					it = new Intent(activity, SetActivity.class);
					MCenterFragment.this.startActivity(it);
					break;
				}
			}
		});
	}

	//获取会员信息
	private void getVip() {
		HashMap<String, String> params = new HashMap<String, String>();
		// The token comes from the inherited getUser(), while the click handlers read
		// SysCache.getUser().
		params.put("token", getUser().getToken());

		RequestInformation information = RequestInformation.GET_VIP;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				log_w("vip--jsonObject>"+jsonObject);
				return new MResult<MVIP>(jsonObject) {

					@Override
					public MVIP parse(JSONObject jsonObject) throws DataParseException {
						return new MVIP(jsonObject);
					}
				};
			}
		});
	}

	/**
	 * Asks for the logged-in mother's own homepage: keytype "1" with keyid set to her own id. The
	 * first element of the reply is parsed as MMotherInfo.
	 */
	private void getInfor() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser().getToken());
		params.put("keytype", "1");
		params.put("keyid", getUser().getId());

		RequestInformation information = RequestInformation.GET_HOMEPAGE;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<MMotherInfo>(jsonObject) {

					@Override
					public MMotherInfo parse(JSONObject jsonObject) throws DataParseException {
						return new MMotherInfo(jsonObject);
					}
				};
			}
		});
	}

	/**
	 * This is the fallback for GET_HOMEPAGE failures. It ends the refresh and fills name and balance
	 * from the cached user; the avatar is left as it was.
	 */
	private void failed() {
		layout1.refreshFailed();
		name.setText(SysCache.getUser().getNickname());
		text_yue.setText("账户余额 : " + SysCache.getUser().getAccountfee());
	}

	private void managedata(User user) {
		try {
			// An avatar string that is not a valid URL, such as a bare relative path, lands in the
			// catch below, which shows the img_wu placeholder as the background.
			URL url = new URL(user.getAvatar());
			activity.imageWorker.loadImage(new BaseImageTask(avatar, url, activity));
		} catch (MalformedURLException e1) {
			avatar.setBackgroundResource(R.drawable.img_wu);
		}
		// Nickname and balance are set whether or not the avatar URL parsed. The balance appears
		// after the "账户余额 : " prefix.
		name.setText(user.getNickname());
		text_yue.setText("账户余额 : " + user.getAccountfee());
	}

	@Override
	protected void callBeforeDataBack(XtomNetTask netTask) {
		// Only GET_HOMEPAGE shows a blocking dialog, and callAfterDataBack cancels it for the same id.
		// Adding an id here without adding it there would leave the dialog open.
		switch (netTask.getId()) {
		case TaskConstant.GET_HOMEPAGE:
			XtomProcessDialog.show(activity, "正在获取信息...");
			break;

		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(XtomNetTask netTask) {
		switch (netTask.getId()) {
		case TaskConstant.GET_HOMEPAGE:
			XtomProcessDialog.cancel();
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(XtomNetTask netTask, BaseResult result) {
		switch (netTask.getId()) {
		case TaskConstant.GET_HOMEPAGE:// 获取个人信息
			// This cast matches the MResult<MMotherInfo> built in getInfor. Because the element is
			// assigned to a User variable, MMotherInfo is a User subtype, which is why managedata
			// accepts it.
			MResult<MMotherInfo> base = (MResult<MMotherInfo>) result;
			// Only the first parsed object is used. Any further elements are ignored.
			User user = base.getObjects().get(0);
			managedata(user);
			// The refresh is marked finished only after the views are filled.
			layout1.refreshSuccess();
			break;
		// 获取会员信息
		case TaskConstant.GET_VIP:
			MResult<MVIP> base1 = (MResult<MVIP>) result;
			log_w("vip--->"+result.getStatus());
			log_w("vip-getObject-->"+base1.getObjects());
			// A null list skips the assignment, so vip keeps whatever an earlier reply set.
			if(base1.getObjects()!=null){
				vip = base1.getObjects().get(0);
			}
			// Only membership "1" shows "已是会员". A null vip or any other value, for example "0",
			// shows "成为会员".
			if (vip != null && "1".equals(vip.getMembership()))
				tv_vip.setText("已是会员");
			else
				tv_vip.setText("成为会员");
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(XtomNetTask netTask, BaseResult result) {
		// GET_VIP failures have no case here or in the two failure callbacks below, so the
		// membership label keeps its previous text.
		switch (netTask.getId()) {
		case TaskConstant.GET_HOMEPAGE:
			failed();
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(int type, int taskID) {
		switch (taskID) {
		case TaskConstant.GET_HOMEPAGE:
			failed();
			break;
		}
		// failed() runs first, then the inherited handling follows for every task id.
		super.callBackForGetDataFailed(type, taskID);
	}

	@Override
	protected void noNetWork(int taskID) {
		switch (taskID) {
		case TaskConstant.GET_HOMEPAGE:
			failed();
			break;
		}
		// As above, the screen falls back to cached data before the base class reacts to the
		// missing network.
		super.noNetWork(taskID);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page tracking starts here under the same name that onPause passes to onPageEnd. Both
		// strings must match for the page to be counted.
		MobclickAgent.onPageStart("MCenterFragment"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MCenterFragment");
	}
}
