/*
 * Hosts the mother-side main screen, where four tab indicators switch fragments kept in one
 * container, hidden rather than removed. It also stores incoming chat messages as sessions and
 * broadcasts the total unread count. It binds push and reports the ids, and it times app use
 * between onResume and exit. All server calls go through send, which only fires when the cached
 * user has a token.
 */
package net.belrirel.doctor.mother;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.baidu.android.pushservice.PushManager;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.belrirel.doctor.ActiveTimeListener;
import net.belrirel.doctor.R;
import net.belrirel.doctor.baidupush.Utils;
import net.belrirel.doctor.chathx.ChatActivity;
import net.belrirel.doctor.chathx.db.ChatSession;
import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.constant.ServiceConstant;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.model.entity.User;
import net.belrirel.doctor.mother.fragment.MCenterFragment;
import net.belrirel.doctor.mother.fragment.MFirstServiceFragment;
import net.belrirel.doctor.mother.fragment.MSetFragment;
import net.belrirel.doctor.mother.fragment.MTopicFragment;

import org.json.JSONObject;

import xtom.frame.XtomActivityManager;
import xtom.frame.XtomFragmentActivity;
import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

/**
 * 孕妈主页：服务、专题、个人中心、设置四个标签
 */
public class BothMainActivity extends XtomFragmentActivity implements
		View.OnClickListener, ActiveTimeListener {
	/**
	 * Filled in findView in the order of the four indicator ids. toogleFragment relies on that
	 * order matching its tabs array.
	 */
	private List<ChangeFragmentByView> mTabIndicator = new ArrayList<ChangeFragmentByView>();
	private BroadcastReceiver msgReceiver, pushReceiver;
	private View targetView;
	/**
	 * Time of the last back press that showed the exit toast. It starts at 0, so the first press
	 * always shows the toast.
	 */
	private long time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.m_activity_main);
		super.onCreate(savedInstanceState);
		// 新消息到达时记下消息和会话(同医生主页)，刷新会话列表和未读数
		msgReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String msgid = intent.getStringExtra("msgid");
				EMMessage message = EMChatManager.getInstance().getMessage(msgid);
				String type = ChatActivity.attribute(message, "chatservice_type");
				String packdetail_id = ChatActivity.attribute(message, "packdetail_id");
				// The session key joins sender, service type and pack detail id with underscores;
				// sender "u1", type "2" and id "35" give "u1_2_35". So one sender gets a separate
				// session per service.
				ChatActivity.keep(mContext, msgid, new ChatSession(intent.getStringExtra("from") + "_" + type + "_" + packdetail_id,
						ChatActivity.attribute(message, "nickname"), type, packdetail_id, ChatActivity.attribute(message, "avatar")));
				sendBroadcast(new Intent("action_msg"));
				// Recomputes and broadcasts the unread total after the new message is stored, so
				// listeners of the count update at once.
				sendMessage();
			}
		};
		registerReceiver(msgReceiver, new IntentFilter(EMChatManager.getInstance()
				.getNewMessageBroadcastAction()));
		// 百度推送：绑定后保存推送id(同医生主页)
		pushReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				savepushuid(intent.getStringExtra("userId"), intent.getStringExtra("channelid"));
			}
		};
		registerReceiver(pushReceiver, new IntentFilter("net.belrirel.baidupush.userId"));
		// When Utils.hasBind is false, PushManager.startWork begins binding and the ids come back
		// later through pushReceiver. Otherwise the ids Utils already holds are sent right away.
		if (!Utils.hasBind(getApplicationContext()))
			PushManager.startWork(getApplicationContext(), 0, Utils.getMetaValue(this, "api_key"));
		else
			savepushuid(Utils.getuid(getApplicationContext()), Utils.getcid(getApplicationContext()));
		toogleFragment(MFirstServiceFragment.class);
	}

	@Override
	protected void onResume() {
		// A startTime of 0 means no timer is running, as after saveTime resets it. Only then is a
		// new start recorded, so returning from another screen does not restart the count.
		if (SysCache.startTime == 0) {
			SysCache.startTime = System.currentTimeMillis();
			SysCache.endTime = 0;
		}
		super.onResume();
		// sendMessage reads SysCache.getChatS, so the session list is refreshed before the count
		// is summed.
		SysCache.setChats();
		sendMessage();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(msgReceiver);
		unregisterReceiver(pushReceiver);
		super.onDestroy();
	}

	/**
	 * 显示指定的Fragment，隐藏其他Fragment
	 */
	public void toogleFragment(Class<? extends Fragment> cls) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Fragments are looked up with their class name as tag, so each class is created at most
		// once and later calls reuse the hidden instance.
		Fragment curf = fm.findFragmentByTag(cls.getName());
		if (curf == null) {
			try {
				curf = cls.newInstance();
			} catch (Exception e) {
				// If the class cannot be instantiated, the transaction is dropped uncommitted and
				// nothing on screen changes.
				return;
			}
			ft.add(R.id.content_frame, curf, cls.getName());
		}
		List<Fragment> fs = fm.getFragments();
		if (fs != null)
			for (Fragment f : fs)
				if (f != null && f != curf)
					ft.hide(f);
		ft.show(curf);
		ft.commit();
		// 标签随Fragment切换
		Class<?>[] tabs = { MFirstServiceFragment.class, MTopicFragment.class,
				MCenterFragment.class, MSetFragment.class };
		// Tab i lights up when tabs[i] is the requested class. MCenterFragment, for example, sets
		// alpha 1 on the third indicator and 0 on the rest. With an empty indicator list, nothing
		// changes.
		for (int i = 0; i < mTabIndicator.size(); i++)
			mTabIndicator.get(i).setIconAlpha(tabs[i] == cls ? 1.0f : 0.0f);
	}

	/**
	 * 当前可左右滑动的视图（专题页的ViewPager），隐藏时为null
	 */
	public void setTargetView(View targetView) {
		this.targetView = targetView;
	}

	/**
	 * 广播未读消息数
	 */
	public void sendMessage() {
		// Sums getUnreadCount over all cached sessions. With no sessions it broadcasts 0.
		int count = 0;
		for (ChatSession chatSession : SysCache.getChatS())
			count += chatSession.getUnreadCount(mContext);
		Intent it = new Intent("net.belrirel.msg");
		it.putExtra("count", count);
		sendBroadcast(it);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_indicator_one:
			toogleFragment(MFirstServiceFragment.class);
			break;
		case R.id.id_indicator_two:
			MobclickAgent.onEvent(this, "topic");
			toogleFragment(MTopicFragment.class);
			break;
		case R.id.id_indicator_three:
			MobclickAgent.onEvent(this, "center");
			toogleFragment(MCenterFragment.class);
			break;
		case R.id.id_indicator_four:
			MobclickAgent.onEvent(this, "set");
			toogleFragment(MSetFragment.class);
			break;
		}
	}

	@Override
	public void saveTime() {
		long end = System.currentTimeMillis();
		// The duration is whole seconds since startTime; a start at 1,000,000 ms and an end at
		// 1,125,500 ms send 125. The timer resets only when send actually fires. Without a
		// logged-in user, startTime is kept and the duration keeps growing.
		if (send(RequestInformation.SAVE_USE_TIME, "duration", String.valueOf((end - SysCache.startTime) / 1000),
				"store_name", ServiceConstant.STORE_NAME, "mobile_type", Build.MANUFACTURER)) {
			SysCache.endTime = end;
			SysCache.startTime = 0;
		}
	}

	/**
	 * 保存推送用的id
	 */
	private void savepushuid(String user_id, String channel_id) {
		send(RequestInformation.SAVE_PUSH_BIND, "deviceid", user_id, "channel_id", channel_id);
	}

	/** 以当前用户的token发送请求(参数为键、值交替)；未登录时不发，返回false */
	private boolean send(RequestInformation information, String... keyValues) {
		// With no user or a null token, no request is made and false is returned. saveTime uses
		// that result to decide whether to reset the timer.
		User user = SysCache.getUser();
		if (user == null || user.getToken() == null)
			return false;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", user.getToken());
		// keyValues must hold key and value pairs, so its length must be even. ("deviceid", u,
		// "channel_id", c) adds two entries besides the token.
		for (int i = 0; i < keyValues.length; i += 2)
			params.put(keyValues[i], keyValues[i + 1]);
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				// Replies are parsed only as a BaseResult, and the callbacks below do nothing with
				// them.
				return new BaseResult(jsonObject);
			}
		});
		return true;
	}

	@Override
	protected boolean onKeyBack() {
		// A press at least 2000 ms after the last recorded one only shows the toast and restarts
		// the window. A second press inside the window saves use time and finishes all activities.
		// Both paths return true.
		if (System.currentTimeMillis() - time >= 2000) {
			XtomToastUtil.showShortToast(mContext, "再按一次返回键退出程序");
			time = System.currentTimeMillis();
		} else {
			saveTime();
			XtomActivityManager.finishAll();
		}
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void findView() {
		int[] ids = { R.id.id_indicator_one, R.id.id_indicator_two,
				R.id.id_indicator_three, R.id.id_indicator_four };
		for (int id : ids) {
			ChangeFragmentByView tab = (ChangeFragmentByView) findViewById(id);
			tab.setOnClickListener(this);
			mTabIndicator.add(tab);
		}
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
	}
}
