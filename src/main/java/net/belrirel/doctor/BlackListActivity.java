/*
 * Shows the user's blacklist as a paged list with pull-to-refresh and load-more, fetched through
 * the GET_CLIENT_LIST request with keytype "4". Each request carries a description of either "刷新"
 * or "加载更多". Responses and failures read that tag to choose between replacing the list, appending
 * to it, or rolling back the page counter. The title's right button toggles remove buttons in the
 * adapter. REMOVE_FRIEND responses delete the adapter's current user from blackers, which is the
 * same list the adapter displays. Tapping a row opens a mother or doctor home page for that user.
 */
package net.belrirel.doctor;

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

import net.belrirel.doctor.adapter.BlackListAdapter;
import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.constant.ServiceConstant;
import net.belrirel.doctor.constant.TaskConstant;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.MResult;
import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.model.entity.User;
import net.belrirel.doctor.mother.MDoctorHomePageActivity;
import net.belrirel.doctor.mother.MMotherHomePageActivity;
import net.belrirel.doctor.util.XtomProcessDialog;
import net.belrirel.doctor.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class BlackListActivity extends BaseActivity {
	private TextView title;// 标题

	private Button right;

	private Button left;
	private ListView mListView;
	private BlackListAdapter mAdapter;
	private RefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	//当前页
	private int current_page = 0 ;
	/**
	 * Shared with the adapter by reference, so changes here appear after notifyDataSetChanged.
	 */
	private ArrayList<User> blackers = new ArrayList<User>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_blacklist);
		super.onCreate(savedInstanceState);
		// The first page is requested immediately as a refresh, so its response replaces the list
		// and builds the adapter.
		getMember("刷新");
	}

	/**
	 * The description travels with the task and is the only thing that tells the response handlers
	 * whether this was a refresh or a load more.
	 */
	private void getMember(String description) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("keytype", "4");
		params.put("keyid", getUser_2().getId());
		params.put("current_page", String.valueOf(current_page));

		RequestInformation information = RequestInformation.GET_CLIENT_LIST;
		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params,description) {

			@Override
			public Object parse(JSONObject jsonObject)
					throws DataParseException {
				return new MResult<User>(jsonObject) {

					@Override
					public User parse(JSONObject jsonObject)
							throws DataParseException {
						return new User(jsonObject);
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
		title.setText(R.string.blacklist);
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setText(R.string.jiechu);
		// At setup the list is normally still empty, so the button stays hidden until a non-empty
		// response arrives.
		if (blackers == null || blackers.size() == 0) {
			right.setVisibility(View.INVISIBLE);
		} else {
			right.setVisibility(View.VISIBLE);
		}
		right.setOnClickListener(new View.OnClickListener() {
			// Tracks whether remove buttons are showing; each tap flips it and swaps the label
			// between jiechu and ok.
			private boolean c = false;

			@Override
			public void onClick(View v) {
				if (c) {
					right.setText(R.string.jiechu);
					mAdapter.hideRemoveButton();
				} else {
					right.setText(R.string.ok);
					mAdapter.showRemoveButton();
				}
				c = !c;
			}
		});

			mListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View v,
												int position, long id) {

							User mUser = (User) v.getTag();
							if (mUser == null)// 空列表的提示行
								return;
							Intent it = null;
							// Clienttype "1" opens the mother home page; every other type opens a
							// doctor page.
							if ("1".equals(mUser.getClienttype())) {
								it = new Intent(mContext,
										MMotherHomePageActivity.class);
							} else {

								if ("1".equals(mUser.getId())) {
									// id 为 1 的用户打开24小时医生主页
									it = new Intent(mContext,
											DoctorHomePage_24hActivity.class);
								} else {
									it = new Intent(mContext,
											MDoctorHomePageActivity.class);

								}
							}
							// 所选用户的id
							it.putExtra("client_id", mUser.getId());
							// Every target page receives the same fixed keytype "1" along with the
							// client id.
							it.putExtra("keytype", "1");
							mContext.startActivity(it);
						}

					});


		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			
			@Override
			public void onStartRefresh(final XtomRefreshLoadmoreLayout v) {
				// Refresh always restarts from page 0; the response then clears blackers before
				// adding results.
				current_page = 0;
				getMember("刷新");
				
			}
			
			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// The page is advanced before the request; if the request fails, the failure
				// handlers step it back so a retry asks for the same page.
				current_page = current_page + 1;
				getMember("加载更多");
			}
		});
	}

	

	@Override
	protected void callBackForServerSuccess(int taskID, XtomNetTask netTask,
			BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_CLIENT_LIST:
			@SuppressWarnings("unchecked")
			MResult<User> mResult = (MResult<User>) result;
			ArrayList<User> infors = mResult
					.getObjects();
			// A refresh replaces the list. Load more stays enabled only if a full page came back;
			// for example, with a page size of 10, ten results enable it and seven disable it.
			if("刷新".equals(netTask.getDescription())){
				layout.refreshSuccess();
				blackers.clear();
				blackers.addAll(infors);
				if(blackers.size()>=SysCache.getSysInfo().getSys_pagesize()){
					layout.setLoadmoreable(true);
				}else{
					layout.setLoadmoreable(false);
				}
				
			}
			if("加载更多".equals(netTask.getDescription())){
				layout.loadmoreSuccess();
				// An empty page ends loading: load more is turned off and a toast says the end was
				// reached.
				if (infors.size()>0) {
					blackers.addAll(infors);
					//加载更多就不再重新new一个了
					mAdapter.notifyDataSetChanged();
				} else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后拉");
				}
			}
			
			
			// The adapter is created on the first successful list response, or earlier by
			// failed(); later responses only update the empty text and notify.
			if (mAdapter == null) {
				mAdapter = new BlackListAdapter(mContext, blackers,
						mListView);
				mAdapter.setEmptyString("抱歉 \n目前您没有黑名单");
				mListView.setAdapter(mAdapter);
			} else {
				mAdapter.setEmptyString("抱歉 \n目前您没有黑名单");
				mAdapter.notifyDataSetChanged();
			}
			
			// The unblock button is shown only while there is at least one entry to remove.
			if (blackers == null || blackers.size() == 0) {
				right.setVisibility(View.INVISIBLE);
			} else {
				right.setVisibility(View.VISIBLE);
			}
			break;
		case TaskConstant.REMOVE_FRIEND:
			// The local entry is removed and the list redrawn before the status is read; both
			// statuses then just show the server's message.
			blackers.remove(mAdapter.user);
			mAdapter.notifyDataSetChanged();
			if (blackers.size() == 0) {
				right.setVisibility(View.INVISIBLE);
			} else {
				right.setVisibility(View.VISIBLE);
			}
			switch (result.getStatus()) {
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext, result.getMsg());
				break;
			case ServiceConstant.STATUS_SUCCESS:
				XtomToastUtil.showShortToast(mContext, result.getMsg());

				break;
			}

			break;

		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {

	}

	@Override
	protected void callBackForGetDataFailed(int type, XtomNetTask netTask) {
		switch (netTask.getId()) {
		case TaskConstant.GET_CLIENT_LIST:
			// A failed load more only steps the page back and closes the footer. A failed refresh
			// also goes to failed() so an empty list can show its text.
			if ("加载更多".equals(netTask.getDescription())) {
				current_page = current_page - 1;
				layout.loadmoreFailed();
				break;
			}
			layout.refreshFailed();
			failed();
			break;
		default:
			break;
		}

	}

	@Override
	protected void noNetWork(XtomNetTask task) {
		// No-network failures follow the same rules as callBackForGetDataFailed.
		switch (task.getId()) {
		case TaskConstant.GET_CLIENT_LIST:
			if ("加载更多".equals(task.getDescription())) {
				current_page = current_page - 1;
				layout.loadmoreFailed();
				break;
			}
			layout.refreshFailed();
			failed();
			break;
		default:
			break;
		}
		
	}

	
	/**
	 * Only builds the adapter, with the failure message as its empty text, when none exists yet;
	 * an existing list is left unchanged.
	 */
	private void failed() {
		if (mAdapter == null) {
			mAdapter = new BlackListAdapter(mContext, blackers,
					mListView);
			mAdapter.setEmptyString("获取数据失败啦");
			mListView.setAdapter(mAdapter);
		}
	}
	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		
	}

	@Override
	protected void callBeforeDataBack(int taskID) {
		// Only REMOVE_FRIEND shows a blocking dialog; list loads rely on the refresh layout and
		// progress bar instead.
		switch (taskID) {
		case TaskConstant.REMOVE_FRIEND:
			XtomProcessDialog.show(mContext, null);
			break;

		default:
			break;
		}
		
	}

	@Override
	protected void callAfterDataBack(int taskID) {
		switch (taskID) {
		case TaskConstant.GET_CLIENT_LIST:
			// After the first list response the loading spinner is replaced by the list, whether
			// the request succeeded or failed.
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;
		case TaskConstant.REMOVE_FRIEND:
			// Closes the dialog opened in callBeforeDataBack for the removal.
			XtomProcessDialog.cancel();
			break;

		default:
			break;
		}
		
	}

	
}
