/*
 * Shows a mother's profile (nickname, age, district, status and avatar), fetched with GET_INFOR on
 * creation and keyed by the client_id and keytype extras. When that id is the logged-in user's
 * own, the nickname, age and district rows become tappable. Each opens an editor for a result, and
 * onActivityResult turns the returned value into an M_SAVE request carrying only that one field. A
 * successful save calls getInfor again, so the rows redraw from the server. Both tasks share the
 * progress dialog and the failure toasts, which pick their text by task ID.
 */
package net.belrirel.doctor.mother;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;

import net.belrirel.doctor.BaseActivity;
import net.belrirel.doctor.BaseImageTask;
import net.belrirel.doctor.R;
import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.constant.TaskConstant;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.MResult;
import net.belrirel.doctor.model.entity.User;
import net.belrirel.doctor.mother.model.entity.MMotherInfo;
import net.belrirel.doctor.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

/**
 * 妈咪资料：自己的资料可修改昵称、年龄、地区
 */
public class MMotherInfoActivity extends BaseActivity implements View.OnClickListener {
	private TextView title, nickname, age, district, section;
	private Button left, right;
	private ImageView avatar;
	/**
	 * client_id is both the profile requested (sent as keyid) and the id compared with the current
	 * user to decide editability; keytype is sent as given, or "1" when isNull reports it absent.
	 */
	private String client_id, keytype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.m_activity_motherinfo);
		super.onCreate(savedInstanceState);
		getInfor();
	}

	@Override
	protected void getExras() {
		client_id = mIntent.getStringExtra("client_id");
		keytype = mIntent.getStringExtra("keytype");
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		avatar = (ImageView) findViewById(R.id.imageview);
		nickname = (TextView) findViewById(R.id.m_textview_0);
		age = (TextView) findViewById(R.id.m_textview_1);
		district = (TextView) findViewById(R.id.m_textview_2);
		section = (TextView) findViewById(R.id.m_textview_3);
	}

	@Override
	protected void setListener() {
		title.setText("妈咪资料");
		right.setVisibility(View.INVISIBLE);
		left.setOnClickListener(this);
		// Editing is enabled only for one's own profile; for anyone else the three rows get no
		// listener and stay read-only, and the status row is never editable.
		if (getUser_2().getId().equals(client_id)) {
			nickname.setOnClickListener(this);
			age.setOnClickListener(this);
			district.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_title_left:
			finish();
			break;
		case R.id.m_textview_0:
			input("妈咪昵称", R.id.m_textview_0);
			break;
		case R.id.m_textview_1:
			// The age row uses R.id.m_button_1 as its request code because MSetInfoInputActivity
			// treats exactly that code as a birth-date pick and returns yyyy-MM-dd instead of free
			// text; onActivityResult maps the same code to the birthday field.
			input("妈咪年龄", R.id.m_button_1);
			break;
		case R.id.m_textview_2:
			Intent it = new Intent(mContext, SelectAreaActivity.class);
			it.putExtra("titlename", "地区");
			it.putExtra("grouptype_name", "地区");
			// The area picker replies with name and id extras rather than backdata, so its result
			// gets its own case below.
			startActivityForResult(it, R.id.m_textview_2);
			break;
		}
	}

	/**
	 * The request code also travels as an extra so the input screen can choose between a text box
	 * and a date picker.
	 */
	private void input(String name, int requestCode) {
		Intent it = new Intent(mContext, MSetInfoInputActivity.class);
		it.putExtra("name", name);
		it.putExtra("token", getUser_2().getToken());
		it.putExtra("requestCode", requestCode);
		startActivityForResult(it, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or empty returns send nothing.
		if (resultCode != RESULT_OK || data == null)
			return;
		HashMap<String, String> params = new HashMap<String, String>();
		switch (requestCode) {
		case R.id.m_textview_0:
			params.put("nickname", data.getStringExtra("backdata"));
			break;
		case R.id.m_button_1:
			params.put("birthday", data.getStringExtra("backdata"));
			break;
		case R.id.m_textview_2:
			params.put("district_name", data.getStringExtra("name"));
			params.put("district_id", data.getStringExtra("id"));
			break;
		// Any other request code returns before a request is built, so no save goes out.
		default:
			return;
		}
		// The token is added after the switch so every save carries it, whichever single field
		// changed.
		params.put("token", getUser_2().getToken());
		RequestInformation information = RequestInformation.M_SAVE;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new BaseResult(jsonObject);
			}
		});
	}

	private void getInfor() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("keytype", isNull(keytype) ? "1" : keytype);
		params.put("keyid", client_id);
		RequestInformation information = RequestInformation.GET_INFOR;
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

	/** 年龄：有生日(yyyy-MM-dd)时按年份算，否则用服务器的age */
	static String ageOf(User user) {
		// Only the four leading digits count: the age is the current calendar year minus the birth
		// year, with month and day ignored. A birthday not starting with four digits falls back to
		// the server's age, and a null or empty age gives an empty string rather than a bare 岁.
		String birthday = user.getBirthday();
		if (birthday != null && birthday.matches("\\d{4}.*"))
			return (Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(birthday.substring(0, 4))) + "岁";
		return user.getAge() == null || user.getAge().length() == 0 ? "" : user.getAge() + "岁";
	}

	@Override
	protected void callBeforeDataBack(int taskID) {
		XtomProcessDialog.show(mContext, taskID == TaskConstant.M_SAVE ? "正在保存" : "正在获取信息...");
	}

	@Override
	protected void callAfterDataBack(int taskID) {
		XtomProcessDialog.cancel();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_INFOR:
			// Only the first parsed object is displayed.
			MMotherInfo info = ((MResult<MMotherInfo>) result).getObjects().get(0);
			nickname.setText("昵称 : " + info.getNickname());
			age.setText("年龄 : " + ageOf(info));
			// District and status show an empty value instead of null text when isNull reports
			// them blank.
			district.setText("地区 : " + (isNull(info.getDistrict_name()) ? "" : info.getDistrict_name()));
			section.setText("状态 : " + (isNull(info.getSectionname()) ? "" : info.getSectionname()));
			try {
				imageWorker.loadImage(new BaseImageTask(avatar, new URL(info.getAvatar()), mContext));
			} catch (MalformedURLException e) {
				avatar.setImageResource(R.drawable.img_wu);
			}
			break;
		case TaskConstant.M_SAVE:
			XtomToastUtil.showShortToast(mContext, "保存成功");
			// Fetching again after a save refreshes every row, including an age derived from a
			// changed birthday.
			getInfor();
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		XtomToastUtil.showShortToast(mContext, result.getMsg());
	}

	@Override
	protected void callBackForGetDataFailed(int type, int taskID) {
		XtomToastUtil.showShortToast(mContext, taskID == TaskConstant.M_SAVE ? "保存失败" : "获取数据失败啦");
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
