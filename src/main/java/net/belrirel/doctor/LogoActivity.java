/*
 * Splash screen that drives app start-up. A logo animation plays, and when it ends getInit
 * requests GET_INIT with the Wi-Fi MAC address and the app version. The returned SysInfo goes into
 * SysCache. Control then goes to ShowActivity on first run, to LoginReplaceActivity when automatic
 * login is off, or otherwise to login(), which replays the credentials saved by
 * LoginReplaceActivity. A successful LOGIN enables chat auto-login, routes by clienttype and
 * doctorflag, and caches the user.
 */
package net.belrirel.doctor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.easemob.chat.EMChat;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import net.belrirel.doctor.baidupush.Utils;
import net.belrirel.doctor.chathx.db.ChatSession;
import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.constant.ServiceConstant;
import net.belrirel.doctor.constant.TaskConstant;
import net.belrirel.doctor.expert.EAddDiplomaActivity;
import net.belrirel.doctor.expert.EShowDiplomaActivity;
import net.belrirel.doctor.expert.MainActivity;
import net.belrirel.doctor.model.MResult;
import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.model.entity.SysInfo;
import net.belrirel.doctor.model.entity.User;
import net.belrirel.doctor.mother.BothMainActivity;

import org.json.JSONObject;

import xtom.frame.XtomActivity;
import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.util.XtomWindowSize;

public class LogoActivity extends XtomActivity {

	/**
	 * Both flags are read once in init and checked only after GET_INIT succeeds.
	 */
	private boolean isAutomaticLogin;
	private boolean isShowed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate is called inside init, after the layout has been set.
		init(savedInstanceState);
	}

	/**
	 * 初始化
	 * 
	 * @param savedInstanceState
	 */
	private void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_logo);
		super.onCreate(savedInstanceState);
		// Only the exact string "on" enables automatic login. A missing key gives false.
		isAutomaticLogin = "on"
				.equals(XtomSharedPreferencesUtil.get(mContext,
						"automaticlogin"));
		// Any value other than "true", including a missing key, sends a successful start-up to
		// ShowActivity.
		isShowed = "true".equals(XtomSharedPreferencesUtil.get(mContext,
				"isShowed"));
		ImageView iv = (ImageView) findViewById(R.id.imageview);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.logo);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// Start-up requests wait for the animation to end, so the splash stays on screen
				// for at least the animation's length.
				getInit();
			}
		});
		iv.startAnimation(animation);

	}

	/**
	 * 用户自动登录
	 */
	private void login() {
		HashMap<String, String> params = new HashMap<String, String>();
		// Replays the mobile and password that LoginReplaceActivity stored after its last
		// successful login.
		params.put("mobile", XtomSharedPreferencesUtil.get(mContext,
				"mobile"));
		params.put("password", XtomSharedPreferencesUtil.get(mContext,
				"password"));
		params.put("devicetype", "2");
		params.put("store_name", "\u5176\u5b83");
		params.put("appfrom", ServiceConstant.APPFROM);
		params.put("mobile_type", Build.MODEL);
		String userid = Utils.getuid(mContext);
		String channelid = Utils.getcid(mContext);
		// Uses the same device-id and channel-id defaults as the manual login.
		if (isNull(userid)) {
			params.put("deviceid", "\u65e0");
		} else {
			params.put("deviceid", userid);
		}
		if (isNull(channelid)) {
			params.put("channel_id", "0");
		} else {
			params.put("channel_id", channelid);
		}
		String lastloginversion = "1.0";
		try {
			lastloginversion = XtomBaseUtil.getAppVersionName(mContext);
		} catch (PackageManager.NameNotFoundException e) {
		}
		params.put("lastloginversion", lastloginversion);
		RequestInformation information = RequestInformation.LOGIN;
		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<User>(jsonObject) {
					@Override
					public User parse(JSONObject jsonObject)
							throws DataParseException {
						return new User(jsonObject);
					}
				};
			}
		});
	}

	/**
	 * 初始化app的参数，取得APP环境
	 */
	private void getInit() {
		HashMap<String, String> params = new HashMap<String, String>();
		WifiManager wifi = (WifiManager) this
				.getSystemService(Context.WIFI_SERVICE);
		// Sends the MAC that WifiManager reports for the current connection, unchanged.
		params.put("mac", wifi.getConnectionInfo().getMacAddress());
		String lastloginversion = "1.0";
		try {
			lastloginversion = XtomBaseUtil.getAppVersionName(mContext);
		} catch (PackageManager.NameNotFoundException e) {
		}
		// The version defaults to "1.0" when the version name cannot be read.
		params.put("version", lastloginversion);
		params.put("appfrom", ServiceConstant.APPFROM);
		params.put("devicetype", "2");
		RequestInformation information = RequestInformation.GET_INIT;
		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<SysInfo>(jsonObject) {
					@Override
					public SysInfo parse(JSONObject jsonObject)
							throws DataParseException {
						return new SysInfo(jsonObject);
					}
				};
			}
		});
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void callBeforeDataBack(XtomNetTask netTask) {
		// Neither task shows a progress dialog, so both switches are empty.
		switch (netTask.getId()) {

		}
	}

	@Override
	protected void callAfterDataBack(XtomNetTask netTask) {
		switch (netTask.getId()) {

		}
	}

	@Override
	protected void callBackForGetDataSuccess(XtomNetTask netTask, Object result) {
		switch (netTask.getId()) {

		/**
		 * 得到init数据
		 */
		case TaskConstant.GET_INIT:
			@SuppressWarnings("unchecked")
			MResult<SysInfo> baseResult = (MResult<SysInfo>) result;
			switch (baseResult.getStatus()) {
			// On STATUS_FAILED only a toast is shown and no screen is started, so the splash
			// remains.
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext, baseResult.getMsg());
				break;
			case ServiceConstant.STATUS_SUCCESS:
				SysInfo info = baseResult.getObjects().get(0);
				SysCache.setSysInfo(info);
				// The first-run tutorial wins over automatic login. login() is reached only when
				// isShowed is true and automaticlogin is "on".
				if (!isShowed) {
					Intent it = new Intent(mContext, ShowActivity.class);
					startActivity(it);
					finish();
				} else {
					if (isAutomaticLogin) {
						login();
					} else {
						Intent it = new Intent(mContext,
								LoginReplaceActivity.class);
						startActivity(it);
						finish();
						overridePendingTransition(R.anim.right_in,
								R.anim.left_out);
					}
				}
				break;
			}
			break;

		/**
		 * 登录
		 */
		case TaskConstant.LOGIN:
			@SuppressWarnings("unchecked")
			MResult<User> result1 = (MResult<User>) result;
			switch (result1.getStatus()) {
			// On rejection the login screen is started but this activity is not finished.
			case ServiceConstant.STATUS_FAILED:// 自动登录被拒（如密码已在别处修改）：去登录页
				Intent it1 = new Intent(mContext, LoginReplaceActivity.class);
				startActivity(it1);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
				break;
			case ServiceConstant.STATUS_SUCCESS:
				// Enables EMChat auto-login here, instead of calling a chat login as the manual
				// path does.
				EMChat.getInstance().setAutoLogin(true);
				User user = result1.getObjects().get(0);
				String clienttype = user.getClienttype();
				// Routing differs from LoginReplaceActivity. doctorflag "0" opens
				// EAddDiplomaActivity with the mobile and password taken from the User object, "1"
				// opens MainActivity, "2" returns to LoginReplaceActivity, and "3" opens
				// EShowDiplomaActivity tagged "LogoActivity".
				if ("1".equals(clienttype)) {// 孕妈的标志
					Intent it = new Intent(mContext, BothMainActivity.class);
					startActivity(it);
					finish();
					overridePendingTransition(R.anim.right_in, R.anim.left_out);
				}
				if ("2".equals(clienttype)) {// 专家标志(专家标志)
					if ("0".equals(user.getDoctorflag())) {
						Intent it = new Intent(mContext,
								EAddDiplomaActivity.class);
						it.putExtra("token", user.getToken());
						it.putExtra("mobile", user.getMobile());
						it.putExtra("password", user.getPassword());
						startActivity(it);
						overridePendingTransition(R.anim.right_in,
								R.anim.left_out);
						finish();
					}
					if ("1".equals(user.getDoctorflag())) {
						Intent it = new Intent(mContext, MainActivity.class);
						startActivity(it);
						overridePendingTransition(R.anim.right_in,
								R.anim.left_out);
						finish();
					}
					if ("2".equals(user.getDoctorflag())) {
						Intent it = new Intent(mContext,
								LoginReplaceActivity.class);
						startActivity(it);
						overridePendingTransition(R.anim.right_in,
								R.anim.left_out);
						finish();
					}
					if ("3".equals(user.getDoctorflag())) {
						Intent it = new Intent(mContext,
								EShowDiplomaActivity.class);
						it.putExtra("client_id", user.getId());
						it.putExtra("token", user.getToken());
						it.putExtra("name", "LogoActivity");
						startActivity(it);
						overridePendingTransition(R.anim.right_in,
								R.anim.left_out);
						finish();
					}
				}
				// The user is cached for every successful result, including combinations that
				// start no screen.
				SysCache.setUser(user);
				/*
				 * 添加系统会话--24小时问题大厅
				 */
				if ("2".equals(ServiceConstant.APPFROM)) {
					// Same system session as the manual login: the id is the user id plus
					// "_3_100", and it is skipped if it already exists.
					ChatSession session = new ChatSession(user.getId()
							+ "_3_100", "24小时问题大厅", "3", "100",
							user.getAvatar());
					if (!SysCache.isExist(user.getId() + "_3_100")) {
						SysCache.addChatSession(session);
					}
				}
				break;
			}

			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Calls XtomWindowSize.get and logs the dpi before the base class is destroyed.
		getParams_2();
		super.onDestroy();
	}

	/**
	 * 获取手机参数2
	 * 
	 */
	private void getParams_2() {
		XtomWindowSize.get(mContext);
		log_i(XtomBaseUtil.getDpi(mContext));
	}

}
