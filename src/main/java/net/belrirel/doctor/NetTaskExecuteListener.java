/*
 * Sits between the network worker and the screens, checking the status of every parsed reply. A
 * failure with error code 200 queues the task and starts a silent re-login with the mobile number
 * and password kept in shared preferences. When that login succeeds, the cached user is replaced
 * and every queued task is re-run with the new token, then the queue is cleared. All other replies
 * go to the abstract onServerSuccess or onServerFailed.
 */
package net.belrirel.doctor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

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

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.net.XtomNetWorker;
import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomSharedPreferencesUtil;

public abstract class NetTaskExecuteListener extends XtomObject implements
		XtomNetWorker.OnTaskExecuteListener {
	/**
	 * Tasks waiting for a re-login. It is created lazily and set back to null when the login
	 * itself is refused, so the next failure starts a fresh login.
	 */
	private ArrayList<XtomNetTask> failedTasks;

	@SuppressWarnings("unchecked")
	@Override
	public void onExecuteSuccess(XtomNetWorker netWorker, XtomNetTask netTask,
			Object result) {
		BaseResult baseResult = (BaseResult) result;

		switch (baseResult.getStatus()) {

		case ServiceConstant.STATUS_FAILED:
			if (baseResult.getError_code() == 200) {
				if (failedTasks == null) {
					failedTasks = new ArrayList<XtomNetTask>();
				}
				failedTasks.add(netTask);
				// Only the first queued task sends a login; tasks that fail while it is pending
				// just join the queue.
				if (failedTasks.size() <=1) {
					login(netWorker);
				}
				break;
			}

			// 重新登录被拒：清空缓存的请求，下次登录失效时再重新登录
			if (netTask.getId() == TaskConstant.LOGIN)
				this.failedTasks = null;
			this.onServerFailed(netWorker, netTask, baseResult);
			break;
		case ServiceConstant.STATUS_SUCCESS:
			if (netTask.getId() == TaskConstant.LOGIN) {
				MResult<User> uResult = (MResult<User>) result;
				User user = uResult.getObjects().get(0);
				SysCache.setUser(user);
				// After a re-login the queued tasks are re-sent and the login reply is not
				// forwarded. A successful login with an empty queue goes to onServerSuccess.
				if (this.failedTasks != null && this.failedTasks.size() > 0) {
					for (XtomNetTask failedTask : this.failedTasks) {
						failedTask.getParams().put("token", user.getToken());
						netWorker.executeTask(failedTask);
					}
					this.failedTasks.clear();
					break;
				}
			}
			this.onServerSuccess(netWorker, netTask, baseResult);
			break;
		}
	}

	public abstract void onServerSuccess(XtomNetWorker netWorker,
			XtomNetTask netTask, Object result);

	public abstract void onServerFailed(XtomNetWorker netWorker,
			XtomNetTask netTask, Object result);

	private void login(XtomNetWorker netWorker) {
		Context context = netWorker.getContext();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile",
				XtomSharedPreferencesUtil.get(context, "mobile"));
		params.put("password",
				XtomSharedPreferencesUtil.get(context, "password"));


		params.put("devicetype", "2");
		
		params.put("store_name", ServiceConstant.STORE_NAME);
		params.put("appfrom", ServiceConstant.APPFROM);
		params.put("mobile_type", Build.MODEL);
		// 百度push的用户ID和通道ID
		String userid = Utils.getuid(context);
		String channelid = Utils.getcid(context);
		// Missing push ids are replaced by fixed placeholders, so the login always carries
		// deviceid and channel_id.
		if (isNull(userid)) {
			params.put("deviceid", "无");
		} else {
			params.put("deviceid", userid);
		}
		if (isNull(channelid)) {
			params.put("channel_id", "0");
		} else {
			params.put("channel_id", channelid);
		}
		// Falls back to "1.0" when the version name cannot be read.
		String lastloginversion = "1.0";
		try {
			lastloginversion = XtomBaseUtil.getAppVersionName(context);
		} catch (PackageManager.NameNotFoundException e) {
			// 保留默认版本号
		}
		params.put("lastloginversion", lastloginversion);
		
		RequestInformation information = RequestInformation.LOGIN;
		XtomNetTask task = new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), 
				params) {

			@Override
			public Object parse(JSONObject jsonObject)
					throws DataParseException {
				return new MResult<User>(jsonObject) {

					@Override
					public User parse(JSONObject jsonObject)
							throws DataParseException {
						return new User(jsonObject);
					}
				};
			}
		};
		netWorker.executeTask(task);
	}
	
}
