/*
 * Shows a paged list of service packages bought by the mother named in the "client_id" extra,
 * feeding the replies into a MotherAllServiceListAdapter. Each list request goes through
 * getDataFromServer tagged "refresh" or "loadmore". The success callback reads that tag to replace
 * or append to the shared serviceList, which the adapter renders directly. Paging is keyed by
 * index_id: "0" asks for the first page, otherwise the id of the last loaded item. Other task ids
 * in the callbacks drive a department-choice dialog after a service-status check and pass a new
 * package detail id back to the adapter.
 */
package net.belrirel.doctor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.doctor.adapter.MotherAllServiceListAdapter;
import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.constant.ServiceConstant;
import net.belrirel.doctor.constant.TaskConstant;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.MResult;
import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.model.entity.MotherServiceDetailInfo;
import net.belrirel.doctor.mother.model.entity.MotherBuyServiceInfo;
import net.belrirel.doctor.util.XtomProcessDialog;
import net.belrirel.doctor.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class MotherBuySeriveListActivity extends BaseActivity {
	//请求传惨
	private static final String REFRESH = "refresh";
	/**
	 * Together with REFRESH, tags a list request so callBackForServerSuccess knows whether to
	 * replace the list or append to it.
	 */
	private static final String LOADMORE = "loadmore";
	/**
	 * Paging cursor sent as index_id: "0" for the first page, otherwise the id of the last item
	 * shown. index_type stays "1", and index_name and index_value are never assigned here, so
	 * those filters are never sent.
	 */
	private String index_id;
	private String index_type;
	private String index_name;
	private String index_value;
	//列表
	private ArrayList<MotherServiceDetailInfo> serviceList;

	/**
	 * Id of the mother whose purchases are listed, read from the "client_id" extra. isSelf is true
	 * when it equals the logged-in user's id, and it sets the title, the adapter mode and whether
	 * rows can be opened.
	 */
	private String client_id;
	private boolean isSelf;
	//获取控件
	private ListView mListView;
	private ProgressBar progressBar;
	private RefreshLoadmoreLayout layout;
	private Button left;
	private Button right;
	private TextView title;
	private MotherAllServiceListAdapter adapter;
	
	/**
	 * Optional "keyid" extra; when present, setListener sends saveflag once.
	 */
	private String keyid;
	
	/**
	 * 构造方法
	 */
	public MotherBuySeriveListActivity() {
		super();
		this.serviceList = new ArrayList<MotherServiceDetailInfo>();
		// New screens start from the first page.
		this.index_id = "0";
		this.index_type = "1";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base onCreate runs, then the first page is requested with
		// the REFRESH tag.
		setContentView(R.layout.activity_servicelist);
		super.onCreate(savedInstanceState);
		getMotherServiceList(index_id, index_type,index_name,index_value, REFRESH);
	}

	/**
	 * 保存点击查看
	 */
	private void saveflag() {
		// Sends SAVE_LOOKFLAG for the item given by keyid with keytype "1". The reply is parsed
		// only into a BaseResult.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("keytype","1");
		params.put("keyid",keyid);
		RequestInformation information = RequestInformation.SAVE_LOOKFLAG;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(),
				params) {

			@Override
			public Object parse(JSONObject jsonObject)
					throws DataParseException {
				return new BaseResult(jsonObject);
			}
		});
	}
	
	private void getMotherServiceList(String index_id, String index_type,String index_name, String index_value,
									  String description) {
		// Sends token, mother id, a fixed keytype and keyid of "1", and the cursor. The name and
		// value filters are added only when isNull rejects them.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("mother_id", client_id);
		params.put("keytype","1");
		params.put("keyid","1");
		params.put("index_id", index_id);
		params.put("index_type", index_type);
		if (!isNull(index_name)) {
			params.put("index_name", index_name);
		} 
		if (!isNull(index_value)) {
			params.put("index_value", index_value);
		} 
		RequestInformation information = RequestInformation.M_GET_SERVICE_LIST;
		// The description travels with the task and is read back in callBackForServerSuccess; each
		// item in the reply becomes a MotherServiceDetailInfo.
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(),
				params, description) {
					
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
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		mListView = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void getExras() {
		client_id = mIntent.getStringExtra("client_id");
		isSelf = client_id.equals(getUser_2().getId());
		keyid=mIntent.getStringExtra("keyid");
	}

	@Override
	protected void setListener() {
		if (isSelf) {
			title.setText(R.string.myservice);
		} else {
			title.setText(R.string.taservice);
		}
		left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setVisibility(View.INVISIBLE);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Only the owner can open a detail screen. The client id passed on is the text
				// before the first comma of getClient_infor, e.g. "12,Ann" gives "12".
				if (isSelf) {
					Intent intent = new Intent(mContext,MotherServiceDetailActivity.class);
					intent.putExtra("packshow_id", serviceList.get(position).getId());
					intent.putExtra("client_id", serviceList.get(position).getClient_infor().split(",")[0]);
					intent.putExtra("mother_id", SysCache.getUser().getId());
					mContext.startActivity(intent);
				}
			}
		});

		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				// Refresh resets the cursor so the server returns the first page again.
				index_id = "0";
				getMotherServiceList(index_id,index_type,index_name,index_value,  REFRESH);
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// Loading more is switched on only after a refresh returned at least a page of
				// items, so the list has a last item whose id can serve as the cursor.
				index_id = serviceList.get(serviceList.size() -1).getId();
				getMotherServiceList(index_id, index_type,index_name, index_value, LOADMORE);
			}
		});
		if (keyid!=null) {
			saveflag();
		}


	}

	//dialog
	private String dept="儿科";
	/**
	 * Options 0 to 4 set both dept and adapter.doctordept to the chosen department and call
	 * adapter.newDialog. Any other index keeps the last dept and cancels the dialog. It runs when
	 * a service-status check succeeds.
	 */
	private void selectDept() {
		AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
		ab.setTitle(R.string.m_select_dept);
		ab.setItems(R.array.m_select_dept, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0:
						adapter.doctordept=dept="儿科";
						adapter.newDialog();
						break;
					case 1:
						adapter.doctordept=dept="产科";
						adapter.newDialog();
						break;
					case 2:
						adapter.doctordept=dept="妇科";
						adapter.newDialog();
						break;
					case 3:
						adapter.doctordept=dept="保健科";
						adapter.newDialog();
						break;
					case 4:
						adapter.doctordept=dept="不孕不育科";
						adapter.newDialog();
						break;
					default:
						adapter.doctordept=dept;
						dialog.cancel();
						break;
				}
			}
		});
		ab.show();
	}



	@Override
	protected void callBeforeDataBack(int TaskID) {
		// Only saving a service detail shows a blocking progress dialog; callAfterDataBack closes
		// it for the same task id.
		switch (TaskID) {
			case TaskConstant.M_SAVE_SERVICE_DETAIL:
				XtomProcessDialog.show(mContext, null);
				break;
			default:
				break;
		}
	}
	@Override
	protected void callAfterDataBack(int TaskID) {
		switch (TaskID) {
			case TaskConstant.M_GET_SERVICE_LIST:
				// The first list reply, whether it succeeded or not, swaps the progress bar for
				// the list layout.
				progressBar.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
				break;
			case TaskConstant.M_SAVE_SERVICE_DETAIL:
				XtomProcessDialog.cancel();
				break;
			default:
				break;
		}
	}
	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForGetDataSuccess(int taskID, Object result) {
		BaseResult base;
		switch (taskID) {
			case TaskConstant.GET_SERVICE_STATUS:
				base=(BaseResult) result;
				switch (base.getStatus()) {
					case ServiceConstant.STATUS_FAILED:
						// A failure with error code 204 shows a fixed message; any other failure
						// shows the server's own message.
						if(base.getError_code()==204){
							XtomToastUtil.showShortToast(mContext, "医生目前不在线，请稍后再拨打电话");
						}else {
							XtomToastUtil.showShortToast(mContext, base.getMsg());
						}
						break;
					case ServiceConstant.STATUS_SUCCESS:
						selectDept();
						break;

					default:
						break;
				}
				break;
			case TaskConstant.M_SAVE_SERVICE_DETAIL:
				MResult<MotherBuyServiceInfo> aBase = (MResult<MotherBuyServiceInfo>) result;
				switch (aBase.getStatus()) {

					case ServiceConstant.STATUS_FAILED:
						XtomToastUtil.showShortToast(mContext, aBase.getMsg());
						break;
					case ServiceConstant.STATUS_SUCCESS:

						// On success the adapter keeps the first returned package detail id. For
						// any servicekind other than "1", adapter.startSiLiao is called with that
						// id.
						adapter.packdetail_id=aBase.getObjects().get(0).getPackdetail_id();
						if(!"1".equals(adapter.servicekind)){
							adapter.startSiLiao(aBase.getObjects().get(0).getPackdetail_id(),adapter.servicekind);
						}
						break;

					default:
						break;
				}
				break;
		}
		super.callBackForGetDataSuccess(taskID, result);
	}
	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(int taskID, XtomNetTask netTask,
			BaseResult result) {
		MResult<MotherServiceDetailInfo> baseResult;
		switch (taskID) {
		case TaskConstant.M_GET_SERVICE_LIST:
			baseResult = (MResult<MotherServiceDetailInfo>) result;
			ArrayList<MotherServiceDetailInfo> infors = baseResult.getObjects();
			// REFRESH replaces the whole list. Loading more stays on only if a full page came
			// back: with a page size of 10, 10 items enable it and 7 disable it.
			if (REFRESH.equals(netTask.getDescription())) {
				layout.refreshSuccess();
				serviceList.clear();
				serviceList.addAll(infors);
				if (serviceList.size() >= SysCache.getSysInfo().getSys_pagesize()) {
					layout.setLoadmoreable(true);
				} else {
					layout.setLoadmoreable(false);
				}
			}
			if(LOADMORE.equals(netTask.getDescription())) {
				layout.loadmoreSuccess();
				// An empty load-more page turns paging off and shows an end-of-list toast.
				if (infors.size() > 0) {
					serviceList.addAll(baseResult.getObjects());
				} else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			// The adapter is created once, on the first reply, and shares serviceList, so later
			// changes need only notifyDataSetChanged.
			if (adapter == null) {
				adapter = new MotherAllServiceListAdapter(mContext, serviceList, isSelf,"1");
				adapter.setEmptyString("抱歉  目前\n您还没有购买服务");
				mListView.setAdapter(adapter);
			}else {
				adapter.setEmptyString("抱歉  目前\n您还没有购买服务");
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
		super.callBackForServerSuccess(taskID, netTask, result);
	}

	/**
	 * Only makes sure an adapter exists so the list can show the failure text. If an adapter
	 * already exists, its rows and empty text are left unchanged.
	 */
	private void failed(){
		if(adapter == null){
			adapter = new MotherAllServiceListAdapter(mContext, serviceList, isSelf,"1");
			adapter.setEmptyString("获取数据失败啦");
			mListView.setAdapter(adapter);
		}
	}

	@Override
	protected void callBackForGetDataFailed(int type, XtomNetTask netTask) {
		// Both the list task and the save-detail task stop the refresh animation and fall back to
		// the failure text.
		switch (netTask.getId()) {
		case TaskConstant.M_GET_SERVICE_LIST:
			layout.refreshFailed();
			failed();
			break;
		case TaskConstant.M_SAVE_SERVICE_DETAIL:
			layout.refreshFailed();
			failed();
			break;
		default:
			break;
		}
	}

	@Override
	protected void noNetWork(XtomNetTask task) {
		// Handles a missing network the same way as a failed request for these two tasks.
		switch (task.getId()){
			case TaskConstant.M_GET_SERVICE_LIST:
				layout.refreshFailed();
				failed();
				break;
			case TaskConstant.M_SAVE_SERVICE_DETAIL:
				layout.refreshFailed();
				failed();
				break;
		}
	}
}
