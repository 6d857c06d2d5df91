/*
 * Extends the mother home page for a doctor. The header comes from the parent, the second line is
 * rebuilt from doctor fields, and after every homepage reply a second request fetches the doctor's
 * service packs. Pack rows are rebuilt from scratch each time. When the viewer may sign, tapping a
 * row opens the payment screen for a result, and a successful result's message is toasted.
 */
package net.belrirel.doctor.mother;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import net.belrirel.doctor.R;
import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.constant.TaskConstant;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.MResult;
import net.belrirel.doctor.model.entity.User;
import net.belrirel.doctor.mother.model.entity.MPackTypeInfo;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

/**
 * 医生主页：妈咪主页的内容，加上医生的签约服务包；妈咪点服务包去支付签约
 */
public class MDoctorHomePageActivity extends MMotherHomePageActivity {
	/**
	 * Static fields are not overridden, so this flag is separate from
	 * MMotherHomePageActivity.isNeedFresh. The takeFresh below reads and clears this one; setting
	 * the parent's flag does not refresh this screen.
	 */
	public static boolean isNeedFresh;

	@Override
	protected boolean takeFresh() {
		boolean fresh = isNeedFresh;
		isNeedFresh = false;
		return fresh;
	}

	@Override
	protected void setListener() {
		super.setListener();
		title.setText(isSelf ? "我的主页" : "医生主页");
	}

	@Override
	protected String describe(User user) {
		// Each blank part is skipped, e.g. dept "A", level "B", no hospital and skills "C" give "A
		// B \n擅长:C".
		return (isNull(user.getDoctordept()) ? "" : user.getDoctordept() + " ") + (isNull(user.getDoctorlevel()) ? "" : user.getDoctorlevel() + " ")
				+ (isNull(user.getDoctorhospital()) ? "" : user.getDoctorhospital())
				+ (isNull(user.getDoctorskills()) ? "" : "\n擅长:" + user.getDoctorskills());
	}

	private void getPackList() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("client_id", client_id);
		RequestInformation information = RequestInformation.GET_PACKTYPE_LIST;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<MPackTypeInfo>(jsonObject) {
					@Override
					public MPackTypeInfo parse(JSONObject jsonObject) throws DataParseException {
						return new MPackTypeInfo(jsonObject);
					}
				};
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		// The parent fills the header first and ignores the pack-list task.
		super.callBackForServerSuccess(taskID, result);
		if (taskID == TaskConstant.GET_HOMEPAGE) {
			// Chained so the pack list reloads whenever the homepage does, including refreshes
			// from onResume.
			getPackList();
			return;
		}
		if (taskID != TaskConstant.GET_PACKTYPE_LIST)
			return;
		findViewById(R.id.m_textview_3).setVisibility(View.VISIBLE);
		LinearLayout packs = (LinearLayout) findViewById(R.id.m_layout_pack);
		// Cleared so a repeated reply does not stack duplicate rows.
		packs.removeAllViews();
		// 只有妈咪才能签约
		boolean canSign = !isSelf && "1".equals(getUser_2().getClienttype());
		for (final MPackTypeInfo pack : ((MResult<MPackTypeInfo>) result).getObjects()) {
			// Inflated against packs without attaching, so the row gets that container's layout
			// params before addView.
			View row = LayoutInflater.from(mContext).inflate(R.layout.m_listitem_record, packs, false);
			((TextView) row.findViewById(R.id.m_textview_0)).setText(pack.getPacktype());
			((TextView) row.findViewById(R.id.m_textview_1)).setText("￥" + pack.getFee());
			((TextView) row.findViewById(R.id.m_textview_2)).setText(pack.getContent());
			if (canSign)
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(mContext, MPayActivity.class);
						it.putExtra("fee", pack.getFee());
						it.putExtra("doctor_id", client_id);
						it.putExtra("packtype", pack.getPacktype());
						// The layout id doubles as the request code that onActivityResult matches.
						startActivityForResult(it, R.id.m_layout_pack);
					}
				});
			packs.addView(row);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A toast appears only for RESULT_OK with data; a cancelled payment is silent.
		if (requestCode == R.id.m_layout_pack && resultCode == RESULT_OK && data != null)
			XtomToastUtil.showShortToast(mContext, data.getStringExtra("sign"));
	}
}
