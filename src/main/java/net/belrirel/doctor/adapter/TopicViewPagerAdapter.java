/*
 * Drives a ViewPager of pull-to-refresh topic lists, one page per Params. Each page is either a
 * filtered topic list or a list of topics near the user. Pages are created in instantiateItem and
 * load when they first become current. A near page first asks for a location, saves it on the
 * cached user, then refreshes with those coordinates. Each Page is at once the layout's refresh
 * listener, the location listener and the network callback, and it picks its list adapter by page
 * kind.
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

import net.belrirel.doctor.BaseSetFragment;
import net.belrirel.doctor.NetTaskExecuteListener;
import net.belrirel.doctor.R;
import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.model.MResult;
import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.model.entity.Topic;
import net.belrirel.doctor.util.XtomLocation;
import net.belrirel.doctor.util.XtomProcessDialog;
import net.belrirel.doctor.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.net.XtomNetWorker;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 专题页中间区域：专题列表(GET_TOPIC_LIST)和附近的专题(GET_TOPIC_NEAR)
 */
public class TopicViewPagerAdapter extends PagerAdapter {
	private BaseSetFragment mFragment;
	private Activity mActivity;
	private ArrayList<Params> paramsList;

	/** 一页的请求参数 */
	public static class Params {
		/**
		 * Cleared on first selection, so the location request or first refresh happens once per
		 * Params object.
		 */
		boolean isFirstSetPrimary = true;
		boolean isNear;
		/**
		 * Null values are left out of the request rather than sent.
		 */
		String keytype, keyid, listtype;

		public Params(boolean isNear, String keytype, String keyid, String listtype, int position) {
			this.isNear = isNear;
			this.keytype = keytype;
			this.keyid = keyid;
			this.listtype = listtype;
		}
	}

	public TopicViewPagerAdapter(BaseSetFragment fragment, ArrayList<Params> paramsList) {
		this.mFragment = fragment;
		// The activity is read here, so the fragment must already be attached when the adapter is
		// built.
		this.mActivity = fragment.getActivity();
		this.paramsList = paramsList;
	}

	@Override
	public int getCount() {
		return paramsList == null ? 0 : paramsList.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Params params = paramsList.get(position);
		// 首次显示时加载，附近页先定位
		if (params.isFirstSetPrimary) {
			params.isFirstSetPrimary = false;
			XtomRefreshLoadmoreLayout layout = (XtomRefreshLoadmoreLayout) ((View) object).findViewById(R.id.refreshLoadmoreLayout);
			// The layout's listener is the Page attached in instantiateItem, so this cast holds
			// for views built by this adapter.
			Page page = (Page) layout.getOnStartListener();
			if (params.isNear) {
				XtomLocation location = new XtomLocation(mActivity);
				location.setOnLocationListener(page);
				// The refresh waits for the location callback. On failure the fallback coordinates
				// are used, so a refresh still happens.
				location.getLoaction();
			} else
				page.onStartRefresh(layout);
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
			new Page(view, paramsList.get(position));
			container.addView(view);
		}
		return view;
	}

	private class Page extends NetTaskExecuteListener implements
			XtomRefreshLoadmoreLayout.OnStartListener, XtomLocation.onLocationListener {
		private Params params;
		private XtomNetWorker netWorker;
		private RefreshLoadmoreLayout layout;
		private View progressBar;
		private ListView listView;
		private ArrayList<Topic> topics = new ArrayList<Topic>();
		/**
		 * Declared as the project's BaseAdapter because near pages use TopicReplaceAdapter and the
		 * others use TopicAdapter.
		 */
		private BaseAdapter adapter;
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
			getTopics("刷新");
		}

		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			// The counter is increased before the request, so after page 0 a load-more asks for
			// page 1.
			current_page++;
			getTopics("加载");
		}

		private void getTopics(String description) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("token", SysCache.getUser().getToken());
			map.put("current_page", String.valueOf(current_page));
			RequestInformation information;
			// Near pages send the coordinates last saved on the cached user, which
			// onLoactionSuccess sets before it refreshes.
			if (params.isNear) {
				map.put("lng", SysCache.getUser().getLng());
				map.put("lat", SysCache.getUser().getLat());
				information = RequestInformation.GET_TOPIC_NEAR;
			} else {
				if (params.keytype != null)
					map.put("keytype", params.keytype);
				if (params.keyid != null)
					map.put("keyid", params.keyid);
				if (params.listtype != null)
					map.put("listtype", params.listtype);
				information = RequestInformation.GET_TOPIC_LIST;
			}
			netWorker.executeTask(new XtomNetTask(information.getTaskID(), information.getUrlPath(), map, description) {
				@Override
				public Object parse(JSONObject jsonObject) throws DataParseException {
					return new MResult<Topic>(jsonObject) {
						@Override
						public Topic parse(JSONObject jsonObject) throws DataParseException {
							return new Topic(jsonObject);
						}
					};
				}
			});
		}

		@Override
		public void onStartLocation() {
		}

		@Override
		public void onLocationFailed() {
			// 定位失败，用固定地址
			onLoactionSuccess(XtomLocation.JiNan[1], XtomLocation.JiNan[0]);
		}

		@Override
		public void onLoactionSuccess(Double lng, Double lat) {
			// Closes any progress dialog, stores the coordinates as strings on the cached user,
			// then loads page 0.
			XtomProcessDialog.cancel();
			SysCache.getUser().setLat(String.valueOf(lat));
			SysCache.getUser().setLng(String.valueOf(lng));
			onStartRefresh(layout);
		}

		private void setAdapter(String empty) {
			if (adapter == null) {
				// Chosen once on first use; a page's isNear never changes, so the adapter type
				// stays correct.
				adapter = params.isNear ? new TopicReplaceAdapter(mFragment, topics, listView, "")
						: new TopicAdapter(mActivity, topics, listView, SysCache.getUser().getToken());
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
			ArrayList<Topic> list = ((MResult<Topic>) result).getObjects();
			// A refresh replaces the topics and a load-more appends to them.
			layout.addPage(topics, list, "刷新".equals(task.getDescription()));
			// The empty text depends on the page kind.
			setAdapter(params.isNear ? "您附近\n没有专题哦" : "抱歉\n目前没有专题");
		}
	}
}
