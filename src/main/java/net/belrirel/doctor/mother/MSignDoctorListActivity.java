/*
 * Lists the doctors the logged-in mother has signed with, fetched page by page with
 * M_GET_SIGNDOC_LIST. Each request carries a description, 刷新 for a refresh or 加载 for loading more,
 * which comes back on the task so the callbacks know which kind finished. Results go into one
 * shared list through layout.addPage, and a single adapter over that list is created on the first
 * success and only notified afterwards. Every failure path reports a refresh or load-more failure
 * to the layout and shows a toast. The title's right button opens MDoctorActivity.
 */
package net.belrirel.doctor.mother;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.doctor.BaseActivity;
import net.belrirel.doctor.R;
import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.MResult;
import net.belrirel.doctor.model.entity.MotherServiceDetailInfo;
import net.belrirel.doctor.mother.adapter.MSignDoctorListAdapter;
import net.belrirel.doctor.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 我的签约医生；标题右键去找医生
 */
public class MSignDoctorListActivity extends BaseActivity {
	private TextView title, empty;
	private Button left, right;
	private ProgressBar progressBar;
	private RefreshLoadmoreLayout layout;
	private XtomListView listView;
	private ArrayList<MotherServiceDetailInfo> list = new ArrayList<MotherServiceDetailInfo>();
	private MSignDoctorListAdapter adapter;
	/**
	 * Zero-based page index sent to the server; a refresh resets it to 0 and each load-more adds
	 * one before asking.
	 */
	private int current_page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.m_activity_signdoctorlist);
		super.onCreate(savedInstanceState);
		// The first load is described as a refresh, so its result and failures are handled like a
		// pull-to-refresh.
		getList("刷新");
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		listView = (XtomListView) findViewById(R.id.listview);
		empty = (TextView) findViewById(R.id.textview);
	}

	@Override
	protected void setListener() {
		title.setText("我的签约医生");
		right.setText("找医生");
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, MDoctorActivity.class));
			}
		});
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				current_page = 0;
				getList("刷新");
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// Incremented before the request so it asks for the next page: after pages 0 and 1
				// have loaded, the next load-more asks for 2.
				current_page++;
				getList("加载");
			}
		});
	}

	private void getList(String description) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("mother_id", getUser_2().getId());
		params.put("current_page", String.valueOf(current_page));
		RequestInformation information = RequestInformation.M_GET_SIGNDOC_LIST;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params, description) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<MotherServiceDetailInfo>(jsonObject) {
					@Override
					public MotherServiceDetailInfo parse(JSONObject jsonObject) throws DataParseException {
						return new MotherServiceDetailInfo(jsonObject);
					}
				};
			}
		});
	}

	@Override
	protected void callAfterDataBack(int taskID) {
		// Runs after any outcome, so the spinner gives way to the list layout even when the
		// request failed.
		progressBar.setVisibility(View.GONE);
		layout.setVisibility(View.VISIBLE);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(int taskID, XtomNetTask netTask, BaseResult result) {
		ArrayList<MotherServiceDetailInfo> infors = ((MResult<MotherServiceDetailInfo>) result).getObjects();
		// The last argument is true only for tasks described as a refresh.
		layout.addPage(list, infors, "刷新".equals(netTask.getDescription()));
		if (adapter == null) {
			// The adapter is given the same list object that addPage fills, so later pages only
			// need notifyDataSetChanged.
			adapter = new MSignDoctorListAdapter(mContext, list, listView);
			listView.setAdapter(adapter);
		} else
			adapter.notifyDataSetChanged();
		// The empty-state text shows whenever the combined list has no items, including after a
		// refresh that returns nothing.
		empty.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void callBackForServerFailed(int taskID, XtomNetTask netTask, BaseResult result) {
		failed(netTask);
	}

	@Override
	protected void callBackForGetDataFailed(int type, XtomNetTask netTask) {
		failed(netTask);
	}

	@Override
	protected void noNetWork(XtomNetTask task) {
		// Having no network is handled the same way as a failed request.
		failed(task);
	}

	private void failed(XtomNetTask netTask) {
		if ("刷新".equals(netTask.getDescription()))
			layout.refreshFailed();
		else
			layout.loadmoreFailed();
		XtomToastUtil.showShortToast(mContext, "获取数据失败啦");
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
