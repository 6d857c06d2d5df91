/*
 * Shows the user's balance. The cached figure from the logged-in user appears at once, then every
 * onResume asks the server for account details and replaces it with the sum of three fee fields.
 * When the screen is opened from a balance-change notice, onCreate also reports that notice as
 * read. The two buttons open the charge and charge-record screens, and coming back from them
 * refetches through onResume. Replies are told apart by task ID in the base-class callbacks.
 */
package net.belrirel.doctor.mother;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;

import net.belrirel.doctor.BaseActivity;
import net.belrirel.doctor.R;
import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.constant.TaskConstant;
import net.belrirel.doctor.expert.entity.AccountInfo;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.MResult;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

/**
 * 我的账户：余额，充值，充值记录
 */
public class MAccountActivity extends BaseActivity implements View.OnClickListener {
	private TextView title, balance;
	private Button left, right;
	/** 从余额变更通知进入时为该通知的id */
	private String keyid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.m_activity_account);
		super.onCreate(savedInstanceState);
		// Sent only when a keyid extra came with the launch, and only from onCreate, not on each
		// resume.
		if (!isNull(keyid))
			saveflag();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetched on every resume, not just on creation, so the figure is current after returning
		// from a charge screen.
		getAccount();
	}

	@Override
	protected void getExras() {
		keyid = mIntent.getStringExtra("keyid");
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		balance = (TextView) findViewById(R.id.m_textview_0);
	}

	@Override
	protected void setListener() {
		title.setText("我的账户");
		right.setVisibility(View.INVISIBLE);
		// Placeholder from the stored user until the GET_ACCOUNT reply overwrites it.
		balance.setText(getUser_2().getAccountfee());
		left.setOnClickListener(this);
		findViewById(R.id.m_button_0).setOnClickListener(this);
		findViewById(R.id.m_button_1).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_title_left:
			finish();
			break;
		case R.id.m_button_0:
			startActivity(new Intent(mContext, MChargeReplaceActivity.class));
			break;
		case R.id.m_button_1:
			startActivity(new Intent(mContext, MChargeRecordsActivity.class));
			break;
		}
	}

	private void getAccount() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		RequestInformation information = RequestInformation.GET_ACCOUNT;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<AccountInfo>(jsonObject) {
					@Override
					public AccountInfo parse(JSONObject jsonObject) throws DataParseException {
						return new AccountInfo(jsonObject);
					}
				};
			}
		});
	}

	// 标记余额变更通知为已读
	private void saveflag() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		// Sent together with the notice's keyid. The reply is parsed only as a BaseResult, and
		// none of the callbacks here act on its task ID.
		params.put("keytype", "1");
		params.put("keyid", keyid);
		RequestInformation information = RequestInformation.SAVE_LOOKFLAG;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new BaseResult(jsonObject);
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		// Only the balance request is handled, so the read-flag reply stops here.
		if (taskID != TaskConstant.GET_ACCOUNT)
			return;
		AccountInfo info = ((MResult<AccountInfo>) result).getObjects().get(0);
		// 余额为冻结、可提现、提现中三项之和
		double money = 0;
		// Blank fields count as zero, e.g. "10.5", "" and "2" sum to 12.5 and show as ￥12.5. A
		// whole total keeps a trailing .0 because the double is concatenated directly.
		for (String fee : new String[] { info.getBlockfee(), info.getWithdrawfee(), info.getCashingfee() })
			if (!isNull(fee))
				money += Double.parseDouble(fee);
		balance.setText("￥" + money);
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		// Failures of the read-flag request stay silent here and in the next callback.
		if (taskID == TaskConstant.GET_ACCOUNT)
			XtomToastUtil.showShortToast(mContext, result.getMsg());
	}

	@Override
	protected void callBackForGetDataFailed(int type, int taskID) {
		if (taskID == TaskConstant.GET_ACCOUNT)
			XtomToastUtil.showShortToast(mContext, "获取余额失败");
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
