/*
 * Backs a settings screen: onCreate caches the host activity and current user, findView binds
 * widgets from rootView, and setListener fills in text and wires each control. Two server
 * requests, the update check and the logout, go out through getDataFromServer. Their replies come
 * back through the callback overrides at the end, each of which switches on the task id. Clearing
 * caches or chat history runs on a worker thread and reports back through ClearHandler. The local
 * sign-out in exit runs whether the logout request succeeds, fails, or finds no network.
 */
package net.belrirel.doctor.mother.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.baidu.android.pushservice.PushManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import net.belrirel.doctor.ActiveTimeListener;
import net.belrirel.doctor.BaseSetFragment;
import net.belrirel.doctor.BlackListActivity;
import net.belrirel.doctor.ChangeLoginPwdActivity;
import net.belrirel.doctor.FeedbackActivity;
import net.belrirel.doctor.LoginReplaceActivity;
import net.belrirel.doctor.R;
import net.belrirel.doctor.UpGrade;
import net.belrirel.doctor.baidupush.Utils;
import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.constant.ServiceConstant;
import net.belrirel.doctor.constant.TaskConstant;
import net.belrirel.doctor.db.ChatDBClient;
import net.belrirel.doctor.db.FirPagDBClient;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.MResult;
import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.model.entity.SysInfo;
import net.belrirel.doctor.model.entity.User;
import net.belrirel.doctor.mother.BothMainActivity;
import net.belrirel.doctor.util.BaseUtil;
import net.belrirel.doctor.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.image.cache.XtomImageCache;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;

public class MSetFragment extends BaseSetFragment {
	private Button btn_set_return;
	private Button btn_qchc_ltzx;
	private Button btn_yjfk;
	private Button btn_qchc;
	private Button btn_hmd;
	private Button btn_exit;
	
	private RelativeLayout layout_jcgx;
	private LinearLayout layout_password;
	
	private Activity ac;
	
	private TextView text_login;
	private TextView text_version;
	
	private ToggleButton toggleButton; 
	
	private UpGrade ug;
	private BothMainActivity activity;
	private User user;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ac=this.getActivity();
		// Both ac and activity point to the same host, which must be a BothMainActivity or this
		// cast throws a ClassCastException.
		activity=(BothMainActivity) this.getActivity();
		user = getUser();
		// The layout is set before super.onCreate, so it is already chosen when the base class's
		// onCreate runs.
		setContentView(R.layout.m_fragment_set);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void findView() {
		text_login = (TextView) rootView.findViewById(R.id.e_loginname);
		layout_password = (LinearLayout) rootView.findViewById(R.id.e_password);
		toggleButton = (ToggleButton) rootView.findViewById(R.id.togglebutton);
		layout_jcgx = (RelativeLayout)rootView.findViewById(R.id.e_jcgx);
		text_version = (TextView) rootView.findViewById(R.id.e_textview_jcgx);
		btn_yjfk = (Button) rootView.findViewById(R.id.e_yjfk);
		btn_qchc_ltzx = (Button)  rootView.findViewById(R.id.e_qchc_ltzx);
		btn_qchc = (Button)  rootView.findViewById(R.id.e_qchc);
		btn_hmd = (Button) rootView.findViewById(R.id.e_hmd);
		btn_exit = (Button) rootView.findViewById(R.id.button_exit);
		btn_set_return = (Button) rootView.findViewById(R.id.btn_set_return);
	}
	
	@Override
	protected void setListener() {
		setTitle("设置");
		if (this.getUser().getMobile().contains("#")) {
			String email=this.getUser().getMobile().replace("#", "@");
			text_login.setText(email);
		}else{
		    text_login.setText(this.getUser().getMobile());
		}
		
		
		log_i("XtomSharedPreferencesUtil.get(ac, automaticlogin)-"+XtomSharedPreferencesUtil.get(ac, "automaticlogin"));
		//处理开关状态
		if ("on".equals(XtomSharedPreferencesUtil.get(ac, "automaticlogin"))) {
			toggleButton.setChecked(true);
		}else{
			toggleButton.setChecked(false);
		}
		// Every flip saves "on" or "off", which the check above reads the next time the screen is
		// built.
		toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				log_i("onCheckedChanged"+XtomSharedPreferencesUtil.get(ac, "automaticlogin"));
				if (isChecked) {
					XtomSharedPreferencesUtil.save(ac, "automaticlogin", "on");
				}else{
					XtomSharedPreferencesUtil.save(ac, "automaticlogin", "off");
				}
			}
		});
		
		btn_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ac);
				View view = LayoutInflater.from(ac).inflate(
						R.layout.e_dialog_item, null);
				builder.setView(view);
				TextView textview = (TextView) view.findViewById(R.id.e_textview);
				textview.setText("确定退出当前登录?");
				// Only the positive button calls logout. Cancel just closes the dialog.
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						logout();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				builder.create().show();
			}
		});
		
		
		layout_password.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(ac,ChangeLoginPwdActivity.class);
				// The password screen receives the session token, the stored password, keytype "1"
				// and a title.
				it.putExtra("token", user.getToken());
				it.putExtra("password",user.getPassword());
				it.putExtra("keytype", "1");
				it.putExtra("title", "修改登录密码");
				ac.startActivity(it);
			}
		});
		
		// If the version name lookup throws, the label still shows the fallback "2.0.0".
		String lvn = "2.0.0";
		try {
			lvn = XtomBaseUtil.getAppVersionName(ac);
			text_version.setText("当前版本 ：" + lvn);
		} catch (PackageManager.NameNotFoundException e) {
			text_version.setText("当前版本 ：" + lvn);
		}
		
		btn_hmd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(ac,BlackListActivity.class);
				ac.startActivity(it);
			}
		});
		
		
		layout_jcgx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getInit();
			}
		});

		btn_yjfk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An analytics event is recorded before the feedback screen opens.
				MobclickAgent.onEvent(ac, "set_option");
				Intent it = new Intent(ac,FeedbackActivity.class);
				ac.startActivity(it);
				
			}
		});
		
		btn_qchc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 1 clears the image cache directly, without a confirmation step.
				clear(1);
			}
		});
		
		btn_qchc_ltzx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Chat history is cleared only after the confirmation dialog in showDialog is
				// accepted.
				showDialog();
			}
		});
		
		//返回
		btn_set_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(activity, "center");
				// Returns to the center screen by asking the host activity to swap fragments.
				activity.toogleFragment(MCenterFragment.class);
			}
		});

	}
	//退出登录
	private void logout(){
		((ActiveTimeListener)ac).saveTime();
		//停止百度Push服务
		PushManager.stopWork(getActivity().getApplicationContext());
		//设置未绑定
		Utils.setBind(getActivity().getApplicationContext(), false);
		// The active time is saved, push is stopped and the binding flag is cleared before the
		// request is sent, so these local steps happen no matter how the server answers. The
		// request carries only the user's token.
		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("token", user.getToken());
		RequestInformation information = RequestInformation.LOGIN_OUT;
		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject)
					throws DataParseException {
				return new BaseResult(jsonObject);
			}
		});
	}
	
	//清除聊天信息
	protected void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ac);   
	    View view = LayoutInflater.from(ac).inflate(R.layout.e_dialog_item, null);
	    TextView textview=(TextView) view.findViewById(R.id.e_textview);
	    textview.setText("确定要彻底删除所有聊天、咨询记录吗？");
	    textview.setTextColor(ac.getResources().getColor(R.color.white));
	    textview.setGravity(Gravity.CENTER_HORIZONTAL);
	    builder.setView(view);
	    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	            // Type 2 wipes both chat and consultation stores in clear.
	            clear(2);
	        }
	    });
	    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	            dialog.cancel();
	        }
	    });
	    builder.create();
	    builder.show();
		
	}

	// 清除图片缓存或历史对话
	private void clear(final int type) {
		// The Handler is created on the calling thread, which is the UI thread when reached from a
		// click. Its handleMessage therefore runs there, where the progress dialog and toast may
		// be touched, and not on the worker thread.
		final Handler handler = new ClearHandler(ac);
		XtomProcessDialog.show(ac,null);
		final ChatDBClient chatDBClient = ChatDBClient.get(ac);
		final FirPagDBClient firPagDBClient=FirPagDBClient.get(ac);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A type other than 1 or 2 deletes nothing but still sends the message, so the
				// progress dialog is dismissed.
				switch (type) {
				case 1:
					XtomImageCache.get(ac).deleteCache();
					break;
				case 2:
					chatDBClient.clear();
					firPagDBClient.clearTalk();
					break;
				}
				Message msg = handler.obtainMessage();
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * The class is static and takes the activity explicitly, so the handler holds no implicit
	 * reference to the fragment.
	 */
	private static class ClearHandler extends Handler {
		Activity ac;

		public ClearHandler(Activity ac) {
			this.ac = ac;
		}

		@Override
		public void handleMessage(Message msg) {
			// Runs once per clear, closing the progress dialog opened in clear and confirming
			// completion.
			XtomProcessDialog.cancel();
			XtomToastUtil.showShortToast(ac, "清除完成。");
			super.handleMessage(msg);
		}

	}

	private void getInit() {
		HashMap<String, String> params = new HashMap<String, String>();
		WifiManager wifi = (WifiManager) ac.getSystemService(Context.WIFI_SERVICE);
		// The request sends the device's Wi-Fi MAC address, the app version (or "1.0" if lookup
		// fails), the app source constant and devicetype "2".
		params.put("mac", wifi.getConnectionInfo().getMacAddress());
		String lastloginversion = "1.0";
		try {
			lastloginversion = XtomBaseUtil.getAppVersionName(ac);
		} catch (PackageManager.NameNotFoundException e) {
		}
		params.put("version", lastloginversion);
		params.put("appfrom", ServiceConstant.APPFROM);
		params.put("devicetype", "2");
		RequestInformation information = RequestInformation.GET_INIT;
		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject)
					throws DataParseException {
				// The reply is parsed as a list result whose items are built as SysInfo objects.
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
	protected void callBeforeDataBack(XtomNetTask netTask) {
		// Throughout these callbacks, GET_INIT is handled as the update check and LOGIN_OUT as the logout.
		switch (netTask.getId()) {
		case TaskConstant.GET_INIT:
			// The progress dialog opened here for either task is closed again in
			// callAfterDataBack.
			XtomProcessDialog.show(this.getActivity(),"正在检查更新");
			break;
		case TaskConstant.LOGIN_OUT:
			XtomProcessDialog.show(this.getActivity(),"正在退出登录");
			break;
						

		}
	}

	@Override
	protected void callAfterDataBack(XtomNetTask netTask) {
		switch (netTask.getId()) {
		case TaskConstant.GET_INIT:
		case TaskConstant.LOGIN_OUT:
			XtomProcessDialog.cancel();
			break;
		}

	}
	
	

	@Override
	protected void callBackForServerSuccess(XtomNetTask netTask,BaseResult result) {
		switch (netTask.getId()) {
		case TaskConstant.GET_INIT:
			MResult<SysInfo> sysResult=(MResult<SysInfo>)result;
			// The first SysInfo from the reply is cached globally in SysCache. Its android_version
			// is compared with the installed version name, passed in the order local then server.
			// If an update is needed the upgrade prompt opens; otherwise a toast reports the app
			// is current.
			SysInfo sys=sysResult.getObjects().get(0);
			SysCache.setSysInfo(sys);
			String lv = sys.getAndroid_version();
			String lvn = "2.0.0";
			try {
				lvn = XtomBaseUtil.getAppVersionName(ac);
			} catch (PackageManager.NameNotFoundException e) {
			}
			if (BaseUtil.isNeedUpDate(lvn, lv)) {
				up();
			} else {
				XtomToastUtil.showShortToast(ac, "当前已经是最新版本了哦！");
			}
			break;
		case TaskConstant.LOGIN_OUT:
			exit();
			break;

		}
	}
	
	public void up() {
		// The UpGrade helper is created on first use and reused on later checks.
		if (ug == null) {
			ug = new UpGrade(ac);
		}
		ug.alert();
	}
	
	//退出登陆
	private void exit(){
		// After BaseUtil.exit, the mobile value is remembered under "name" and "isStarted" is set
		// to "false" before the login screen starts.
		BaseUtil.exit(ac);
		XtomSharedPreferencesUtil.save(ac, "name", this.getUser().getMobile());
		XtomSharedPreferencesUtil.save(ac,"isStarted","false");
		Intent it = new Intent(ac,LoginReplaceActivity.class);
		startActivity(it);
	}

	@Override
	protected void callBackForServerFailed(XtomNetTask netTask,BaseResult result) {
		switch (netTask.getId()) {
		case TaskConstant.GET_INIT:
			XtomToastUtil.showShortToast(ac, "检查更新失败");
			break;
		case TaskConstant.LOGIN_OUT:
			// A failed logout reply still signs the user out locally.
			exit();
			break;
		}
	}
	
	

	@Override
	protected void noNetWork(int taskID) {
		switch (taskID) {
		case TaskConstant.GET_INIT:
			XtomToastUtil.showShortToast(ac, "检查更新失败");
			break;
		case TaskConstant.LOGIN_OUT:
			exit();
			break;

		}
		// The base class handling runs after this fragment's own reaction to the missing network.
		super.noNetWork(taskID);
	}

	@Override
	protected void callBackForGetDataFailed(int type, int taskID) {
		switch (taskID) {
		case TaskConstant.GET_INIT:
			XtomToastUtil.showShortToast(ac, "检查更新失败");
			break;
		// For logout, a failed data fetch also ends in the local exit, matching the other failure
		// paths.
		case TaskConstant.LOGIN_OUT:
			exit();
			break;

		}
	}
	
	
	

}
