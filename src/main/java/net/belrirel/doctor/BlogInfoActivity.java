/*
 * Shows one blog post with its paged replies, and lets the user like, reply to, share, favorite or
 * delete it through a chain of server calls. getInfo fetches the post. On success the post is
 * stored, its counts are shown, the read flag is saved and the topic is fetched, and a successful
 * read-flag save then loads reply page 0, which creates the list adapter. Every request goes
 * through getDataFromServer and comes back by task ID to the callback methods. Those callbacks
 * show or hide progress dialogs and branch on each task's description tag to tell refresh,
 * load-more, jump-to-page and the delete kinds apart.
 */
package net.belrirel.doctor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.doctor.adapter.BlogInfoAdapter;
import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.constant.ServiceConstant;
import net.belrirel.doctor.constant.TaskConstant;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.MResult;
import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.model.entity.Blog;
import net.belrirel.doctor.model.entity.Reply;
import net.belrirel.doctor.model.entity.SendReplyInfo;
import net.belrirel.doctor.model.entity.TopicInfo;
import net.belrirel.doctor.mother.BothMainActivity;
import net.belrirel.doctor.onekeyshare.OnekeyShare;
import net.belrirel.doctor.util.XtomProcessDialog;
import net.belrirel.doctor.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.XtomActivityManager;
import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 帖子
 * 
 */
public class BlogInfoActivity extends BaseActivity {
	private String blog_id;
	private TextView mtitle;
	private Button left;
	private ImageButton right;
	private ListView mListView;
	private RefreshLoadmoreLayout layout;
	private LinearLayout layout1, layout_editreply, layout_ding, layout_reply;
	private ProgressBar progressBar;
	private EditText editText;
	private Button button_reply;
	/**
	 * Index of this post in the caller's list, read from the intent and handed back through
	 * setResult so the caller can update that row.
	 */
	private int position;

	private ImageView image_ding;
	private TextView text_ding, text_reply;
	private ArrayList<Reply> mReplies = new ArrayList<Reply>();
	private BlogInfoAdapter mAdapter;
	private Blog mBlogInfo;
	/**
	 * Reply page reached by load-more; it goes up by one before each load-more request and back
	 * down by one if that request fails or has no network, so a retry asks for the same page
	 * again.
	 */
	private int page = 0;
	/**
	 * Paging mode: 0 is normal paging from the top, and 1 is set after jumping to a specific reply
	 * page. In mode 1 a pull-to-refresh reloads reply page 0 instead of the post, and a load-more
	 * is answered with the end-of-list toast.
	 */
	private int fla = 0;
	/**
	 * Topic of the post, filled by the GET_TOPIC_DETAIL callback; it is passed into the adapter
	 * constructor if it arrives before the adapter exists, or set on the adapter afterwards.
	 */
	TopicInfo info = null;
	private InputMethodManager mInputMethodManager;
	private String current_page;
	/**
	 * flag0 defaults to "0" and is overwritten from the intent, but falls back to "0" again when
	 * the extra is absent.
	 */
	private String id,flag0="0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set before super.onCreate because layout1 is used right after it and
		// is only assigned in findView. This means the base onCreate is relied on to find the
		// views, so they must already be inflated at that point.
		setContentView(R.layout.activity_bloginfo);
		super.onCreate(savedInstanceState);
		// The blog action bar stays hidden until GET_BLOG_DETAIL or GET_REPLY_LIST returns and
		// callAfterDataBack shows it.
		layout1.setVisibility(View.GONE);
		mInputMethodManager = (InputMethodManager) mContext
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		getInfo();
	}

	private void getInfo() {
		// Content is hidden here and shown again in callAfterDataBack for the detail or reply-list
		// task.
		hideContentView();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("blog_id", blog_id);
		RequestInformation information = RequestInformation.GET_BLOG_DETAIL;
		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject)
					throws DataParseException {
				log_w("tv_topicname-jsonObject->" + jsonObject);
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

	public void getTopicInfor(String topic_id) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("topic_id", topic_id);
		RequestInformation information = RequestInformation.GET_TOPIC_DETAIL;
		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject)
					throws DataParseException {
				log_w("topic-jsonObject->" + jsonObject);
				return new MResult<TopicInfo>(jsonObject) {
					@Override
					public TopicInfo parse(JSONObject jsonObject)
							throws DataParseException {
						return new TopicInfo(jsonObject);
					}
				};

			}
		});
	}

	@Override
	protected boolean onKeyBack() {
		// Unless the app was started with APPFROM "2", the main activity is started when it is not
		// already alive, so closing this screen still leaves the user on the main screen.
		if (!"2".equals(ServiceConstant.APPFROM)) {
			Activity ac = XtomActivityManager
					.getActivityByClass(BothMainActivity.class);
			if (ac == null) {
				Intent it = new Intent(mContext, BothMainActivity.class);
				startActivity(it);
			}
		}
		finish();
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		mtitle = (TextView) findViewById(R.id.text_title);
		left = (Button) findViewById(R.id.button_title_left);
		right = (ImageButton) findViewById(R.id.button_title_right);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		mListView = (ListView) findViewById(R.id.listview);
		layout_editreply = (LinearLayout) findViewById(R.id.layout);
		editText = (EditText) findViewById(R.id.edittext);
		button_reply = (Button) findViewById(R.id.button);
		layout1 = (LinearLayout) findViewById(R.id.layout_blog);
		layout_ding = (LinearLayout) findViewById(R.id.e_layout1);
		image_ding = (ImageView) findViewById(R.id.e_imageview1);
		text_ding = (TextView) findViewById(R.id.e_textview1);
		layout_reply = (LinearLayout) findViewById(R.id.e_layout2);
		text_reply = (TextView) findViewById(R.id.e_textview2);
	}

	@Override
	protected void getExras() {
		blog_id = mIntent.getStringExtra("blog_id");
		position = mIntent.getIntExtra("position", 0);
		id = mIntent.getStringExtra("id");
		// When the extra is absent, getStringExtra yields null, so the default is restored below;
		// an adapter that already exists gets the new value and redraws.
		flag0=mIntent.getStringExtra("flag0");
		if(flag0==null)
			flag0="0";
		
		if(mAdapter!=null){
			mAdapter.setFlag0(flag0);
			mAdapter.notifyDataSetChanged();
		}
		}

	@Override
	protected void setListener() {
		mtitle.setText(R.string.bloginfo);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onKeyBack();
			}
		});
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sharing needs the loaded post for its headline, content and image, so taps
				// before the detail arrives do nothing.
				if (mBlogInfo != null)
					showShare(true, null);
			}
		});
		layout_ding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ding();
			}
		});
		layout_reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			// The reply editor is opened only after the post has loaded, because the send button
			// reads the post's client id and id from mBlogInfo.
			if(	mBlogInfo!=null){
			layout1.setVisibility(View.GONE);
			layout_editreply.setVisibility(View.VISIBLE);
			editText.requestFocus();
			mInputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
			}
			}

		});
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				// A refresh always restarts load-more counting from page 0. Which request follows
				// depends on fla: mode 0 reloads the whole post, and the replies follow through
				// the saveflag chain, while mode 1 reloads reply page 0 directly.
				page = 0;
				if (fla == 0) {
					getInfo();

				}
				if (fla == 1) {
					getReplys(page, null, null, "刷新");
				}
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// Example: with page at 2 a load-more requests page 3; if it fails,
				// callBackForServerFailed or noNetWork sets page back to 2.
				page++;
				getReplys(page, null, null, "加载");

			}
		});

		button_reply.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String content = editText.getText().toString();
				// Spaces are removed only for the emptiness test, so input made of nothing but
				// spaces is rejected, while the content actually sent keeps its spaces.
				String value = content.replace(" ", "");
				if (isNull(value)) {
					XtomToastUtil.showShortToast(mContext, "抱歉,输入的内容不得为空");
				} else {
					if (isNull(content)) {
						XtomToastUtil.showShortToast(mContext, "抱歉,输入的内容不得为空");
					} else {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("token", SysCache.getUser().getToken());
						params.put("content", content);
						params.put("blog_id", blog_id);
						// The reply targets the post itself: keytype "1", parentid is the post's
						// client id and reply_id is the post's id.
						params.put("parentid", mBlogInfo.getClient_id());
						params.put("keytype", "1");
						params.put("reply_id", mBlogInfo.getId());
						RequestInformation information = RequestInformation.SAVE_REPLY;
						getDataFromServer(new XtomNetTask(
								information.getTaskID(),
								information.getUrlPath(), params) {
							@Override
							public Object parse(JSONObject jsonObject)
									throws DataParseException {
								log_w("reply-->jsonObject" + jsonObject);
								return new MResult<SendReplyInfo>(jsonObject) {
									@Override
									public SendReplyInfo parse(JSONObject jsonObject)
											throws DataParseException {
										return new SendReplyInfo(jsonObject);
									}
								};
							}
						});
					}
				}
			}
		});
	}

	// 显示点赞数和回复数
	private void managedata() {
		// A like count of "0" shows a text label instead of the number; any other value is shown
		// as given.
		String ding = mBlogInfo.getGoodcount();
		if ("0".equals(ding)) {
			text_ding.setText("赞");
		} else {
		text_ding.setText(mBlogInfo.getGoodcount());
		}
		text_reply.setText(mBlogInfo.getReplycount());
	}

	// 分享
	private void showShare(boolean silent, String platform) {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.setTitle(mBlogInfo.getHeadline());
		// 分享的网址
		oks.setTitleUrl(SysCache.getSysInfo().getSys_web_root()
				+ "links/share/index.php?id=" + blog_id);
		String content = mBlogInfo.getContent();
		// Content longer than 110 characters is cut to its first 110 before the share address is
		// appended. For example, a 150-character post sends 110 characters plus the address, while
		// a 60-character post is sent whole plus the address.
		if (content.length() > 110) {
			oks.setText(content.substring(0, 110)
					+ SysCache.getSysInfo().getSys_web_root()
					+ "links/share/index.php?id=" + blog_id);
		} else {
			oks.setText(content + SysCache.getSysInfo().getSys_web_root()
					+ "links/share/index.php?id=" + blog_id);
		}
		// The post image is used when present, otherwise a fixed logo address.
		if (mBlogInfo.getImgurl() != null) {
			oks.setImageUrl(mBlogInfo.getImgurl());
		} else {
			oks.setImageUrl("http://www.app.example/logo.png");
		}
		oks.setImagePath("http://www.app.example/logo.png");
		// 指定网址
		oks.setUrl(SysCache.getSysInfo().getSys_web_root()
				+ "links/share/index.php?id=" + blog_id);
		// 评论
		oks.setComment(mContext.getString(R.string.share));
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(mContext.getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(SysCache.getSysInfo().getSys_web_root()
				+ "links/share/index.php?id=" + blog_id);
		// 是否直接分享
		oks.setSilent(silent);
		// 指定平台是否直接分享
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.show(this);
	}

	// 赞
	public void ding() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("blog_id", blog_id);
		RequestInformation information = RequestInformation.SAVE_GOOD;
		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject)
					throws DataParseException {
				return new BaseResult(jsonObject);
			}
		});

	}

	// 收藏
	public void shoucang() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("blog_id", blog_id);
		RequestInformation information = RequestInformation.SAVE_FAVORITE;
		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject)
					throws DataParseException {
				return new BaseResult(jsonObject);
			}
		});
	}

	// 删除
	public void remove(String keytype, String keyid, String parentid,
			String description) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("keytype", keytype);
		params.put("keyid", keyid);
		params.put("parentid", parentid);
		RequestInformation information = RequestInformation.REMOVE_DATA;
		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params, description) {
			@Override
			public Object parse(JSONObject jsonObject)
					throws DataParseException {
				return new BaseResult(jsonObject);
			}
		});
	}

	// 存储更改系统消息读取标志

	private void saveflag() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("keytype", "2");
		// Marks the record named by the intent's "id" extra as read; in callBackForGetDataSuccess
		// a successful save is what starts the first reply-list load.
		params.put("keyid", id);
		RequestInformation information = RequestInformation.SAVE_LOOKFLAG;
		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject)
					throws DataParseException {
				return new BaseResult(jsonObject);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 获得页数
		if (resultCode == RESULT_OK) {
			// A returned current_page of "0" means the post's first page, so the whole post is
			// reloaded; any other value fetches that reply page as a jump, which sets fla to 1.
			if (requestCode == R.id.m_button_3) {
				current_page = data.getStringExtra("current_page");
				if ("0".equals(current_page)) {
					getInfo();
				} else {
					getReplys(Integer.parseInt(current_page), null, null,
							"获取指定内容");
				}
				fla = 1;
			} else {
				switch (requestCode) {
				// Request code 0 sends this post's list position back and closes this screen so
				// the caller can update its list.
				case 0:
					// 更新列表
					mIntent.putExtra("position", position);
					setResult(RESULT_OK, mIntent);
					finish();
					break;
				// 获得页数
				case 1:
					current_page = data.getStringExtra("current_page");
					if ("0".equals(current_page)) {
						getInfo();
					} else {
						getReplys(Integer.parseInt(current_page), null, null,
								"获取指定内容");
					}
					fla = 1;
					break;
				// Request code 2 closes with the extra flag "1" instead of the position.
				case 2:
					// 更新列表
					mIntent.putExtra("flag", "1");
					setResult(RESULT_OK, mIntent);
					finish();
					break;
				}
			}
			// The base handler is only reached for RESULT_OK; other result codes are not passed
			// on.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 数据返回方法开始加载数据方法.
	 * 
	 * @param taskID
	 */
	@Override
	protected void callBeforeDataBack(int taskID) {
		// Write tasks (reply, favorite, like, delete) block the screen with a progress dialog, and
		// callAfterDataBack cancels it for the same task IDs; read tasks use the inline progress
		// bar instead.
		switch (taskID) {
		case TaskConstant.SAVE_REPLY:
			XtomProcessDialog.show(mContext, null);
			break;
		case TaskConstant.SAVE_FAVORITE:
			XtomProcessDialog.show(mContext, null);
			break;
		case TaskConstant.SAVE_GOOD:
			XtomProcessDialog.show(mContext, null);
			break;
		case TaskConstant.REMOVE_DATA:
			XtomProcessDialog.show(mContext, null);
			break;
		}
	}

	/**
	 * 数据返回方法结束加载数据方法.
	 * 
	 * @param taskID
	 */

	@Override
	protected void callAfterDataBack(int taskID) {

		switch (taskID) {
		case TaskConstant.GET_BLOG_DETAIL:
			// The detail and reply-list tasks both swap the progress bar for the list and the
			// action bar, whether they succeeded or failed.
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			layout1.setVisibility(View.VISIBLE);
			break;
		case TaskConstant.GET_REPLY_LIST:
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			layout1.setVisibility(View.VISIBLE);
			break;
		case TaskConstant.SAVE_REPLY:
			XtomProcessDialog.cancel();
			break;
		case TaskConstant.SAVE_FAVORITE:
			XtomProcessDialog.cancel();
			break;
		case TaskConstant.SAVE_GOOD:
			XtomProcessDialog.cancel();
			break;
		case TaskConstant.REMOVE_DATA:
			XtomProcessDialog.cancel();
			break;
		}
	}

	/**
	 * 数据返回方法服务器返回成功
	 * 
	 * @param taskID
	 * @param result
	 *            BaseResult对象
	 */
	@Override
	protected void callBackForGetDataSuccess(int taskID, Object result) {
		BaseResult base;
		switch (taskID) {
		// 收藏
		case TaskConstant.SAVE_FAVORITE:
			base = (BaseResult) result;
			switch (base.getStatus()) {
			case ServiceConstant.STATUS_FAILED:
				// Error code 108 gets its own message for a post already favorited; other failures
				// show the server's message.
				if (base.getError_code() == 108)
					XtomToastUtil.showShortToast(mContext, "已收藏过,请勿重复收藏!");
				else
					XtomToastUtil.showShortToast(mContext, base.getMsg());
				break;
			case ServiceConstant.STATUS_SUCCESS:
				XtomToastUtil.showShortToast(mContext, "已收藏!");
				break;
			}
			break;
		// 点赞
		case TaskConstant.SAVE_GOOD:
			BaseResult base_good = (BaseResult) result;
			switch (base_good.getStatus()) {
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext, base_good.getMsg());
				image_ding.setBackgroundResource(R.drawable.bt_blog_ding_s);
				break;
			case ServiceConstant.STATUS_SUCCESS:
				XtomToastUtil.showShortToast(mContext, "点赞成功!");
				// The new count is shown as the loaded like count plus one, for example "4"
				// becomes "5". mBlogInfo itself is not changed, and the text is parsed as an int,
				// so a non-numeric count would throw.
				text_ding.setText(String.valueOf(Integer.parseInt(mBlogInfo
						.getGoodcount()) + 1));
				image_ding.setBackgroundResource(R.drawable.bt_blog_ding_s);
				break;
			}
			// The scale animation plays after the status switch, so it runs on failure as well as
			// on success.
			Animation anim = AnimationUtils.loadAnimation(mContext,
					R.anim.image_scale);
			image_ding.startAnimation(anim);
			break;
		case TaskConstant.SAVE_LOOKFLAG:
			base = (BaseResult) result;
			switch (base.getStatus()) {
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext, base.getMsg());
				break;
			case ServiceConstant.STATUS_SUCCESS:
				// A successful read-flag save loads reply page 0 with the refresh tag, which is
				// where the adapter is first created in the normal flow.
				getReplys(0, null, null, "刷新");
				break;
			}
			break;
		}
		super.callBackForGetDataSuccess(taskID, result);

	}

	/**
	 * 数据返回方法服务器返回成功
	 * 
	 * @param taskID
	 * @param netTask
	 * @param result
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(int taskID, XtomNetTask netTask,
			BaseResult result) {
		MResult<Blog> mResult;
		MResult<Reply> mResult1;
		MResult<TopicInfo> base1;
		MResult<SendReplyInfo> mResult2;
		ArrayList<Reply> infors = new ArrayList<Reply>();
		switch (taskID) {
		case TaskConstant.GET_TOPIC_DETAIL:
			base1 = (MResult<TopicInfo>) result;
			log_w("topic-back->" + base1.getObjects());
			if (base1.getObjects() != null) {
				// Only the first returned topic is used; a null list leaves any earlier topic in
				// place.
				info = base1.getObjects().get(0);

			}
			if (info != null && mAdapter != null) {
				mAdapter.setTopic(info);
			}
			break;
		// 获取详情
		case TaskConstant.GET_BLOG_DETAIL:
			mResult = (MResult<Blog>) result;
			// A null object list counts as a failure and shows the error adapter, while an empty
			// list means the post no longer exists and shows the deleted dialog.
			if (mResult.getObjects() == null) {
				layout.refreshFailed();
				failed();
				break;
			}
			if (mResult.getObjects().size() != 0) {
				mBlogInfo = mResult.getObjects().get(0);
				managedata();
				if (mAdapter != null) {
					mAdapter.setInfo(mBlogInfo);
				}
				// Both follow-up requests need the loaded post: saveflag leads to the reply list,
				// and the topic request uses the post's topic_id.
				saveflag();
				getTopicInfor(mBlogInfo.getTopic_id());
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				View view = LayoutInflater.from(mContext).inflate(
						R.layout.e_dialog_item, null);
				builder.setView(view);
				((TextView) view.findViewById(R.id.e_textview))
						.setText(" 您点击的帖子已经被删除了 !");
				builder.setNegativeButton("我知道了",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								// 更新
								mIntent.putExtra("needrefresh", true);
								setResult(RESULT_OK, mIntent);
								finish();
							}
						});
				AlertDialog dialog = builder.create(); // 创建对话框
				dialog.show(); // 显示对话框
			}
			break;
		// 回复列表
		case TaskConstant.GET_REPLY_LIST:
			mResult1 = (MResult<Reply>) result;
			infors = mResult1.getObjects();
			// 刷新
			if ("刷新".equals(netTask.getDescription())) {
				layout.refreshSuccess();
				fla = 0;
				mReplies.clear();
				mReplies.addAll(infors);
				if (mReplies.size() >= SysCache.getSysInfo()
						.getSys_pagesize()) {
					layout.setLoadmoreable(true);
				} else {
					layout.setLoadmoreable(false);
				}
			}
			// 加载
			if ("加载".equals(netTask.getDescription())) {
				layout.loadmoreSuccess();
				// Load-more appends in normal mode only. An empty page, or any load-more after a
				// jump (fla 1), turns load-more off and shows the end-of-list toast.
				if (fla == 0) {
					if (infors.size() > 0) {
						mReplies.addAll(infors);
						// mAdapter is dereferenced here because a load-more can only start after a
						// refresh, jump or failure path has already created the adapter.
						mAdapter.notifyDataSetChanged();
					} else {
						layout.setLoadmoreable(false);
						XtomToastUtil.showShortToast(mContext, "已经到最后啦");
					}
				} else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			// A jump shows only the requested page, replacing whatever was listed; an empty result
			// also turns load-more off.
			if ("获取指定内容".equals(netTask.getDescription())) {
				mReplies.clear();
				if (infors.size() > 0) {
					mReplies.addAll(mResult1.getObjects());
				} else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			// The adapter is built on the first reply-list result over the shared mReplies list,
			// so later changes to that list only need notifyDataSetChanged.
			if (mAdapter == null) {
				mAdapter = new BlogInfoAdapter(mContext, mBlogInfo, info,
						mReplies, fla,flag0);
				mAdapter.setEmptyString("抱歉 \n目前没有回复");
				mListView.setAdapter(mAdapter);
				mListView.setSelection(0);
			} else {
				mAdapter.setEmptyString("抱歉 \n目前没有回复");
				mAdapter.notifyDataSetChanged();
			}
			break;
		// 评论获取当前页
		case TaskConstant.SAVE_REPLY:
			mResult2 = (MResult<SendReplyInfo>) result;
			// The server answers a new reply with the page it landed on, and the screen moves
			// there: "0" reloads the post, while another page is fetched as a jump and sets fla to
			// 1.
			current_page = mResult2.getObjects().get(0).getCurrent_page();
			editText.setText("");
			mInputMethodManager.hideSoftInputFromWindow(
					editText.getWindowToken(), 0);
			if ("0".equals(current_page)) {
				getInfo();
			} else {
				getReplys(Integer.parseInt(current_page), null, null, "获取指定内容");
				fla = 1;
			}
			break;

		// 删除
		case TaskConstant.REMOVE_DATA:
			// The description tag given to remove selects the outcome: deleting the post returns
			// the position with a refresh request and closes, deleting a comment drops the
			// adapter's current reply from the list, and removing a favorite only shows a toast.
			if ("删帖".equals(netTask.getDescription())) {
				switch (result.getStatus()) {
				case ServiceConstant.STATUS_FAILED:
					XtomToastUtil.showShortToast(mContext, result.getMsg());
					break;
				case ServiceConstant.STATUS_SUCCESS:
					mIntent.putExtra("position", position);
					mIntent.putExtra("needrefresh", true);
					setResult(RESULT_OK, mIntent);
					finish();
					break;
				}
			} else if ("删评论".equals(netTask.getDescription())) {
				// 删评论
				mReplies.remove(mAdapter.reply);
				mAdapter.notifyDataSetChanged();
			}

			else if ("删收藏".equals(netTask.getDescription())) {
				// 删收藏
				XtomToastUtil.showShortToast(mContext, "已取消收藏!");
			}

		}
	}

	private void failed() {
		// The error message is only applied when no adapter exists yet; a list already on screen
		// keeps its rows and its empty text.
		if (mAdapter == null) {
			layout1.setVisibility(View.GONE);
			mAdapter = new BlogInfoAdapter(mContext, mBlogInfo, info, mReplies,
					fla,flag0);
			mAdapter.setEmptyString("获取数据失败啦");
			mListView.setAdapter(mAdapter);
		}
	}

	/**
	 * 获取回复列表
	 * 
	 * @param current_page
	 * @param index_name
	 * @param index_value
	 * @param description
	 */
	private void getReplys(int current_page, String index_name,
			String index_value, String description) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("blog_id", blog_id);
		// Page numbers are zero-based here; 0 is the first reply page, as used by refresh and the
		// read-flag chain.
		params.put("current_page", String.valueOf(current_page));
		RequestInformation information = RequestInformation.GET_REPLY_LIST;
		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params, description) {
			@Override
			public Object parse(JSONObject jsonObject)
					throws DataParseException {
				return new MResult<Reply>(jsonObject) {
					@Override
					public Reply parse(JSONObject jsonObject)
							throws DataParseException {
						return new Reply(jsonObject);
					}
				};
			}
		});
	}

	/**
	 * 数据返回方法服务器返回失败
	 * 
	 * @param taskID
	 * @param netTask
	 * @param result
	 */
	@Override
	protected void callBackForServerFailed(int taskID, XtomNetTask netTask,
			BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_BLOG_DETAIL:
			layout.refreshFailed();
			failed();
			break;
		case TaskConstant.GET_REPLY_LIST:
			// A failed load-more rolls page back one step so the next attempt repeats it; other
			// reply-list failures are refresh or jump requests and only end the refresh state.
			if ("加载".equals(netTask.getDescription())) {
				page--;
				layout.loadmoreFailed();
			} else {
				layout.refreshFailed();
			}
			failed();
			break;
		}
	}

	/**
	 * 数据返回方法无网络
	 * 
	 * @param task
	 */
	@Override
	protected void noNetWork(XtomNetTask task) {
		// No-network handling mirrors callBackForServerFailed for the same two tasks, so page
		// rollback and error display behave the same whichever way a request fails.
		switch (task.getId()) {
		case TaskConstant.GET_BLOG_DETAIL:
			layout.refreshFailed();
			failed();
			break;
		case TaskConstant.GET_REPLY_LIST:
			if ("加载".equals(task.getDescription())) {
				page--;
				layout.loadmoreFailed();
			} else {
				layout.refreshFailed();
			}
			failed();
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {

	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {

	}

}
