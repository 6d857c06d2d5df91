/*
 * Exercises the login screen, automatic sign-in from the startup screen, and recovery after the
 * server rejects an expired token. login fills and submits LoginReplaceActivity. toast and click
 * wait for ShadowToast's latest toast and clear it, so each assertion sees only the toast its own
 * action raised. doctor registers a fresh doctor account through the code, verify and register
 * calls, optionally submitting a certificate. staleToken signs the current user in again through
 * the API so the device's token goes stale, and the tests then check that screens still load their
 * data or fall back to the login screen.
 */
package net.belrirel.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.util.HashMap;

import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.expert.EAddDiplomaActivity;
import net.belrirel.doctor.expert.EShowDiplomaActivity;
import net.belrirel.doctor.expert.MainActivity;
import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.model.entity.User;
import net.belrirel.doctor.mother.BothMainActivity;
import net.belrirel.doctor.mother.MAccountActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import xtom.frame.util.XtomSharedPreferencesUtil;

/** Signing in: by hand, automatically at start, and again when the server says the token has expired. */
public class SignInTest extends AppTest {

	/** Types the mobile and password on the login screen and presses the button. */
	static LoginReplaceActivity login(String mobile, String password) {
		// setupActivity brings the screen to resumed state before the fields are filled.
		LoginReplaceActivity login = Robolectric.setupActivity(LoginReplaceActivity.class);
		((EditText) login.findViewById(R.id.name)).setText(mobile);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.button).performClick();
		return login;
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndTheRightOneOpensTheHome() throws Exception {
		User mum = signIn("1"), doc = signIn("2");
		// Resetting first means toast() waits for this login's toast and not a leftover one.
		ShadowToast.reset();
		login(mum.getMobile(), "");
		assertEquals("账号或密码错误", toast());
		login(mum.getMobile(), "654321");
		assertEquals("账号或密码错误", toast());
		// automaticlogin is cleared first, so the later check proves that a successful login sets
		// it to on.
		XtomSharedPreferencesUtil.save(app(), "automaticlogin", null);
		login(mum.getMobile(), "123456");
		assertEquals(BothMainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("on", XtomSharedPreferencesUtil.get(app(), "automaticlogin"));
		login(doc.getMobile(), "123456");
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		// 尚未上传证书的医生去上传；已提交的看审核状态
		String mobile = doctor(false);
		login(mobile, "123456");
		Intent next = nextStarted();
		assertEquals(EAddDiplomaActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(mobile, next.getStringExtra("mobile"));
		login(doctor(true), "123456");
		assertEquals(EShowDiplomaActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	/** A new doctor's mobile, with a certificate submitted or not. */
	private static String doctor(boolean certificate) throws Exception {
		// The mobile is 137 followed by the last eight digits of nanoTime, zero-padded; e.g. a
		// nanoTime ending in 00012345 gives 13700012345.
		String mobile = String.format("137%08d", System.nanoTime() % 100000000);
		call(RequestInformation.GET_CODE, null, "keytype", "1", "keyid", mobile);
		// The verification code is read back from server() instead of from any message to the
		// phone.
		String temp = call(RequestInformation.VERIFY_CODE, null, "mobile", mobile, "code", server().lastCode(mobile))
				.getJSONArray("infor").getJSONObject(0).getString("temp_token");
		String token = call(RequestInformation.REG, null, "mobile", mobile, "password", "123456", "clienttype", "2", "temp_token", temp)
				.getJSONArray("infor").getJSONObject(0).getString("token");
		// Uploading an image with keytype 2 and then calling E_SAVE submits the certificate, which
		// makes login open EShowDiplomaActivity instead of EAddDiplomaActivity.
		if (certificate) {
			HashMap<String, String> files = new HashMap<String, String>();
			files.put("temp_file", File.createTempFile("diploma", ".jpg").getPath());
			call(RequestInformation.UPLOAD_FILE, files, "token", token, "keytype", "2");
			call(RequestInformation.E_SAVE, null, "token", token);
		}
		return mobile;
	}

	/** Clicks a view and returns the toast it brings. */
	static String click(View view) {
		// Resetting before the click ensures toast() returns the toast this click raised.
		ShadowToast.reset();
		view.performClick();
		return toast();
	}

	/** The toast the app shows next (reset before the action). */
	static String toast() {
		// Resetting after reading leaves the next call waiting for a fresh toast.
		waitFor(() -> ShadowToast.getLatestToast() != null);
		String text = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		return text;
	}

	@Test
	public void automaticSignInAtStartOpensTheHome() throws Exception {
		signIn("1");
		XtomSharedPreferencesUtil.save(app(), "isShowed", "true");
		XtomSharedPreferencesUtil.save(app(), "automaticlogin", "on");
		// With the cached user cleared, the home can only open through a sign-in that uses the
		// saved preferences.
		SysCache.setUser(null);
		Robolectric.buildActivity(LogoActivity.class).setup();
		assertEquals(BothMainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(XtomSharedPreferencesUtil.get(app(), "mobile"), SysCache.getUser().getMobile());
		// a password changed elsewhere: the refused sign-in leads to the sign-in screen
		XtomSharedPreferencesUtil.save(app(), "password", "654321");
		Robolectric.buildActivity(LogoActivity.class).setup();
		assertEquals(LoginReplaceActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	/** Another sign-in of the same account elsewhere makes the device's token stale (error 200). */
	private static String staleToken() throws Exception {
		return call(RequestInformation.LOGIN, null, "mobile", SysCache.getUser().getMobile(), "password", "123456")
				.getJSONArray("infor").getJSONObject(0).getString("token");
	}

	@Test
	public void expiredTokenSignsInAgainAndResendsTheRequest() throws Exception {
		// BaseActivity（我的账户）
		User mum = signIn("1");
		// Her own topic gives the topic page 我的话题 to show once its retried request succeeds.
		call(RequestInformation.SAVE_ADD_TOPIC, null, "token", mum.getToken(), "title", "我的话题", "content", "内容");
		// Each staleToken call comes right before the screen whose request must recover, so that
		// request goes out with an expired token.
		staleToken();
		MAccountActivity account = Robolectric.setupActivity(MAccountActivity.class);
		assertTrue(waitFor(() -> texts(account.findViewById(R.id.m_textview_0)).contains("￥0.0")));
		// BaseSetFragment（服务页的免费咨询次数）、NetTaskExecuteListener（话题页）
		staleToken();
		BothMainActivity home = Robolectric.setupActivity(BothMainActivity.class);
		assertTrue(waitFor(() -> texts(home.findViewById(R.id.content_frame)).contains("剩余3次免费咨询")));
		staleToken();
		home.findViewById(R.id.id_indicator_two).performClick();
		assertTrue(waitFor(() -> texts(home.findViewById(R.id.content_frame)).contains("我的话题")));
		// BaseFragment（医生的个人中心）
		signIn("2");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		settle();
		staleToken();
		main.findViewById(R.id.id_indicator_four).performClick();
		assertTrue(waitFor(() -> texts(main.findViewById(R.id.content_frame)).contains("￥0.00")));
	}

	@Test
	public void aRefusedSignInAgainLeavesTheNextExpiredTokenToSignInOnceMore() throws Exception {
		User mum = signIn("1");
		call(RequestInformation.SAVE_ADD_TOPIC, null, "token", mum.getToken(), "title", "我的话题", "content", "内容");
		BothMainActivity home = open(new Intent(app(), BothMainActivity.class));
		home.findViewById(R.id.id_indicator_two).performClick();
		View content = home.findViewById(R.id.content_frame);
		assertTrue(waitFor(() -> texts(content).contains("我的话题")));
		ListView topics = (ListView) content.findViewById(R.id.listview);
		// 话题页（NetTaskExecuteListener）：token过期，密码已在别处修改，重新登录被拒
		call(RequestInformation.SAVE_ADD_TOPIC, null, "token", staleToken(), "title", "新话题", "content", "内容");
		XtomSharedPreferencesUtil.save(app(), "password", "654321");
		start(topics, true);
		settle();
		// 下一次token过期时要再登录
		XtomSharedPreferencesUtil.save(app(), "password", "123456");
		start(topics, true);
		assertTrue(waitFor(() -> texts(content).contains("新话题")));
	}
}
