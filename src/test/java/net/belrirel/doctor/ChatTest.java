/*
 * Exercises chat between two accounts that take turns on one device. Each turn signs in through
 * the login form, acts, and logs out through settings, so what one account sees of the other's
 * messages reaches it only after a full sign-out and sign-in. Helpers open whichever screen the
 * app started and check its class, so every step follows the app's own navigation. Other tests
 * cover the start-up sign-in, sign-in right after registration, and the push bind for both client
 * types.
 */
package net.belrirel.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import net.belrirel.doctor.baidupush.Utils;
import net.belrirel.doctor.chathx.ChatActivity;
import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.expert.MainActivity;
import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.model.entity.User;
import net.belrirel.doctor.mother.BothMainActivity;
import net.belrirel.doctor.mother.MChatMessageActivity;
import net.belrirel.doctor.mother.MDoctorHomePageActivity;
import net.belrirel.doctor.mother.MRegisterStepTwoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import xtom.frame.util.XtomSharedPreferencesUtil;

/** Chat between a mother and a doctor on one device, sign-in to chat and push for both kinds of user. */
public class ChatTest extends AppTest {
	@Test
	public void motherAndDoctorAnswerEachOtherOnOneDevice() throws Exception {
		// Both accounts are created over HTTP first. Which one the device uses is then decided by
		// login, not by the order of signIn.
		User doc = signIn("2"), mum = signIn("1");
		login(mum, BothMainActivity.class);
		ChatActivity chat = chatWith(doc);
		write(chat, " ");
		assertEquals("an empty text is refused", 0, messages(chat).getCount());
		write(chat, "医生您好");
		write(chat, "孩子发烧了");
		speak(chat);
		logout();

		MainActivity main = login(doc, MainActivity.class);
		ListView rows = (ListView) main.findViewById(R.id.list);
		// Her row shows her nickname, the last message "[语音]" from speak, and an unread count of
		// 3: two texts and one voice.
		boolean shown = waitFor(() -> rows(rows).containsAll(Arrays.asList(mum.getNickname(), "[语音]", "3")));
		assertTrue("her row among " + rows(rows), shown);
		assertEquals("the hall and her, none of her chats", 2, rows.getCount());
		chat = openRow(rows, mum.getNickname(), ChatActivity.class);
		assertTrue(rows(messages(chat)).containsAll(Arrays.asList("医生您好", "孩子发烧了")));
		assertEquals(3, messages(chat).getCount());
		write(chat, "多喝水");
		write(chat, "明天来复查");
		logout();

		BothMainActivity home = login(mum, BothMainActivity.class);
		assertTrue("her unread badge", waitFor(() -> home.findViewById(R.id.main_message_count).getVisibility() == View.VISIBLE));
		home.findViewById(R.id.button_title_messages).performClick();
		ListView hers = (ListView) opened(MChatMessageActivity.class).findViewById(R.id.list);
		// The doctor's two replies leave his row showing the last one, 明天来复查, with 2 unread.
		assertTrue(rows(hers).containsAll(Arrays.asList(doc.getNickname(), "明天来复查", "2")));
		chat = openRow(hers, doc.getNickname(), ChatActivity.class);
		assertTrue(rows(messages(chat)).containsAll(Arrays.asList("多喝水", "明天来复查")));
	}

	@Test
	public void motherSignedInAutomaticallyCanWrite() throws Exception {
		User doc = signIn("2"), mum = signIn("1");
		login(mum, BothMainActivity.class);
		app().onCreate(); // the app starts again, signed out of chat, and signs her in by itself
		// The preference is written before the logo screen is built, so that screen finds it
		// during setup.
		XtomSharedPreferencesUtil.save(app(), "isShowed", "true");
		Robolectric.buildActivity(LogoActivity.class).setup();
		writesFromHerHome(doc);
	}

	@Test
	public void motherJustSignedUpCanWrite() throws Exception {
		User doc = signIn("2");
		// nanoTime % 100000000 is below 10^8, so %08d always gives eight digits: 4567 becomes
		// "13700004567". The 137 prefix keeps it apart from signIn's 139 numbers.
		String mobile = String.format("137%08d", System.nanoTime() % 100000000);
		call(RequestInformation.GET_CODE, null, "keytype", "1", "keyid", mobile);
		// The code is verified over HTTP, so the registration screen opens at step two with the
		// temp token and the profile fields as extras.
		String temp = call(RequestInformation.VERIFY_CODE, null, "mobile", mobile, "code", server().lastCode(mobile))
				.getJSONArray("infor").getJSONObject(0).getString("temp_token");
		Activity step = open(new Intent(app(), MRegisterStepTwoActivity.class).putExtra("token", temp).putExtra("linkmoblie", mobile)
				.putExtra("nickname", "妈妈").putExtra("birthday", "2015-01-01").putExtra("district", "东城区")
				.putExtra("city_id", "1").putExtra("password", "123456"));
		step.findViewById(R.id.radiobutton_1).performClick();
		step.findViewById(R.id.button).performClick();
		writesFromHerHome(doc);
	}

	@Test
	public void pushIsBoundForMothersAndDoctors() throws Exception {
		login(signIn("1"), BothMainActivity.class);
		// The uid is checked for null first because the bind may not have happened yet. By the
		// doctor's check the uid already exists on this device.
		assertTrue("a mother's", waitFor(() -> Utils.getuid(app()) != null && Utils.getuid(app()).equals(deviceid())));
		login(signIn("2"), MainActivity.class);
		assertTrue("a doctor's", waitFor(() -> Utils.getuid(app()).equals(deviceid())));
	}

	/** The push id the backend keeps for the user signed in ("" until the bind is saved). */
	private static String deviceid() {
		try {
			// Only the token is sent, with no keyid, so the record returned is the signed-in
			// user's own. optString gives "" while deviceid is missing.
			return call(RequestInformation.GET_INFOR, null, "token", SysCache.getUser().getToken()).getJSONArray("infor")
					.getJSONObject(0).optString("deviceid");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Signs in on the login screen and opens the home it goes to. */
	private <T extends Activity> T login(User user, Class<T> home) {
		// Drains activities started earlier, so opened(home) takes the one this login starts.
		while (shadowOf(app()).getNextStartedActivity() != null)
			;
		LoginReplaceActivity login = open(new Intent(app(), LoginReplaceActivity.class));
		((EditText) login.findViewById(R.id.name)).setText(user.getMobile());
		((EditText) login.findViewById(R.id.password)).setText("123456");
		login.findViewById(R.id.button).performClick();
		return opened(home);
	}

	/** Logs out in the settings; the screens it closes are destroyed, as Android does. */
	private void logout() {
		open(new Intent(app(), SetActivity.class)).findViewById(R.id.button_exit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		opened(LoginReplaceActivity.class);
		// Only screens the logout finished are destroyed. The rest stay open, and closeScreens
		// later skips the destroyed ones.
		for (ActivityController<?> screen : screens)
			if (screen.get().isFinishing() && !screen.get().isDestroyed())
				screen.pause().stop().destroy();
	}

	/** On her home, which the app opened, she writes to the doctor from his home page. */
	private void writesFromHerHome(User doc) {
		opened(BothMainActivity.class);
		ChatActivity chat = chatWith(doc);
		write(chat, "在吗");
		assertEquals(1, messages(chat).getCount());
	}

	/** The chat the doctor's home page opens. */
	private ChatActivity chatWith(User doc) {
		MDoctorHomePageActivity page = open(new Intent(app(), MDoctorHomePageActivity.class).putExtra("client_id", doc.getId())
				.putExtra("keytype", "1"));
		// The nickname showing on the page means its profile reply is in before the chat button is
		// pressed.
		assertTrue(waitFor(() -> texts(page.getWindow().getDecorView()).contains(doc.getNickname())));
		page.findViewById(R.id.m_button_2).performClick();
		// The page starts ChatSiliaoActivity, which is returned as a ChatActivity. This compiles
		// only because ChatSiliaoActivity extends that class.
		return opened(ChatSiliaoActivity.class);
	}

	private static void write(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.e_edittext)).setText(text);
		// Only presses send. Callers either count rows at once or wait for them.
		chat.findViewById(R.id.e_button1).performClick();
	}

	/** Holds the voice button for a second and a half. */
	private static void speak(ChatActivity chat) {
		View button = chat.findViewById(R.id.e_button2);
		// The row count is taken before the press, so the wait below looks for exactly one new
		// row.
		int count = messages(chat).getCount();
		// Down and up carry down time 0 and the current uptime. The 1.5 s hold runs on the wall
		// clock while the looper is served.
		button.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
		long end = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > end);
		button.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		assertTrue("the voice message is sent", waitFor(() -> messages(chat).getCount() == count + 1));
	}

	private static ListView messages(ChatActivity chat) {
		return (ListView) chat.findViewById(R.id.listview);
	}

	/** The texts of a list's rows. */
	private static List<String> rows(ListView list) {
		// Waits until every item has a child view so no row is missed. After 10 s it reads
		// whatever is laid out.
		waitFor(() -> list.getChildCount() == list.getCount());
		return texts(list);
	}

	private <T extends Activity> T openRow(ListView list, String text, Class<T> cls) {
		// Every child whose texts contain the text is clicked, but only the first activity started
		// is opened and checked.
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).contains(text))
				list.performItemClick(list.getChildAt(i), i, i);
		return opened(cls);
	}

	/** Opens the next screen the app started, which must be of that class. */
	private <T extends Activity> T opened(Class<T> cls) {
		Intent next = nextStarted();
		// A null intent is compared as a null class name, so the failure names the expected class
		// instead of throwing from open.
		assertEquals(cls.getName(), next == null ? null : next.getComponent().getClassName());
		return open(next);
	}
}
