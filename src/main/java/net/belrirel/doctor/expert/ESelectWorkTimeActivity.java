/*
 * Shows and edits the weekly clinic schedule. findView turns the doctorserv string from the intent
 * into 14 checkboxes, one row per day, and save turns them back into a string of the same shape
 * for E_SAVE_SERVICE_TABLE. Editing and the save button depend on flag, and a successful save
 * returns RESULT_OK and closes the screen.
 */
package net.belrirel.doctor.expert;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import net.belrirel.doctor.BaseActivity;
import net.belrirel.doctor.R;
import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

/**
 * 门诊时间：doctorserv 为一周14个时段(周一上午、周一下午……周日下午)，每位'1'出诊、'0'不出诊。
 * flag 为"1"时可修改，保存用 E_SAVE_SERVICE_TABLE
 */
public class ESelectWorkTimeActivity extends BaseActivity {
	private static final String[] DAYS = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
	private String client_id, doctorserv, flag;
	/**
	 * boxes[i] matches character i of doctorserv: even indexes are mornings, odd ones afternoons.
	 */
	private CheckBox[] boxes = new CheckBox[14];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.e_activity_selectworktime);
		super.onCreate(savedInstanceState);
	}

	private void save() {
		StringBuilder serv = new StringBuilder();
		// Box order gives the string, e.g. only Monday morning and Tuesday afternoon checked gives
		// "10010000000000".
		for (CheckBox box : boxes)
			serv.append(box.isChecked() ? '1' : '0');
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("client_id", client_id);
		params.put("doctorserv", serv.toString());
		RequestInformation information = RequestInformation.E_SAVE_SERVICE_TABLE;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new BaseResult(jsonObject);
			}
		});
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		XtomToastUtil.showShortToast(mContext, "保存成功");
		// RESULT_OK tells the caller the schedule was saved.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		XtomToastUtil.showShortToast(mContext, result.getMsg());
	}

	@Override
	protected void callBeforeDataBack(int taskID) {
		XtomProcessDialog.show(mContext, "正在保存...");
	}

	@Override
	protected void callAfterDataBack(int taskID) {
		XtomProcessDialog.cancel();
	}

	@Override
	protected void getExras() {
		client_id = mIntent.getStringExtra("client_id");
		doctorserv = mIntent.getStringExtra("doctorserv");
		flag = mIntent.getStringExtra("flag");
	}

	@Override
	protected void findView() {
		LinearLayout table = (LinearLayout) findViewById(R.id.e_layout1);
		for (int i = 0; i < 14; i++) {
			// A new row with its day label starts at each even index; rows are found again by i /
			// 2, so e_layout1 must hold no other children before them.
			if (i % 2 == 0) {
				LinearLayout row = new LinearLayout(mContext);
				TextView day = new TextView(mContext);
				// e.g. i = 5 uses DAYS[2], and since 5 is odd it is that day's afternoon box.
				day.setText(DAYS[i / 2]);
				row.addView(day, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				table.addView(row);
			}
			boxes[i] = new CheckBox(mContext);
			boxes[i].setText(i % 2 == 0 ? "上午" : "下午");
			// A null or short doctorserv leaves the missing slots unchecked instead of failing.
			boxes[i].setChecked(doctorserv != null && doctorserv.length() > i && doctorserv.charAt(i) == '1');
			// Boxes are editable only when flag is "1"; otherwise the schedule is read-only.
			boxes[i].setEnabled("1".equals(flag));
			((LinearLayout) table.getChildAt(i / 2)).addView(boxes[i], new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
	}

	@Override
	protected void setListener() {
		((TextView) findViewById(R.id.text_title)).setText("门诊时间");
		findViewById(R.id.button_title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button right = (Button) findViewById(R.id.button_title_right);
		right.setText("保存");
		// Save is hidden but keeps its space when flag is not "1", matching the disabled boxes.
		right.setVisibility("1".equals(flag) ? View.VISIBLE : View.INVISIBLE);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}
}
