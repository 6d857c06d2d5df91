/*
 * Lists system notices of one keytype with pull-to-refresh and cursor paging, and can clear them
 * all after a confirm dialog. Each list request sends index_id: "0" on refresh, otherwise the id
 * of the last loaded notice, and the reply is merged into noticeList by the layout. List replies
 * and the clear reply both end in setAdapter, which creates the adapter once over the shared list
 * and afterwards only refreshes it. Callbacks tell the two tasks apart by task id: only list
 * failures reset the layout, and only clearing shows a progress dialog.
 */
package net.belrirel.doctor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.doctor.adapter.SystemNoticeReplaceAdatper;
import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.constant.TaskConstant;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.MResult;
import net.belrirel.doctor.mother.model.entity.NoticeInfo;
import net.belrirel.doctor.util.XtomProcessDialog;
import net.belrirel.doctor.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 系统通知列表
 */
public class NoticeActivity extends BaseActivity {
	private Button left, right;
	private TextView title;
	private RefreshLoadmoreLayout layout;
	private View progressBar;
	private ListView mListView;
	private SystemNoticeReplaceAdatper adapter;
	private ArrayList<NoticeInfo> noticeList = new ArrayList<NoticeInfo>();
	/**
	 * keytype comes from the intent and goes with every request; index_id is the paging cursor,
	 * and "0" is what a refresh sends.
	 */
	private String keytype, index_id = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_notice);
		super.onCreate(savedInstanceState);
		getNoticeList("刷新");
	}

	private void getNoticeList(String description) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("keytype", keytype);
		params.put("index_id", index_id);
		params.put("index_type", "1");
		RequestInformation information = RequestInformation.GET_NOTICE_LIST;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params, description) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<NoticeInfo>(jsonObject) {
					@Override
					public NoticeInfo parse(JSONObject jsonObject) throws DataParseException {
						return new NoticeInfo(jsonObject);
					}
				};
			}
		});
	}

	/**
	 * Asks the server to clear all notices of this keytype; the local list is emptied only once
	 * the reply succeeds.
	 */
	private void clearnotice() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("keytype", keytype);
		RequestInformation information = RequestInformation.CLEAR_NOTICE;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new BaseResult(jsonObject);
			}
		});
	}

	@Override
	protected void getExras() {
		keytype = mIntent.getStringExtra("keytype");
	}

	@Override
	protected void findView() {
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = findViewById(R.id.progressbar);
		mListView = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void setListener() {
		title.setText("通知");
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setText("清空");
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(mContext).setMessage("确定要清空所有通知吗?")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								clearnotice();
							}
						}).setNegativeButton("取消", null).show();
			}
		});
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				index_id = "0";
				getNoticeList("刷新");
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// Load more sends the id of the last notice shown as the cursor, e.g. after a page
				// ending with notice 12 the next request carries 12.
				index_id = noticeList.get(noticeList.size() - 1).getId();
				getNoticeList("加载");
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(int taskID, XtomNetTask netTask, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_NOTICE_LIST:
			ArrayList<NoticeInfo> infors = ((MResult<NoticeInfo>) result).getObjects();
			// The description of the finished task chooses between replacing (refresh) and
			// appending (load more).
			layout.addPage(noticeList, infors, "刷新".equals(netTask.getDescription()));
			setAdapter("抱歉  目前\n您没有任何通知");
			break;
		case TaskConstant.CLEAR_NOTICE:
			XtomToastUtil.showShortToast(mContext, result.getMsg());
			// The list is emptied only after the server confirmed, then the adapter redraws with
			// the empty text.
			noticeList.clear();
			setAdapter("抱歉  目前\n您没有任何通知");
			break;
		}
	}

	/**
	 * The adapter is built once over noticeList and only notified afterwards; the empty text is
	 * set on every call, so it follows the latest outcome.
	 */
	private void setAdapter(String empty) {
		if (adapter == null) {
			adapter = new SystemNoticeReplaceAdatper(mContext, noticeList, getUser_2().getToken());
			mListView.setAdapter(adapter);
		}
		adapter.setEmptyString(empty);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void callBackForServerFailed(int taskID, XtomNetTask netTask, BaseResult result) {
		// List failures go through failed(); a failed clear only shows the server's message.
		if (taskID == TaskConstant.GET_NOTICE_LIST)
			failed();
		else
			XtomToastUtil.showShortToast(mContext, result.getMsg());
	}

	/**
	 * Network failures of the clear request show nothing; only list failures reset the layout.
	 */
	@Override
	protected void callBackForGetDataFailed(int type, int taskID) {
		if (taskID == TaskConstant.GET_NOTICE_LIST)
			failed();
	}

	@Override
	protected void noNetWork(int taskID) {
		if (taskID == TaskConstant.GET_NOTICE_LIST)
			failed();
	}

	/**
	 * Resets the refresh state and, if no list has been shown yet, creates the adapter with the
	 * error text as its empty message; a list already shown stays as it was.
	 */
	private void failed() {
		layout.refreshFailed();
		if (adapter == null)
			setAdapter("获取数据失败啦");
	}

	@Override
	protected void callBeforeDataBack(int taskID) {
		if (taskID == TaskConstant.CLEAR_NOTICE)
			XtomProcessDialog.show(mContext, "正在删除信息");
	}

	@Override
	protected void callAfterDataBack(int taskID) {
		// Only list replies swap the initial spinner for the list; the clear reply just dismisses
		// its dialog.
		if (taskID == TaskConstant.GET_NOTICE_LIST) {
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
		} else if (taskID == TaskConstant.CLEAR_NOTICE)
			XtomProcessDialog.cancel();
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
