/*
 * Lists the follow-up applications for the signed-in doctor: EListActivity pages
 * E_GET_DR_TRACK_LIST, this class adds the doctor_id filter, turns each JSON item into an
 * ETrackListInfo and hands the shared list to ETrackListAdapter.
 */
package net.belrirel.doctor.expert;

import android.widget.BaseAdapter;

import java.util.HashMap;

import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.expert.adapter.ETrackListAdapter;
import net.belrirel.doctor.expert.entity.ETrackListInfo;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

/**
 * 医生收到的诊后跟踪申请
 */
public class EApplyTrackListActivity extends EListActivity<ETrackListInfo> {

	@Override
	protected void setListener() {
		super.setListener();
		title.setText("跟踪申请");
	}

	@Override
	protected RequestInformation request() {
		return RequestInformation.E_GET_DR_TRACK_LIST;
	}

	@Override
	protected void params(HashMap<String, String> params) {
		// The doctor id comes from getUser_2, added beside the token and page that EListActivity
		// puts in.
		params.put("doctor_id", getUser_2().getId());
	}

	@Override
	protected ETrackListInfo parse(JSONObject jsonObject) throws DataParseException {
		return new ETrackListInfo(jsonObject);
	}

	@Override
	protected BaseAdapter adapter() {
		return new ETrackListAdapter(mContext, list);
	}
}
