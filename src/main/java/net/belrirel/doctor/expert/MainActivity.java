/*
 * Hosts the expert side's four-tab main screen: tab clicks show one fragment at a time in the
 * content frame while the matching indicator is lit. It also registers receivers for incoming chat
 * messages, push binding and topic-creation events. Incoming messages are turned into cached and
 * stored chat sessions, and the summed unread count is broadcast. The activity asks the server
 * whether the user owns topics so the third tab can choose a page. It also records session length
 * in SysCache and uploads it when the app leaves the foreground.
 */
package net.belrirel.doctor.expert;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.android.pushservice.PushManager;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.belrirel.doctor.ActiveTimeListener;
import net.belrirel.doctor.R;
import net.belrirel.doctor.UpGrade;
import net.belrirel.doctor.baidupush.Utils;
import net.belrirel.doctor.chat.ChatNotice;
import net.belrirel.doctor.chat.ChatService;
import net.belrirel.doctor.chathx.ChatActivity;
import net.belrirel.doctor.chathx.db.ChatSession;
import net.belrirel.doctor.chathx.db.HuanXinChatDBClient;
import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.constant.ServiceConstant;
import net.belrirel.doctor.constant.TaskConstant;
import net.belrirel.doctor.expert.fragment.ECenterFragment;
import net.belrirel.doctor.expert.fragment.ECreateTopicFragment;
import net.belrirel.doctor.expert.fragment.ECreateTopicSucessFragment;
import net.belrirel.doctor.expert.fragment.EFirstServiceFragment;
import net.belrirel.doctor.expert.fragment.EInfluenceFragment;
import net.belrirel.doctor.expert.fragment.EMyTopicFragment;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.MResult;
import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.model.entity.DynamicCount;
import net.belrirel.doctor.model.entity.Topic;
import net.belrirel.doctor.model.entity.User;
import net.belrirel.doctor.mother.ChangeFragmentByView;

import org.json.JSONObject;

import xtom.frame.XtomActivityManager;
import xtom.frame.XtomFragmentActivity;
import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;

/**
 * Lifecycle order matters here: onCreate registers three receivers that onDestroy unregisters, and
 * the session timer started in onResume is closed by saveTime from onStop.
 */
@SuppressLint("NewApi")
public class MainActivity extends XtomFragmentActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener, ActiveTimeListener {

	/**
	 * Receives the chat library's new-message broadcast; registered in onCreate and unregistered
	 * in onDestroy.
	 */
	NewMessageBroadcastReceiver msgReceiver;
	IntentFilter intentFilter;
	/**
	 * Handles the push userId and msg actions; onResume rebuilds it only when it is null.
	 */
	private BroadcastReceiver mReceiver;
	private IntentFilter mFilter;
	private ChatNotice mChatNotice;
	private HuanXinChatDBClient mClient;
	private ViewPager mViewPager;
	private List<Fragment> mTabs = new ArrayList<Fragment>();
	/**
	 * True once a topic-list request described as "刷新" with keytype "6" returned at least one
	 * topic; goFristPage reads it to choose the third tab's page.
	 */
	private boolean flag =false;
	private FragmentPagerAdapter mAdapter;
	private Handler handleMsg; // 发消息的handler
	private UpGrade upGrade;
	/**
	 * Indicators in tab order 0 to 3; onClick, resetOtherTabs and onPageScrolled index into it, so
	 * it must be filled before any of them run.
	 */
	private List<ChangeFragmentByView> mTabIndicator = new ArrayList<ChangeFragmentByView>();
	int notice, replay, zixun, newblog, apply, active;
	private DynamicCount dycount;
	/**
	 * Replaced wholesale by each GET_TOPIC_LIST result; goFristPage scans it in order.
	 */
	private ArrayList<Topic> topics = new ArrayList<Topic>();
	private IntentFilter mFilter2;
	private BroadcastReceiver mReceiver2;
	String count1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so views exist when the base class's setup
		// runs.
		setContentView(R.layout.e_activity_main);
		super.onCreate(savedInstanceState);
		mChatNotice = new ChatNotice(mContext);
		
		msgReceiver = new NewMessageBroadcastReceiver();
		intentFilter = new IntentFilter(EMChatManager.getInstance()
				.getNewMessageBroadcastAction());
		// Registered early so unread-message broadcasts reach this screen even before the pager
		// and tabs are built.
		registerReceiver(msgReceiver, intentFilter); // 动态注册广播接收者
		mClient = HuanXinChatDBClient.get(mContext);
		handleMsg = new Handler();
		
		//从创建主题发来的广播
		mFilter2 = new IntentFilter("CreateTopicSunccess");		
		mReceiver2 = new BroadcastReceiver(){

			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent2(intent);
			}
			
		};
		registerReceiver(mReceiver2, mFilter2);
		// Fetches page 0 of the user's topics right away, so flag is usually set before the third
		// tab is first clicked.
		getCreatTopics("刷新",0);

		mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
		// Builds the adapter and tab indicators; setAdapter below relies on mAdapter being
		// non-null.
		initDatas();

		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(this);

		// 初始化
		init();
		
		upGrade=new UpGrade(this);
		
		
		
		//百度推送		
		mFilter = new IntentFilter(
				"net.belrirel.baidupush.userId");
		mFilter.addAction("net.belrirel.baidupush.msg");		
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};
		// The receiver is registered before binding starts, so the bind result broadcast from the
		// push service can reach handleEvent.
		registerReceiver(mReceiver, mFilter);
		
		// If the device is not yet bound, binding starts and the ids arrive later through
		// handleEvent. Otherwise the stored ids are sent to the server and tags are synced at
		// once.
		if (!Utils.hasBind(getApplicationContext())) {
			PushManager.startWork(getApplicationContext(), 0,
					Utils.getMetaValue(this, "api_key"));
		} else {
			String userid = Utils.getuid(getApplicationContext());
			String channelid = Utils.getcid(getApplicationContext());
			savepushuid(userid, channelid);
			settags();
		}
		
		// Starts on the first tab, matching the indicator lit in initTabIndicator.
		toogleFragment(EFirstServiceFragment.class, null);
	}

	@Override
	protected void onResume() {	
		
		// A zero startTime marks a new usage session. saveTime resets it to 0, so the next resume
		// after an upload opens a fresh session and clears endTime.
		if (SysCache.startTime == 0) {
			SysCache.startTime = System.currentTimeMillis();
			SysCache.endTime = 0;
		}
		super.onResume();
		SysCache.setChats();
		// Refreshes the cached chat list first, so the unread count sent here reflects the latest
		// sessions.
		sendMessage();
		//设置页面动画
		leftInRightOut();
		
		MobclickAgent.onResume(this);
		// Runs on every resume, not only on the first launch.
		upGrade.check();
		if (mFilter == null) {
			mFilter = new IntentFilter("net.belrirel.baidupush.userId");
			mFilter.addAction("net.belrirel.baidupush.msg");
			log_e("mFilter ==null");
		}
		if (mReceiver == null) {
			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					handleEvent(intent);
				}
			};
		}
		
	}

	/**
	 * Adds up getUnreadCount over every cached ChatSession. An empty cache gives 0; for example,
	 * sessions with 2 and 3 unread give 5.
	 */
	public int getUnReaderCount() {
		int cout = 0;
		List<ChatSession> chats = SysCache.getChatS();
		for (int i = 0; i < chats.size(); i++) {
			ChatSession chatSession = chats.get(i);
			int c = chatSession.getUnreadCount(mContext);
			cout += c;
		}

		return cout;
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		MobclickAgent.onPause(this);
	}

	/**
	 * 查询服务器最新的动态消息数量
	 */
	private void getDynamicCount(boolean refresh) {
		long nowtime = System.currentTimeMillis();
		long del = nowtime - SysCache.dynamicTime;
		if (refresh || del >= 180000L) {
			String request_time = XtomSharedPreferencesUtil
					.get(this, "request_time");
			// With no saved request_time, a fixed default timestamp string is sent in its place.
			if (isNull(request_time)) {
				request_time = "0000-00-00 00:00:00";
			}

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", SysCache.getUser().getToken());
			params.put("request_time", request_time);
			RequestInformation information = RequestInformation.GET_DYNAMIC_COUNT;
			getDataFromServer(new XtomNetTask(information.getTaskID(),
					information.getUrlPath(), params) {
				@Override
				public Object parse(JSONObject jsonObject)
						throws DataParseException {
					return new MResult<DynamicCount>(jsonObject) {
						@Override
						public DynamicCount parse(JSONObject jsonObject)
								throws DataParseException {
							return new DynamicCount(jsonObject);
						}
					};
				}
			});
			SysCache.dynamicTime = nowtime;
		}
	}
	
	/**
	 * Only the "CreateTopicSunccess" action triggers a refresh. Reloading the topics updates flag
	 * so the third tab can move from the create page to a topic page.
	 */
	private void handleEvent2(Intent intent) {
		String action = intent.getAction();
		if ("CreateTopicSunccess".equals(action)) {
			getCreatTopics("刷新",0);
		}
		
	}
	/**
	 * When flag is true, the first topic whose checktype is "2" or "1" decides: "2" opens that
	 * topic's management fragment with its id, title and image, and "1" opens the
	 * created-successfully fragment. If no topic has either value, the shown fragment does not
	 * change.
	 */
	public void goFristPage() {
		//判断是否应该进创建主题页面还是主题管理页面
		if(flag){
			for(int i = 0;i<topics.size();i++){
				if("2".equals(topics.get(i).getChecktype())){
					Bundle bundle = new Bundle();
					bundle.putString("topic_id", topics.get(i).getId());	
					bundle.putString("topic_name", topics.get(i).getTitle());
					bundle.putString("topic_avatar", topics.get(i).getImgurl());					
					toogleFragment(EMyTopicFragment.class, bundle);
					break;
				}if("1".equals(topics.get(i).getChecktype())){
					toogleFragment(ECreateTopicSucessFragment.class, null);
					break;
				}
				
			}
		}else{			
			toogleFragment(ECreateTopicFragment.class, null);
		}
	}

	//获取该用户是否有创建主题
	public void getCreatTopics(String description,int current_page) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("keytype", "6");
		params.put("keyid", getUser_2().getId());
		params.put("listtype", "1");
		params.put("current_page", String.valueOf(current_page));
		RequestInformation information = RequestInformation.GET_TOPIC_LIST;
		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params,description) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				System.out.println("topics-->"+jsonObject);
				return new MResult<Topic>(jsonObject) {
					@Override
					public Topic parse(JSONObject jsonObject)
							throws DataParseException {
						return new Topic(jsonObject);
					}
				};
			}
		});
	}

	/**
	 * 百度推送广播处理
	 **/
	private void handleEvent(Intent intent) {
		String action = intent.getAction();
		if ("net.belrirel.baidupush.userId".equals(action)) {
			String userid = intent.getStringExtra("userId");
			String channelid = intent.getStringExtra("channelid");
			savepushuid(userid, channelid);
			settags();
		} else if ("net.belrirel.baidupush.msg".equals(action)) {

		}
	}

	/**
	 * Diffs the comma-separated tags saved in preferences against the user's current tags. For
	 * example, old "a,b" and now "b,c" give del [a] and set [c], and "b" is left alone. The
	 * current value is saved before the push calls are made.
	 */
	private void settags() {
		User user = getUser_2();
		if (user == null) {
			return;
		}
		ArrayList<String> taglist_set = new ArrayList<String>();
		ArrayList<String> taglist_del = new ArrayList<String>();
		String oldtags = XtomSharedPreferencesUtil.get(mContext, "tags");
		String nowtag = user.gettag();
		
		String[] taglist_old = null;
		String[] taglist_now = null;

		// An empty or missing tag string counts as zero tags, so both loops below skip it.
		if (!isNull(oldtags)) {// 老的tag
			taglist_old = oldtags.split(",");
		}
		if (!isNull(nowtag)) {
			taglist_now = nowtag.split(",");
		}

		int old_num = 0;
		int now_num = 0;

		if (taglist_old != null) {
			old_num = taglist_old.length;			
		}
		
		if (taglist_now != null) {
			now_num = taglist_now.length;
		}

		// Quadratic comparison, fine for short tag lists. A duplicate tag in one list is matched
		// like any other.
		for (int i = 0; i < old_num; i++) {
			String olds = taglist_old[i];
			boolean find = false;
			for (int j = 0; j < now_num; j++) {
				String news = taglist_now[j];
				if (news.equals(olds)) {
					find = true;
					break;
				}
			}
			if (find) {

			} else {
				taglist_del.add(olds);
			}
		}

		for (int j = 0; j < now_num; j++) {
			String news = taglist_now[j];
			boolean find = false;
			for (int i = 0; i < old_num; i++) {
				String olds = taglist_old[i];
				if (olds.equals(news)) {
					find = true;
					break;
				}
			}
			if (find) {

			} else {
				taglist_set.add(news);
			}
		}
		// Saved even when nowtag is empty, so the next sync compares against no old tags.
		XtomSharedPreferencesUtil.save(mContext, "tags", nowtag);
		if (taglist_del.size() > 0) {
			log_w("taglist_del size=" + taglist_del.size());
			PushManager.delTags(getApplicationContext(), taglist_del);
		}

		if (taglist_set.size() > 0) {
			log_w("taglist_set size=" + taglist_set.size());
			PushManager.setTags(getApplicationContext(), taglist_set);
		}
	}

	private User getUser_2() {
		return SysCache.getUser();
	}

	@Override
	protected void onDestroy() {
		// All three receivers registered in onCreate are unregistered here; mReceiver is always
		// non-null by this point because onCreate created it.
		unregisterReceiver(msgReceiver);// 取消广播接收者
		unregisterReceiver(mReceiver);
		unregisterReceiver(mReceiver2);
		super.onDestroy();
	}

	/**
	 * 保存推送用的id
	 * 
	 * @param user_id
	 * @param channel_id
	 */
	public void savepushuid(String user_id, String channel_id) {
		// Skipped without a logged-in user or token, so no bind is stored on the server until a
		// token exists.
		if (getUser_2() == null || getUser_2().getToken() == null) {
			return;
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("deviceid", user_id);
		params.put("channel_id", channel_id);

		RequestInformation information = RequestInformation.SAVE_PUSH_BIND;
		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new BaseResult(jsonObject);
			}
		});
	}

	private void init() {
		Intent it = new Intent(mContext, ChatService.class);
		startService(it);
		initFragmentIndicator();
		ShareSDK.initSDK(mContext);
	}

	/**
	 * 显示指定的Fragment，隐藏其他Fragment
	 */
	public void toogleFragment(Class<? extends Fragment> cls, Bundle bundle) {
		FragmentManager fm = getSupportFragmentManager();
		String fragmentTag = cls.getName();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment curf = fm.findFragmentByTag(fragmentTag);
		if (curf == null) {
			try {
				curf = cls.newInstance();
				curf.setArguments(bundle);
				ft.add(R.id.content_frame, curf, fragmentTag);				
			} catch (Exception e) {

			}
		}
		// getFragments can return null before any fragment has been added, hence the check.
		List<Fragment> fs = fm.getFragments();
		if (fs != null) {
			for (Fragment fm2 : fs) {
				if (fm2.equals(curf)) {

				} else {
					ft.hide(fm2);
				}
			}
		}

		ft.show(curf);
		ft.commit();
	}

	/**
	 * The adapter serves whatever mTabs holds and counts its size; the indicators are wired at the
	 * same time so onClick can index them.
	 */
	private void initDatas() {
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mTabs.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mTabs.get(position);
			}
		};

		initTabIndicator();
	}

	private void initTabIndicator() {

		ChangeFragmentByView one = (ChangeFragmentByView) findViewById(R.id.id_indicator_one);
		ChangeFragmentByView two = (ChangeFragmentByView) findViewById(R.id.id_indicator_two);
		ChangeFragmentByView three = (ChangeFragmentByView) findViewById(R.id.id_indicator_three);
		ChangeFragmentByView four = (ChangeFragmentByView) findViewById(R.id.id_indicator_four);

		mTabIndicator.add(one);
		mTabIndicator.add(two);
		mTabIndicator.add(three);
		mTabIndicator.add(four);

		one.setOnClickListener(this);
		two.setOnClickListener(this);
		three.setOnClickListener(this);
		four.setOnClickListener(this);

		// Only the first indicator starts fully lit; the others keep their default alpha until a
		// click or scroll.
		one.setIconAlpha(1.0f);
	}

	private void initFragmentIndicator() {
	}

	@Override
	public void onClick(View v) {
		// All indicators are dimmed first, so exactly one is lit after the switch.
		resetOtherTabs();

		switch (v.getId()) {
		case R.id.id_indicator_one:
			MobclickAgent.onEvent(this, "message");
			toogleFragment(EFirstServiceFragment.class, null);
			mTabIndicator.get(0).setIconAlpha(1.0f);
			mViewPager.setCurrentItem(0, false);
			break;
		case R.id.id_indicator_two:
			MobclickAgent.onEvent(this, "topic");
			Bundle bundle=new Bundle();
			// The influence tab is given the current user's id as doctor_id; SysCache.getUser()
			// must be non-null here.
			bundle.putString("doctor_id",SysCache.getUser().getId());
			toogleFragment(EInfluenceFragment.class, bundle);
			mTabIndicator.get(1).setIconAlpha(1.0f);
			mViewPager.setCurrentItem(1, false);
			break;
		case R.id.id_indicator_three:
			MobclickAgent.onEvent(this, "topic");
			MobclickAgent.onEvent(this, "Influence");
			// The third tab's fragment depends on the last topic-list result; see goFristPage.
			goFristPage();			
			mTabIndicator.get(2).setIconAlpha(1.0f);
			mViewPager.setCurrentItem(2, false);
			break;
		case R.id.id_indicator_four:
			MobclickAgent.onEvent(this, "mother");
			toogleFragment(ECenterFragment.class, null);
			mTabIndicator.get(3).setIconAlpha(1.0f);
			mViewPager.setCurrentItem(3, false);
			break;
		}

	}

	private void resetOtherTabs() {
		for (int i = 0; i < mTabIndicator.size(); i++) {
			mTabIndicator.get(i).setIconAlpha(0.0f);
		}
	}

	// 左右滑动页面
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	/**
	 * Cross-fades the two neighbouring indicators during a swipe. For example, position 1 with
	 * offset 0.3 sets tab 1 to 0.7 and tab 2 to 0.3. An offset of 0 means no swipe is in progress,
	 * so position + 1 is read only while moving.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		if (positionOffset > 0) {
			ChangeFragmentByView left = mTabIndicator.get(position);
			ChangeFragmentByView right = mTabIndicator.get(position + 1);
			System.out.println("滑动测试");
			left.setIconAlpha(1 - positionOffset);
			right.setIconAlpha(positionOffset);
		}
		System.out.println("外层——滑动测试");

	}

	@Override
	public void onPageSelected(int arg0) {

	}

	@Override
	public void saveTime() {
		if (getUser_2() == null || getUser_2().getToken() == null) {
			return;
		}
		
		SysCache.endTime = System.currentTimeMillis();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		String duration = String
				.valueOf((SysCache.endTime - SysCache.startTime) / 1000);
		params.put("duration", duration);
		params.put("store_name", ServiceConstant.STORE_NAME);
		params.put("mobile_type", getMobileType(Build.MANUFACTURER));

		RequestInformation information = RequestInformation.SAVE_USE_TIME;
		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new BaseResult(jsonObject);
			}
		});

		SysCache.startTime = 0;
	}

	/**
	 * Case-sensitive substring checks on the manufacturer name, tested in order. The first match
	 * picks a localized label, and anything unmatched gets the fallback label.
	 */
	private String getMobileType(String str) {
		println(str);
		String ret;
		if (str.contains("samsung")) {
			ret = "三星";
		} else if (str.contains("Xiaomi")) {
			ret = "小米";
		} else if (str.contains("HUAWEI")) {
			ret = "华为";
		} else if (str.contains("ZTE")) {
			ret = "中兴";
		} else if (str.contains("Lenovo")) {
			ret = "联想";
		} else if (str.contains("Haier")) {
			ret = "海尔";
		} else if (str.contains("HTC")) {
			ret = "HTC";
		} else {
			ret = "其他";
		}

		return ret;
	}
	/**
	 * Time of the last back press that showed the exit hint; 0 at start, so the first press always
	 * shows the hint.
	 */
	private long time;
	@Override
	protected boolean onKeyBack() {
		// A second back press within 2000 ms stops the share SDK and finishes every activity. An
		// earlier press only shows the hint and restarts the window. Returning true consumes the
		// key either way.
		if(System.currentTimeMillis()-time >= 2000) {
			XtomToastUtil.showShortToast(mContext, "再按一次返回键退出程序");
			time = System.currentTimeMillis();
		} else {
			ShareSDK.stopSDK(this);
			XtomActivityManager.finishAll();
		}
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {

	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void callBeforeDataBack(XtomNetTask netTask) {

	}

	@Override
	protected void callAfterDataBack(XtomNetTask netTask) {

	}

	@Override
	protected void callBackForGetDataSuccess(XtomNetTask netTask, Object result) {
		// Results are routed by task id; both branches cast the result to the MResult type that
		// the matching request's parse built.
		switch (netTask.getId()) {
		case TaskConstant.GET_TOPIC_LIST:
			MResult<Topic> cResult = (MResult<Topic>) result;
			topics = cResult.getObjects();
			log_w("topics-->"+topics);
			if("刷新".equals(netTask.getDescription())){
				String keytype = netTask.getParams().get("keytype");
				// keytype is read back from the task's own params, so only the user's-topics
				// request can set flag. An empty list clears it.
				if("6".equals(keytype)&&topics.size()>0){
					flag = true;
				}else{
					flag = false;
				}
			}
			break;
		case TaskConstant.GET_DYNAMIC_COUNT:			
			MResult<DynamicCount> result3=(MResult<DynamicCount>) result;
			// Takes the first parsed object, so the response must hold at least one.
			dycount=result3.getObjects().get(0);
			count1=dycount.getDynamic_count();
			log_w("count1-->"+count1);
			break;
		}
	}
	
	@Override
	protected void onStop() {
		// Uploads time only when the whole app has left the foreground and no upload has happened
		// since the last session start (endTime == 0). Moving between this app's own screens does
		// not upload.
		if (!isAppOnForeground()) {
			if (SysCache.endTime == 0) {
				saveTime();
			}
		}
		super.onStop();
		//设置页面动画
		rightInLeftOut();
	}
	
	/**
	 * Looks for this package's process among running processes with foreground importance. A null
	 * process list is treated as background.
	 */
	public boolean isAppOnForeground() {
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
	
	/**左进右出效果 新页面从左至右*/
	public void leftInRightOut(){
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}
	/**右进左出效果 新页面从右至左*/
	public void rightInLeftOut(){
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}
	
	
	@Override
	public void finish() {
		super.finish();
		leftInRightOut();
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		// Inside a parent activity, the transition has to be applied to the parent for it to take
		// effect; otherwise this activity applies it itself.
		if(getParent() != null){
			getParent().overridePendingTransition(R.anim.right_in, R.anim.left_out);
		}
		else{
			rightInLeftOut();
		}
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		if(getParent() != null){
			getParent().overridePendingTransition(R.anim.right_in, R.anim.left_out);
		}
		else{
			rightInLeftOut();
		}
	}
	
	/**
	 * Both this and showFir simply re-run the topic-list refresh for page 0.
	 */
	public void setMessCount() {
		getCreatTopics("刷新",0);
	}

	/**
	 * Broadcasts the summed unread count under "net.belrirel.doctor.msg" so other screens can show
	 * a badge.
	 */
	public void sendMessage() {
		Intent it = new Intent();
		it.setAction("net.belrirel.doctor.msg");
		it.putExtra("count", getUnReaderCount());
		sendBroadcast(it);
	}

	public void showFir() {
		getCreatTopics("刷新",0);
	}

	/**
	 * 新消息广播接收者
	 * 
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 主页面收到消息后，主要为了提示未读，实际消息内容需要到chat页面查看
			abortBroadcast();
			mChatNotice.mediaNotice();

			// 消息id
			String msgId = intent.getStringExtra("msgid");
			// 发送方
			String username = intent.getStringExtra("from");
			EMMessage message = EMChatManager.getInstance().getMessage(msgId);
			// 获取conversation对象
			EMChatManager.getInstance().getConversation(username);
			String chatservice_type = ChatActivity.attribute(message, "chatservice_type"),
					packdetail_id = ChatActivity.attribute(message, "packdetail_id"),
					nickname = ChatActivity.attribute(message, "nickname"),
					avatar = ChatActivity.attribute(message, "avatar");
			log_w("message-->"+message.toString()+"-"+chatservice_type+"-"+packdetail_id+"-"+nickname+"-"+avatar);

			log_w("receive-->activity");
			// Both attributes must be numeric strings, or parseInt throws and the message is not
			// recorded.
			int serviceType = Integer.parseInt(chatservice_type);
			int detailId = Integer.parseInt(packdetail_id);
			// The session key joins sender, service type and detail id, e.g. sender u1, type 3,
			// detail 5 gives "u1_3_5". The same sender in another service therefore gets a
			// separate session.
			String chatter = username + "_" + serviceType + "_" + detailId;

			// 本地创建一个消息
			if (!mClient.isExistChat_M(msgId)) {
				mClient.insertChat_M(msgId, chatter);
			}

			// 检查内存
			if (!SysCache.isExist(chatter)) {
				// 检查数据库
				if (mClient.isExist(chatter)) {

					ChatSession session = mClient
							.getChatAboutChatter(chatter);
					SysCache.addChatSession(session);

				} else {

					ChatSession session = null;
					String notice = null;
					// For service type "3" the session title comes from detailId, and 14 and 15
					// share one title. A detailId not listed leaves the title null. Other types
					// use the sender's nickname.
					if ("3".equals(chatservice_type)) {
						switch (detailId) {
						case 1:
							notice = "系统提醒";
							break;
						case 3:
							notice = "帖子回复";
							break;
						case 5:
							notice = "加入专题";
							break;
						case 7:
							notice = "妈咪评价";
							break;
						case 11:
							notice = "推荐热帖";
							break;
						case 13:
							notice = "关注提醒";
							break;
						case 14:
						case 15:
							notice = "跟踪处理";
							break;
						case 16:
							notice = "患者提醒";
							break;
						case 80:
							notice = "推送帖子";
							break;
						}
						session = new ChatSession(chatter, notice,
								chatservice_type, packdetail_id, avatar);
					} else {
						session = new ChatSession(chatter, nickname,
								chatservice_type, packdetail_id, avatar);
					}
					// A new session is written to the database and the memory cache together, so
					// later messages hit the cache lookup above.
					mClient.insert(session);
					SysCache.addChatSession(session);
				}
			}
			// 刷新Chat页面
			Intent it = new Intent("action_msg");
			sendBroadcast(it);

			if (username.equals(username)) {
				sendMessage();
			}
		}
	}
}
