/*
 * Drives the doctor's chat paths against the backend and the chat library: a chat screen sending
 * text and voice, incoming messages landing on the service list, and the chat service and push
 * bind that the doctor's home starts. Each test signs a doctor in last so he is the device's user,
 * and most log him into the chat library too. Sending, receiving and binding finish on other
 * threads, so checks poll through waitFor. Helpers build incoming messages with the app's
 * attributes and read rows back as the texts shown.
 */
package net.belrirel.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.belrirel.doctor.baidupush.Utils;
import net.belrirel.doctor.chat.ChatService;
import net.belrirel.doctor.chat.XtomPingIQProvider;
import net.belrirel.doctor.chathx.ChatActivity;
import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.expert.EServiceHallActivity;
import net.belrirel.doctor.expert.MainActivity;
import net.belrirel.doctor.expert.fragment.EFirstServiceFragment;
import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.model.entity.User;
import net.belrirel.doctor.mother.MMotherHomePageActivity;

import org.jivesoftware.smack.provider.ProviderManager;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/** Chat: sending text and voice, messages arriving on the doctor's home, sessions, the chat service and the push bind. */
public class ChatJobsTest extends AppTest {
	/** A user signed in on the device and in the chat, as the sign-in screen leaves them. */
	private User chatUser(String clienttype) throws Exception {
		User user = signIn(clienttype);
		// The callbacks do nothing and the login is not awaited, so later checks wait on
		// conditions that depend on the connection.
		EMChatManager.getInstance().login(user.getId(), user.getEasemob_pwd(), new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		});
		return user;
	}

	@Test
	public void textAndVoiceAreSentAndRecorded() throws Exception {
		// The mother signs in first, so the doctor, signed in last, is the device's user. The last
		// assertion checks that opening her home page left it so.
		User mum = signIn("1"), doc = chatUser("2");
		ChatActivity chat = open(new Intent(app(), ChatActivity.class).putExtra("client_id", mum.getId()).putExtra("tonickname", "妈妈")
				.putExtra("chatservice_type", "1").putExtra("packdetail_id", "5"));
		ListView list = chat.findViewById(R.id.listview);
		EditText input = chat.findViewById(R.id.e_edittext);
		input.setText("  ");
		chat.findViewById(R.id.e_button1).performClick();
		assertEquals("空消息不发", 0, list.getAdapter().getCount());
		for (String text : new String[] { "你好", "明天复查" }) {
			input.setText(text);
			chat.findViewById(R.id.e_button1).performClick();
		}
		assertEquals(List.of("你好", "明天复查"), lines(list));
		assertEquals("", input.getText().toString());

		View voice = chat.findViewById(R.id.e_button2);
		// There are three holds. The 200 ms hold is refused as too short and shows the state text.
		// The 1300 ms hold, slid up off the button, is cancelled. Only the 1800 ms hold adds a
		// row, listed as 1''.
		record(voice, 200, false);
		assertEquals("说话时间太短", ((TextView) chat.findViewById(R.id.chat_state).findViewById(R.id.m_textview_1)).getText().toString());
		record(voice, 1300, true);
		assertEquals("短的和上滑取消的都不发", 2, list.getAdapter().getCount());
		record(voice, 1800, false);
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 3));
		assertEquals("[语音] 1''", lines(list).get(2));

		// 聊天记录：与妈妈的一个会话，最后一条是语音，点头像进她的主页
		TalkMessageActivity talks = open(new Intent(app(), TalkMessageActivity.class));
		ListView rows = talks.findViewById(R.id.listview);
		assertEquals(1, rows.getAdapter().getCount());
		assertTrue(lines(rows).contains("[语音]"));
		talks.toHomepage(mum.getId());
		Intent home = shadowOf(app()).getNextStartedActivity();
		assertEquals(MMotherHomePageActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(mum.getId(), home.getStringExtra("client_id"));
		assertEquals(doc.getId(), SysCache.getUser().getId());
	}

	/** Holds the voice button for that long (moving up out of it when cancel), then lets go. */
	private static void record(View button, long millis, boolean cancel) throws InterruptedException {
		// All events carry the same down time t. The extra 500 ms after release lets the
		// recording's outcome land before the caller counts rows.
		long t = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		if (cancel)
			button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, -50, 0));
		// The hold is timed on the wall clock while waitFor keeps the looper running, so the
		// button's handlers and timers are served during it.
		long end = System.currentTimeMillis() + millis;
		waitFor(() -> System.currentTimeMillis() > end);
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, cancel ? -50 : 10, 0));
		waitFor(() -> System.currentTimeMillis() > end + 500);
	}

	@Test
	public void messagesReachTheDoctorsServiceList() throws Exception {
		User doc = chatUser("2");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		EFirstServiceFragment service = (EFirstServiceFragment) main.getSupportFragmentManager()
				.findFragmentByTag(EFirstServiceFragment.class.getName());
		ListView list = service.getView().findViewById(R.id.list);
		// Clearing the broadcast record here means the unread count read below comes only from
		// this test's two messages.
		shadowOf(app()).clearBroadcastIntents();
		// Type "1" with package detail "5" makes a chat row under the sender's nickname. Type "3"
		// makes a row titled 系统提醒. Each row shows an unread count of 1.
		arrive(doc, "1", "5", "妈妈", "宝宝发烧了");
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
		arrive(doc, "3", "1", "", "系统通知");
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
		assertEquals(List.of("妈妈", "宝宝发烧了", "1", "系统提醒", "系统通知", "1"), rowTexts(list));
		assertTrue(shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		int count = -1;
		// Every broadcast with that action is scanned and the last one's count is kept, so the
		// check sees the latest total: 2 for the two messages.
		for (Intent it : shadowOf(app()).getBroadcastIntents())
			if ("net.belrirel.doctor.msg".equals(it.getAction()))
				count = it.getIntExtra("count", -1);
		assertEquals("未读数", 2, count);

		// 系统行打开它的页面(并标为已读)，第一行是24小时服务大厅
		click(list, 1);
		assertEquals(NoticeActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		// refresh reloads the rows, so the read mark set by the click shows: the system row's
		// count of 1 is gone.
		service.refresh();
		assertEquals(List.of("妈妈", "宝宝发烧了", "1", "系统提醒", "系统通知"), rowTexts(list));
		click(list, 0);
		assertEquals(EServiceHallActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

		// 长按删除会话：列表、缓存和库里都没有了
		View row = list.getChildAt(0);
		// An anonymous RoboMenuItem whose getMenuInfo names position 0 replaces the long-press
		// menu, so the handler deletes the first row's conversation without a real context menu.
		service.onContextItemSelected(new RoboMenuItem(R.id.delete_message) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(row, 0, 0);
			}
		});
		waitFor(() -> true);
		assertEquals(List.of("系统提醒", "系统通知"), rowTexts(list));
		// One session remains, the system one, both in the SysCache map and in the
		// HuanXinChatDBClient table.
		assertEquals(1, SysCache.getChatS().size());
		assertEquals(1, net.belrirel.doctor.chathx.db.HuanXinChatDBClient.get(app()).selectAll().size());

		// 缺属性的消息按"0"记下
		arrive(doc, "1", null, "妈妈", "在吗");
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
		assertTrue(rowTexts(list).contains("在吗"));
	}

	/** A message to the doctor signed in here, with the attributes the app sends. */
	private static void arrive(User doc, String type, String detail, String nickname, String text) throws Exception {
		// The message is addressed to the doctor's own id, the account this device is logged into
		// in chat, and the test expects it back as incoming. packdetail_id is left out when detail
		// is null, which covers the missing-attribute case.
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(text));
		message.setReceipt(doc.getId());
		message.setAttribute("chatservice_type", type);
		if (detail != null)
			message.setAttribute("packdetail_id", detail);
		message.setAttribute("nickname", nickname);
		message.setAttribute("avatar", "");
		EMChatManager.getInstance().sendMessage(message);
	}

	/** The list's texts once it is laid out. */
	private static List<String> lines(ListView list) {
		// One looper round first, so rows added by the last post are laid out before they are
		// read.
		waitFor(() -> true);
		return texts(list);
	}

	private static List<String> rowTexts(ListView list) {
		waitFor(() -> true);
		List<String> out = new ArrayList<String>();
		// Only laid-out children are read, and from each only m_textview_0, _1 and _3: nickname,
		// text and unread count per row. Other views in the row are ignored.
		for (int i = 0; i < list.getChildCount(); i++)
			for (int id : new int[] { R.id.m_textview_0, R.id.m_textview_1, R.id.m_textview_3 })
				out.addAll(texts(list.getChildAt(i).findViewById(id)));
		return out;
	}

	private static void click(ListView list, int position) {
		list.performItemClick(list.getChildAt(position), position, position);
	}

	@Test
	public void chatServiceAndPushBindStartWithTheDoctorsHome() throws Exception {
		User doc = signIn("2");
		// The tags are saved first and the user is read again, so the User in SysCache carries
		// them when the home starts the push bind.
		call(RequestInformation.E_SAVE, null, "token", doc.getToken(), "tag", "产科,孕期");
		SysCache.setUser(doc = new User(call(RequestInformation.GET_INFOR, null, "token", doc.getToken(), "keyid", doc.getId())
				.getJSONArray("infor").getJSONObject(0)));
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		// The service is built from the intent the home started and given one start command (flags
		// 0, start id 1), so it runs as a started service would.
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(ChatService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(ChatService.class, started).create().startCommand(0, 1);
		assertTrue(ProviderManager.getInstance().getIQProvider("ping", "urn:xmpp:ping") instanceof XtomPingIQProvider);
		assertTrue(EMChatManager.getInstance().isConnected());

		// 推送绑定：设备 id 存在偏好和服务器上，用户的标签设给推送
		User me = doc;
		assertTrue(waitFor(() -> Utils.hasBind(app())));
		JSONObject[] infor = new JSONObject[1];
		// The record is polled until its deviceid matches the push uid, since the bind saves it
		// over the network. The separate variable me exists because doc is reassigned, and a
		// lambda captures only effectively final locals.
		assertTrue(waitFor(() -> {
			try {
				infor[0] = call(RequestInformation.GET_INFOR, null, "token", me.getToken(), "keyid", me.getId()).getJSONArray("infor").getJSONObject(0);
				return Utils.getuid(app()).equals(infor[0].optString("deviceid"));
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}));
		assertEquals(Utils.getcid(app()), infor[0].getString("channel_id"));
		// The comma-separated tag string comes back as a set in the "pushservice" preferences:
		// "产科,孕期" gives {产科, 孕期}.
		assertEquals(Set.of("产科", "孕期"), app().getSharedPreferences("pushservice", 0).getStringSet("tags", null));

		// 离开又回到主页：每个广播仍只有一个接收者
		home.pause().resume();
		// After pause and resume each action still has exactly one receiver, so registering again
		// on resume did not add a second.
		for (String action : new String[] { "net.belrirel.baidupush.userId", "CreateTopicSunccess", EMChatManager.getInstance().getNewMessageBroadcastAction() })
			assertEquals(action, 1, shadowOf(app()).getReceiversForIntent(new Intent(action)).size());
	}
}
