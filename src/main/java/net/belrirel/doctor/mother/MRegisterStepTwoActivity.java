/*
 * Finishes a mother's sign-up as a chain of server calls, each started from the success callback
 * of the one before. The chain runs REG with the mobile, password and temporary token from the
 * previous screen, then one UPLOAD_FILE per chosen avatar image sent one at a time, then M_SAVE
 * with the profile and chosen stage, and finally LOGIN. After REG, its returned token replaces the
 * temporary one for every later call. A successful login stores the credentials, caches the user,
 * calls ChatService.login, finishes all activities and opens BothMainActivity. A server failure at
 * any step shows its message and stops the chain, since nothing then calls next.
 */
package net.belrirel.doctor.mother;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.doctor.BaseActivity;
import net.belrirel.doctor.R;
import net.belrirel.doctor.chat.ChatService;
import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.constant.ServiceConstant;
import net.belrirel.doctor.constant.TaskConstant;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.MResult;
import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.model.entity.User;
import net.belrirel.doctor.mother.model.entity.MImageParcelable;
import net.belrirel.doctor.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.XtomActivityManager;
import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;

/**
 * 孕妈注册第二步：选择孕期，注册、上传头像、保存资料，再登录
 */
public class MRegisterStepTwoActivity extends BaseActivity {
	private TextView title, summary;
	private Button left, right, button;
	private RadioGroup group;
	/**
	 * token starts as the temporary token from the intent and is overwritten by the one REG
	 * returns; sectionname is the text of the checked radio button.
	 */
	private String token, linkmobile, nickname, birthday, district, city_id, password, sectionname;
	private ArrayList<MImageParcelable> avators;
	private String avatar;
	/**
	 * Count of avatars already uploaded; it is both the index of the next file and its orderby
	 * value.
	 */
	private int uploaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.m_activity_registerstep2);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void getExras() {
		token = mIntent.getStringExtra("token");
		avators = mIntent.getParcelableArrayListExtra("mother_avator");
		linkmobile = mIntent.getStringExtra("linkmoblie");
		nickname = mIntent.getStringExtra("nickname");
		birthday = mIntent.getStringExtra("birthday");
		district = mIntent.getStringExtra("district");
		city_id = mIntent.getStringExtra("city_id");
		password = mIntent.getStringExtra("password");
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		summary = (TextView) findViewById(R.id.textview);
		group = (RadioGroup) findViewById(R.id.radiogroup);
		button = (Button) findViewById(R.id.button);
	}

	@Override
	protected void setListener() {
		title.setText("完善资料");
		right.setVisibility(View.INVISIBLE);
		summary.setText(nickname + "  " + birthday + "  " + district);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing checked, getCheckedRadioButtonId gives -1 and findViewById returns
				// null, so registration is refused until a stage is chosen.
				RadioButton checked = (RadioButton) findViewById(group.getCheckedRadioButtonId());
				if (checked == null) {
					XtomToastUtil.showShortToast(mContext, "请选择您目前的阶段");
					return;
				}
				sectionname = checked.getText().toString();
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("mobile", linkmobile);
				params.put("password", password);
				params.put("clienttype", "1");
				params.put("temp_token", token);
				send(RequestInformation.REG, params, null);
			}
		});
	}

	/**
	 * 发送请求，结果的每项保留为JSONObject
	 */
	private void send(RequestInformation information, HashMap<String, String> params,
			HashMap<String, String> files) {
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params, files) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				// Each item stays a raw JSONObject, so every step reads only the fields it needs
				// with optString.
				return new MResult<JSONObject>(jsonObject) {
					@Override
					public JSONObject parse(JSONObject jsonObject) {
						return jsonObject;
					}
				};
			}
		});
	}

	/**
	 * 依次上传头像，全部上传后保存资料
	 */
	private void next() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		// With three images, uploaded goes 0, 1, 2, giving three UPLOAD_FILE calls with orderby
		// "0", "1" and "2". The fourth call of next finds uploaded equal to the size and sends
		// M_SAVE. A null or empty list goes straight to M_SAVE.
		if (avators != null && uploaded < avators.size()) {
			params.put("keytype", "1");
			params.put("orderby", String.valueOf(uploaded));
			HashMap<String, String> files = new HashMap<String, String>();
			files.put("temp_file", avators.get(uploaded).getLocalpath());
			send(RequestInformation.UPLOAD_FILE, params, files);
			return;
		}
		params.put("nickname", nickname);
		params.put("birthday", birthday);
		params.put("district_name", district);
		params.put("district_id", city_id);
		params.put("sectionname", sectionname);
		// avatar is set only by the first upload, so without images the save omits the field.
		if (avatar != null)
			params.put("avatar", avatar);
		send(RequestInformation.M_SAVE, params, null);
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		try {
			success(taskID, result);
		} catch (DataParseException e) {
			XtomToastUtil.showShortToast(mContext, "注册失败");
		}
	}

	private void success(int taskID, BaseResult result) throws DataParseException {
		@SuppressWarnings("unchecked")
		ArrayList<JSONObject> infor = ((MResult<JSONObject>) result).getObjects();
		switch (taskID) {
		case TaskConstant.REG:
			token = infor.get(0).optString("token");
			next();
			break;
		case TaskConstant.UPLOAD_FILE:
			// The post-increment compares the old count, so only the first uploaded image's imgurl
			// becomes the avatar; later uploads only advance the counter.
			if (uploaded++ == 0)
				avatar = infor.get(0).optString("imgurl");
			next();
			break;
		case TaskConstant.M_SAVE:
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("mobile", linkmobile);
			params.put("password", password);
			params.put("devicetype", "2");
			params.put("appfrom", ServiceConstant.APPFROM);
			params.put("mobile_type", Build.MODEL);
			send(RequestInformation.LOGIN, params, null);
			break;
		case TaskConstant.LOGIN:
			XtomSharedPreferencesUtil.save(mContext, "mobile", linkmobile);
			XtomSharedPreferencesUtil.save(mContext, "password", password);
			// Mobile, password and the on flag are stored under these keys for automatic login on
			// later launches.
			XtomSharedPreferencesUtil.save(mContext, "automaticlogin", "on");
			User user = new User(infor.get(0));
			SysCache.setUser(user);
			ChatService.login(user);
			// Finishing all activities before starting the main screen leaves no registration page
			// behind it.
			XtomActivityManager.finishAll();
			startActivity(new Intent(mContext, BothMainActivity.class));
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		XtomToastUtil.showShortToast(mContext, result.getMsg());
	}

	@Override
	protected void callBeforeDataBack(int taskID) {
		// The same registering message covers every step of the chain.
		XtomProcessDialog.show(mContext, R.string.registering);
	}

	@Override
	protected void callAfterDataBack(int taskID) {
		XtomProcessDialog.cancel();
	}

	@Override
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}
}
