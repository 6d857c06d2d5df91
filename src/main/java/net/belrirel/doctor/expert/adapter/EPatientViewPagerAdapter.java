/*
 * Builds pages of patients for a ViewPager, one page for each Params entry. instantiateItem
 * inflates a list layout, wraps it in a Page and starts loading page 0. Each Page owns its own
 * XtomNetWorker, so replies reach only the page that asked. Pull-to-refresh reloads page 0,
 * load-more asks for the next page, and onServerSuccess uses current_page to choose between
 * replacing and appending. The token comes from SysCache's current user and the page size from
 * SysCache's system info.
 */
package net.belrirel.doctor.expert.adapter;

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
import net.belrirel.doctor.constant.TaskConstant;
import net.belrirel.doctor.expert.entity.PatientInfor;
import net.belrirel.doctor.model.MResult;
import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.net.XtomNetWorker;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 患者的两页(服务中、服务结束)：每页用 GET_PATIENT_LIST 分页取患者，显示在 PatientListAdapter 中
 */
public class EPatientViewPagerAdapter extends PagerAdapter {
	/**
	 * Used to inflate page views and to create each page's worker and list adapter.
	 */
	private Activity mActivity;
	private ArrayList<Params> paramsList;

	/** 一页的请求：医生id与患者类型(keytype) */
	public static class Params {
		private String doctor_id;
		private String keytype;

		public Params(String doctor_id, String keytype) {
			this.doctor_id = doctor_id;
			this.keytype = keytype;
		}
	}

	public EPatientViewPagerAdapter(Activity activity, ArrayList<Params> paramsList) {
		this.mActivity = activity;
		this.paramsList = paramsList;
	}

	@Override
	public int getCount() {
		// A null list gives zero pages instead of throwing.
		return paramsList == null ? 0 : paramsList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so an identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(mActivity).inflate(R.layout.e_include_list, container, false);
		container.addView(view);
		// Loading starts as soon as a page is created, so every newly instantiated page fetches
		// page 0 again.
		new Page(view, paramsList.get(position)).getList(0);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	private class Page extends NetTaskExecuteListener implements XtomRefreshLoadmoreLayout.OnStartListener {
		private View view;
		private RefreshLoadmoreLayout layout;
		private ListView listView;
		private ArrayList<PatientInfor> patients = new ArrayList<PatientInfor>();
		private PatientListAdapter adapter;
		private Params params;
		private XtomNetWorker netWorker;
		/**
		 * Holds the page number of the last request sent. Every reply and failure is read against
		 * it, so 0 replaces the list and any higher number appends to it.
		 */
		private int current_page;

		private Page(View view, Params params) {
			this.view = view;
			this.params = params;
			layout = (RefreshLoadmoreLayout) view.findViewById(R.id.refreshLoadmoreLayout);
			listView = (ListView) view.findViewById(R.id.listview);
			layout.setOnStartListener(this);
			netWorker = new XtomNetWorker(mActivity);
			netWorker.setOnTaskExecuteListener(this);
		}

		private void getList(int page) {
			// It is recorded before the request so the callbacks know which kind of load they are
			// finishing.
			current_page = page;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("token", SysCache.getUser().getToken());
			map.put("doctor_id", params.doctor_id);
			map.put("keytype", params.keytype);
			map.put("current_page", String.valueOf(page));
			RequestInformation information = RequestInformation.GET_PATIENT_LIST;
			netWorker.executeTask(new XtomNetTask(information.getTaskID(), information.getUrlPath(), map) {
				@Override
				public Object parse(JSONObject jsonObject) throws DataParseException {
					return new MResult<PatientInfor>(jsonObject) {
						@Override
						public PatientInfor parse(JSONObject jsonObject) throws DataParseException {
							return new PatientInfor(jsonObject);
						}
					};
				}
			});
		}

		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
			getList(0);
		}

		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			// For example, after pages 0 and 1 have loaded, load-more asks for page 2.
			getList(current_page + 1);
		}

		@Override
		public void onPreExecute(XtomNetWorker netWorker, XtomNetTask task) {
		}

		@Override
		public void onPostExecute(XtomNetWorker netWorker, XtomNetTask task) {
			// Runs after every task, success or failure, and swaps the spinner for the list.
			view.findViewById(R.id.progressbar).setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onServerSuccess(XtomNetWorker netWorker, XtomNetTask task, Object result) {
			// Any task other than GET_PATIENT_LIST is ignored.
			if (task.getId() != TaskConstant.GET_PATIENT_LIST)
				return;
			ArrayList<PatientInfor> objects = ((MResult<PatientInfor>) result).getObjects();
			if (current_page == 0) {
				layout.refreshSuccess();
				patients.clear();
			} else {
				layout.loadmoreSuccess();
			}
			patients.addAll(objects);
			// Load-more stays on only when a full page came back. With a page size of 20, 20 rows
			// allow another request, while 7 rows or an empty reply turn it off.
			layout.setLoadmoreable(objects.size() > 0 && objects.size() >= SysCache.getSysInfo().getSys_pagesize());
			show("您还没有患者");
		}

		private void show(String empty) {
			// The adapter is created once over the patients list, and later calls only notify it
			// because it reads that same list.
			if (adapter == null)
				listView.setAdapter(adapter = new PatientListAdapter(mActivity, patients, listView));
			adapter.setEmptyString(empty);
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onServerFailed(XtomNetWorker netWorker, XtomNetTask task, Object result) {
			// Server-side failures take the same path as execution failures, with type 0.
			onExecuteFailed(netWorker, task, 0);
		}

		@Override
		public void onExecuteFailed(XtomNetWorker netWorker, XtomNetTask task, int failedType) {
			// Ends whichever gesture started the request, then shows the list with the failure
			// text as its empty message, and rows already loaded stay.
			if (current_page == 0)
				layout.refreshFailed();
			else
				layout.loadmoreFailed();
			show("获取数据失败啦");
		}
	}
}
