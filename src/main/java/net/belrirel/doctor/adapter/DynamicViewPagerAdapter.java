/*
 * Drives a ViewPager where each page is a pull-to-refresh list of updates fetched for one keytype.
 * instantiateItem builds a page view and attaches a Page, which is both the layout's refresh and
 * load-more listener and its own network callback. setPrimaryItem starts the first refresh only
 * when a page first becomes current. Each Page keeps its own list, page counter and adapter, and
 * the task description travels with each request so the callbacks know whether to replace or
 * append.
 */
package net.belrirel.doctor.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.doctor.NetTaskExecuteListener;
import net.belrirel.doctor.R;
import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.model.MResult;
import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.model.entity.DynamicInfor;
import net.belrirel.doctor.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.net.XtomNetWorker;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 关注的动态：每页一个keytype的GET_DYNAMIC_LIST
 */
public class DynamicViewPagerAdapter extends PagerAdapter {
	private Activity mActivity;
	private ArrayList<Params> paramsList;

	/** 一页的请求参数 */
	public static class Params {
		/**
		 * Cleared on first selection, so the automatic first refresh runs once per Params object.
		 */
		boolean isFirstSetPrimary = true;
		String keytype;

		public Params(String keytype) {
			this.keytype = keytype;
		}
	}

	public DynamicViewPagerAdapter(Activity activity, ArrayList<Params> paramsList) {
		this.mActivity = activity;
		this.paramsList = paramsList;
	}

	@Override
	public int getCount() {
		return paramsList == null ? 0 : paramsList.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// The page view itself is the key that instantiateItem returns.
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Params params = paramsList.get(position);
		// 首次显示时加载
		if (params.isFirstSetPrimary) {
			params.isFirstSetPrimary = false;
			// The Page made in instantiateItem registered itself as this layout's OnStartListener,
			// so this call starts its first refresh.
			XtomRefreshLoadmoreLayout layout = (XtomRefreshLoadmoreLayout) ((View) object).findViewById(R.id.refreshLoadmoreLayout);
			layout.getOnStartListener().onStartRefresh(layout);
		}
		super.setPrimaryItem(container, position, object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Reuses the child at this index if there is one, which relies on children being added in
		// page order.
		View view = container.getChildAt(position);
		if (view == null) {
			view = LayoutInflater.from(mActivity).inflate(R.layout.pageritem_rllistview_progress, null);
			// The Page is not stored here; it stays reachable as the layout's listener and the
			// worker's callback.
			new Page(view, paramsList.get(position));
			container.addView(view);
		}
		return view;
	}

	private class Page extends NetTaskExecuteListener implements XtomRefreshLoadmoreLayout.OnStartListener {
		private Params params;
		private XtomNetWorker netWorker;
		private RefreshLoadmoreLayout layout;
		private View progressBar;
		private ListView listView;
		/**
		 * Shared with the adapter by reference, and addPage fills it in place.
		 */
		private ArrayList<DynamicInfor> dynamics = new ArrayList<DynamicInfor>();
		private DynamicReplaceAdapter adapter;
		/**
		 * Page 0 is the first page. A refresh resets to it and each load-more adds one.
		 */
		private int current_page = 0;

		private Page(View view, Params params) {
			this.params = params;
			layout = (RefreshLoadmoreLayout) view.findViewById(R.id.refreshLoadmoreLayout);
			progressBar = view.findViewById(R.id.progressbar);
			listView = (ListView) view.findViewById(R.id.listview);
			layout.setOnStartListener(this);
			netWorker = new XtomNetWorker(mActivity);
			netWorker.setOnTaskExecuteListener(this);
		}

		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
			current_page = 0;
			getDynamics("刷新");
		}

		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			// The counter is increased before the request, so after page 0 a load-more asks for
			// page 1.
			current_page++;
			getDynamics("加载");
		}

		private void getDynamics(String description) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("token", SysCache.getUser().getToken());
			map.put("keytype", params.keytype);
			map.put("current_page", String.valueOf(current_page));
			RequestInformation information = RequestInformation.GET_DYNAMIC_LIST;
			// The description ("刷新" or "加载") is what failed and onServerSuccess use to tell a
			// refresh from a load-more.
			netWorker.executeTask(new XtomNetTask(information.getTaskID(), information.getUrlPath(), map, description) {
				@Override
				public Object parse(JSONObject jsonObject) throws DataParseException {
					return new MResult<DynamicInfor>(jsonObject) {
						@Override
						public DynamicInfor parse(JSONObject jsonObject) throws DataParseException {
							return new DynamicInfor(jsonObject);
						}
					};
				}
			});
		}

		/**
		 * Creates and attaches the adapter on the first result or failure; later calls only set
		 * the empty text and refresh the list.
		 */
		private void setAdapter(String empty) {
			if (adapter == null) {
				adapter = new DynamicReplaceAdapter(mActivity, dynamics, params.keytype);
				listView.setAdapter(adapter);
			}
			adapter.setEmptyString(empty);
			adapter.notifyDataSetChanged();
		}

		private void failed(XtomNetTask task) {
			// A failed load-more leaves the list unchanged. A failed refresh shows the failure
			// text only when no adapter exists yet.
			if ("加载".equals(task.getDescription())) {
				layout.loadmoreFailed();
			} else {
				layout.refreshFailed();
				if (adapter == null)
					setAdapter("获取数据失败啦");
			}
		}

		@Override
		public void onPreExecute(XtomNetWorker netWorker, XtomNetTask task) {
		}

		@Override
		public void onPostExecute(XtomNetWorker netWorker, XtomNetTask task) {
			// Runs after every request, success or failure, swapping the initial progress bar for
			// the list.
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onExecuteFailed(XtomNetWorker netWorker, XtomNetTask task, int failedType) {
			failed(task);
		}

		@Override
		public void onServerFailed(XtomNetWorker netWorker, XtomNetTask task, Object result) {
			failed(task);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onServerSuccess(XtomNetWorker netWorker, XtomNetTask task, Object result) {
			ArrayList<DynamicInfor> list = ((MResult<DynamicInfor>) result).getObjects();
			// A refresh replaces the list contents and a load-more appends to them.
			layout.addPage(dynamics, list, "刷新".equals(task.getDescription()));
			setAdapter("您还没有\n关注的动态哦");
		}
	}
}
