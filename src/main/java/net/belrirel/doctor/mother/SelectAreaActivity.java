/*
 * Lets the user pick one area from a list loaded once on creation with GET_GROUPTYPE_AREA for
 * parentid "0". The raw JSON items are kept in areas, and their name fields are shown in a plain
 * one-line list. Tapping a row returns that item's name and id as the name and id extras with
 * RESULT_OK, which MMotherInfoActivity saves as district_name and district_id.
 */
package net.belrirel.doctor.mother;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.doctor.BaseActivity;
import net.belrirel.doctor.R;
import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.MResult;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

/**
 * 选择地区，结果以name、id返回
 */
public class SelectAreaActivity extends BaseActivity {
	private TextView title;
	private Button left, right;
	private ListView listView;
	private String titlename;
	/**
	 * Replaced wholesale by the server result; row positions index straight into it.
	 */
	private ArrayList<JSONObject> areas = new ArrayList<JSONObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.m_activity_selectarea);
		super.onCreate(savedInstanceState);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("parentid", "0");
		RequestInformation information = RequestInformation.GET_GROUPTYPE_AREA;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<JSONObject>(jsonObject) {
					@Override
					public JSONObject parse(JSONObject jsonObject) {
						return jsonObject;
					}
				};
			}
		});
	}

	@Override
	protected void getExras() {
		titlename = mIntent.getStringExtra("titlename");
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		listView = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void setListener() {
		title.setText(titlename);
		right.setVisibility(View.INVISIBLE);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent();
				// optString gives an empty string when a field is missing, so the caller always
				// receives non-null extras.
				it.putExtra("name", areas.get(position).optString("name"));
				it.putExtra("id", areas.get(position).optString("id"));
				setResult(RESULT_OK, it);
				finish();
			}
		});
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		@SuppressWarnings("unchecked")
		MResult<JSONObject> mResult = (MResult<JSONObject>) result;
		// Names are added in the same order as areas, so a clicked row's position picks the
		// matching JSON item.
		areas = mResult.getObjects();
		ArrayList<String> names = new ArrayList<String>();
		for (JSONObject area : areas)
			names.add(area.optString("name"));
		listView.setAdapter(new ArrayAdapter<String>(mContext,
				android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		// A server-side failure leaves the list empty and shows the server's message; the screen
		// stays open.
		XtomToastUtil.showShortToast(mContext, result.getMsg());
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
