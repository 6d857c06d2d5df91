/*
 * Shows the doctor's own service packages and adds new ones. EListActivity pages the list from
 * E_GET_SHOW_LIST, the title-bar button opens a three-field dialog, and its save sends SAVE_SIGN
 * through send. A successful save reloads the list from page 0 so the new package appears.
 */
package net.belrirel.doctor.expert;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.HashMap;

import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.constant.TaskConstant;
import net.belrirel.doctor.model.BaseResult;

import org.json.JSONObject;

import xtom.frame.util.XtomToastUtil;

/**
 * 签约服务：医生发布的签约服务包(E_GET_SHOW_LIST)，添加一个服务包(SAVE_SIGN)
 */
public class EDoctorSignDetailActivity extends EListActivity<HashMap<String, String>> {

	@Override
	protected void setListener() {
		super.setListener();
		title.setText("签约服务");
		right.setText("添加");
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				add();
			}
		});
	}

	/**
	 * Creates an EditText with the given hint and input type and appends it to parent, so the
	 * fields appear in call order.
	 */
	private EditText input(LinearLayout parent, String hint, int type) {
		EditText input = new EditText(mContext);
		input.setHint(hint);
		input.setInputType(type);
		parent.addView(input);
		return input;
	}

	private void add() {
		LinearLayout form = new LinearLayout(mContext);
		form.setOrientation(LinearLayout.VERTICAL);
		final EditText packtype = input(form, "服务包名称", InputType.TYPE_CLASS_TEXT);
		final EditText fee = input(form, "价格(元)", InputType.TYPE_CLASS_NUMBER);
		final EditText content = input(form, "服务内容", InputType.TYPE_CLASS_TEXT);
		new AlertDialog.Builder(mContext).setTitle("添加服务包").setView(form)
				.setPositiveButton("保存", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 价格为整数元：MPayActivity 的银联支付按整数读
						if (isNull(packtype.getText().toString()) || !fee.getText().toString().trim().matches("[1-9][0-9]*")) {
							// Reached when the name is empty or the fee is not a whole number
							// without a leading zero, e.g. "120" passes while "0", "012" and
							// "12.5" are rejected; content may stay empty.
							XtomToastUtil.showShortToast(mContext, "请填写名称和整数价格(元)");
							return;
						}
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("packtype", packtype.getText().toString().trim());
						params.put("fee", fee.getText().toString().trim());
						params.put("content", content.getText().toString().trim());
						send(RequestInformation.SAVE_SIGN, params);
					}
				}).setNegativeButton("取消", null).show();
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		// super ignores SAVE_SIGN because it only handles the list task, so the reload has to
		// happen here.
		super.callBackForServerSuccess(taskID, result);
		if (taskID == TaskConstant.SAVE_SIGN)
			getList(0);
	}

	@Override
	protected RequestInformation request() {
		return RequestInformation.E_GET_SHOW_LIST;
	}

	@Override
	protected void params(HashMap<String, String> params) {
		params.put("client_id", getUser_2().getId());
	}

	@Override
	protected HashMap<String, String> parse(JSONObject jsonObject) {
		// row puts the publisher in t1 and the price line in t2, e.g. fee 200 and content "A" give
		// "￥200  A"; t1 is then replaced with the package name.
		HashMap<String, String> row = row(jsonObject, "￥" + jsonObject.optString("fee") + "  " + jsonObject.optString("content"));
		row.put("t1", jsonObject.optString("packtype"));
		return row;
	}

	@Override
	protected BaseAdapter adapter() {
		return new Rows();
	}
}
