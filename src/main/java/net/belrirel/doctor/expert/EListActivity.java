/*
 * Base for paged list screens: a subclass names the list request, adds its parameters, parses each
 * JSON item and supplies an adapter over the shared list. getList records the page before sending.
 * The success callback clears the list on page 0 or appends on later pages, and the page size
 * decides whether more can be loaded. Other requests go through send and are only reported here on
 * failure, leaving their success to subclasses. row and Rows give subclasses a ready two-line row
 * built from maps.
 */
package net.belrirel.doctor.expert;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.belrirel.doctor.BaseActivity;
import net.belrirel.doctor.R;
import net.belrirel.doctor.adapter.BaseAdapter;
import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.MResult;
import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.util.XtomProcessDialog;
import net.belrirel.doctor.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 列表界面：标题栏，一个按current_page分页的列表请求(下拉刷新、上拉加载更多)，其余请求用send发出
 */
public abstract class EListActivity<T> extends BaseActivity {
	/**
	 * Shared with subclass adapters; it is cleared and refilled in place, never replaced.
	 */
	protected ArrayList<T> list = new ArrayList<T>();
	protected TextView title;
	protected Button right;
	protected ListView listView;
	private RefreshLoadmoreLayout layout;
	private android.widget.BaseAdapter adapter;
	/**
	 * Page of the latest list request; the callbacks use it to tell a refresh (0) from a
	 * load-more.
	 */
	private int current_page;

	/** 列表请求 */
	protected abstract RequestInformation request();

	/** 列表请求的参数(token、current_page之外) */
	protected abstract void params(HashMap<String, String> params);

	/**
	 * Turns one item of the list response into a T; called for each object inside MResult.
	 */
	protected abstract T parse(JSONObject jsonObject) throws DataParseException;

	protected abstract android.widget.BaseAdapter adapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.e_activity_list);
		super.onCreate(savedInstanceState);
		getList(0);
	}

	protected void getList(int page) {
		// Set before sending so the response callbacks know which page was asked for.
		current_page = page;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("current_page", String.valueOf(page));
		// Subclass parameters go in after token and current_page, so a key of the same name would
		// replace them.
		params(params);
		RequestInformation information = request();
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<T>(jsonObject) {
					@Override
					public T parse(JSONObject jsonObject) throws DataParseException {
						return EListActivity.this.parse(jsonObject);
					}
				};
			}
		});
	}

	/** 提交一个请求，结果只看成功与否 */
	protected void send(RequestInformation information, HashMap<String, String> params) {
		params.put("token", getUser_2().getToken());
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new BaseResult(jsonObject);
			}
		});
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		right = (Button) findViewById(R.id.button_title_right);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		listView = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void setListener() {
		findViewById(R.id.button_title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				getList(0);
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				getList(current_page + 1);
			}
		});
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void callBeforeDataBack(int taskID) {
		// The list request shows no dialog; the progress bar and refresh layout stand for it.
		if (taskID != request().getTaskID())
			XtomProcessDialog.show(mContext, "请稍候...");
	}

	@Override
	protected void callAfterDataBack(int taskID) {
		XtomProcessDialog.cancel();
		// The first response of any kind hides the initial progress bar and reveals the list.
		findViewById(R.id.progressbar).setVisibility(View.GONE);
		layout.setVisibility(View.VISIBLE);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		// Results of other tasks are left to subclasses, which call super and then check their own
		// task.
		if (taskID != request().getTaskID())
			return;
		ArrayList<T> objects = ((MResult<T>) result).getObjects();
		if (current_page == 0) {
			layout.refreshSuccess();
			list.clear();
		} else {
			layout.loadmoreSuccess();
		}
		list.addAll(objects);
		// More pages are offered only when this page is full, e.g. with page size 10, 10 items
		// allow load-more while 7 or 0 stop it; the size > 0 check also stops it when the page
		// size is 0.
		layout.setLoadmoreable(objects.size() > 0 && objects.size() >= SysCache.getSysInfo().getSys_pagesize());
		showList();
	}

	private void showList() {
		// The adapter is created once, on the first result, and after that only notified.
		if (adapter == null)
			listView.setAdapter(adapter = adapter());
		else
			adapter.notifyDataSetChanged();
	}

	private void failed(int taskID, String msg) {
		// Failures of other requests just toast their message, falling back to a generic text when
		// it is empty.
		if (taskID != request().getTaskID()) {
			XtomToastUtil.showShortToast(mContext, isNull(msg) ? "操作失败" : msg);
			return;
		}
		if (current_page == 0)
			layout.refreshFailed();
		else
			layout.loadmoreFailed();
		// showList runs on failure too, so an empty list still shows its empty view.
		showList();
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		failed(taskID, result.getMsg());
	}

	@Override
	protected void callBackForGetDataFailed(int type, int taskID) {
		failed(taskID, null);
	}

	@Override
	protected void noNetWork(int taskID) {
		failed(taskID, "网络不可用");
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	/** 一行两段文字：发布者(client_infor的第3项为昵称)与内容；id、client_id 供点击使用 */
	protected HashMap<String, String> row(JSONObject jsonObject, String text) {
		HashMap<String, String> row = new HashMap<String, String>();
		// Example: client_infor "a,b,c" gives t1 "c"; with fewer than three parts, an empty value
		// included, nickname is used.
		String[] infor = jsonObject.optString("client_infor").split(",");
		row.put("t1", infor.length > 2 ? infor[2] : jsonObject.optString("nickname"));
		row.put("t2", text);
		row.put("id", jsonObject.optString("id"));
		row.put("client_id", jsonObject.optString("client_id"));
		return row;
	}

	/** row 所建各行的适配器 */
	protected class Rows extends BaseAdapter {
		public Rows() {
			super(EListActivity.this);
		}

		@Override
		public int getCount() {
			// An empty list still reports one row, which getView fills with the empty view.
			return list.size() == 0 ? 1 : list.size();
		}

		@Override
		public boolean isEnabled(int position) {
			// The empty placeholder row is not clickable.
			return list.size() > 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (list.size() == 0)
				return getEmptyView(parent);
			// A recycled view may be the empty view, which has no text1, so a fresh
			// simple_list_item_2 is inflated then.
			if (convertView == null || convertView.findViewById(android.R.id.text1) == null)
				convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, null);
			// Each T is cast to a map, so Rows fits only lists whose items are maps built by row.
			Map<?, ?> row = (Map<?, ?>) list.get(position);
			((TextView) convertView.findViewById(android.R.id.text1)).setText((String) row.get("t1"));
			((TextView) convertView.findViewById(android.R.id.text2)).setText((String) row.get("t2"));
			return convertView;
		}
	}
}
