/*
 * Runs the doctor's side of the app against the backend: the home's tabs, QR code, back-to-exit
 * and use-time record, the update prompt, the service settings screens, the album editor and
 * withdrawals. Each test signs a doctor in as the device's user, then opens screens directly or
 * from the intents they start. Where it can, it checks a result twice: on the screen, and in the
 * backend record read back through infor or records. Dialog forms are filled through fill, which
 * types into the latest dialog's fields in order and confirms.
 */
package net.belrirel.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.expert.EAccountActivity;
import net.belrirel.doctor.expert.EApplyTrackListActivity;
import net.belrirel.doctor.expert.EDoctorSignDetailActivity;
import net.belrirel.doctor.expert.EEServiceActivity;
import net.belrirel.doctor.expert.EExpertInfoActivity;
import net.belrirel.doctor.expert.EServiceHallActivity;
import net.belrirel.doctor.expert.ESelectWorkTimeActivity;
import net.belrirel.doctor.expert.ETrackDetailActivity;
import net.belrirel.doctor.expert.MainActivity;
import net.belrirel.doctor.expert.fragment.ECenterFragment;
import net.belrirel.doctor.expert.fragment.ECreateTopicFragment;
import net.belrirel.doctor.expert.fragment.EFirstServiceFragment;
import net.belrirel.doctor.expert.fragment.EInfluenceFragment;
import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.model.entity.SysInfo;
import net.belrirel.doctor.model.entity.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import xtom.frame.net.XtomHttpUtil;

/** The doctor's home: tabs, QR code, use time, update prompt, service settings, album and account. */
public class DoctorHomeTest extends AppTest {
	@Test
	public void tabsQrCodeUseTimeAndBackTwice() throws Exception {
		User doc = signIn("2");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// One looper round lets the launch checks run. No dialog afterwards means the version in
		// SysInfo matched.
		waitFor(() -> true);
		assertNull("版本相同不提示更新", ShadowAlertDialog.getLatestAlertDialog());
		int[] tabs = { R.id.id_indicator_one, R.id.id_indicator_two, R.id.id_indicator_three, R.id.id_indicator_four };
		Class<?>[] shown = { EFirstServiceFragment.class, EInfluenceFragment.class, ECreateTopicFragment.class, ECenterFragment.class };
		// Tabs are clicked from the fourth back to the first. After each click, that tab's
		// fragment must be the only visible one.
		for (int i = tabs.length - 1; i >= 0; i--) {
			main.findViewById(tabs[i]).performClick();
			waitFor(() -> true);
			List<Class<?>> visible = new ArrayList<Class<?>>();
			// getFragments can hold null entries, which are skipped.
			for (Fragment f : main.getSupportFragmentManager().getFragments())
				if (f != null && f.isVisible())
					visible.add(f.getClass());
			assertEquals(List.of(shown[i]), visible);
		}

		// 二维码：内容是医生的 id
		main.getSupportFragmentManager().findFragmentByTag(EFirstServiceFragment.class.getName()).getView()
				.findViewById(R.id.button_title_left).performClick();
		Activity qr = open(shadowOf(main).getNextStartedActivity());
		assertTrue(texts(qr.getWindow().getDecorView()).contains(doc.getNickname()));
		// The QR image's ARGB pixels are copied out and decoded with ZXing's QRCodeReader. The
		// decoded text must be exactly the doctor's id.
		Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.imageview)).getDrawable()).getBitmap();
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		assertEquals(doc.getId(), new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText());

		// 按两次返回退出；离开前台时记下使用时长
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次返回键退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// The first back only shows the toast and leaves the activity running. The second back
		// finishes it.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
		// The process list is set so the app's own process has background importance. Pause and
		// stop must then save one use-time record and reset SysCache.startTime to 0.
		ActivityManager.RunningAppProcessInfo away = new ActivityManager.RunningAppProcessInfo(app().getPackageName(), 1, null);
		away.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(away));
		controller.pause().stop();
		assertTrue(waitFor(() -> records("get_use_time_list", "client_id", doc.getId()).length() == 1));
		assertEquals(0, SysCache.startTime);
	}

	@Test
	public void newerVersionIsOffered() throws Exception {
		signIn("2");
		// SysInfo is rebuilt from the real init reply with android_version raised to 1.1, and the
		// home's dialog names that version.
		JSONObject init = call(RequestInformation.GET_INIT, null, "version", "1.0").getJSONArray("infor").getJSONObject(0);
		SysCache.setSysInfo(new SysInfo(init.put("android_version", "1.1")));
		Robolectric.buildActivity(MainActivity.class).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本1.1，是否现在更新？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(init.getString("android_update_url"), view.getDataString());
	}

	@Test
	public void serviceSettings() throws Exception {
		User mum = signIn("1");
		// The mother's two questions and two track requests exist before the doctor opens his
		// screens, so the hall and the track list have rows to show.
		call(RequestInformation.M_ZIXUN, null, "token", mum.getToken(), "content", "孕期能喝咖啡吗");
		call(RequestInformation.M_ZIXUN, null, "token", mum.getToken(), "content", "几周做唐筛");
		// Signing the doctor in after the mother makes him the device's user for the rest of the
		// test.
		User doc = signIn("2");
		String[] tracks = new String[2];
		for (int i = 0; i < 2; i++)
			tracks[i] = call(RequestInformation.M_APPLY_TRACK, null, "token", mum.getToken(), "doctor_id", doc.getId(), "intro", "产后跟踪" + i)
					.getJSONArray("infor").getJSONObject(0).getString("id");
		Activity host = open(new Intent(app(), EEServiceActivity.class));

		ToggleButton toggle = host.findViewById(R.id.togglebutton);
		// 从没设过开关的医生先被提示开启；取消则仍是暂停
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "温馨提示".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()))));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		switched(doc, toggle, false);

		// 接单开关：开、关都由服务器的状态回显
		for (boolean on : new boolean[] { true, false }) {
			// Each click is followed by switched, which waits for the backend status and then for
			// the toggle to show the value read back.
			toggle.performClick();
			switched(doc, toggle, on);
		}

		// 24小时问题大厅：两个提问，空回复不发，回复存给提问的妈妈
		host.findViewById(R.id.e_layout10).performClick();
		EServiceHallActivity hall = open(shadowOf(host).getNextStartedActivity());
		ListView questions = hall.findViewById(R.id.listview);
		assertTrue(waitFor(() -> texts(questions).contains("孕期能喝咖啡吗") && texts(questions).contains("几周做唐筛")));
		// The first question's reply dialog is opened twice: once submitted with nothing typed,
		// then once with text.
		questions.performItemClick(questions.getChildAt(0), 0, 0);
		fill();
		assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast());
		questions.performItemClick(questions.getChildAt(0), 0, 0);
		fill("多喝水");
		assertTrue(waitFor(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast())));
		// The reply is found through the records kept for the mother who asked, looked up by her
		// id.
		JSONArray replies = records("get_question_reply_list", "mother_id", mum.getId());
		assertEquals("多喝水", replies.getJSONObject(0).getString("content"));

		// 签约服务包：名称和价格必填，两个服务包列出
		host.findViewById(R.id.e_onlineservice).performClick();
		EDoctorSignDetailActivity sign = open(shadowOf(host).getNextStartedActivity());
		sign.findViewById(R.id.button_title_right).performClick();
		// A blank price is refused with the toast below, and no pack is listed.
		fill("包月", "");
		assertEquals("请填写名称和整数价格(元)", ShadowToast.getTextOfLatestToast());
		for (String[] pack : new String[][] { { "包月", "100", "每周随访" }, { "包年", "999", "全年随访" } }) {
			sign.findViewById(R.id.button_title_right).performClick();
			fill(pack);
			// Each pack is waited for before the next is added, so the two saves do not overlap.
			waitFor(() -> texts(sign.findViewById(R.id.listview)).contains(pack[0]));
		}
		// Newest first: 包年, added second, heads the list, each pack followed by its price line.
		assertEquals(List.of("包年", "￥999  全年随访", "包月", "￥100  每周随访"), texts(sign.findViewById(R.id.listview)));

		// 门诊时间：选周一上午和周三下午，保存后服务器记下
		host.findViewById(R.id.e_onlinetime).performClick();
		Intent it = shadowOf(host).getNextStartedActivity();
		assertEquals(ESelectWorkTimeActivity.class.getName(), it.getComponent().getClassName());
		Activity days = open(it);
		// Check boxes are collected depth-first from the layout. Boxes 0 and 5 give "1" at
		// characters 0 and 5 of the 14-character doctorserv string, and "0" everywhere else.
		List<CheckBox> boxes = checkBoxes(days.findViewById(R.id.e_layout1));
		boxes.get(0).performClick();
		boxes.get(5).performClick();
		days.findViewById(R.id.button_title_right).performClick();
		assertTrue(waitFor(days::isFinishing));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals("10000100000000", infor(doc).getString("doctorserv"));

		// 跟踪申请：接受一个，拒绝一个
		host.findViewById(R.id.e_layout11).performClick();
		EApplyTrackListActivity list = open(shadowOf(host).getNextStartedActivity());
		ListView rows = list.findViewById(R.id.listview);
		// The adapter may still be unset until the list reply is in, so it is checked for null
		// before counting.
		assertTrue(waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2));
		for (int i = 0; i < 2; i++) {
			waitFor(() -> true);
			rows.getChildAt(i).performClick();
			Intent detail = shadowOf(list).getNextStartedActivity();
			assertEquals(ETrackDetailActivity.class.getName(), detail.getComponent().getClassName());
			// Rows are newest first: row 0 opens tracks[1], the second request, and row 1 opens
			// tracks[0].
			assertEquals(tracks[1 - i], detail.getStringExtra("track_id"));
			Activity track = open(detail);
			waitFor(() -> track.findViewById(R.id.layout).getVisibility() == View.VISIBLE);
			// Row 0 is accepted with e_button1 and row 1 refused with e_button2. The title then
			// ends in the new state, and the button layout is hidden.
			track.findViewById(i == 0 ? R.id.e_button1 : R.id.e_button2).performClick();
			String state = i == 0 ? "[已接受]" : "[已拒绝]";
			assertTrue(waitFor(() -> texts(track.findViewById(R.id.e_textview1)).get(0).endsWith(state)));
			assertEquals(View.GONE, track.findViewById(R.id.layout).getVisibility());
		}
	}

	@Test
	public void workTimeOpensWithoutTheProfileReply() throws Exception {
		User doc = signIn("2");
		// 没有网络：主页资料取不到，门诊时间仍是登录的医生的
		network(false);
		Activity host = open(new Intent(app(), EEServiceActivity.class));
		// settle lets the failed profile request finish before the click, so the id cannot come
		// from a reply.
		settle();
		host.findViewById(R.id.e_onlinetime).performClick();
		assertEquals(doc.getId(), shadowOf(host).getNextStartedActivity().getStringExtra("client_id"));
	}

	@Test
	public void albumChangesAreSavedWithTheProfile() throws Exception {
		User doc = signIn("2");
		for (int i = 0; i < 2; i++) {
			HashMap<String, String> files = new HashMap<String, String>();
			files.put("temp_file", picture().getPath());
			// Two pictures are uploaded as album images (keytype 2) with orderby 1 and 2.
			call(RequestInformation.UPLOAD_FILE, files, "token", doc.getToken(), "keytype", "2", "orderby", i == 0 ? "1" : "2");
		}
		JSONArray before = infor(doc).getJSONArray("imgItems");
		EExpertInfoActivity info = open(new Intent(app(), EExpertInfoActivity.class).putExtra("token", doc.getToken())
				.putExtra("client_id", doc.getId()).putExtra("keytype", "1"));
		GridView grid = info.findViewById(R.id.e_gridview);
		int n = before.length();
		// The grid has one cell more than the album. The last cell, at index n, is the add cell
		// clicked below.
		assertTrue(waitFor(() -> grid.getAdapter().getCount() == n + 1));

		// 加一张(相册)，第二张设为头像，原来的第一张删除，保存时一起提交
		waitFor(() -> true);
		grid.getChildAt(n).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The add cell's first dialog item starts a pick for result. The result is fed back with
		// the file URI of a new picture.
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
		waitFor(() -> true);
		assertEquals(n + 2, grid.getAdapter().getCount());
		// Both later actions use cell 1: item 1 on the first dialog, then item 2 on the second.
		// Each runs after a looper round, so the grid is redrawn between them.
		grid.getChildAt(1).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor(() -> true);
		grid.getChildAt(1).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		waitFor(() -> true);
		assertEquals("还没提交", before.toString(), infor(doc).getJSONArray("imgItems").toString());
		info.findViewById(R.id.button_title_right).performClick();
		assertTrue(waitFor(info::isFinishing));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		JSONObject after = infor(doc);
		JSONArray album = after.getJSONArray("imgItems");
		// One image added and one deleted keep the album at n. The old second image now comes
		// first, and its url is the avatar.
		assertEquals(n, album.length());
		assertEquals(before.getJSONObject(1).getString("id"), album.getJSONObject(0).getString("id"));
		for (int i = 0; i < n; i++)
			assertFalse("删掉的不在", before.getJSONObject(0).getString("id").equals(album.getJSONObject(i).getString("id")));
		assertEquals(album.getJSONObject(0).getString("imgurl"), after.getString("avatar"));
	}

	@Test
	public void withdrawalNeedsFieldsAndBalance() throws Exception {
		signIn("2");
		EAccountActivity account = open(new Intent(app(), EAccountActivity.class));
		ListView list = account.findViewById(R.id.listview);
		// A new doctor's account lists 0.00 as available.
		assertTrue(waitFor(() -> texts(list).toString().contains("可提现：￥0.00")));
		account.findViewById(R.id.button_title_right).performClick();
		// The short card number "1234" is refused at once with the field toast. The long number
		// gets past that check and meets the balance refusal after a wait, and the balance stays
		// at 0.00.
		fill("中国银行", "1234", "100");
		assertEquals("请填写银行、卡号和金额", ShadowToast.getTextOfLatestToast());
		account.findViewById(R.id.button_title_right).performClick();
		fill("中国银行", "6222000011112222", "100");
		assertTrue(waitFor(() -> "账户余额不足".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(texts(list).toString().contains("可提现：￥0.00"));
	}

	/** Types the values into the latest dialog's fields and presses its positive button. */
	private static void fill(String... values) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		View form = shadowOf(dialog).getView();
		List<EditText> fields = new ArrayList<EditText>();
		// The dialog's view is either a single EditText or a group whose children are all
		// EditTexts. A child of any other kind throws ClassCastException.
		if (form instanceof EditText)
			fields.add((EditText) form);
		else
			for (int i = 0; i < ((ViewGroup) form).getChildCount(); i++)
				fields.add((EditText) ((ViewGroup) form).getChildAt(i));
		// Fewer values than fields leave the remaining fields as they were. More values than
		// fields throw IndexOutOfBoundsException.
		for (int i = 0; i < values.length; i++)
			fields.get(i).setText(values[i]);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// One looper round after the click lets the dialog's handler post its work.
		waitFor(() -> true);
	}

	private static List<CheckBox> checkBoxes(View view) {
		List<CheckBox> out = new ArrayList<CheckBox>();
		// Finding a CheckBox stops the descent, so boxes inside one are not collected. The order
		// is depth-first in child order.
		if (view instanceof CheckBox)
			out.add((CheckBox) view);
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out.addAll(checkBoxes(((ViewGroup) view).getChildAt(i)));
		return out;
	}

	private static File picture() throws Exception {
		File file = File.createTempFile("album", ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		// The file is a real 8x8 JPEG at quality 90, so it holds an image, unlike the empty file
		// signIn uploads.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	/** Waits until the backend keeps the switch's status and the toggle shows it, read back. */
	private static void switched(User doc, ToggleButton toggle, boolean on) {
		// The backend status is polled first. The 21 extra rounds that follow give the screen time
		// to read the status back and set the toggle.
		assertTrue(waitFor(() -> (on ? "1" : "0").equals(status(doc))));
		int[] rounds = { 0 };
		waitFor(() -> ++rounds[0] > 20); // 状态读回
		// Both values are checked again after the wait, so a value that changed during the
		// read-back fails the test.
		assertEquals(on ? "1" : "0", status(doc));
		assertEquals(on, toggle.isChecked());
	}

	private static String status(User user) {
		try {
			// optString gives "" when status is missing, which matches neither "1" nor "0".
			return infor(user).optString("status");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The stand-in's records of one kind, listed through its generic get action. */
	private static JSONArray records(String action, String... keyValues) {
		HashMap<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2)
			params.put(keyValues[i], keyValues[i + 1]);
		try {
			// The list action's path is made from SAVE_USE_TIME's by swapping its save_use_time
			// part for the action, so get_use_time_list goes to the same base path. keyValues are
			// paired as in call.
			return new JSONObject(XtomHttpUtil.post(RequestInformation.SAVE_USE_TIME.getUrlPath().replace("save_use_time", action),
					params, null)).getJSONArray("infor");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
