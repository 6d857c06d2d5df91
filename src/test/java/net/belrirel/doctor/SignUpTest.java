/*
 * Drives the sign-up and password-reset screens end to end, checking each message the app shows
 * and each screen it starts next, with codes read back from server() and accounts checked through
 * call. codeChecked takes a registration screen through a taken number, the resend countdown, the
 * unchecked agreement and a wrong code before submitting the right one; both sign-up tests start
 * from it. forResult answers screens that wait on a picked image, a crop, a text, a date or an
 * area. Every step needs the step before it to have started its screen, so the order of clicks and
 * nextStarted reads matters.
 */
package net.belrirel.doctor;

import static net.belrirel.doctor.SignInTest.click;
import static net.belrirel.doctor.SignInTest.login;
import static net.belrirel.doctor.SignInTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.expert.EAddDiplomaActivity;
import net.belrirel.doctor.expert.ERegisterReplaceActivity;
import net.belrirel.doctor.expert.EShowDiplomaActivity;
import net.belrirel.doctor.expert.MainActivity;
import net.belrirel.doctor.mother.BothMainActivity;
import net.belrirel.doctor.mother.MRegisterStepOneActivity;
import net.belrirel.doctor.mother.MRegisterStepTwoActivity;
import net.belrirel.doctor.mother.MSetInfoInputActivity;
import net.belrirel.doctor.mother.SelectAreaActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Signing up as a doctor (certificate, review, approval) or a mother (two steps), and a forgotten password. */
public class SignUpTest extends AppTest {

	/**
	 * Builds an 11-character number from "136" and the clock's last eight digits, zero-padded, so
	 * numbers vary between calls; a nanoTime ending in 67890123 gives "13667890123".
	 */
	private static String newMobile() {
		return String.format("136%08d", System.nanoTime() % 100000000);
	}

	/**
	 * Casts the view to EditText, so an id of any other kind of view throws ClassCastException.
	 */
	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** The screen the activity started for a result. */
	static Intent forResult(Activity screen) {
		// Blocks until the screen has queued a start for a result, so the result is never
		// delivered before the screen asked for it.
		waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
		// Robolectric records a start for a result in the plain started queue too; popping it
		// there keeps a later read of that queue from returning this start again.
		shadowOf(screen).getNextStartedActivity();
		return shadowOf(screen).getNextStartedActivityForResult().intent;
	}

	/** The registration screen up to a right code: taken number, the countdown, the agreement, a wrong code. */
	private RegisterReplaceActivity codeChecked(RegisterReplaceActivity reg, String taken) throws Exception {
		// A number already registered must be refused before any code is sent.
		type(reg, R.id.edittext, taken);
		assertEquals("这个手机号已经被注册过了", click(reg.findViewById(R.id.button_get)));
		String mobile = newMobile();
		type(reg, R.id.edittext, mobile);
		// Only a fresh number gets a code; the same number is used to read the code back below.
		assertEquals("验证码已发送", click(reg.findViewById(R.id.button_get)));
		assertFalse("resend waits", reg.findViewById(R.id.button_get).isEnabled());
		// Right after sending, the countdown shows more than 50 seconds left.
		assertTrue(Integer.parseInt(((TextView) reg.findViewById(R.id.second)).getText().toString()) > 50);
		// Advancing the main looper 61 seconds runs the countdown out, and the button must come
		// back enabled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(reg.findViewById(R.id.button_get).isEnabled());
		String code = server().lastCode(mobile);
		// A wrong code is the real one plus one, wrapped to six digits: "123456" gives "123457"
		// and "999999" gives "000000", so it never equals a six-digit real code.
		type(reg, R.id.edittext1, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
		// Every account made here gets the password 123456, which the later logins use.
		type(reg, R.id.et_pwd, "123456");
		// With the agreement unchecked, the agreement message wins before the code is looked at.
		assertEquals("您尚未同意协议，请确认后再注册", click(reg.findViewById(R.id.e_button0)));
		((CheckBox) reg.findViewById(R.id.checkbox)).setChecked(true);
		assertEquals("验证码错误", click(reg.findViewById(R.id.e_button0)));
		type(reg, R.id.edittext1, code);
		// No message is checked here: callers read the screen this submit starts.
		reg.findViewById(R.id.e_button0).performClick();
		return reg;
	}

	@Test
	public void doctorSignsUpUploadsACertificateAndIsApprovedAfterReview() throws Exception {
		// The signed-in user's number is already registered, for the taken-number check.
		String taken = signIn("1").getMobile();
		ERegisterReplaceActivity reg = Robolectric.buildActivity(ERegisterReplaceActivity.class,
				new Intent().putExtra("kind", "2")).setup().get();
		codeChecked(reg, taken);
		Intent next = nextStarted();
		assertEquals(EAddDiplomaActivity.class.getName(), next.getComponent().getClassName());
		// The number the diploma screen was started with, later used to sign in.
		String mobile = next.getStringExtra("mobile");
		EAddDiplomaActivity diploma = open(next);
		// Submitting with no picture is refused.
		assertEquals("请选择资格证书图片", click(diploma.findViewById(R.id.e_button0)));
		diploma.findViewById(R.id.button).performClick();
		File image = File.createTempFile("diploma", ".jpg");
		// Any existing file serves as the chosen picture; its file Uri is the result data.
		shadowOf(diploma).receiveResult(forResult(diploma), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		diploma.findViewById(R.id.e_button0).performClick();
		next = nextStarted();
		assertEquals(EShowDiplomaActivity.class.getName(), next.getComponent().getClassName());
		EShowDiplomaActivity review = open(next);
		TextView state = review.findViewById(R.id.textview);
		// The review text arrives after a request, so the test waits for it.
		assertTrue(waitFor(() -> state.getText().toString().equals("您的资格证书正在审核中，请耐心等待")));
		review.findViewById(R.id.button).performClick();
		assertEquals(LoginReplaceActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Signing in with the new number and the password set in codeChecked lands on the expert
		// MainActivity.
		login(mobile, "123456");
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void motherSignsUpInTwoSteps() throws Exception {
		String taken = signIn("1").getMobile();
		ERegisterReplaceActivity doctor = Robolectric.buildActivity(ERegisterReplaceActivity.class,
				new Intent().putExtra("kind", "2")).setup().get();
		// The title's right button leaves the doctor registration for the mother one, which
		// codeChecked then drives.
		doctor.findViewById(R.id.button_title_right).performClick();
		RegisterReplaceActivity reg = codeChecked(open(nextStarted()), taken);
		Intent next = nextStarted();
		assertEquals(MRegisterStepOneActivity.class.getName(), next.getComponent().getClassName());
		// The mother flow passes the number as "linkmobile", not "mobile".
		String mobile = next.getStringExtra("linkmobile");
		MRegisterStepOneActivity one = open(next);
		assertEquals("请至少上传一张妈咪头像", click(one.findViewById(R.id.button)));
		GridView avatars = one.findViewById(R.id.gridview);
		// Builds the first grid cell through the adapter and clicks it, which opens a chooser
		// dialog; its first item takes the album path.
		avatars.getAdapter().getView(0, null, avatars).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// 相册：一张 480x480 的图片
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "avatar.jpg");
		values.put(MediaStore.Images.Media.WIDTH, 480);
		values.put(MediaStore.Images.Media.HEIGHT, 480);
		// Inserting the row yields a content Uri the step-one screen can read as the picked image.
		Uri picked = one.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		shadowOf(one).receiveResult(forResult(one), Activity.RESULT_OK, new Intent().setData(picked));
		// A second start for a result follows the pick; answering it OK with no data completes the
		// crop.
		shadowOf(one).receiveResult(forResult(one), Activity.RESULT_OK, null); // 裁剪
		assertEquals("请填写妈咪昵称", click(one.findViewById(R.id.button)));
		one.findViewById(R.id.m_button_0).performClick();
		// Kept so the result below is delivered against the same request the screen made.
		Intent request = forResult(one);
		MSetInfoInputActivity input = open(request);
		assertEquals("请输入妈咪昵称", click(input.findViewById(R.id.button_title_right)));
		type(input, R.id.edittext, "小妈咪");
		input.findViewById(R.id.button_title_right).performClick();
		// The nickname screen's own result intent is passed back unchanged.
		shadowOf(one).receiveResult(request, Activity.RESULT_OK, shadowOf(input).getResultIntent());
		assertEquals("请填写年龄", click(one.findViewById(R.id.button)));
		one.findViewById(R.id.m_button_1).performClick();
		// The date comes back under "backdata" without opening a picker screen.
		shadowOf(one).receiveResult(forResult(one), Activity.RESULT_OK, new Intent().putExtra("backdata", "1990-01-01"));
		assertEquals("请选择地区", click(one.findViewById(R.id.button)));
		one.findViewById(R.id.m_button_2).performClick();
		request = forResult(one);
		SelectAreaActivity area = open(request);
		ListView list = area.findViewById(R.id.listview);
		// The area list fills from a request, so the test waits for at least one row.
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
		shadowOf(list).performItemClick(0);
		shadowOf(one).receiveResult(request, Activity.RESULT_OK, shadowOf(area).getResultIntent());
		one.findViewById(R.id.button).performClick();
		next = nextStarted();
		assertEquals(MRegisterStepTwoActivity.class.getName(), next.getComponent().getClassName());
		MRegisterStepTwoActivity two = open(next);
		assertEquals("请选择您目前的阶段", click(two.findViewById(R.id.button)));
		((RadioButton) two.findViewById(R.id.radiobutton_2)).setChecked(true);
		two.findViewById(R.id.button).performClick();
		assertEquals(BothMainActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Signing in through call returns the saved profile as the first element of "infor".
		JSONObject me = call(RequestInformation.LOGIN, null, "mobile", mobile, "password", "123456").getJSONArray("infor").getJSONObject(0);
		assertEquals("小妈咪", me.getString("nickname"));
		// The stage stored is the label of the checked radio button.
		assertEquals(((RadioButton) two.findViewById(R.id.radiobutton_2)).getText().toString(), me.getString("sectionname"));
		// The avatar must have been uploaded, so its path names the uploads directory.
		assertTrue(me.getString("avatar").contains("/uploads/"));
	}

	@Test
	public void forgottenPasswordIsResetAndOnlyTheNewOneSignsIn() throws Exception {
		String mobile = signIn("1").getMobile();
		LoginReplaceActivity start = Robolectric.setupActivity(LoginReplaceActivity.class);
		start.findViewById(R.id.textview).performClick();
		GetPassActivity choose = open(nextStarted());
		choose.findViewById(R.id.name).performClick();
		GetPassInputActivity input = open(nextStarted());
		// Five digits is not a valid sign-in name, so the hint text is shown as the message.
		type(input, R.id.edittext, "12345");
		assertEquals(input.getString(R.string.hint_loginname), click(input.findViewById(R.id.button_title_right)));
		type(input, R.id.edittext, mobile);
		input.findViewById(R.id.button_title_right).performClick();
		VerifyActivity verify = open(nextStarted());
		String code = server().lastCode(mobile);
		// Same off-by-one wrong code as in codeChecked.
		type(verify, R.id.edittext, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
		assertEquals("验证码错误", click(verify.findViewById(R.id.button_title_right)));
		type(verify, R.id.edittext, code);
		verify.findViewById(R.id.button_title_right).performClick();
		ReSetPassActivity reset = open(nextStarted());
		type(reset, R.id.edittext, "654321");
		// The second field differs by one digit, so the mismatch message shows.
		type(reset, R.id.edittext1, "654320");
		assertEquals("两次输入的密码不一致", click(reset.findViewById(R.id.button)));
		type(reset, R.id.edittext1, "654321");
		assertEquals("密码已重设，请重新登录", click(reset.findViewById(R.id.button)));
		assertEquals(LoginReplaceActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Clears earlier toasts so the next message read comes from the login below.
		ShadowToast.reset();
		// The old password, set when the user was made, must now fail.
		login(mobile, "123456");
		assertEquals("账号或密码错误", toast());
		login(mobile, "654321");
		assertEquals(BothMainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
