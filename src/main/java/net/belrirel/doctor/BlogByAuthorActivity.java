/*
 * Shows one author's posts as a pull-to-refresh, load-more list, fetched page by page through the
 * blog list request, which carries a token, a keytype filter and the author's client id as keyid.
 * Refresh, a filter choice and a RESULT_OK result for request code 0 all reset current_page to 0
 * and request again, while load-more increments it. The description given to each task ("刷新" or
 * "加载更多") is read back in the success and failure callbacks to decide whether blogs is replaced or
 * appended and which layout state to end. A title checkbox toggles a lazily built dialog whose
 * radio buttons pick the keytype.
 */
package net.belrirel.doctor;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.doctor.adapter.BlogAdapter;
import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.constant.TaskConstant;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.MResult;
import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.model.entity.Blog;
import net.belrirel.doctor.mother.MDoctorHomePageActivity;
import net.belrirel.doctor.mother.MMotherHomePageActivity;
import net.belrirel.doctor.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 某个作者的帖子列表
 */
public class BlogByAuthorActivity extends BaseActivity {
	private CheckBox mtitle;
	private Button left, right;
	private BlogAdapter mAdapter;
	private RefreshLoadmoreLayout layout;
	private ListView mListView;
	private ProgressBar progressBar;
	private ArrayList<Blog> blogs = new ArrayList<Blog>();
	/**
	 * current_page is a zero-based page index sent with every request; position only keeps the
	 * value last returned through onActivityResult.
	 */
	private int current_page = 0,
	position;
	/**
	 * keytype starts at "1" and changes only through the filter dialog; client_id comes from the
	 * launching intent.
	 */
	private String client_id,
	keytype = "1";
	private Dialog mDialog;
	/**
	 * True when the listed author is the logged-in user; it picks the title text and whether a
	 * home page flag is set on title clicks.
	 */
	private boolean isMe;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_blogbyauthor);
		super.onCreate(savedInstanceState);
		Tag = BlogByAuthorActivity.class.getSimpleName();
		// The first load uses the refresh description, so its success path replaces the list and
		// creates the adapter.
		getBlogs("刷新");
	}

	/**
	 * 获取分享数据
	 */
	private void getBlogs(String description) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("keytype", keytype);
		params.put("keyid", client_id);
		params.put("current_page", current_page + "");
		RequestInformation information = RequestInformation.GET_BLOG_LIST;
		// The anonymous parse wraps the response in an MResult whose item parser builds one Blog
		// per JSON object; the description passed here is what the callbacks compare later.
		getDataFromServer(new XtomNetTask(information.getTaskID(), information
				.getUrlPath(), params, description) {
			@Override
			public Object parse(JSONObject jsonObject)
					throws DataParseException {
				return new MResult<Blog>(jsonObject) {
					@Override
					public Blog parse(JSONObject jsonObject)
							throws DataParseException {
						return new Blog(jsonObject);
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

	/**
	 * @description 找到相应的控件
	 */
	@Override
	protected void findView() {
		mtitle = (CheckBox) findViewById(R.id.text_title);
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);

		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		mListView = (ListView) findViewById(R.id.listview);
	}

	/**
	 * 弹窗分享分类
	 */
	private void showDialog() {
		// The dialog is built once and reused, so later calls only toggle its visibility.
		if (mDialog == null) {
			mDialog = new Dialog(mContext, R.style.dialog);// 创建自定义样式的Dialog
			mDialog.setCancelable(true); // 可以手机返回取消
			mDialog.setCanceledOnTouchOutside(true); // 可以点外部取消
			Window dialogWindow = mDialog.getWindow();
			WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			Bitmap mBitmap = ((BitmapDrawable) getResources().getDrawable(
					R.drawable.title)).getBitmap();
			attributes.alpha = 1.0f;
			// 弹窗显示在标题栏下方
			attributes.y = mBitmap.getHeight() - 10;
			dialogWindow.setAttributes(attributes);
			mDialog.setContentView(R.layout.dialog_blogbyauthor);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					mtitle.setChecked(false);
				}
			});
			// setDialog looks up views inside the dialog content, so it has to run after
			// setContentView.
			setDialog();
		}
		// Cancelling here also fires the cancel listener above, which unchecks the title checkbox.
		if (mDialog.isShowing()) {
			mDialog.cancel();
		} else {
			mDialog.show();
		}
	}

	private void setDialog() {
		RadioGroup mGroup = (RadioGroup) mDialog.findViewById(R.id.radiogroup);
		mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each choice resets to page 0 before reloading, so the result replaces the list
				// instead of continuing the previous filter's paging; radiobutton_0 and
				// radiobutton_1 both send keytype "1".
				switch (checkedId) {
				case R.id.radiobutton_0:
					current_page = 0;
					keytype = "1";
					getBlogs("刷新");
					break;
				case R.id.radiobutton_1:
					current_page = 0;
					keytype = "1";
					getBlogs("刷新");
					break;
				case R.id.radiobutton_2:
					current_page = 0;
					keytype = "2";
					getBlogs("刷新");
					break;
				case R.id.radiobutton_3:
					current_page = 0;
					keytype = "3";
					getBlogs("刷新");
					break;
				default:
					break;
				}
			}
		});
		// A click on any option closes the dialog, while the checked-change listener above
		// separately starts the reload.
		setDialogCancel(R.id.radiobutton_0);
		setDialogCancel(R.id.radiobutton_1);
		setDialogCancel(R.id.radiobutton_2);
		setDialogCancel(R.id.radiobutton_3);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0 with RESULT_OK reloads from the first page, keeping the returned
		// position.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 0:
				position = data.getIntExtra("position", 0);
				log_i("position=" + position);
				current_page = 0;
				getBlogs("刷新");
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void setDialogCancel(int id) {
		RadioButton mbt = ((RadioButton) mDialog.findViewById(id));
		mbt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.cancel();
			}
		});
	}

	/**
	 * @description 获取额外的信息
	 */
	@Override
	protected void getExras() {
		client_id = mIntent.getStringExtra("client_id");
		// Requires a client_id extra in the intent; isMe compares it with the current user's id.
		isMe = client_id.equals(getUser_2().getId());
	}

	@Override
	protected void setListener() {
		if (isMe) {
			mtitle.setText("我的帖子");
		} else {
			mtitle.setText("TA的帖子");
		}
		mtitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only for the user's own posts, a static isNeedFresh flag is set on the mother or
				// doctor home page, chosen by client type "1" versus anything else.
				if(isMe) {
					if("1".equals(getUser_2().getClienttype())) {
						MMotherHomePageActivity.isNeedFresh = true;
					}
					else {
						MDoctorHomePageActivity.isNeedFresh = true;
					}
				}
				showDialog();
			}
		});
		left.setText(R.string.back);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setVisibility(View.GONE);

		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				current_page = 0;
				getBlogs("刷新");
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// The page is advanced before the request; both failure paths decrement it again,
				// so a failed load-more retries the same page.
				current_page++;
				getBlogs("加载更多");
			}
		});
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {

	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {

	}

	@Override
	protected void callBeforeDataBack(int taskID) {

	}

	@Override
	protected void callAfterDataBack(int taskID) {
		// Every blog-list task that reaches this callback swaps the progress bar for the list
		// layout.
		switch (taskID) {
		case TaskConstant.GET_BLOG_LIST:
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(int taskID, XtomNetTask netTask,
			BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_BLOG_LIST:
			MResult<Blog> mResult = (MResult<Blog>) result;
			ArrayList<Blog> infors = mResult.getObjects();
			// A refresh replaces the whole list with the returned page.
			if ("刷新".equals(netTask.getDescription())) {
				layout.refreshSuccess();
				blogs.clear();
				blogs.addAll(infors);
				// With a system page size of 10, a full page of 10 enables load-more and a page of
				// 7 disables it.
				if (blogs.size() >= SysCache.getSysInfo().getSys_pagesize()) {
					layout.setLoadmoreable(true);
				} else {
					layout.setLoadmoreable(false);
				}
			}
			if ("加载更多".equals(netTask.getDescription())) {
				layout.loadmoreSuccess();
				// An empty page ends paging and shows a toast; the page counter stays advanced.
				if (infors.size() > 0) {
					blogs.addAll(infors);
				} else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后拉");
				}
			}
			// The adapter is given the blogs list itself, so clear and addAll above are reflected
			// by notifyDataSetChanged without passing data again.
			if (mAdapter == null) {
				mAdapter = new BlogAdapter(mContext, blogs, mListView,
						"BlogByAuthorActivity");
				mAdapter.setEmptyString("抱歉 \n您没有发表帖子");
				mListView.setAdapter(mAdapter);
			} else {
				mAdapter.setEmptyString("抱歉 \n您没有发表帖子");
				mAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(int taskID, XtomNetTask netTask,
			BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_BLOG_LIST:
			// A failed load-more rolls back the page increment; any other failure is treated as a
			// failed refresh.
			if ("加载更多".equals(netTask.getDescription())) {
				current_page--;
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

	@Override
	protected void noNetWork(XtomNetTask task) {
		// Lost connectivity is handled the same way as a server failure for the blog list task.
		switch (task.getId()) {
		case TaskConstant.GET_BLOG_LIST:
			if ("加载更多".equals(task.getDescription())) {
				current_page--;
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
	 * Builds an adapter only when none exists, so a list loaded earlier stays on screen and the
	 * failure text shows only when nothing was ever loaded.
	 */
	private void failed() {
		if (mAdapter == null) {
			mAdapter = new BlogAdapter(mContext, blogs, mListView,
					"BlogByAuthorActivity");
			mAdapter.setEmptyString("获取数据失败啦");
			mListView.setAdapter(mAdapter);
		}
	}
}
