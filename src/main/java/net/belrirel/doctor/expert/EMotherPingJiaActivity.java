/*
 * Lists the reviews a doctor received: client_id from the intent becomes doctor_id for
 * GET_REPLY_LIST1, and each review becomes a row with the reviewer in t1 and the content with its
 * regdate on a second line.
 */
package net.belrirel.doctor.expert;

import android.widget.BaseAdapter;

import java.util.HashMap;

import net.belrirel.doctor.constant.RequestInformation;

import org.json.JSONObject;

/**
 * 妈咪评价：医生(client_id)收到的评价
 */
public class EMotherPingJiaActivity extends EListActivity<HashMap<String, String>> {
	private String client_id;

	@Override
	protected void getExras() {
		// Set once from the intent and sent by params with every page request.
		client_id = mIntent.getStringExtra("client_id");
	}

	@Override
	protected void setListener() {
		super.setListener();
		title.setText("妈咪评价");
	}

	@Override
	protected RequestInformation request() {
		return RequestInformation.GET_REPLY_LIST1;
	}

	@Override
	protected void params(HashMap<String, String> params) {
		params.put("doctor_id", client_id);
	}

	@Override
	protected HashMap<String, String> parse(JSONObject jsonObject) {
		return row(jsonObject, jsonObject.optString("content") + "\n" + jsonObject.optString("regdate"));
	}

	@Override
	protected BaseAdapter adapter() {
		return new Rows();
	}
}
