/*
 * Shows a paged list of blog posts and, when a topic_id is passed, a topic header and a form for
 * posting to that topic. Without a topic_id the list is asked for by keytype 1 and the given
 * client_id, and the header and form are hidden. Posting sends SAVE_BLOG behind a progress dialog;
 * on success the form is cleared, the keyboard closed and the list reloaded from page 0. List
 * requests carry "刷新" or "加载" as their description, so the paged layout knows whether a page
 * answers a refresh.
 */
package net.belrirel.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.constant.TaskConstant;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.MResult;
import net.belrirel.doctor.model.entity.Blog;
import net.belrirel.doctor.mother.adapter.MTopicBlogAdapter;
import net.belrirel.doctor.util.XtomProcessDialog;
import net.belrirel.doctor.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.image.load.XtomImageTask;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 专题的帖子列表和发帖；只给client_id时列出该用户的帖子
 */
public class BlogNewReplaceActivity extends BaseActivity {
	/**
	 * All four come from intent extras; topic_id decides the screen mode, and the other topic
	 * fields only fill the header.
	 */
	private String topic_id, topic_name, topic_avatar, client_id;
	private RefreshLoadmoreLayout layout;
	private XtomListView mListView;
	private EditText edit_title, edit_content;
	private MTopicBlogAdapter adapter;
	/**
	 * Backing list shared with the adapter and changed in place by addPage.
	 */
	private ArrayList<Blog> blogs = new ArrayList<Blog>();
	private int current_page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_blognewreplace);
		super.onCreate(savedInstanceState);
		getBlogs("刷新");
	}

	/**
	 * Picks the filter by topic_id: the topic when present, otherwise the user named by client_id
	 * with keytype 1.
	 */
	private void getBlogs(String description) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		if (topic_id != null) {
			params.put("topic_id", topic_id);
		} else {
			params.put("keytype", "1");
			params.put("keyid", client_id);
		}
		params.put("current_page", String.valueOf(current_page));
		RequestInformation information = RequestInformation.GET_BLOG_LIST;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params, description) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<Blog>(jsonObject) {
					@Override
					public Blog parse(JSONObject jsonObject) throws DataParseException {
						return new Blog(jsonObject);
					}
				};
			}
		});
	}

	/**
	 * Gets trimmed, non-empty text from the send button; topic_id is set whenever this runs, since
	 * that button is wired only in topic mode.
	 */
	private void saveBlog(String headline, String content) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("topic_id", topic_id);
		params.put("headline", headline);
		params.put("content", content);
		RequestInformation information = RequestInformation.SAVE_BLOG;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new BaseResult(jsonObject);
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(int taskID, XtomNetTask netTask, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_BLOG_LIST:
			ArrayList<Blog> infors = ((MResult<Blog>) result).getObjects();
			layout.addPage(blogs, infors, "刷新".equals(netTask.getDescription()));
			// The adapter is made on the first successful page; later pages only redraw, since the
			// adapter holds the same blogs list.
			if (adapter == null) {
				adapter = new MTopicBlogAdapter(mContext, mListView, blogs);
				mListView.setAdapter(adapter);
			} else
				adapter.notifyDataSetChanged();
			break;
		case TaskConstant.SAVE_BLOG:
			XtomToastUtil.showShortToast(mContext, "发表成功");
			edit_title.setText("");
			edit_content.setText("");
			// Clearing the form and closing the keyboard happen only once the server has confirmed
			// the post, so a failed post keeps the typed text.
			mInputMethodManager.hideSoftInputFromWindow(edit_content.getWindowToken(), 0);
			// Starts again from page 0 so the new post appears; e.g. after paging to page 2 the
			// list is rebuilt from the first page.
			current_page = 0;
			getBlogs("刷新");
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(int taskID, XtomNetTask netTask, BaseResult result) {
		// Both failure hooks show a toast for any task; only the list request also ends the
		// refresh indicator.
		if (taskID == TaskConstant.GET_BLOG_LIST)
			layout.refreshFailed();
		XtomToastUtil.showShortToast(mContext, result.getMsg());
	}

	@Override
	protected void callBackForGetDataFailed(int type, int taskID) {
		if (taskID == TaskConstant.GET_BLOG_LIST)
			layout.refreshFailed();
		XtomToastUtil.showShortToast(mContext, "获取数据失败啦");
	}

	@Override
	protected void callBeforeDataBack(int taskID) {
		// Only posting shows the blocking dialog; list loads use the progress bar and pull
		// indicator instead.
		if (taskID == TaskConstant.SAVE_BLOG)
			XtomProcessDialog.show(mContext, "正在发表...");
	}

	@Override
	protected void callAfterDataBack(int taskID) {
		// Any task other than the list request is SAVE_BLOG here, so the else branch closes the
		// dialog opened for it.
		if (taskID == TaskConstant.GET_BLOG_LIST) {
			findViewById(R.id.progressbar).setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
		} else
			XtomProcessDialog.cancel();
	}

	@Override
	protected void getExras() {
		topic_id = mIntent.getStringExtra("topic_id");
		topic_name = mIntent.getStringExtra("topic_name");
		topic_avatar = mIntent.getStringExtra("topic_avatar");
		client_id = mIntent.getStringExtra("client_id");
	}

	@Override
	protected void findView() {
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		mListView = (XtomListView) findViewById(R.id.listview);
		edit_title = (EditText) findViewById(R.id.t_edit_title);
		edit_content = (EditText) findViewById(R.id.t_edit_content);
	}

	@Override
	protected void setListener() {
		TextView title = (TextView) findViewById(R.id.text_title);
		Button right = (Button) findViewById(R.id.button_title_right);
		findViewById(R.id.button_title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (topic_id == null) {
			// 某用户的帖子：不能发帖
			title.setText("帖子");
			right.setVisibility(View.INVISIBLE);
			findViewById(R.id.t_layout_topic).setVisibility(View.GONE);
			findViewById(R.id.t_layout_post).setVisibility(View.GONE);
		} else {
			title.setText("专题");
			((TextView) findViewById(R.id.t_title)).setText(topic_name);
			// A malformed avatar URL makes the URL constructor throw, and that only logs a warning
			// and leaves the image view unchanged.
			try {
				imageWorker.loadImage(new XtomImageTask((ImageView) findViewById(R.id.t_image), new URL(topic_avatar), mContext));
			} catch (MalformedURLException e) {
				log_w("专题没有头像");
			}
			right.setText("详情");
			right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(mContext, TopicInfoActivity.class);
					it.putExtra("topic_id", topic_id);
					startActivity(it);
				}
			});
			findViewById(R.id.t_send).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String headline = edit_title.getText().toString().trim();
					String content = edit_content.getText().toString().trim();
					// Both fields are trimmed before this check, so whitespace-only input counts
					// as empty and nothing is sent.
					if (isNull(headline) || isNull(content))
						XtomToastUtil.showShortToast(mContext, "请输入标题和内容");
					else
						saveBlog(headline, content);
				}
			});
		}
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				current_page = 0;
				getBlogs("刷新");
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// Raised before the request, so the page after the last loaded one is fetched.
				current_page++;
				getBlogs("加载");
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
}
