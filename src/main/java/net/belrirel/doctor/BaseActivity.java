/*
 * Base screen that routes every network reply. The raw result first goes to the task-ID hook, and
 * then its status picks the success or failure hooks. A failure with error_code 200 queues the
 * task in failedTasks and, for the first queued task only, starts a background login with the
 * mobile and password kept in shared preferences. When that login succeeds, the cached user is
 * replaced and every queued task is sent again with the new token. A failed login, a network error
 * or no network drops the queue.
 */
package net.belrirel.doctor;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.doctor.baidupush.Utils;
import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.constant.ServiceConstant;
import net.belrirel.doctor.constant.TaskConstant;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.MResult;
import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.model.entity.User;

import org.json.JSONObject;

import xtom.frame.XtomActivity;
import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomSharedPreferencesUtil;

/**
 * 应用的基础Activity：按status分发服务器结果，登录失效(200)时重新登录并重发请求
 */
public abstract class BaseActivity extends XtomActivity {
	protected Intent mIntent;
	protected InputMethodManager mInputMethodManager;
	/** 日志标签 */
	protected String Tag;
	/**
	 * Requests refused with error_code 200 that wait for the re-login; null or empty means no
	 * re-login is running.
	 */
	private ArrayList<XtomNetTask> failedTasks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both are assigned before super.onCreate so they are ready for anything that runs inside
		// it.
		mIntent = getIntent();
		mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Returns the user held in SysCache, which is where every token sent by these screens comes
	 * from.
	 */
	public User getUser_2() {
		return SysCache.getUser();
	}

	@Override
	public void getDataFromServer(XtomNetTask task) {
		super.getDataFromServer(task);
	}

	/**
	 * 数据返回前隐藏内容，显示进度条
	 */
	protected void hideContentView() {
		View content = findViewById(R.id.layout);
		if (content != null)
			content.setVisibility(View.GONE);
		View progress = findViewById(R.id.progressbar);
		if (progress != null)
			progress.setVisibility(View.VISIBLE);
	}

	@Override
	protected void callBackForGetDataSuccess(XtomNetTask netTask, Object result) {
		// 原始结果先交给按任务号处理的回调，再按status分发
		callBackForGetDataSuccess(netTask.getId(), result);
		BaseResult baseResult = (BaseResult) result;
		switch (baseResult.getStatus()) {
		case ServiceConstant.STATUS_SUCCESS:
			// A LOGIN reply is handled as the re-login only while tasks are queued; otherwise it
			// reaches the subclass like any other success.
			if (netTask.getId() == TaskConstant.LOGIN && failedTasks != null && failedTasks.size() > 0) {
				// Expects the login reply to hold at least one user object.
				@SuppressWarnings("unchecked")
				User user = ((MResult<User>) result).getObjects().get(0);
				SysCache.setUser(user);
				// 重新登录后，用新的token重发之前失败的请求
				for (XtomNetTask failedTask : failedTasks) {
					// The old token in the task's own params map is overwritten before sending
					// again; e.g. two tasks queued during one re-login both go out with the same
					// new token.
					failedTask.getParams().put("token", user.getToken());
					getDataFromServer(failedTask);
				}
				// Clearing leaves the list non-null and empty, so the next 200 brings the size
				// back to one and starts a new login.
				failedTasks.clear();
				break;
			}
			callBackForServerSuccess(netTask.getId(), netTask, baseResult);
			break;
		case ServiceConstant.STATUS_FAILED:
			// 200 表示登录失效，先缓存请求再重新登录
			if (baseResult.getError_code() == 200) {
				failedTasks = failedTasks == null ? new ArrayList<XtomNetTask>() : failedTasks;
				failedTasks.add(netTask);
				// Only the first queued task starts login; tasks that fail while it is pending
				// just join the queue and are sent again with it.
				if (failedTasks.size() <= 1)
					login();
			} else {
				// 重新登录被拒：清空缓存的请求，下次登录失效时再重新登录
				if (netTask.getId() == TaskConstant.LOGIN)
					failedTasks = null;
				callBackForServerFailed(netTask.getId(), netTask, baseResult);
			}
			break;
		}
	}

	/**
	 * 登录
	 */
	private void login() {
		// Builds the login request from stored credentials and device data; empty push ids are
		// replaced by fixed placeholder values.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", XtomSharedPreferencesUtil.get(mContext, "mobile"));
		params.put("password", XtomSharedPreferencesUtil.get(mContext, "password"));
		params.put("devicetype", "2");
		params.put("store_name", ServiceConstant.STORE_NAME);
		params.put("appfrom", ServiceConstant.APPFROM);
		params.put("mobile_type", Build.MODEL);
		String userid = Utils.getuid(getApplicationContext());
		String channelid = Utils.getcid(getApplicationContext());
		params.put("deviceid", isNull(userid) ? "无" : userid);
		params.put("channel_id", isNull(channelid) ? "0" : channelid);
		// Used as the version if the package lookup throws.
		String lastloginversion = "1.0";
		try {
			lastloginversion = XtomBaseUtil.getAppVersionName(mContext);
		} catch (PackageManager.NameNotFoundException e) {
		}
		params.put("lastloginversion", lastloginversion);
		RequestInformation information = RequestInformation.LOGIN;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<User>(jsonObject) {
					@Override
					public User parse(JSONObject jsonObject) throws DataParseException {
						return new User(jsonObject);
					}
				};
			}
		});
	}

	// 重新登录因网络失败：同样清空缓存的请求
	@Override
	protected void callBackForGetDataFailed(int type, XtomNetTask netTask) {
		if (netTask.getId() == TaskConstant.LOGIN)
			failedTasks = null;
		// The failure hooks still run for the login task after its queue is dropped.
		super.callBackForGetDataFailed(type, netTask);
	}

	@Override
	protected void noNetWork(XtomNetTask task) {
		if (task.getId() == TaskConstant.LOGIN)
			failedTasks = null;
		super.noNetWork(task);
	}

	@Override
	protected void callBeforeDataBack(XtomNetTask netTask) {
		// Passes the framework's task callbacks on to the int-ID hooks that subclasses override.
		callBeforeDataBack(netTask.getId());
	}

	@Override
	protected void callAfterDataBack(XtomNetTask netTask) {
		callAfterDataBack(netTask.getId());
	}

	protected void callBeforeDataBack(int taskID) {
	}

	protected void callAfterDataBack(int taskID) {
	}

	/** 每个结果，不论status */
	protected void callBackForGetDataSuccess(int taskID, Object result) {
	}

	/**
	 * The three-argument hook drops the task and calls the two-argument one, so a subclass can
	 * override whichever it needs.
	 */
	protected void callBackForServerSuccess(int taskID, XtomNetTask netTask, BaseResult result) {
		callBackForServerSuccess(taskID, result);
	}

	protected void callBackForServerSuccess(int taskID, BaseResult result) {
	}

	/**
	 * Same chain as for success: a subclass may override either form of the failure hook.
	 */
	protected void callBackForServerFailed(int taskID, XtomNetTask netTask, BaseResult result) {
		callBackForServerFailed(taskID, result);
	}

	protected void callBackForServerFailed(int taskID, BaseResult result) {
	}
}
