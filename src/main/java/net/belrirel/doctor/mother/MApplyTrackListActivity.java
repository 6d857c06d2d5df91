/*
 * Lists the follow-up requests the signed-in user has sent by filling in EListActivity's hooks:
 * the request to call, its extra parameter, how each JSON item becomes an ETrackListInfo, and the
 * adapter that draws the shared list.
 */
package net.belrirel.doctor.mother;

import android.widget.BaseAdapter;

import java.util.HashMap;

import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.expert.EListActivity;
import net.belrirel.doctor.expert.adapter.ETrackListAdapter;
import net.belrirel.doctor.expert.entity.ETrackListInfo;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

/**
 * 妈咪发出的诊后跟踪申请
 */
public class MApplyTrackListActivity extends EListActivity<ETrackListInfo> {

	@Override
	protected void setListener() {
		super.setListener();
		title.setText("我的跟踪申请");
	}

	@Override
	protected RequestInformation request() {
		return RequestInformation.M_GET_TRACK_LIST;
	}

	@Override
	protected void params(HashMap<String, String> params) {
		// Narrows the list to the current user's own id, sent as client_id.
		params.put("client_id", getUser_2().getId());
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
