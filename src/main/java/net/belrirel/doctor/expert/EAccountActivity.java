/*
 * Account screen built on EListActivity. The list shows withdraw records for the current client, a
 * non-clickable header shows balances from GET_ACCOUNT, and the title button opens a form that
 * posts SAVE_WITHDRAW. After a successful withdraw request both the balance and page 0 of the list
 * are requested again, so the header and the records are refreshed together.
 */
package net.belrirel.doctor.expert;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.constant.TaskConstant;
import net.belrirel.doctor.expert.adapter.EWithDrawListAdapter;
import net.belrirel.doctor.expert.entity.AccountInfo;
import net.belrirel.doctor.expert.entity.EWithDrawInfo;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.MResult;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

/**
 * 我的账户：金额(GET_ACCOUNT)，提现记录(GET_WITHDRAW_LIST)，申请提现(SAVE_WITHDRAW)
 */
public class EAccountActivity extends EListActivity<EWithDrawInfo> {
	private TextView account;

	@Override
	protected void setListener() {
		super.setListener();
		title.setText("我的账户");
		right.setText("提现");
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				withdraw();
			}
		});
		account = new TextView(mContext);
		account.setPadding(30, 30, 30, 30);
		// The header is added as not selectable, so tapping it does nothing. The balance request
		// goes out only once the header exists, because the GET_ACCOUNT callback writes into it.
		listView.addHeaderView(account, null, false);
		getAccount();
	}

	private void getAccount() {
		HashMap<String, String> params = new HashMap<String, String>();
		// The token comes from the cached user, and the response is parsed as an MResult holding
		// AccountInfo objects.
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

	/**
	 * Builds one hinted field, appends it to parent in call order and returns it.
	 */
	private EditText input(LinearLayout parent, String hint, int type) {
		EditText input = new EditText(mContext);
		input.setHint(hint);
		input.setInputType(type);
		parent.addView(input);
		return input;
	}

	private void withdraw() {
		LinearLayout form = new LinearLayout(mContext);
		form.setOrientation(LinearLayout.VERTICAL);
		final EditText bankname = input(form, "开户银行", InputType.TYPE_CLASS_TEXT);
		final EditText bankcard = input(form, "银行卡号", InputType.TYPE_CLASS_NUMBER);
		final EditText applyfee = input(form, "提现金额(元)", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		new AlertDialog.Builder(mContext).setTitle("申请提现").setView(form)
				.setPositiveButton("提交", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 列表显示卡号的后5位
						if (isNull(bankname.getText().toString()) || bankcard.getText().length() < 5
								|| isNull(applyfee.getText().toString())) {
							XtomToastUtil.showShortToast(mContext, "请填写银行、卡号和金额");
							return;
						}
						HashMap<String, String> params = new HashMap<String, String>();
						// Only the bank name is trimmed. The card and the amount are sent as
						// typed, and the amount gets no check beyond being non-empty.
						params.put("bankname", bankname.getText().toString().trim());
						params.put("bankcard", bankcard.getText().toString());
						params.put("applyfee", applyfee.getText().toString());
						send(RequestInformation.SAVE_WITHDRAW, params);
					}
				}).setNegativeButton("取消", null).show();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		// The base handler runs before this screen's own task ids are checked.
		super.callBackForServerSuccess(taskID, result);
		if (taskID == TaskConstant.GET_ACCOUNT) {
			// Only the first AccountInfo in the result is shown.
			AccountInfo info = ((MResult<AccountInfo>) result).getObjects().get(0);
			account.setText("可提现：￥" + info.getWithdrawfee() + "\n冻结中：￥" + info.getBlockfee() + "\n提现中：￥"
					+ info.getCashingfee());
		} else if (taskID == TaskConstant.SAVE_WITHDRAW) {
			XtomToastUtil.showShortToast(mContext, "提现申请已提交");
			getAccount();
			// Page 0 of the withdraw list is reloaded together with the balance.
			getList(0);
		}
	}

	@Override
	protected RequestInformation request() {
		return RequestInformation.GET_WITHDRAW_LIST;
	}

	@Override
	protected void params(HashMap<String, String> params) {
		// The withdraw list is requested by the current user's id, while GET_ACCOUNT sends the
		// token instead.
		params.put("client_id", getUser_2().getId());
	}

	@Override
	protected EWithDrawInfo parse(JSONObject jsonObject) throws DataParseException {
		return new EWithDrawInfo(jsonObject);
	}

	@Override
	protected BaseAdapter adapter() {
		return new EWithDrawListAdapter(mContext, list);
	}
}
