/*
 * Shows one floor's detail and its replies as a paged list, and posts a new reply to that floor.
 * The detail request runs first; its success stores infor and asks for reply page 0 tagged as a
 * refresh, and the list reply then fills the shared replys list behind one adapter. Load-more
 * raises page before each request and steps it back when a load fails. A successful save stores
 * the server's current_page, which caps load-more, and reloads page 0. Task ids and the refresh or
 * load tag carried by each XtomNetTask route every reply through the callback methods.
 */
package net.belrirel.doctor;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.doctor.adapter.CommentListAdapter;
import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.constant.ServiceConstant;
import net.belrirel.doctor.constant.TaskConstant;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.MResult;
import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.model.entity.FloorDetailInfor;
import net.belrirel.doctor.model.entity.ReplyFloorListInfor;
import net.belrirel.doctor.model.entity.SendReplyInfo;
import net.belrirel.doctor.util.XtomProcessDialog;
import net.belrirel.doctor.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * Shows one floor with its replies and lets the user post a reply to it. GET_FLOOR_DETAIL,
 * GET_REPLY_FLOOR_LIST and SAVE_REPLY are the detail, reply list and save calls.
 */
public class SendCommentActivity extends BaseActivity {

	private RefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	private XtomListView mListView;
	private CommentListAdapter adapter;
	public Button btn_send, btn_close;
	public EditText mEditText;
	public LinearLayout layout_send;
	/**
	 * Sent as reply_id with the detail and save requests; reply_id1 holds the same extra and is
	 * sent with the list request.
	 */
	public String reply_id;
	private String id, reply_id1, name;
	public String parentid;
	private String flag;
	private String keytype = "2";
	private String blog_id;
	private String content;
	/**
	 * Filled from the detail reply and handed to the adapter when the adapter is built.
	 */
	private FloorDetailInfor infor;
	/**
	 * The adapter's backing list: a refresh replaces its contents and a load appends to them.
	 */
	private ArrayList<ReplyFloorListInfor> replys = new ArrayList<ReplyFloorListInfor>();
	/**
	 * Index of the last reply page asked for; it starts at 0 and is reset to 0 by a refresh or a
	 * saved reply.
	 */
	private int page = 0;
	/**
	 * Set only by a successful save; while it is null, load-more has no upper page limit.
	 */
	private String current_page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_sendcomment);
		super.onCreate(savedInstanceState);
		// flag, name and layout_send are read right after super.onCreate, so getExras and findView
		// must have run by then.
		if ("1".equals(flag)) {
			layout_send.setVisibility(View.VISIBLE);
			btn_close.setVisibility(View.GONE);
			if (isNull(name)) {
				mEditText.setText("");
			} else {
				mEditText.setText("回复" + name + ":");
			}
		} else {
			layout_send.setVisibility(View.GONE);
			btn_close.setVisibility(View.VISIBLE);
		}
		// The detail request starts the whole load chain; the reply list is asked for only after
		// it succeeds.
		getFloorDetail();
	}

	/**
	 * Parses the reply as an MResult of FloorDetailInfor; the success callback keeps only its
	 * first object.
	 */
	private void getFloorDetail() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", SysCache.getUser().getToken());
		params.put("reply_id", reply_id);
		RequestInformation information = RequestInformation.GET_FLOOR_DETAIL;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information
				.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jo) throws DataParseException {
				return new MResult<FloorDetailInfor>(jo) {
					@SuppressWarnings("hiding")
					@Override
					public FloorDetailInfor parse(JSONObject jo)
							throws DataParseException {
						return new FloorDetailInfor(jo);
					}
				};
			}
		});
	}

	/**
	 * Rejects empty input twice: once as typed, and again after removing space characters, so text
	 * such as "   " shows the toast and sends nothing.
	 */
	public void send(String parentid, String reply_id) {
		content = mEditText.getText().toString();
		if (isNull(content)) {
			XtomToastUtil.showShortToast(mContext, "请输入内容");
		} else {
			String temp = content.replace(" ", "");
			if (isNull(temp)) {
				XtomToastUtil.showShortToast(mContext, "请输入内容");
			} else {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("token", getUser_2().getToken());
				params.put("blog_id", blog_id);
				// The original content is sent, not the copy with spaces removed.
				params.put("content", content);
				params.put("parentid", parentid);
				params.put("keytype", keytype);
				params.put("reply_id", reply_id);
				RequestInformation information = RequestInformation.SAVE_REPLY;
				getDataFromServer(new XtomNetTask(information.getTaskID(),
						information.getUrlPath(), params) {
					@Override
					public Object parse(JSONObject jo) throws DataParseException {
						return new MResult<SendReplyInfo>(jo) {
							@SuppressWarnings("hiding")
							@Override
							public SendReplyInfo parse(JSONObject jo)
									throws DataParseException {
								return new SendReplyInfo(jo);
							}
						};
					}
				});
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume asks for the keyboard on mEditText 1000 ms later, even when the reply bar is
		// hidden.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mInputMethodManager.showSoftInput(mEditText, 0);
			}
		}, 1000);
	}

	@Override
	protected boolean onKeyBack() {
		// The first back press hides an open reply bar and shows the close button; the next one
		// finishes the activity. Both return true.
		if (layout_send.getVisibility() == View.VISIBLE) {
			layout_send.setVisibility(View.GONE);
			btn_close.setVisibility(View.VISIBLE);
		} else {
			finish();
		}
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		mListView = (XtomListView) findViewById(R.id.listview);
		layout_send = (LinearLayout) findViewById(R.id.layout);
		mEditText = (EditText) findViewById(R.id.edittext);
		btn_send = (Button) findViewById(R.id.button);
		btn_close = (Button) findViewById(R.id.button_infor);
	}

	@Override
	protected void getExras() {
		// Both reply_id and reply_id1 are read from the same "reply_id" extra.
		blog_id = mIntent.getStringExtra("blog_id");
		reply_id = mIntent.getStringExtra("reply_id");
		reply_id1 = mIntent.getStringExtra("reply_id");
		name = mIntent.getStringExtra("name");
		id = mIntent.getStringExtra("id");
		flag = mIntent.getStringExtra("flag");
	}

	@Override
	protected void setListener() {
		// Both gestures start off; load-more is turned on only after a refresh returns a full
		// page.
		layout.setRefreshable(false);
		layout.setLoadmoreable(false);

		btn_send.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes parentid and reply_id as they stand at click time.
				send(parentid, reply_id);
			}
		});

		btn_close.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				// A refresh starts over from the floor detail, not only the reply list.
				page = 0;
				getFloorDetail();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				if (!isNull(current_page)) {
					// The page is capped at the server's current_page once one is known. At the
					// cap nothing is asked for and load-more ends. For example, with current_page
					// "3", pages up to 3 are fetched and appended. A value that is not numeric
					// throws NumberFormatException.
					if (page < Integer.parseInt(current_page)) {
						page = page + 1;
					} else {
						layout.loadmoreSuccess();
						layout.setLoadmoreable(false);
						return;
					}
				} else {
					// With no cap, page keeps growing until a load returns an empty list, which
					// turns load-more off.
					page = page + 1;
				}
				getFloorReplyList(page, "加载");
			}
		});
	}

	/**
	 * The description is the tag the callbacks use to tell a refresh from a load.
	 */
	private void getFloorReplyList(int page, String description) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", SysCache.getUser().getToken());
		params.put("blog_id", blog_id);
		params.put("reply_id", reply_id1);
		// The page index is sent as current_page, so the first page is 0.
		params.put("current_page", String.valueOf(page));
		RequestInformation information = RequestInformation.GET_REPLY_FLOOR_LIST;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information
				.getUrlPath(), params, description) {
			@Override
			public Object parse(JSONObject jo) throws DataParseException {
				return new MResult<ReplyFloorListInfor>(jo) {
					@SuppressWarnings("hiding")
					@Override
					public ReplyFloorListInfor parse(JSONObject jo)
							throws DataParseException {
						return new ReplyFloorListInfor(jo);
					}
				};
			}
		});
	}

	@Override
	protected void callBackForServerSuccess(int taskID, XtomNetTask netTask,
			BaseResult result) {
		switch (taskID) {
		// Success flow: the floor detail (GET_FLOOR_DETAIL) comes first, then the reply list is asked
		// for as a refresh. The adapter is built on the first list reply, so infor is already filled
		// in when it is passed.
		case TaskConstant.GET_FLOOR_DETAIL:
			@SuppressWarnings("unchecked")
			MResult<FloorDetailInfor> mResult = (MResult<FloorDetailInfor>) result;
			// Only the first parsed object is used as the floor.
			infor = mResult.getObjects().get(0);
			getFloorReplyList(page, "刷新");
			break;
		case TaskConstant.GET_REPLY_FLOOR_LIST:
			@SuppressWarnings("unchecked")
			MResult<ReplyFloorListInfor> base = (MResult<ReplyFloorListInfor>) result;
			ArrayList<ReplyFloorListInfor> infors = base.getObjects();
			if ("刷新".equals(netTask.getDescription())) {
				layout.refreshSuccess();
				replys.clear();
				replys.addAll(infors);
				// Load-more is turned on only when the refreshed list holds a full page.
				if (replys.size() >= SysCache.getSysInfo().getSys_pagesize()) {
					layout.setLoadmoreable(true);
				} else {
					layout.setLoadmoreable(false);
				}
			}
			if ("加载".equals(netTask.getDescription())) {
				layout.loadmoreSuccess();
				if (infors.size() > 0) {
					if (!isNull(current_page)) {
						// A page is appended only up to the cap; with current_page "3", page 3 is
						// appended but page 4 is not.
						if (page <= Integer.parseInt(current_page)) {
							replys.addAll(infors);
						}
					} else {
						replys.addAll(infors);
					}
					adapter.notifyDataSetChanged();
				} else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			// The adapter is built once and shares replys, so later replies only need
			// notifyDataSetChanged.
			if (adapter == null) {
				adapter = new CommentListAdapter(mContext, infor, replys, id);
				adapter.setEmptyString("抱歉,获取数据失败");
				mListView.setAdapter(adapter);
			} else {
				adapter.setEmptyString("抱歉,获取数据失败");
				adapter.notifyDataSetChanged();
			}
			break;
		case TaskConstant.SAVE_REPLY:
			@SuppressWarnings("unchecked")
			MResult<SendReplyInfo> reply_base = (MResult<SendReplyInfo>) result;
			switch (reply_base.getStatus()) {
			case ServiceConstant.STATUS_SUCCESS:
				// This local infor is the save result and hides the floor field of the same name.
				SendReplyInfo infor = reply_base.getObjects().get(0);
				current_page = infor.getCurrent_page();
				page = 0;
				// Reloads from page 0 as a refresh, so replys is replaced and load-more is judged
				// again by the new page size.
				getFloorReplyList(0, "刷新");
				mEditText.setText("");
				// On success the input is cleared and the reply bar is hidden, the same as a back
				// press with the bar open.
				btn_close.setVisibility(View.VISIBLE);
				layout_send.setVisibility(View.GONE);
				break;
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext, reply_base.getMsg());
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		// The base handler runs after this class has handled the reply.
		super.callBackForServerSuccess(taskID, netTask, result);
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {

	}

	@Override
	protected void callBackForServerFailed(int taskID, XtomNetTask netTask,
			BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_FLOOR_DETAIL:
		case TaskConstant.GET_REPLY_FLOOR_LIST:
			// A failed load steps page back so the next load-more asks for the same page; for
			// example, when page 2 fails, page goes back to 1 and the next load asks for 2 again.
			if ("加载".equals(netTask.getDescription())) {
				page = page - 1;
				layout.loadmoreFailed();
			} else {
				layout.refreshFailed();
			}
			// Makes sure an adapter exists so the list can show its empty text after a failure.
			failed();
			break;

		default:
			break;
		}
	}

	@Override
	protected void noNetWork(XtomNetTask task) {
		// Handles no network like a failed request: the page is stepped back for a load and the
		// adapter is ensured.
		switch (task.getId()) {
		case TaskConstant.GET_FLOOR_DETAIL:
		case TaskConstant.GET_REPLY_FLOOR_LIST:
			if ("加载".equals(task.getDescription())) {
				page = page - 1;
				layout.loadmoreFailed();
			} else {
				layout.refreshFailed();
			}
			failed();
			break;

		default:
			break;
		}
	}

	/**
	 * If the detail request never succeeded, infor is still null when it is passed here.
	 */
	private void failed() {
		if (adapter == null) {
			adapter = new CommentListAdapter(mContext, infor, replys, id);
			adapter.setEmptyString("抱歉,获取数据失败");
			mListView.setAdapter(adapter);
		}
	}

	@Override
	protected void callBeforeDataBack(int taskID) {
		switch (taskID) {
		case TaskConstant.SAVE_REPLY:
			// The progress dialog is shown only for the save request and is closed in
			// callAfterDataBack.
			XtomProcessDialog.show(mContext, "正在发送...");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(int taskID) {
		switch (taskID) {
		case TaskConstant.SAVE_REPLY:
			XtomProcessDialog.cancel();
			break;
		case TaskConstant.GET_FLOOR_DETAIL:
		case TaskConstant.GET_REPLY_FLOOR_LIST:
			// After the first detail or list reply, the list replaces the progress bar.
			layout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

}
