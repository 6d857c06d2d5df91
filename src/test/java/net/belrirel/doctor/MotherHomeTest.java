/*
 * Exercises the mother's main screen: switching tabs, the back-twice exit, the count of free
 * consultations and the rows of the centre and settings tabs. The tab helper clicks an indicator
 * and returns the view of the fragment found under that fragment's class name. The answer helper
 * passes a child screen's result intent back to the screen that started it. Many steps depend on
 * the server fixture and on SysCache holding the signed-in user. The settings test runs in order:
 * the changed password is needed again for the final login.
 */
package net.belrirel.doctor;

import static net.belrirel.doctor.SignInTest.click;
import static net.belrirel.doctor.SignInTest.login;
import static net.belrirel.doctor.SignUpTest.forResult;
import static net.belrirel.doctor.SignInTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.HashMap;

import javax.imageio.ImageIO;

import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.db.ChatDBClient;
import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.model.entity.User;
import net.belrirel.doctor.mother.BothMainActivity;
import net.belrirel.doctor.mother.MConsultActivity;
import net.belrirel.doctor.mother.MInviteFriendsActivity;
import net.belrirel.doctor.mother.MMotherHomePageActivity;
import net.belrirel.doctor.mother.MMotherInfoActivity;
import net.belrirel.doctor.mother.MSetInfoInputActivity;
import net.belrirel.doctor.mother.MVIPActivity;
import net.belrirel.doctor.mother.SelectAreaActivity;
import net.belrirel.doctor.mother.fragment.MCenterFragment;
import net.belrirel.doctor.mother.fragment.MFirstServiceFragment;
import net.belrirel.doctor.mother.fragment.MSetFragment;
import net.belrirel.doctor.mother.fragment.MTopicFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import xtom.frame.image.cache.XtomImageCache;
import xtom.frame.util.XtomSharedPreferencesUtil;

/** A mother's home: the tabs, free consultations, her centre and the settings. */
public class MotherHomeTest extends AppTest {

	/**
	 * The fragment is looked up with its class name as the tag; if none is found, isVisible throws
	 * a NullPointerException rather than failing with the assertion message.
	 */
	private static View tab(BothMainActivity home, int tab, Class<? extends Fragment> shown) {
		home.findViewById(tab).performClick();
		// The condition is true from the start, so this waitFor does not wait on any state of the
		// tab itself.
		waitFor(() -> true);
		Fragment f = home.getSupportFragmentManager().findFragmentByTag(shown.getName());
		assertTrue(shown.getSimpleName(), f.isVisible());
		return f.getView();
	}

	/** The screen started for a result, answered with that result. */
	private static void answer(Activity screen, Intent request, Activity child) {
		// The result code is always RESULT_OK, whatever code the child set; only the child's
		// result intent is passed on.
		shadowOf(screen).receiveResult(request, Activity.RESULT_OK, shadowOf(child).getResultIntent());
	}

	@Test
	public void tabsShowTheirPagesAndBackTwiceLeaves() throws Exception {
		signIn("1");
		BothMainActivity home = Robolectric.setupActivity(BothMainActivity.class);
		tab(home, R.id.id_indicator_two, MTopicFragment.class);
		tab(home, R.id.id_indicator_three, MCenterFragment.class);
		tab(home, R.id.id_indicator_four, MSetFragment.class);
		tab(home, R.id.id_indicator_one, MFirstServiceFragment.class);
		// Returning to the first tab must hide the settings fragment and not just show the new one
		// on top of it.
		assertFalse(home.getSupportFragmentManager().findFragmentByTag(MSetFragment.class.getName()).isVisible());
		ShadowToast.reset();
		// The first back press only warns and keeps the screen; the second press must finish it.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次返回键退出程序", toast());
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
	}

	@Test
	public void freeConsultationsCountDownUntilTheVipScreen() throws Exception {
		signIn("2");
		signIn("1");
		BothMainActivity home = Robolectric.setupActivity(BothMainActivity.class);
		TextView left = home.findViewById(R.id.tv_show);
		// A fresh account starts with three free consultations.
		assertTrue(waitFor(() -> left.getText().toString().equals("剩余3次免费咨询")));
		home.findViewById(R.id.iv_onlineservice).performClick();
		MConsultActivity consult = open(nextStarted());
		EditText question = consult.findViewById(R.id.edittext);
		// An empty question is refused before any free consultation is used.
		assertEquals("请输入您的问题", click(consult.findViewById(R.id.button)));
		// Three accepted questions use up all three free consultations.
		for (int i = 0; i < 3; i++) {
			question.setText("孕期第" + i + "个问题");
			assertEquals("提问成功，医生会尽快回答您", click(consult.findViewById(R.id.button)));
		}
		ListView doctors = consult.findViewById(R.id.listview);
		// The doctor list has to be filled before the fourth question is tried.
		assertTrue(waitFor(() -> doctors.getAdapter() != null && doctors.getAdapter().getCount() > 0));
		question.setText("第四个问题");
		assertEquals("免费咨询次数已用完", click(consult.findViewById(R.id.button)));
		// 次数先到，会员信息没有回来（恢复时没有网络）
		ActivityController<BothMainActivity> again = Robolectric.buildActivity(BothMainActivity.class).create().start();
		// It is built here rather than through open(), so it is added to the inherited screens
		// list by hand.
		screens.add(again);
		TextView none = again.get().findViewById(R.id.tv_show);
		assertTrue(waitFor(() -> none.getText().toString().equals("剩余0次免费咨询")));
		network(false);
		again.resume();
		// With no free consultations left and no membership data from the failed resume, the
		// service button refuses and sends her to the VIP screen.
		assertEquals("你的免费咨询次数已经用完，开通会员才可以继续咨询医生", click(again.get().findViewById(R.id.iv_onlineservice)));
		MVIPActivity vip = open(nextStarted());
		assertEquals("您还不是会员", ((TextView) vip.findViewById(R.id.m_textview_0)).getText().toString());
	}

	@Test
	public void centreShowsHerHeaderAndOpensItsRows() throws Exception {
		User mum = signIn("1");
		BothMainActivity home = Robolectric.setupActivity(BothMainActivity.class);
		View centre = tab(home, R.id.id_indicator_three, MCenterFragment.class);
		// Both the balance and her nickname must appear, showing that the header loaded her
		// account.
		assertTrue(waitFor(() -> texts(centre).contains("账户余额 : 0.00") && texts(centre).contains(mum.getNickname())));
		// 资料：改昵称和地区
		centre.findViewById(R.id.m_layout_01).performClick();
		MMotherInfoActivity info = open(nextStarted());
		info.findViewById(R.id.m_textview_0).performClick();
		// forResult gives the intent that info just started for a result, and that intent is
		// opened here as the input screen.
		Intent request = forResult(info);
		MSetInfoInputActivity input = open(request);
		((EditText) input.findViewById(R.id.edittext)).setText("新昵称");
		input.findViewById(R.id.button_title_right).performClick();
		// The edited nickname reaches info only through this result, and only then is it saved and
		// shown.
		answer(info, request, input);
		assertEquals("保存成功", toast());
		assertTrue(waitFor(() -> texts(info.getWindow().getDecorView()).contains("昵称 : 新昵称")));
		info.findViewById(R.id.m_textview_2).performClick();
		request = forResult(info);
		SelectAreaActivity area = open(request);
		ListView areas = area.findViewById(R.id.listview);
		// At least two rows are required because index 1 is clicked next.
		assertTrue(waitFor(() -> areas.getAdapter() != null && areas.getAdapter().getCount() > 1));
		shadowOf(areas).performItemClick(1);
		// The district name is read from the area screen's own result, so the label check does not
		// depend on which area sits at index 1.
		String district = shadowOf(area).getResultIntent().getStringExtra("name");
		answer(info, request, area);
		assertTrue(waitFor(() -> texts(info.getWindow().getDecorView()).contains("地区 : " + district)));
		// 联系我们：拨客服电话
		centre.findViewById(R.id.m_layout_2).performClick();
		LianXiActivity lianxi = open(nextStarted());
		lianxi.findViewById(R.id.button).performClick();
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + SysCache.getSysInfo().getService_phone(), dial.getDataString());
		// 邀请好友：分享邀请语
		centre.findViewById(R.id.e_button3).performClick();
		MInviteFriendsActivity invite = open(nextStarted());
		invite.findViewById(R.id.button).performClick();
		// The started intent is a chooser; the real share intent, with the invitation text, is
		// inside its EXTRA_INTENT.
		Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(SysCache.getSysInfo().getMsg_invite(), share.getStringExtra(Intent.EXTRA_TEXT));
		// 我的二维码，扫一扫从图片读回，打开她的主页
		centre.findViewById(R.id.myqrcode).performClick();
		QRCodeGenActivity qr = open(nextStarted());
		Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.imageview)).getDrawable()).getBitmap();
		// Each Android pixel is copied into a java.awt image so that ImageIO can write the code to
		// a real PNG file; TYPE_INT_RGB drops the alpha of the ARGB values.
		BufferedImage image = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < code.getHeight(); y++)
			for (int x = 0; x < code.getWidth(); x++)
				image.setRGB(x, y, code.getPixel(x, y));
		File png = File.createTempFile("qrcode", ".png");
		ImageIO.write(image, "png", png);
		centre.findViewById(R.id.capqrcode).performClick();
		CaptureActivity capture = open(nextStarted());
		capture.findViewById(R.id.button).performClick();
		// The scanner's album button is answered with the PNG's file Uri; decoding it must open
		// the home page of the same mother, with her id as client_id.
		shadowOf(capture).receiveResult(forResult(capture), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		Intent page = nextStarted();
		assertEquals(MMotherHomePageActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(mum.getId(), page.getStringExtra("client_id"));
	}

	@Test
	public void settingsKeepTheSwitchChangeThePasswordClearAndLogOut() throws Exception {
		User mum = signIn("1");
		// Turning automatic login on beforehand makes the switch start checked, so a single click
		// has to turn it off.
		XtomSharedPreferencesUtil.save(app(), "automaticlogin", "on");
		BothMainActivity home = Robolectric.setupActivity(BothMainActivity.class);
		View set = tab(home, R.id.id_indicator_four, MSetFragment.class);
		ToggleButton automatic = set.findViewById(R.id.togglebutton);
		assertTrue(automatic.isChecked());
		automatic.performClick();
		// The change is written to preferences at once, with no separate save step.
		assertEquals("off", XtomSharedPreferencesUtil.get(app(), "automaticlogin"));
		// 修改密码：原密码错，再改对
		set.findViewById(R.id.e_password).performClick();
		ChangeLoginPwdActivity pwd = open(nextStarted());
		((EditText) pwd.findViewById(R.id.edittext_old)).setText("000000");
		((EditText) pwd.findViewById(R.id.edittext_new)).setText("654321");
		((EditText) pwd.findViewById(R.id.edittext_again)).setText("654321");
		// "000000" is the wrong old password; the next attempt succeeds with "123456", which is
		// the old password this test relies on.
		assertEquals("原密码错误", click(pwd.findViewById(R.id.button)));
		((EditText) pwd.findViewById(R.id.edittext_old)).setText("123456");
		assertEquals("密码修改成功", click(pwd.findViewById(R.id.button)));
		// The new password is stored in preferences, and the final login uses it.
		assertEquals("654321", XtomSharedPreferencesUtil.get(app(), "password"));
		// 意见反馈
		set.findViewById(R.id.e_yjfk).performClick();
		FeedbackActivity feedback = open(nextStarted());
		assertEquals("请输入反馈内容", click(feedback.findViewById(R.id.button_title_right)));
		((EditText) feedback.findViewById(R.id.edittext)).setText("很好用");
		assertEquals("感谢您的反馈", click(feedback.findViewById(R.id.button_title_right)));
		// A successful submission also closes the feedback screen.
		assertTrue(feedback.isFinishing());
		// 检查更新
		assertEquals("当前已经是最新版本了哦！", click(set.findViewById(R.id.e_jcgx)));
		// 清除图片缓存
		HashMap<String, String> files = new HashMap<String, String>();
		// createTempFile gives an empty file; it is uploaded with keytype "2" only to get back an
		// image URL the cache can load.
		files.put("temp_file", File.createTempFile("pic", ".jpg").getPath());
		String url = call(RequestInformation.UPLOAD_FILE, files, "token", SysCache.getUser().getToken(), "keytype", "2")
				.getJSONArray("infor").getJSONObject(0).getString("imgurl");
		XtomImageCache.get(app()).load(new URL(url));
		// The cache folder is a private field, read by reflection so that its files can be counted
		// before and after clearing.
		Field dir = XtomImageCache.class.getDeclaredField("dir");
		dir.setAccessible(true);
		File images = (File) dir.get(XtomImageCache.get(app()));
		assertTrue(images.list().length > 0);
		assertEquals("清除完成。", click(set.findViewById(R.id.e_qchc)));
		assertEquals(0, images.list().length);
		// 清除聊天记录
		ContentValues message = new ContentValues();
		// One sent message to "2" gives getTalks exactly one talk, so the count can fall to zero
		// after clearing.
		message.put("xtompackid", "m1");
		message.put("tojid", "2");
		message.put("issend", "1");
		ChatDBClient.get(app()).insert(message);
		assertEquals(1, ChatDBClient.get(app()).getTalks().size());
		set.findViewById(R.id.e_qchc_ltzx).performClick();
		// Old toasts are cleared so the check below sees the message from confirming the dialog,
		// not from anything earlier.
		ShadowToast.reset();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("清除完成。", toast());
		assertEquals(0, ChatDBClient.get(app()).getTalks().size());
		// 退出登录，再登录时自动登录仍是关
		set.findViewById(R.id.button_exit).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the exit dialog returns to the login screen.
		assertEquals(LoginReplaceActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The server answers status 0 for the token SysCache still holds after logging out.
		assertEquals(0, call(RequestInformation.GET_ACCOUNT, null, "token", SysCache.getUser().getToken()).getInt("status"));
		// Logging in again only works with the changed password, and the switch she turned off
		// stays off.
		login(mum.getMobile(), "654321");
		assertEquals(BothMainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("off", XtomSharedPreferencesUtil.get(app(), "automaticlogin"));
	}
}
