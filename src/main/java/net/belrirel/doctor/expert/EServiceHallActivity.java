/*
 * Shows the questions fetched with GET_PROBLEM in the shared list screen and lets the doctor
 * answer one. A tap opens a dialog with a text box, and a non-empty reply is posted with
 * GET_QUESTION. When the reply succeeds the list reloads from page 0, so answered questions
 * refresh without leaving the screen.
 */
package net.belrirel.doctor.expert;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;

import java.util.HashMap;

import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.constant.TaskConstant;
import net.belrirel.doctor.model.BaseResult;

import org.json.JSONObject;

import xtom.frame.util.XtomToastUtil;

/**
 * 24小时问题大厅：妈咪的提问(GET_PROBLEM)，点一条提问写回复(GET_QUESTION)
 */
public class EServiceHallActivity extends EListActivity<HashMap<String, String>> {

	@Override
	protected void setListener() {
		super.setListener();
		title.setText("24小时问题大厅");
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes list directly, so list must hold the same rows, in the same
				// order, that the adapter shows.
				reply(list.get(position));
			}
		});
	}

	private void reply(final HashMap<String, String> question) {
		final EditText input = new EditText(mContext);
		input.setHint("回复内容");
		new AlertDialog.Builder(mContext).setTitle(question.get("t2")).setView(input)
				.setPositiveButton("回复", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Whitespace is trimmed before the emptiness check, so a reply made only
						// of spaces counts as empty.
						String content = input.getText().toString().trim();
						// Empty input only shows a toast and sends nothing, and the dialog still
						// closes, so the doctor has to tap the question again.
						if (isNull(content)) {
							XtomToastUtil.showShortToast(mContext, "请输入回复内容");
							return;
						}
						HashMap<String, String> params = new HashMap<String, String>();
						// question_id and client_id are copied from the tapped row's "id" and
						// "client_id" entries.
						params.put("question_id", question.get("id"));
						params.put("client_id", question.get("client_id"));
						params.put("content", content);
						send(RequestInformation.GET_QUESTION, params);
					}
				}).setNegativeButton("取消", null).show();
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		// Base handling runs first, and only a GET_QUESTION success adds the toast and the reload
		// from page 0.
		super.callBackForServerSuccess(taskID, result);
		if (taskID == TaskConstant.GET_QUESTION) {
			XtomToastUtil.showShortToast(mContext, "回复成功");
			getList(0);
		}
	}

	@Override
	protected RequestInformation request() {
		return RequestInformation.GET_PROBLEM;
	}

	/**
	 * GET_PROBLEM gets no extra parameters from this screen.
	 */
	@Override
	protected void params(HashMap<String, String> params) {
	}

	@Override
	protected HashMap<String, String> parse(JSONObject jsonObject) {
		return row(jsonObject, jsonObject.optString("content"));
	}

	@Override
	protected BaseAdapter adapter() {
		return new Rows();
	}
}
