/*
 * Shows a paged list of topic join applications of the kind named by the intent's keytype, loaded
 * with GET_JOIN_LIST. Pull-to-refresh resets current_page to 0 and loads again, and load-more
 * moves to the next page. Each reply is merged into topics by layout.addPage, told by the task
 * description whether it answers a refresh. A CHECK_JOIN success restarts the list from page 0. A
 * failed list request ends the refresh indicator and shows an error placeholder only before any
 * adapter exists. Other failed requests show a toast with the server's message.
 */
package net.belrirel.doctor;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.doctor.adapter.ApplyTopicAdapter;
import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.constant.TaskConstant;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.MResult;
import net.belrirel.doctor.model.entity.ApplyTopicInfo;
import net.belrirel.doctor.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 专题申请：加入专题的结果(keytype 1)或加入我的专题的申请(keytype 2)，审核(CHECK_JOIN)后刷新
 */
public class ApplyMyTopicActivity extends BaseActivity {
	private RefreshLoadmoreLayout layout;
	private View progressBar;
	private ListView mListView;
	private ApplyTopicAdapter adapter;
	/**
	 * The one backing list, shared with the adapter; addPage changes it in place, so
	 * notifyDataSetChanged shows the new rows.
	 */
	private ArrayList<ApplyTopicInfo> topics = new ArrayList<ApplyTopicInfo>();
	/**
	 * Read from the intent and passed unchanged both to the server and to the adapter.
	 */
	private String keytype;
	/**
	 * Zero-based page index sent with every list request.
	 */
	private int current_page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_notice);
		super.onCreate(savedInstanceState);
		// The first load is tagged "刷新" so it is handled as a refresh, like a pull-down.
		getJoinList("刷新");
	}

	/**
	 * The description string travels with the task and returns in the success callback, which is
	 * how a refresh reply is told apart from a load-more reply.
	 */
	private void getJoinList(String description) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("keytype", keytype);
		params.put("current_page", String.valueOf(current_page));
		RequestInformation information = RequestInformation.GET_JOIN_LIST;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params, description) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<ApplyTopicInfo>(jsonObject) {
					@Override
					public ApplyTopicInfo parse(JSONObject jsonObject) throws DataParseException {
						return new ApplyTopicInfo(jsonObject);
					}
				};
			}
		});
	}

	@Override
	protected void getExras() {
		keytype = mIntent.getStringExtra("keytype");
	}

	@Override
	protected void findView() {
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = findViewById(R.id.progressbar);
		mListView = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void setListener() {
		((TextView) findViewById(R.id.text_title)).setText("专题申请");
		findViewById(R.id.button_title_right).setVisibility(View.INVISIBLE);
		findViewById(R.id.button_title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				current_page = 0;
				getJoinList("刷新");
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// Raised before the request, so the page asked for is the one after the last
				// loaded page; e.g. after pages 0 and 1 the next request asks for page 2.
				current_page++;
				getJoinList("加载");
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(int taskID, XtomNetTask netTask, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_JOIN_LIST:
			ArrayList<ApplyTopicInfo> infors = ((MResult<ApplyTopicInfo>) result).getObjects();
			// The flag is true only for tasks described "刷新", e.g. the first load, a pull-down or
			// the reload after CHECK_JOIN, and false for load-more pages.
			layout.addPage(topics, infors, "刷新".equals(netTask.getDescription()));
			setAdapter("抱歉  目前\n没有专题申请");
			break;
		case TaskConstant.CHECK_JOIN:
			// 审核后刷新列表
			current_page = 0;
			getJoinList("刷新");
			break;
		}
	}

	/**
	 * Creates the adapter once over the shared topics list; later calls only change its
	 * empty-state text and redraw.
	 */
	private void setAdapter(String empty) {
		if (adapter == null) {
			adapter = new ApplyTopicAdapter(mContext, topics, keytype);
			mListView.setAdapter(adapter);
		}
		adapter.setEmptyString(empty);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void callBackForServerFailed(int taskID, XtomNetTask netTask, BaseResult result) {
		if (taskID == TaskConstant.GET_JOIN_LIST)
			failed();
		else
			XtomToastUtil.showShortToast(mContext, result.getMsg());
	}

	@Override
	protected void callBackForGetDataFailed(int type, int taskID) {
		if (taskID == TaskConstant.GET_JOIN_LIST)
			failed();
	}

	@Override
	protected void noNetWork(int taskID) {
		if (taskID == TaskConstant.GET_JOIN_LIST)
			failed();
	}

	/**
	 * The failure placeholder is set only while no adapter exists, so a list that already loaded
	 * stays as it was after a failed refresh.
	 */
	private void failed() {
		layout.refreshFailed();
		if (adapter == null)
			setAdapter("获取数据失败啦");
	}

	/**
	 * Only the list request swaps the progress bar for the list, so CHECK_JOIN replies leave the
	 * views alone.
	 */
	@Override
	protected void callAfterDataBack(int taskID) {
		if (taskID == TaskConstant.GET_JOIN_LIST) {
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
		}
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
