/*
 * Shows the user's charge records in a paged pull-to-refresh list. getList sends a GET_TRADE_LIST
 * request whose description string, either the refresh label or the load-more label, comes back on
 * the task. The callbacks use that label to decide whether the reply replaces records or extends
 * it. index_id is the paging cursor shared by the refresh and load-more listeners and getList: "0"
 * asks for the first page, and a record id asks for what follows it. The adapter is built on the
 * first reply, success or failure, and after that only notified, because it holds the same records
 * list.
 */
package net.belrirel.doctor.mother;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.doctor.BaseActivity;
import net.belrirel.doctor.R;
import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.constant.TaskConstant;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.MResult;
import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.model.entity.ChargeRecords;
import net.belrirel.doctor.mother.adapter.MChargeRecordsAdapter;
import net.belrirel.doctor.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**  
 * @Title: 充值记录
 */
public class MChargeRecordsActivity extends BaseActivity {

	// 组件
	/** 返回 */
	private Button left;
	/** 标题 */
	private TextView title;
	/** 空 */
	private Button right;
	/** 刷新层 */
	private RefreshLoadmoreLayout layout;
	/** 等待 */
	private ProgressBar progressBar;
	/** 列表 */
	private ListView mListView;
	// 数据
	private ArrayList<ChargeRecords> records = new ArrayList<ChargeRecords>();
	private MChargeRecordsAdapter mAdapter;
	private String index_id = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.m_activity_chargerecords);
		super.onCreate(savedInstanceState);
		// The first load uses the refresh label, so its reply clears the list and decides whether
		// load-more is available.
		getList("刷新");
	}

	/** 获取充值记录 */
	private void getList(String description) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("index_id", index_id);
		// index_type is fixed at "1" for this screen; only the token and index_id change between
		// calls.
		params.put("index_type", "1");
		RequestInformation information = RequestInformation.GET_TRADE_LIST;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params, description) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				// Each item of the reply is built by the ChargeRecords JSON constructor;
				// callBackForServerSuccess casts the result back to MResult<ChargeRecords>.
				return new MResult<ChargeRecords>(jsonObject) {
					@Override
					public ChargeRecords parse(JSONObject jsonObject) throws DataParseException {
						return new ChargeRecords(jsonObject);
					}
				};
			}
		});
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		mListView = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		title.setText("充值记录");
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setVisibility(View.INVISIBLE);
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				index_id = "0";
				getList("刷新");
			}
			
			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// Load-more is enabled only after a refresh that returned at least a page-size of
				// records, so records normally has a last element, and its id is the cursor for
				// the next page.
				index_id = records.get(records.size() - 1).getId();
				getList("加载更多");
			}
		});
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {

	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {

	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(int taskID, XtomNetTask netTask, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_TRADE_LIST:
			MResult<ChargeRecords> mResult = (MResult<ChargeRecords>) result;
			ArrayList<ChargeRecords> infors = mResult.getObjects();
			// The labels checked here must match the ones getList is called with in setListener,
			// character for character, or the reply is ignored apart from the adapter notify.
			if ("刷新".equals(netTask.getDescription())) {
				layout.refreshSuccess();
				records.clear();
				records.addAll(infors);
				// A full page suggests more may exist. With a page size of 10, a refresh that
				// returns 10 records enables load-more, and one that returns 7 disables it.
				if (records.size() >= SysCache.getSysInfo().getSys_pagesize()) {
					layout.setLoadmoreable(true);
				} else {
					layout.setLoadmoreable(false);
				}
			}
			if ("加载更多".equals(netTask.getDescription())) {
				layout.loadmoreSuccess();
				// An empty page ends paging: load-more is switched off and a toast tells the user
				// the end is reached.
				if (infors.size() > 0) {
					records.addAll(infors);
				} else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后拉");
				}
			}
			if (mAdapter == null) {
				mAdapter = new MChargeRecordsAdapter(mContext, records);
				// The empty text is set again on each success, so the error text set by failed()
				// is replaced once data arrives.
				mAdapter.setEmptyString("抱歉 \n目前没有充值记录");
				mListView.setAdapter(mAdapter);
			} else {
				mAdapter.setEmptyString("抱歉 \n目前没有充值记录");
				mAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBeforeDataBack(int taskID) {

	}

	@Override
	protected void callAfterDataBack(int taskID) {
		switch (taskID) {
		case TaskConstant.GET_TRADE_LIST:
			// Hides the loading spinner and shows the list once the trade-list request has
			// returned.
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	/**
	 * Creates the adapter only if no earlier reply has built it, using the failure text as its
	 * empty view. A list that already exists keeps its records and its text.
	 */
	private void failed(){
		if (mAdapter == null) {
			mAdapter = new MChargeRecordsAdapter(mContext, records);
			mAdapter.setEmptyString("获取数据失败啦");
			mListView.setAdapter(mAdapter);
		}
	}

	@Override
	protected void callBackForGetDataFailed(int type, XtomNetTask netTask) {
		switch (netTask.getId()) {
		case TaskConstant.GET_TRADE_LIST:
			// The refresh layout is told which gesture failed, so that it can stop the matching
			// indicator.
			if ("加载更多".equals(netTask.getDescription()))
				layout.loadmoreFailed();
			else
				layout.refreshFailed();
			failed();
			break;

		default:
			break;
		}
	}

	@Override
	protected void noNetWork(XtomNetTask task) {
		// A missing network is handled the same way as a failed request.
		switch (task.getId()) {
		case TaskConstant.GET_TRADE_LIST:
			if ("加载更多".equals(task.getDescription()))
				layout.loadmoreFailed();
			else
				layout.refreshFailed();
			failed();
			break;

		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(int taskID, XtomNetTask netTask, BaseResult result) {

	}
}
