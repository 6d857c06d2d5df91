/*
 * Shows the user's reply notices in a pull-to-refresh, load-more list and lets the user clear
 * them. Every list request carries index_id as a paging cursor and a description of "刷新" or "加载".
 * The success callback reads that description back to either replace or append to noticeList,
 * which ReplyAdapter displays. A refresh resets index_id to "0", and a load-more sets it to the
 * last notice's id. Clear, remove and look-flag replies either show the server's message or reload
 * the first page. List failures end the layout's pending animation.
 */
package net.belrirel.doctor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.doctor.adapter.ReplyAdapter;
import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.constant.ServiceConstant;
import net.belrirel.doctor.constant.TaskConstant;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.MResult;
import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.mother.model.entity.NoticeInfo;
import net.belrirel.doctor.util.XtomProcessDialog;
import net.belrirel.doctor.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class ReplyActivity extends BaseActivity
{
	private Button left, right;
	private TextView title;
	private RefreshLoadmoreLayout layout;
	private ReplyAdapter adapter;
	private ProgressBar progressBar;
	/**
	 * Backing list shared with ReplyAdapter. It is changed in place with clear and addAll, so
	 * notifyDataSetChanged is enough to redraw it.
	 */
	private ArrayList<NoticeInfo> noticeList = new ArrayList<NoticeInfo>();
	private ListView mListView;
	/**
	 * index_id "0" asks for the first page; any other value is the id of the last notice already
	 * shown. index_type stays "1".
	 */
	private String index_id = "0", index_type = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_notice);
		super.onCreate(savedInstanceState);
		// The first load is tagged as a refresh, so its reply replaces the list and sets the
		// load-more state.
		getNoticeList("刷新");
	}

	private void getNoticeList(String description)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		// keytype "2" is also the value the clear button sends in clearnotice.
		params.put("keytype", "2");
		params.put("index_id", index_id);
		params.put("index_type", index_type);
		RequestInformation information = RequestInformation.GET_NOTICE_LIST;
		// The description travels with the task and is read back in the success and failure
		// callbacks to tell a refresh from a load-more.
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params, description)
		{
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException
			{
				log_w("reply-->" + jsonObject);
				return new MResult<NoticeInfo>(jsonObject)
				{
					@Override
					public NoticeInfo parse(JSONObject jsonObject) throws DataParseException
					{
						return new NoticeInfo(jsonObject);
					}
				};
			}
		});
	}

	@Override
	protected boolean onKeyBack()
	{
		finish();
		return true;
	}

	@Override
	protected void findView()
	{
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		mListView = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void setListener()
	{
		title.setText("回复");
		left.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		right.setText("清空");
		right.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Asks for confirmation first: only the positive button sends the clear request,
				// and the negative one just dismisses the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				View view = LayoutInflater.from(mContext).inflate(R.layout.e_dialog_item, null);
				((TextView) view.findViewById(R.id.e_textview)).setText("确定要清空所有信息吗?");
				builder.setView(view);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						clearnotice("2");
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
					}
				});
				builder.create().show();
			}
		});

		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener()
		{
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v)
			{
				// Resetting the cursor to "0" makes the refresh fetch the first page.
				index_id = "0";
				getNoticeList("刷新");
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v)
			{
				// The last loaded notice's id becomes the cursor, so this needs noticeList to hold
				// at least one item.
				index_id = noticeList.get(noticeList.size() - 1).getId();
				getNoticeList("加载");
			}
		});

	}

	protected void clearnotice(String keytype)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("keytype", keytype);
		RequestInformation information = RequestInformation.CLEAR_NOTICE;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params)
		{

			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException
			{
				return new BaseResult(jsonObject);
			}
		});
	}

	@Override
	protected void callBackForServerSuccess(int taskID, XtomNetTask netTask, BaseResult result)
	{

		// SAVE_LOOKFLAG and REMOVE_NOTICE are never requested in this class, but their replies are
		// still handled here by status.
		switch (taskID)
		{
		case TaskConstant.GET_NOTICE_LIST:
			MResult<NoticeInfo> base = (MResult<NoticeInfo>) result;
			ArrayList<NoticeInfo> infors = base.getObjects();
			if ("刷新".equals(netTask.getDescription()))
			{
				layout.refreshSuccess();
				noticeList.clear();
				noticeList.addAll(infors);
				// A full page means more may exist. With a page size of 10, 10 notices turn
				// load-more on and 7 turn it off.
				if (noticeList.size() >= SysCache.getSysInfo().getSys_pagesize())
				{
					layout.setLoadmoreable(true);
				}
				else
				{
					layout.setLoadmoreable(false);
				}
			}
			if ("加载".equals(netTask.getDescription()))
			{
				layout.loadmoreSuccess();
				// An empty page marks the end. A non-empty page is appended even if it is shorter
				// than a full page, so load-more stays on until an empty page arrives.
				if (infors.size() > 0)
				{
					noticeList.addAll(infors);
				}
				else
				{
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			// The adapter is created once and then refreshed. The empty text is reset each time
			// because failed() may have left a failure message in it.
			if (adapter == null)
			{
				adapter = new ReplyAdapter(mContext, noticeList, getUser_2().getToken());
				adapter.setEmptyString("抱歉  目前\n您没有任何回复");
				mListView.setAdapter(adapter);
			}
			else
			{
				adapter.setEmptyString("抱歉  目前\n您没有任何回复");
				adapter.notifyDataSetChanged();
			}
			break;
		case TaskConstant.SAVE_LOOKFLAG:
			switch (result.getStatus())
			{
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext, result.getMsg());
				break;
			case ServiceConstant.STATUS_SUCCESS:
				// The reload is tagged as a refresh, so it replaces the list from the first page.
				index_id = "0";
				getNoticeList("刷新");
				break;
			}
			break;
		case TaskConstant.REMOVE_NOTICE:
			switch (result.getStatus())
			{
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext, result.getMsg());
				break;
			case ServiceConstant.STATUS_SUCCESS:
				// Removing a notice reloads from the first page the same way.
				index_id = "0";
				getNoticeList("刷新");
				break;
			}
			break;
		case TaskConstant.CLEAR_NOTICE:
			switch (result.getStatus())
			{
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext, result.getMsg());
				break;
			case ServiceConstant.STATUS_SUCCESS:
				XtomToastUtil.showShortToast(mContext, result.getMsg());
				// After clearing, noticeList is emptied too and a new adapter over it replaces the
				// old one, so a later refresh shows in it; there is nothing left to load more after.
				noticeList.clear();
				layout.setLoadmoreable(false);
				adapter = new ReplyAdapter(mContext, noticeList, getUser_2().getToken());
				mListView.setAdapter(adapter);
				break;
			}
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(int type, XtomNetTask netTask)
	{
		// Failures are matched on the task's own id, not on the type argument.
		switch (netTask.getId())
		{
		case TaskConstant.GET_NOTICE_LIST:
			if ("加载".equals(netTask.getDescription()))
				layout.loadmoreFailed();
			else
				layout.refreshFailed();
			// Ends the pending refresh or load-more animation, then falls back to failed();
			// noNetWork below does the same.
			failed();
			break;
		}
	}

	@Override
	protected void noNetWork(XtomNetTask task)
	{
		switch (task.getId())
		{
		case TaskConstant.GET_NOTICE_LIST:
			if ("加载".equals(task.getDescription()))
				layout.loadmoreFailed();
			else
				layout.refreshFailed();
			failed();
			break;
		}
	}

	private void failed()
	{
		// Builds an adapter only when none exists, using the failure text as its empty message; a
		// list already shown is left as it is.
		if (adapter == null)
		{
			adapter = new ReplyAdapter(mContext, noticeList, getUser_2().getToken());
			adapter.setEmptyString("获取数据失败啦");
			mListView.setAdapter(adapter);
		}
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result)
	{
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result)
	{
	}

	@Override
	protected void callBeforeDataBack(int TaskID)
	{
		switch (TaskID)
		{
		// Only clearing shows a blocking dialog; list loads use the progress bar and the layout's
		// own animations.
		case TaskConstant.CLEAR_NOTICE:
			XtomProcessDialog.show(mContext, "正在删除信息");
			break;
		}
	}

	@Override
	protected void callAfterDataBack(int TaskID)
	{
		switch (TaskID)
		{
		case TaskConstant.GET_NOTICE_LIST:
			// The progress bar is swapped for the list layout after each list reply.
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;
		case TaskConstant.CLEAR_NOTICE:
			XtomProcessDialog.cancel();
			break;
		}
	}
}
