/*
 * Lists bought services with price and expiry, and for the user's own list gives each row a use
 * button. The state for one use flow lives in fields shared with the host activity. The button
 * sets current and servicekind, and the host sets doctordept before calling newDialog. newDialog
 * and startSiLiao both read current, so they must follow a button tap. Both requests go through
 * BaseActivity.getDataFromServer, so their results reach the host, not this adapter.
 */
package net.belrirel.doctor.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.doctor.BaseActivity;
import net.belrirel.doctor.ChatSiliaoActivity;
import net.belrirel.doctor.R;
import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.MResult;
import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.model.entity.MotherServiceDetailInfo;
import net.belrirel.doctor.mother.model.entity.MotherBuyServiceInfo;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;

/**
 * 妈咪购买的服务列表。自己的服务可"使用"：先查服务状态(GET_SERVICE_STATUS)，宿主选科室后调newDialog填写问题
 * 并保存服务明细(M_SAVE_SERVICE_DETAIL)，宿主拿到packdetail_id后非电话服务(servicekind不为1)用startSiLiao进入私聊
 */
public class MotherAllServiceListAdapter extends BaseAdapter {
	private ArrayList<MotherServiceDetailInfo> services;
	/**
	 * When false, the use button is hidden on every row.
	 */
	private boolean isSelf;
	/** 正在使用的服务 */
	private MotherServiceDetailInfo current;
	/**
	 * Set by the host before newDialog; used as the dialog title and sent with the question.
	 */
	public String doctordept;
	public String packdetail_id;
	/**
	 * Copied from the tapped service and sent by newDialog.
	 */
	public String servicekind;

	public MotherAllServiceListAdapter(Context context, ArrayList<MotherServiceDetailInfo> services, boolean isSelf,
			String keytype) {
		super(context);
		this.services = services;
		this.isSelf = isSelf;
	}

	@Override
	public int getCount() {
		return isEmpty() ? 1 : services.size();
	}

	@Override
	public boolean isEmpty() {
		return services == null || services.size() == 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isEmpty())
			return getEmptyView(parent);
		// A view without R.id.button, such as the placeholder, is not reused.
		if (convertView == null || convertView.findViewById(R.id.button) == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.m_listitem_service, null);
		final MotherServiceDetailInfo info = services.get(position);
		((TextView) convertView.findViewById(R.id.m_textview_0)).setText(info.getPacktype());
		((TextView) convertView.findViewById(R.id.m_textview_1)).setText("￥" + (isNull(info.getNeedfee()) ? "0" : info.getNeedfee()));
		((TextView) convertView.findViewById(R.id.m_textview_2)).setText(isNull(info.getEnddate()) ? "" : info.getEnddate() + " 到期");
		View use = convertView.findViewById(R.id.button);
		use.setVisibility(isSelf ? View.VISIBLE : View.GONE);
		use.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Kept for newDialog and startSiLiao, which the host calls later.
				current = info;
				servicekind = info.getServicekind();
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("token", SysCache.getUser().getToken());
				params.put("keyid", info.getId());
				params.put("doctor_id", info.getDoctor_id());
				// Passing false makes the response parse as a plain BaseResult.
				send(RequestInformation.GET_SERVICE_STATUS, params, false);
			}
		});
		return convertView;
	}

	/**
	 * 填写问题，保存服务明细
	 */
	public void newDialog() {
		final EditText editText = new EditText(mContext);
		editText.setHint("请描述您的问题");
		new AlertDialog.Builder(mContext).setTitle(doctordept).setView(editText)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("token", SysCache.getUser().getToken());
						params.put("packshow_id", current.getId());
						params.put("servicekind", servicekind);
						params.put("doctordept", doctordept);
						// The text is trimmed, and the request is sent whatever its length.
						params.put("content", editText.getText().toString().trim());
						// Passing true makes the response parse as a list of MotherBuyServiceInfo.
						send(RequestInformation.M_SAVE_SERVICE_DETAIL, params, true);
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * 进入与医生的服务私聊
	 */
	public void startSiLiao(String packdetail_id, String servicekind) {
		// The doctor comes from current, while the kind and detail id come from the arguments
		// rather than the fields.
		Intent it = new Intent(mContext, ChatSiliaoActivity.class);
		it.putExtra("client_id", current.getDoctor_id());
		it.putExtra("chatservice_type", servicekind);
		it.putExtra("packdetail_id", packdetail_id);
		mContext.startActivity(it);
	}

	/**
	 * detail only picks the parser; both requests go through the host activity, which receives the
	 * result.
	 */
	private void send(RequestInformation information, HashMap<String, String> params, final boolean detail) {
		((BaseActivity) mContext).getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				if (!detail)
					return new BaseResult(jsonObject);
				return new MResult<MotherBuyServiceInfo>(jsonObject) {
					@Override
					public MotherBuyServiceInfo parse(JSONObject jsonObject) throws DataParseException {
						return new MotherBuyServiceInfo(jsonObject);
					}
				};
			}
		});
	}
}
