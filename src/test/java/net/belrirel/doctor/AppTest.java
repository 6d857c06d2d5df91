/*
 * Shared base for the app's Robolectric tests. One BackendServer is started lazily per process,
 * and every request helper posts to it. signIn builds a fresh account with the same calls the app
 * makes and leaves it in SysCache as the device's user. Replies arrive on other threads while the
 * main looper only moves when a helper runs it, so the screen helpers poll a condition through
 * waitFor instead of assuming a reply is in. Screens opened through open are kept in screens and
 * torn down after each test, and static app state is reset before each one.
 */
package net.belrirel.doctor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.model.entity.SysInfo;
import net.belrirel.doctor.model.entity.User;
import net.belrirel.doctor.mother.MDoctorHomePageActivity;
import net.belrirel.doctor.mother.MMotherHomePageActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import xtom.frame.net.XtomHttpUtil;
import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * Base of the app's tests: the backend stand-in on the port that http.proxyPort names, and
 * helpers that run the main looper while requests are answered.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	private static BackendServer server;

	/**
	 * Synchronized so that two callers cannot both see null and start two servers. The port comes
	 * from the server.port system property, or 18931 when that property is unset.
	 */
	protected static synchronized BackendServer server() {
		if (server == null)
			server = BackendServer.start(Integer.getInteger("server.port", 18931));
		return server;
	}

	protected Application app() {
		server();
		return RuntimeEnvironment.getApplication();
	}

	private static int users;

	/**
	 * The run is one process: sessions cached for an earlier test's user are not this device's, nor
	 * a home page refresh that an earlier test's blog list asked for.
	 */
	@Before
	public void freshProcess() {
		// SysCache and both flags are static, so whatever an earlier test in this JVM left in them
		// would otherwise be seen here.
		SysCache.getChatS().clear();
		MMotherHomePageActivity.isNeedFresh = MDoctorHomePageActivity.isNeedFresh = false;
	}

	/** Posts an action to the backend stand-in, as the app does, and returns its reply. */
	protected static JSONObject call(RequestInformation action, HashMap<String, String> files,
			String... keyValues) throws Exception {
		// keyValues are read as key, value pairs: ("token", "t", "keyid", "5") gives {token=t,
		// keyid=5}. An odd count throws ArrayIndexOutOfBoundsException on the last key, and a
		// repeated key keeps its last value.
		HashMap<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2)
			params.put(keyValues[i], keyValues[i + 1]);
		return new JSONObject(XtomHttpUtil.post(action.getUrlPath(), params, files));
	}

	/** A new account of that client type (a doctor approved), signed in on the device. */
	protected User signIn(String clienttype) throws Exception {
		app();
		// The counter fills the low digits and the clock the rest. If users becomes 1 and nanoTime
		// % 1000000 is 123456, the value is 1 + 12345600 = 12345601, so the number is
		// "13912345601".
		String mobile = String.format("139%08d", ++users + System.nanoTime() % 1000000 * 100);
		call(RequestInformation.GET_CODE, null, "keytype", "1", "keyid", mobile);
		// The code the server last issued for that number is read straight from the server, then
		// exchanged for the temp_token that REG needs.
		String temp = call(RequestInformation.VERIFY_CODE, null, "mobile", mobile, "code",
				server().lastCode(mobile)).getJSONArray("infor").getJSONObject(0).getString("temp_token");
		String token = call(RequestInformation.REG, null, "mobile", mobile, "password", "123456",
				"clienttype", clienttype, "temp_token", temp, "nickname", "user" + users)
				.getJSONArray("infor").getJSONObject(0).getString("token");
		// Client type "2" adds an upload (keytype 3), an E_SAVE and a login ahead of the login
		// below, so the User is built from the record as it stands after them.
		if ("2".equals(clienttype)) {
			File file = File.createTempFile("diploma", ".jpg");
			new FileOutputStream(file).close();
			HashMap<String, String> files = new HashMap<String, String>();
			files.put("temp_file", file.getPath());
			call(RequestInformation.UPLOAD_FILE, files, "token", token, "keytype", "3");
			call(RequestInformation.E_SAVE, null, "token", token);
			call(RequestInformation.LOGIN, null, "mobile", mobile, "password", "123456");
		}
		JSONObject login = call(RequestInformation.LOGIN, null, "mobile", mobile, "password", "123456");
		User user = new User(login.getJSONArray("infor").getJSONObject(0));
		// The context goes in before SysInfo, and the user goes in last. When a test signs in
		// several accounts, the last one becomes the device's user, which several tests rely on.
		SysCache.setContext(app());
		SysCache.setSysInfo(new SysInfo(call(RequestInformation.GET_INIT, null, "version", "1.0")
				.getJSONArray("infor").getJSONObject(0)));
		XtomSharedPreferencesUtil.save(app(), "mobile", mobile);
		XtomSharedPreferencesUtil.save(app(), "password", "123456");
		SysCache.setUser(user);
		return user;
	}

	/** Runs the main looper, with the clock moving, until the condition holds (or 10 s pass). */
	protected static boolean waitFor(BooleanSupplier condition) {
		// The deadline is wall-clock time, so a condition gets about 10 real seconds however far
		// the looper clock has moved.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Each round moves the main looper's clock by 100 ms and runs what falls due, so
			// delayed posts fire. The condition is checked only after that, so waitFor(() -> true)
			// runs exactly one round. The real 20 ms sleep below gives other threads time to post
			// back.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean())
				return true;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** Runs the looper a little while replies come in. */
	protected static void settle() {
		// The array lets the lambda count. The condition first holds on the 11th call, so settle
		// normally runs 11 rounds: 1,100 ms of looper time and 10 real sleeps.
		int[] rounds = { 0 };
		waitFor(() -> ++rounds[0] > 10);
	}

	private NetworkInfo network;

	/** Takes the device's network away (false), or gives it back (true). */
	protected void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Turning off remembers the current active network, and turning on restores it. Calling on
		// first, or off twice before on, leaves null remembered, so the network stays away.
		network = on ? network : cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(on ? network : null);
	}

	/** The id of the record a reply carries. */
	protected static String id(JSONObject reply) throws Exception {
		return reply.getJSONArray("infor").getJSONObject(0).getString("id");
	}

	/** The user's record as the backend keeps it. */
	protected static JSONObject infor(User user) throws Exception {
		return call(RequestInformation.GET_INFOR, null, "token", user.getToken(), "keyid", user.getId()).getJSONArray("infor").getJSONObject(0);
	}

	/** The next activity the app started, or null when it started none within the wait. */
	protected Intent nextStarted() {
		// The one-element array carries the intent out of the lambda. getNextStartedActivity
		// removes each intent it returns, so a later call cannot see it again.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The screens a test opened: those still open close after it, so none hears the next test. */
	protected final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	/** Closes the test's screens and lets the replies still under way land in this test, not the next. */
	@After
	public void closeScreens() {
		for (ActivityController<?> screen : screens)
			if (!screen.get().isDestroyed())
				screen.pause().stop().destroy();
		// Settling after the destroys delivers pending replies now, while this test's screens are
		// already gone, instead of during the next test.
		settle();
	}

	/** Opens a screen the way the app's intent asks for it. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T open(Intent intent) {
		try {
			// The activity class is looked up by the intent's component name, so the intent must
			// name a component. An unknown class fails the test with an AssertionError.
			ActivityController<T> screen = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
			screens.add(screen.setup());
			return screen.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Clicks the view until the app starts a screen (it may wait for a reply first), and opens that screen. */
	protected <T extends Activity> T clickTo(View view) {
		Intent[] next = new Intent[1];
		// Drains intents started earlier, so the one taken below is known to come from this click.
		while (shadowOf(app()).getNextStartedActivity() != null)
			;
		assertTrue(waitFor(() -> {
			// The click repeats every round until an activity starts, because the screen may
			// ignore clicks until its data is in. If several starts pile up, only the first is
			// opened.
			view.performClick();
			return (next[0] = shadowOf(app()).getNextStartedActivity()) != null;
		}));
		return open(next[0]);
	}

	/** Confirms the account payment dialog, and waits for that toast when one is named. */
	protected static void confirm(String toast) {
		// The count is taken before the click, so an older toast with the same text cannot satisfy
		// the wait.
		int shown = ShadowToast.shownToastCount();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		if (toast != null)
			assertTrue(waitFor(() -> ShadowToast.shownToastCount() > shown && toast.equals(ShadowToast.getTextOfLatestToast())));
	}

	/** The doctor's first sign package on his home page. */
	protected View pack(User doc) {
		return pack((MDoctorHomePageActivity) open(new Intent(app(), MDoctorHomePageActivity.class)
				.putExtra("client_id", doc.getId()).putExtra("keytype", "1")));
	}

	protected static View pack(MDoctorHomePageActivity page) {
		LinearLayout packs = (LinearLayout) page.findViewById(R.id.m_layout_pack);
		// The pack layout fills only once the page's reply is in. The test fails when no pack
		// shows within the wait.
		assertTrue(waitFor(() -> packs.getChildCount() > 0));
		return packs.getChildAt(0);
	}

	/** Starts the list's refresh (true) or load-more (false), as its layout does when the list is pulled. */
	protected static void start(ListView list, boolean refresh) {
		// The list must sit directly inside an XtomRefreshLoadmoreLayout, or the cast throws. The
		// listener is called directly, with no touch events, unlike pull.
		XtomRefreshLoadmoreLayout layout = (XtomRefreshLoadmoreLayout) list.getParent();
		if (refresh)
			layout.getOnStartListener().onStartRefresh(layout);
		else
			layout.getOnStartListener().onStartLoadmore(layout);
	}

	/** Pulls the list down to refresh, as its user does, and waits until the rows it lays out show the text. */
	protected static void refresh(ListView list, String text) {
		start(list, true);
		// The texts are joined by List.toString, so the text may match inside one row or across
		// the ", " between two rows.
		assertTrue(text, waitFor(() -> texts(list).toString().contains(text)));
	}

	/** Pulls the screen's list down at its top, or up at its end, as a finger does; the layout starts a refresh or a load-more only when it allows one. */
	protected static void pull(Activity screen, boolean up) {
		ListView list = screen.findViewById(R.id.listview);
		View layout = screen.findViewById(R.id.refreshLoadmoreLayout);
		list.setSelection(up ? list.getCount() - 1 : 0);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// The finger starts at mid-height and moves half that distance. A height of 800 gives y =
		// 400, moving to 200 for a pull up and to 600 for a pull down.
		int y = layout.getHeight() / 2, to = up ? y / 2 : y * 3 / 2;
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, y }, { MotionEvent.ACTION_MOVE, to }, { MotionEvent.ACTION_UP, to } })
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
	}

	/** The texts a person sees on the screen. */
	protected static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		// A view that is not VISIBLE hides its whole subtree. Texts otherwise come out depth-first
		// in child order, which is the order the tests compare against.
		if (view.getVisibility() != View.VISIBLE)
			return out;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return out;
	}
}
