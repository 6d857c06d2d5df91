/*
 * Provides a base fragment that sends each server response through one handler, forwarding
 * ordinary results to subclasses and recovering from expired sessions. Responses with error code
 * 200 are held in failedTasks, and the first one held triggers a background login using the mobile
 * and password stored in shared preferences. A successful LOGIN stores the user in SysCache and
 * resends every held task with the new token, then empties the queue. A LOGIN that is refused or
 * fails on the network drops the queue. The only difference from a plain fragment is that the
 * hosting activity is kept in a field for subclasses.
 */
package net.belrirel.doctor;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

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

import xtom.frame.XtomFragment;
import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomSharedPreferencesUtil;

public abstract  class BaseSetFragment extends XtomFragment {
	protected TextView titleTextView;
	protected ImageButton leftButton;
	/**
	 * Set at the start of onCreateView, before the inherited view setup runs, so subclass code
	 * during and after that call can use it.
	 */
	protected Activity activity;
	/**
	 * Queue of session-expired requests; null before first use and reset to null whenever the
	 * LOGIN task fails.
	 */
	private ArrayList<XtomNetTask> failedTasks;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		activity=getActivity();
		super.onCreateView(inflater, container, savedInstanceState);

		return rootView;
	}

	/**
	 * Returns whatever user SysCache holds; a successful re-login replaces it, so the token read
	 * here can change between calls.
	 */
	public User getUser() {
		return SysCache.getUser();
	}

	/**
	 * Finds text_title on first use and caches it; rootView must be inflated first, or this
	 * throws.
	 */
	public void setTitle(int title) {
		if (titleTextView == null) {
			titleTextView = (TextView) rootView.findViewById(R.id.text_title);
		}
		titleTextView.setText(title);
	}

	public void setTitle(String title) {
		if (titleTextView == null) {
			titleTextView = (TextView) rootView.findViewById(R.id.text_title);
		}
		titleTextView.setText(title);
	}
	@Override
	protected void callBackForGetDataSuccess(XtomNetTask netTask, Object result) {
		// The cast requires every task handled here to parse into a BaseResult.
		BaseResult baseResult = (BaseResult) result;
		switch (baseResult.getStatus()) {
			case ServiceConstant.STATUS_SUCCESS:
				if(netTask.getId()==TaskConstant.LOGIN){
					MResult<User> uResult = (MResult<User>) result;
					// The LOGIN task built in login() parses into MResult<User>; the first entry
					// is treated as the logged-in user.
					User user = uResult.getObjects().get(0);
					SysCache.setUser(user);
					// 重新登录后，用新的token重发之前失败的请求
					if (failedTasks != null && failedTasks.size() > 0) {
						for (XtomNetTask failedTask : failedTasks) {
							failedTask.getParams().put("token", user.getToken());
							getDataFromServer(failedTask);
						}
						failedTasks.clear();
						// Breaking here means the subclass is not told about a login that only
						// served to replay requests. With an empty queue, LOGIN falls through to
						// callBackForServerSuccess.
						break;
					}
				}
				callBackForServerSuccess(netTask, baseResult);
				break;
			case ServiceConstant.STATUS_FAILED:
				// 200 表示登录失效，先缓存请求再重新登录
				if (baseResult.getError_code()==200) {
					// The list is recreated lazily after a failed LOGIN has set it to null.
					failedTasks = failedTasks == null ? new ArrayList<XtomNetTask>() : failedTasks;
					failedTasks.add(netTask);
					// Later expiries while a login is already pending just join the queue. For
					// example, three 200 responses give sizes 1, 2 and 3, but only the first calls
					// login().
					if (failedTasks.size() <= 1) {
						login();
					}
				}else {
					// 重新登录被拒：清空缓存的请求，下次登录失效时再重新登录
					if (netTask.getId() == TaskConstant.LOGIN)
						failedTasks = null;
					// The subclass sees all failures except code 200.
					callBackForServerFailed(netTask, baseResult);
				}
				break;
			default:
				// Unknown statuses produce no callback.
				break;
		}
	}
	/**
	 * 登陆
	 */
	private void login() {

		HashMap<String, String> params = new HashMap<String, String>();
		// Stored credentials are read back from shared preferences; login depends on them having
		// been saved before.
		params.put("mobile", XtomSharedPreferencesUtil.get(getActivity(), "mobile"));
		params.put("password",XtomSharedPreferencesUtil.get(getActivity(), "password"));
		params.put("devicetype", "2");
		params.put("store_name", ServiceConstant.STORE_NAME);
		params.put("appfrom", ServiceConstant.APPFROM);
		params.put("mobile_type", Build.MODEL);
		String userid = Utils.getuid(getActivity().getApplicationContext());
		String channelid = Utils.getcid(getActivity().getApplicationContext());

		// Missing push ids are replaced with fixed placeholder values.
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
		// Used as-is if reading the version name throws.
		String lastloginversion = "1.0";
		try {
			// 当前应用的版本名称
			lastloginversion = XtomBaseUtil.getAppVersionName(getActivity());
		} catch (PackageManager.NameNotFoundException e) {
		}
		params.put("lastloginversion", lastloginversion);

		RequestInformation information = RequestInformation.LOGIN;
		// The nested parse builds User objects, giving the MResult<User> expected by the success
		// handler.
		getDataFromServer(new XtomNetTask(information.getTaskID(),information.getUrlPath(), params) {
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
		// When the LOGIN request fails on the network, the queued requests are discarded instead
		// of resent.
		if (netTask.getId() == TaskConstant.LOGIN)
			failedTasks = null;
		super.callBackForGetDataFailed(type, netTask);
	}
	@Override
	protected void noNetWork(XtomNetTask task) {
		if (task.getId() == TaskConstant.LOGIN)
			failedTasks = null;
		super.noNetWork(task);
	}
	/**
	 * Called for server-side failures other than code 200.
	 */
	protected abstract void callBackForServerFailed(XtomNetTask netTask, BaseResult result);
	/**
	 * Called for successes, except a LOGIN that replayed queued requests.
	 */
	protected abstract void callBackForServerSuccess(XtomNetTask netTask, BaseResult result);


}
