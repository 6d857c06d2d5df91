/*
 * Handles manual sign-in. The user types a mobile number and password, and login() posts them as
 * the LOGIN task together with device and push identifiers. The framework callbacks show and
 * cancel a progress dialog around the request, and callBackForGetDataSuccess consumes the parsed
 * MResult<User>. On success it stores the credentials in shared preferences, caches the user in
 * SysCache, starts the chat-server login without waiting for it, and opens a screen chosen by
 * clienttype and doctorflag. The name and password fields are captured in login() and read back in
 * the success handler, so that handler depends on login() having run first.
 */
package net.belrirel.doctor;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import net.belrirel.doctor.baidupush.Utils;
import net.belrirel.doctor.chathx.db.ChatSession;
import net.belrirel.doctor.chathx.db.HuanXinChatDBClient;
import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.constant.ServiceConstant;
import net.belrirel.doctor.constant.TaskConstant;
import net.belrirel.doctor.expert.EAddDiplomaActivity;
import net.belrirel.doctor.expert.ERegisterReplaceActivity;
import net.belrirel.doctor.expert.EShowDiplomaActivity;
import net.belrirel.doctor.expert.MainActivity;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.MResult;
import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.model.entity.User;
import net.belrirel.doctor.mother.BothMainActivity;
import net.belrirel.doctor.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.XtomActivity;
import xtom.frame.XtomActivityManager;
import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;

public class LoginReplaceActivity extends XtomActivity {
	private boolean isOpen;
	private EditText e_name, e_password;
	private TextView mTextView;
	private HuanXinChatDBClient mClient;
	private Button mButton, register, left, right;
	/**
	 * Holds the first User from the last successful LOGIN result. The success handler resets it to
	 * null and then replaces it.
	 */
	private User user;
	/**
	 * Snapshot of the two text fields, taken in login(). The success handler saves these values
	 * rather than the fields' current text.
	 */
	private String name, password;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base-class onCreate runs.
		setContentView(R.layout.activity_loginreplace);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent's onResume and onPause calls are made in pairs, so the analytics session
		// matches the time the activity is visible.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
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
		title = (TextView) findViewById(R.id.text_title);
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		e_name = (EditText) findViewById(R.id.name);
		e_password = (EditText) findViewById(R.id.password);
		mTextView = (TextView) findViewById(R.id.textview);
		mButton = (Button) findViewById(R.id.button);
		register = (Button) findViewById(R.id.m_button_0);
	}

	@Override
	protected void setListener() {
		// Title bar for this screen: it shows the login title, has no back button, and the right
		// button is kept invisible but still takes up its space.
		title.setText(R.string.login);
		left.setVisibility(View.GONE);
		right.setVisibility(View.INVISIBLE);
		register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The registration screen depends on the build-wide APPFROM value. "1" opens
				// RegisterReplaceActivity with a type extra, and "2" opens
				// ERegisterReplaceActivity. Any other value makes the button do nothing.
				if ("1".equals(ServiceConstant.APPFROM)) {
					MobclickAgent.onEvent(mContext, "register");
					Intent it = new Intent(mContext,
							RegisterReplaceActivity.class);
					it.putExtra("kind", "2");
					it.putExtra("type", "注册");
					startActivity(it);
				} else if ("2".equals(ServiceConstant.APPFROM)) {
					MobclickAgent.onEvent(mContext, "register");
					Intent it = new Intent(mContext,
							ERegisterReplaceActivity.class);
					it.putExtra("kind", "2");
					startActivity(it);
				}
			}
		});
		/*
		 * 登陆实现
		 */
		mButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If an earlier result left a user whose id is "0", every activity tracked by
				// XtomActivityManager is finished before the new attempt. user is set only in the
				// success handler, so this check cannot fire on the first press.
				if (user != null && "0".equals(user.getId())) {
					XtomActivityManager.finishAll();
				}

				MobclickAgent.onEvent(mContext, "login");
				login();
			}
		});
		/*
		 * 忘记密码
		 */
		mTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, GetPassActivity.class);
				it.putExtra("type", "找回密码");
				startActivity(it);
			}
		});
		/*
		 * 自动填充用户名
		 */
		String name = XtomSharedPreferencesUtil.get(mContext, "mobile");
		if (!isNull(name)) {
			e_name.setText(name);
			e_password.requestFocus();
		}
	}

	/**
	 * 登陆
	 */
	private void login() {
		// No validation is done here, so empty fields are sent as empty strings.
		name = e_name.getText().toString();
		password = e_password.getText().toString();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", name);
		params.put("password", password);
		params.put("devicetype", "2");
		params.put("store_name", "\u5176\u5b83");
		params.put("appfrom", ServiceConstant.APPFROM);
		params.put("mobile_type", Build.MODEL);
		String userid = Utils.getuid(getApplicationContext());
		String channelid = Utils.getcid(getApplicationContext());
		// When the push helper returns no user id, deviceid is sent as a fixed literal. A missing
		// channel id is sent as "0".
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
		// Starts at "1.0" and keeps that value if the package's version name cannot be read. The
		// exception is swallowed so the request still goes out.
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
				// Every response is wrapped in an MResult whose parse turns each returned object
				// into a User. The success handler reads only the first of them.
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

	@Override
	protected void callBeforeDataBack(XtomNetTask netTask) {
		// Shows a progress dialog while LOGIN or SAVE_POSITION is in flight. callAfterDataBack
		// cancels it for the same ids, so a new task id needs an entry in both switches.
		switch (netTask.getId()) {
		case TaskConstant.LOGIN:
			XtomProcessDialog.show(mContext, R.string.logining);
			break;
		case TaskConstant.SAVE_POSITION:
			XtomProcessDialog.show(mContext, null);
			break;
		}
	}

	@Override
	protected void callAfterDataBack(XtomNetTask netTask) {
		switch (netTask.getId()) {
		case TaskConstant.LOGIN:
			XtomProcessDialog.cancel();
			break;
		case TaskConstant.SAVE_POSITION:
			XtomProcessDialog.cancel();
			break;
		}
	}

	/**
	 * 聊天服务器登陆
	 * 
	 * @param name
	 * @param psw
	 */
	public void loginHuanXin(String name, final String psw) {

		log_w("huanxin-->登录聊天服务器" + name);
		// The chat login runs asynchronously, and its callbacks may arrive off the UI thread. That
		// is why every Toast here is posted through runOnUiThread.
		EMChatManager.getInstance().login(name, psw, new EMCallBack() {

			@Override
			public void onSuccess() {
				try {
					log_w("huanxin-->success");
					mClient = HuanXinChatDBClient.get(mContext);
					// Groups and conversations are loaded before SysCache.setChats runs. Any
					// exception in this sequence is shown as a login-failure toast that includes
					// its message.
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
					SysCache.setChats();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(),
									R.string.login_success, Toast.LENGTH_LONG).show();
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							// 登陆环信失败
							Toast.makeText(getApplicationContext(),
									getString(R.string.login_failure_failed)
											+ e.getMessage(), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, final String message) {
				log_w("huanxin-->error" + message);
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.login_failure_failed)
										+ message, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	@Override
	protected void callBackForGetDataSuccess(XtomNetTask netTask, Object result) {
		switch (netTask.getId()) {

		case TaskConstant.LOGIN:
			@SuppressWarnings("unchecked")
			MResult<User> baseResult = (MResult<User>) result;
			switch (baseResult.getStatus()) {
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext, baseResult.getMsg());
				break;
			case ServiceConstant.STATUS_SUCCESS:
				user = null;
				// Turns automaticlogin on when it has no value yet, or when the entered mobile
				// differs from the stored "name" entry. Otherwise any existing value is left
				// unchanged.
				if (XtomSharedPreferencesUtil.get(mContext,
						"automaticlogin") == null
						|| !name.equals(XtomSharedPreferencesUtil.get(mContext,
								"name"))) {
					XtomSharedPreferencesUtil.save(mContext,
							"automaticlogin", "on");
				}
				// These saved mobile and password values are what LogoActivity's automatic login
				// reads back on the next launch.
				XtomSharedPreferencesUtil.save(mContext, "mobile", this.name);
				XtomSharedPreferencesUtil.save(mContext, "password",
						this.password);
				user = baseResult.getObjects().get(0);
				SysCache.setUser(user);
				// The chat credentials are the user id and easemob password from the LOGIN
				// response. Navigation below does not wait for the chat login to finish.
				loginHuanXin(user.getId(), user.getEasemob_pwd()); // 开启环信的登录
				String clienttype = user.getClienttype();

				// Routing works as follows. clienttype "1" opens BothMainActivity. clienttype "2"
				// branches on doctorflag: "0" opens EAddDiplomaActivity with the token and
				// credentials, "1" opens MainActivity, "2" opens EShowDiplomaActivity, and "3"
				// only shows a toast. Any other combination starts nothing, and this screen stays
				// open.
				if ("1".equals(clienttype)) {// 专家（孕妈转换标志）
					Intent it = new Intent(mContext, BothMainActivity.class);
					startActivity(it);
					overridePendingTransition(R.anim.right_in, R.anim.left_out);
					finish();
				}
				if ("2".equals(clienttype)) {// 专家标志(专家标志)
					if ("0".equals(user.getDoctorflag())) {// 要完善信息的，到相应页
						Intent it = new Intent(mContext,
								EAddDiplomaActivity.class);
						it.putExtra("token", user.getToken());
						// Reads the field again rather than the saved name. The two differ only if
						// the text was edited after login() ran.
						it.putExtra("mobile", e_name.getText().toString());
						it.putExtra("password", password);
						startActivity(it);
						overridePendingTransition(R.anim.right_in,
								R.anim.left_out);
						finish();
					}
					if ("1".equals(user.getDoctorflag())) {// 审核通过，到主页
						Intent it = new Intent(mContext, MainActivity.class);
						startActivity(it);
						overridePendingTransition(R.anim.right_in,
								R.anim.left_out);
						finish();
					}
					if ("2".equals(user.getDoctorflag())) {// 审核中，显示等待页
						Intent it = new Intent(mContext,
								EShowDiplomaActivity.class);
						it.putExtra("client_id", user.getId());
						it.putExtra("token", user.getToken());
						it.putExtra("name", "LoginActivity");
						startActivity(it);
						overridePendingTransition(R.anim.right_in,
								R.anim.left_out);
						finish();
					}
					if ("3".equals(user.getDoctorflag())) {
						XtomToastUtil.showShortToast(mContext, "您上传的证书被拒绝，请重新注册");
						// This break leaves the status switch, so for doctorflag "3" the second
						// setUser call and the system chat session below are skipped.
						break;
					}
				}
				// This runs after navigation has started, because finish() does not stop the rest
				// of this method.
				SysCache.setUser(user);
				/*
				 * 添加系统会话
				 */
				if ("2".equals(ServiceConstant.APPFROM)) {
					// Only when APPFROM is "2", this adds one system session whose id is the user
					// id plus "_3_100"; for example, user 42 gives "42_3_100". The isExist check
					// stops a duplicate session being added on repeated logins.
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

		case TaskConstant.SAVE_POSITION:
			// Both outcomes only show the server's message. login() never starts a task with this
			// id.
			BaseResult base = (BaseResult) result;
			switch (base.getStatus()) {
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext, base.getMsg());
				break;
			case ServiceConstant.STATUS_SUCCESS:
				XtomToastUtil.showShortToast(mContext, base.getMsg());
				break;
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
