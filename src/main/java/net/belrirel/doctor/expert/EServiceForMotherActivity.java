/*
 * Lists the service records of the doctor whose id arrives as the "doctor_id" intent extra. It
 * sends E_GET_SERVICE_LIST with that id through the shared list screen and turns each returned
 * object into a row showing fee and date.
 */
package net.belrirel.doctor.expert;

import android.widget.BaseAdapter;

import java.util.HashMap;

import net.belrirel.doctor.constant.RequestInformation;

import org.json.JSONObject;

/**
 * 服务记录：医生(doctor_id)为妈咪提供的服务
 */
public class EServiceForMotherActivity extends EListActivity<HashMap<String, String>> {
	private String doctor_id;

	@Override
	protected void getExras() {
		doctor_id = mIntent.getStringExtra("doctor_id");
	}

	@Override
	protected void setListener() {
		super.setListener();
		title.setText("服务记录");
	}

	@Override
	protected RequestInformation request() {
		return RequestInformation.E_GET_SERVICE_LIST;
	}

	@Override
	protected void params(HashMap<String, String> params) {
		params.put("doctor_id", doctor_id);
	}

	@Override
	protected HashMap<String, String> parse(JSONObject jsonObject) {
		// optString gives an empty string for a missing key, so needfee "50" with regdate R shows
		// as "￥50  R", and a missing fee shows as "￥  R".
		return row(jsonObject, "￥" + jsonObject.optString("needfee") + "  " + jsonObject.optString("regdate"));
	}

	@Override
	protected BaseAdapter adapter() {
		return new Rows();
	}
}
