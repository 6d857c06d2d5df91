/*
 * Paged list of new posts for the client given by the "client_id" extra, with pull-to-refresh,
 * load-more and delete on long press. Each GET_NEW_BLOG_LIST task carries the description "刷新" or
 * "加载", and the success callback reads it back to tell layout.addPage whether this is a refresh.
 * Deletion stores the post in removing and sends REMOVE_DATA; on success the post is dropped from
 * the shared newblogs list. The adapter is created lazily and always shows that same list.
 */
package net.belrirel.doctor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.doctor.adapter.TopicNewBlogAdapter;
import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.constant.TaskConstant;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.MResult;
import net.belrirel.doctor.model.entity.TopicNewBlogInfo;
import net.belrirel.doctor.util.XtomProcessDialog;
import net.belrirel.doctor.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 专题新帖：长按删除
 */
public class TopicNewBlogActivity extends BaseActivity {
	private RefreshLoadmoreLayout layout;
	private View progressBar;
	private ListView mListView;
	private TopicNewBlogAdapter adapter;
	private ArrayList<TopicNewBlogInfo> newblogs = new ArrayList<TopicNewBlogInfo>();
	/**
	 * The post whose REMOVE_DATA request is pending; each new delete overwrites it.
	 */
	private TopicNewBlogInfo removing;
	private String client_id;
	/**
	 * Zero-based page index. Refresh resets it to 0 and load-more increments it before the
	 * request, e.g. two load-mores after the first page request page 2.
	 */
	private int current_page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_notice);
		super.onCreate(savedInstanceState);
		getNewBlogs("刷新");
	}

	private void getNewBlogs(String description) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("client_id", client_id);
		params.put("current_page", String.valueOf(current_page));
		RequestInformation information = RequestInformation.GET_NEW_BLOG_LIST;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params, description) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<TopicNewBlogInfo>(jsonObject) {
					@Override
					public TopicNewBlogInfo parse(JSONObject jsonObject) throws DataParseException {
						return new TopicNewBlogInfo(jsonObject);
					}
				};
			}
		});
	}

	private void remove(TopicNewBlogInfo info) {
		removing = info;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("keytype", "1");
		params.put("keyid", info.getBlogid());
		RequestInformation information = RequestInformation.REMOVE_DATA;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new BaseResult(jsonObject);
			}
		});
	}

	@Override
	protected void getExras() {
		client_id = mIntent.getStringExtra("client_id");
	}

	@Override
	protected void findView() {
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = findViewById(R.id.progressbar);
		mListView = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void setListener() {
		((TextView) findViewById(R.id.text_title)).setText("专题新帖");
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
				getNewBlogs("刷新");
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				current_page++;
				getNewBlogs("加载");
			}
		});
	}

	/** 长按一行：确认后删除该帖 */
	private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// The row's tag holds its TopicNewBlogInfo; it is final so the dialog callback can
			// pass it to remove.
			final TopicNewBlogInfo info = (TopicNewBlogInfo) v.getTag();
			new AlertDialog.Builder(mContext).setMessage("确定要删除该帖子吗?")
					.setPositiveButton("删除", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							remove(info);
						}
					}).setNegativeButton("取消", null).show();
			return true;
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(int taskID, XtomNetTask netTask, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_NEW_BLOG_LIST:
			ArrayList<TopicNewBlogInfo> infors = ((MResult<TopicNewBlogInfo>) result).getObjects();
			// The last argument is true only for refresh requests, telling addPage how to merge
			// this page into newblogs.
			layout.addPage(newblogs, infors, "刷新".equals(netTask.getDescription()));
			setAdapter("抱歉  目前\n没有新帖");
			break;
		case TaskConstant.REMOVE_DATA:
			// ArrayList.remove finds the entry by equals, using the object taken from the
			// long-pressed row's tag.
			newblogs.remove(removing);
			setAdapter("抱歉  目前\n没有新帖");
			break;
		}
	}

	private void setAdapter(String empty) {
		// The adapter is built once around newblogs, so later calls only change the empty text and
		// redraw.
		if (adapter == null) {
			adapter = new TopicNewBlogAdapter(mContext, newblogs, longClickListener);
			mListView.setAdapter(adapter);
		}
		adapter.setEmptyString(empty);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void callBackForServerFailed(int taskID, XtomNetTask netTask, BaseResult result) {
		if (taskID == TaskConstant.GET_NEW_BLOG_LIST)
			failed();
		else
			XtomToastUtil.showShortToast(mContext, result.getMsg());
	}

	@Override
	protected void callBackForGetDataFailed(int type, int taskID) {
		if (taskID == TaskConstant.GET_NEW_BLOG_LIST)
			failed();
	}

	@Override
	protected void noNetWork(int taskID) {
		if (taskID == TaskConstant.GET_NEW_BLOG_LIST)
			failed();
	}

	/**
	 * Called only for failed list requests; a failed delete shows the server message instead. If
	 * nothing has loaded yet, an adapter is created so the failure text shows rather than a blank
	 * list.
	 */
	private void failed() {
		layout.refreshFailed();
		if (adapter == null)
			setAdapter("获取数据失败啦");
	}

	@Override
	protected void callBeforeDataBack(int taskID) {
		if (taskID == TaskConstant.REMOVE_DATA)
			XtomProcessDialog.show(mContext, "正在删除...");
	}

	@Override
	protected void callAfterDataBack(int taskID) {
		// The first list response, success or failure, replaces the initial progress bar with the
		// list layout.
		if (taskID == TaskConstant.GET_NEW_BLOG_LIST) {
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
		} else if (taskID == TaskConstant.REMOVE_DATA)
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
