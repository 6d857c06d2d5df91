/*
 * Tests of the screens that list doctors, mothers, services, blacklists, chats and counts. Data is
 * built through direct API calls: named users, doctors with a 100 yuan package at 协和医院, and
 * mothers at a stage who sign a doctor. Account signing first runs a paid Alipay top-up of 100
 * through the SDK, then pays exactly the package fee. The last user signed in or placed in
 * SysCache decides whose screen is built. Lists are read either as adapter rows through freshly
 * inflated views, or through ViewPager pages and fragments found in the fragment tree, always by
 * polling with waitFor.
 */
package net.belrirel.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.alipay.android.app.sdk.AliPay;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import net.belrirel.doctor.chathx.db.ChatSession;
import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.expert.EAddDiplomaActivity;
import net.belrirel.doctor.expert.EApplyTrackListActivity;
import net.belrirel.doctor.expert.EEServiceActivity;
import net.belrirel.doctor.expert.EExpertInfoActivity;
import net.belrirel.doctor.expert.MainActivity;
import net.belrirel.doctor.expert.fragment.EFirstServiceFragment;
import net.belrirel.doctor.expert.fragment.EInfluenceFragment;
import net.belrirel.doctor.expert.fragment.EPatientFragment;
import net.belrirel.doctor.expert.fragment.EServiceFragment;
import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.model.entity.User;
import net.belrirel.doctor.mother.MApplyTrackListActivity;
import net.belrirel.doctor.mother.MDoctorActivity;
import net.belrirel.doctor.mother.MDoctorHomePageActivity;
import net.belrirel.doctor.mother.MMotherHomePageActivity;
import net.belrirel.doctor.mother.MPayActivity;
import net.belrirel.doctor.mother.MSignDoctorListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/** Doctors, mothers and services: the lists and counts the screens read. */
public class PeopleTest extends AppTest {

	@Test
	public void findADoctorListsDepartmentsDiseasesAndHospitals() throws Exception {
		signIn("1");
		MSignDoctorListActivity signed = Robolectric.buildActivity(MSignDoctorListActivity.class).setup().get();
		// On the signed-doctor list, the right title button opens the find-doctor screen. Its
		// pages 1 to 3 list departments, diseases and hospitals.
		signed.findViewById(R.id.button_title_right).performClick();
		Activity find = open(nextStarted());
		assertPage(find, 1, "妇产科", "儿科");
		assertPage(find, 2, "妊娠期高血压", "新生儿黄疸");
		assertPage(find, 3, "东城区妇幼保健院", "黄浦区妇幼保健院");
	}

	@Test
	public void aDepartmentDiseaseOrHospitalListsItsDoctors() throws Exception {
		User doc = name(signIn("2"), "王医生");
		// doctorskills holds skills separated by 、. The disease page matches 妊娠期糖尿病, which is one
		// of those skills.
		call(RequestInformation.E_SAVE, null, "token", doc.getToken(), "doctordept", "妇产科", "doctorhospital", "黄浦区妇幼保健院",
				"doctorskills", "妊娠期糖尿病、早产");
		signIn("1");
		Activity find = open(new Intent(app(), MDoctorActivity.class));
		ViewPager pager = (ViewPager) find.findViewById(R.id.viewpager);
		// Each entry gives a page, the row to tap and the text expected in the opened list. 儿科 has
		// no doctors, so its list shows the empty notice.
		String[][] taps = { { "1", "妇产科", "王医生" }, { "2", "妊娠期糖尿病", "王医生" }, { "3", "黄浦区妇幼保健院", "王医生" },
				{ "1", "儿科", "该分类下\n还没有医生哦" } };
		ListView doctors = null;
		for (String[] tap : taps) {
			int page = Integer.parseInt(tap[0]);
			assertPage(find, page, tap[1]);
			tap((ListView) pager.getChildAt(page).findViewById(R.id.listview), tap[1]);
			ListView list = (ListView) open(nextStarted()).findViewById(R.id.listview);
			assertTrue(tap[1] + ": " + texts(list), waitFor(() -> texts(list).contains(tap[2])));
			// The first opened list, 妇产科, is kept for tapping the doctor at the end.
			doctors = doctors == null ? list : doctors;
		}
		tap(doctors, "王医生");
		Intent home = nextStarted();
		assertEquals(MDoctorHomePageActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(doc.getId(), home.getStringExtra("client_id"));
	}

	@Test
	public void mothersLikeMeShareTheStageAndTheSignedDoctorAndHisHospital() throws Exception {
		// Both doctors work at 协和医院, because doctor() saves that hospital.
		User doc = doctor("张医生"), other = doctor("李医生");
		mother("乙", "孕中期", doc);
		mother("丙", "孕中期", other);
		User none = mother("丁", "孕早期", null), me = mother("甲", "孕中期", doc);
		Activity activity = open(new Intent(app(), ContactsActivity.class).putExtra("keytype", "2").putExtra("keyid", me.getId()));
		for (int page = 1; page <= 3; page++) {
			// Pages 1 to 3 group by stage, hospital and doctor. 乙 and 丙 share 甲's stage and
			// hospital, but only 乙 shares her doctor, so page 3 lists 乙 alone. 丁 differs in stage
			// and has no doctor, so she never appears.
			String rows = page < 3 ? assertPage(activity, page, "乙", "丙") : assertPage(activity, page, "乙");
			assertFalse(page + ": " + rows, rows.contains("丁") || page == 3 && rows.contains("丙"));
		}
		ViewPager pages = (ViewPager) activity.findViewById(R.id.viewpager);
		// Pages 2 and 3 head their lists with her hospital and her doctor.
		assertTrue("her hospital and doctor head their pages", texts(pages.getChildAt(2)).contains("协和医院") && texts(pages.getChildAt(3)).contains("张医生"));
		SysCache.setUser(none);
		ViewPager pager = (ViewPager) open(new Intent(app(), ContactsActivity.class).putExtra("keytype", "2")
				.putExtra("keyid", none.getId())).findViewById(R.id.viewpager);
		for (int page = 2; page <= 3; page++) {
			pager.setCurrentItem(page);
			ListView list = (ListView) pager.getChildAt(page).findViewById(R.id.listview);
			// With no signed doctor, the hospital and doctor pages ask her to fill in her profile.
			assertTrue(page + ": " + texts(list), waitFor(() -> texts(list).contains("您没有填写资料,\n请先填写资料哦")));
		}
		pay(none, doc); // 她签约了张医生，没有重新登录，再刷新同医生
		ListView mine = (ListView) pager.getChildAt(3).findViewById(R.id.listview);
		// start with true refreshes from page one, and that refresh alone brings 乙 into her doctor
		// page.
		start(mine, true);
		assertTrue(waitFor(() -> rows(mine).toString().contains("乙")));
	}

	@Test
	public void mothersLikeMeComeWithARefreshAndTheNextPageWithALoad() throws Exception {
		User doc = doctor("赵医生");
		// 21 unnamed mothers sign 赵医生. Same hospital and same doctor then hold 21 others, one more
		// than a page.
		for (int i = 0; i < 21; i++)
			pay(signIn("1"), doc);
		User me = mother("戊", "孕晚期", doc);
		Activity activity = open(new Intent(app(), ContactsActivity.class).putExtra("keytype", "2").putExtra("keyid", me.getId()));
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		// 同状态：先没有，刷新后有了
		pager.setCurrentItem(1);
		ListView same = (ListView) pager.getChildAt(1).findViewById(R.id.listview);
		assertTrue(waitFor(() -> texts(same).contains("您还没有\n同状态的妈咪哦")));
		// mother() leaves 己 signed in, so the next line puts 戊 back before refreshing.
		mother("己", "孕晚期", null);
		SysCache.setUser(me);
		start(same, true);
		assertPage(activity, 1, "己");
		// 同医院、同医生：第一次加载没有网络，再加载得到下一页，列表停在原处
		for (int page = 2; page <= 3; page++) {
			ListView list = (ListView) pager.getChildAt(page).findViewById(R.id.listview);
			pager.setCurrentItem(page);
			rows(list, 20);
			// Scrolling to row 15 lets the test check that loading more keeps the scroll position
			// instead of jumping to the top.
			list.setSelection(15);
			assertTrue(waitFor(() -> list.getFirstVisiblePosition() > 0));
			network(false);
			start(list, false);
			network(true);
			start(list, false);
			assertTrue(page + ": " + rows(list).size(), waitFor(() -> rows(list).size() > 20));
			assertTrue(list.getFirstVisiblePosition() > 0);
			start(list, true); // 再刷新：从第一页起
			rows(list, 20);
		}
	}

	@Test
	public void withoutNetworkTheListsOfPeopleSayTheyFailed() throws Exception {
		signIn("1");
		// The network is switched off before either screen opens, so every page's first load
		// fails.
		network(false);
		Activity[] lists = { open(new Intent(app(), MDoctorActivity.class)),
				open(new Intent(app(), ContactsActivity.class).putExtra("keytype", "2").putExtra("keyid", SysCache.getUser().getId())) };
		for (Activity activity : lists)
			for (int page = 1; page <= 3; page++) {
				ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
				pager.setCurrentItem(page);
				ListView list = (ListView) pager.getChildAt(page).findViewById(R.id.listview);
				assertTrue(activity + " " + page, waitFor(() -> texts(list).contains("获取数据失败啦")));
			}
	}

	@Test
	public void blacklistShowsMothersAndDoctorsAndRemovesThem() throws Exception {
		User mum = name(signIn("1"), "黑妈妈"), doc = doctor("黑医生"), me = signIn("1");
		// friendtype "2" puts each id on the blacklist. "1" is the 24-hour doctor, so the three
		// rows open three kinds of home pages.
		for (String id : new String[] { mum.getId(), doc.getId(), "1" })
			call(RequestInformation.SAVE_FRIEND, null, "token", me.getToken(), "friendid", id, "friendtype", "2");
		BlackListActivity black = Robolectric.buildActivity(BlackListActivity.class).setup().get();
		ListView list = (ListView) black.findViewById(R.id.listview);
		assertTrue(waitFor(() -> rows(list).size() == 3));
		// The rows come newest first, the reverse of the order saved: the 24-hour doctor, then the
		// mother, then the doctor.
		String[] homes = { DoctorHomePage_24hActivity.class.getName(), MMotherHomePageActivity.class.getName(),
				MDoctorHomePageActivity.class.getName() };
		for (int i = 0; i < 3; i++) {
			View row = list.getAdapter().getView(i, null, list);
			// The remove button stays invisible until the right title button is pressed.
			assertEquals("no remove button before 解除", View.INVISIBLE, row.findViewById(R.id.button).getVisibility());
			list.performItemClick(row, i, 0);
			assertEquals(homes[i], nextStarted().getComponent().getClassName());
		}
		// Row 1 is the mother's row. It is built before the title click, yet its button must turn
		// visible after the click.
		View row = list.getAdapter().getView(1, null, list);
		black.findViewById(R.id.button_title_right).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.button).getVisibility());
		row.findViewById(R.id.button).performClick();
		assertTrue(waitFor(() -> rows(list).size() == 2));
		assertFalse(rows(list).toString().contains("黑妈妈"));
		assertTrue(rows(list).toString().contains("黑医生"));
		// her row now shows him, with his rating; blacklisted again, she gets his row back, without his hospital
		assertTrue(waitFor(() -> list.getChildCount() == 2));
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.ratingbar).getVisibility());
		call(RequestInformation.SAVE_FRIEND, null, "token", me.getToken(), "friendid", mum.getId(), "friendtype", "2");
		refresh(list, "黑妈妈");
		assertFalse(texts(list.getChildAt(1)).contains("协和医院"));
	}

	@Test
	public void anEmptyBlacklistOffersNoRemovingAndItsNoticeRowOpensNothing() throws Exception {
		signIn("1");
		BlackListActivity black;
		synchronized (server()) {// the stand-in answers nothing meanwhile: the list has not come yet
			black = open(new Intent(app(), BlackListActivity.class));
			// Before the list arrives, the title button that would show removing is hidden.
			assertEquals(View.INVISIBLE, black.findViewById(R.id.button_title_right).getVisibility());
		}
		ListView list = (ListView) black.findViewById(R.id.listview);
		assertTrue(waitFor(() -> list.getAdapter() != null));
		// An empty list still has one row, a notice row, and tapping it must start nothing.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void chatRowsOpenTheMothersChats() throws Exception {
		User mum = signIn("1"), other = signIn("1"), doc = signIn("2");
		// pay returns the service id, which the mother's chat must carry as packdetail_id.
		String service = pay(mum, doc);
		chatAs(doc.getId());
		try {
			FragmentActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
			// the service hall's session that signing in adds, then a mother's message in her service and another's private one
			SysCache.addChatSession(new ChatSession(doc.getId() + "_3_100", "24小时问题大厅", "3", "100", doc.getAvatar()));
			ListView list = (ListView) shown(home, EFirstServiceFragment.class).findViewById(R.id.list);
			// Each entry gives a sender, a chatservice_type and a packdetail_id. The mother chats
			// under her service, and the other mother's chat is a private one with "0" for both.
			String[][] chats = { { mum.getId(), "1", service }, { other.getId(), "0", "0" } };
			for (int i = 0; i < 2; i++) {
				// she writes to him (the chat server keeps it for him), then he is signed in on the device again
				chatAs(chats[i][0]);
				EMMessage m = EMMessage.createSendMessage(EMMessage.Type.TXT);
				m.addBody(new TextMessageBody("医生您好"));
				m.setReceipt(doc.getId());
				m.setAttribute("chatservice_type", chats[i][1]);
				m.setAttribute("packdetail_id", chats[i][2]);
				EMChatManager.getInstance().sendMessage(m);
				chatAs(doc.getId());
				EMChatManager.getInstance().getNewMessageBroadcastAction();
				// The hall session is row 0, so each message adds one row: two rows after the
				// first, three after the second.
				int rows = i + 2;
				assertTrue(waitFor(() -> list.getCount() == rows));
			}
			for (int i = 1; i <= 2; i++) {
				// Rows 1 and 2 are the two mothers' chats, in the order their messages came.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
				Intent chat = nextStarted();
				assertEquals(chats[i - 1][0], chat.getStringExtra("client_id"));
				assertEquals(chats[i - 1][2], chat.getStringExtra("packdetail_id"));
			}
		} finally {
			// Chat sessions are held in SysCache, so they are cleared even if an assert fails,
			// keeping them out of later tests.
			SysCache.getChatS().clear();
		}
	}

	@Test
	public void influenceCountsAnswersServicesAndTracking() throws Exception {
		User a = signIn("1"), b = signIn("1"), doc = signIn("2");
		// a asks twice and b once, and each question is answered, so the answer count is 3.
		for (User mum : new User[] { a, a, b }) {
			String question = id(call(RequestInformation.M_ZIXUN, null, "token", mum.getToken(), "content", "孕期问题"));
			call(RequestInformation.GET_QUESTION, null, "token", doc.getToken(), "question_id", question, "client_id", mum.getId(), "content", "回答");
		}
		// One signing gives a running-service count of 1, and the two track applications give a
		// tracking count of 2.
		pay(a, doc);
		call(RequestInformation.M_APPLY_TRACK, null, "token", a.getToken(), "doctor_id", doc.getId(), "intro", "跟踪");
		call(RequestInformation.M_APPLY_TRACK, null, "token", b.getToken(), "doctor_id", doc.getId(), "intro", "跟踪");
		FragmentActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.id_indicator_two).performClick();
		View influence = shown(home, EInfluenceFragment.class);
		assertTrue(waitFor(() -> "3".equals(text(influence, R.id.tv_24))));
		assertEquals("1", text(influence, R.id.tv_online));
		assertEquals("2", text(influence, R.id.tv_zhenhou));
	}

	@Test
	public void aNewDoctorIsPromptedToSwitchHisServiceOn() throws Exception {
		signIn("2");
		EEServiceActivity screen = open(new Intent(app(), EEServiceActivity.class));
		// A doctor who has not switched his service on is shown the 温馨提示 prompt. Its positive
		// button turns the toggle on.
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("温馨提示", shadowOf(prompt).getTitle().toString());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ToggleButton toggle = (ToggleButton) screen.findViewById(R.id.togglebutton);
		assertTrue(waitFor(toggle::isChecked));
	}

	@Test
	public void theCertificateStaysOutOfTheAlbum() throws Exception {
		User doc = signIn("2");
		File picture = File.createTempFile("picture", ".jpg");
		// An empty jpg file is enough; it is uploaded twice as album pictures.
		new FileOutputStream(picture).close();
		for (int i = 0; i < 2; i++) {
			HashMap<String, String> files = new HashMap<String, String>();
			files.put("temp_file", picture.getPath());
			call(RequestInformation.UPLOAD_FILE, files, "token", doc.getToken(), "keytype", "2", "orderby", "2");
		}
		Intent add = new Intent(app(), EAddDiplomaActivity.class).putExtra("token", doc.getToken())
				.putExtra("mobile", doc.getMobile()).putExtra("password", "123456");
		EAddDiplomaActivity diploma = Robolectric.buildActivity(EAddDiplomaActivity.class, add).setup().get();
		// The button starts the picture picker. Its result is delivered by hand with the file's
		// Uri.
		diploma.findViewById(R.id.button).performClick();
		shadowOf(diploma).receiveResult(shadowOf(diploma).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture)));
		diploma.findViewById(R.id.e_button0).performClick();
		// Submitting moves on to another screen, which shows the certificate was saved.
		assertTrue(waitFor(() -> shadowOf(diploma).getNextStartedActivity() != null));
		Intent info = new Intent(app(), EExpertInfoActivity.class).putExtra("token", doc.getToken())
				.putExtra("client_id", doc.getId()).putExtra("keytype", "1");
		GridView album = (GridView) Robolectric.buildActivity(EExpertInfoActivity.class, info).setup().get().findViewById(R.id.e_gridview);
		assertTrue(waitFor(() -> album.getAdapter().getCount() > 1));
		// Two album pictures plus the add cell make 3, so the certificate must not appear in the
		// album.
		assertEquals("two pictures and the add cell", 3, album.getAdapter().getCount());
	}

	@Test
	public void trackingApplicationsShowTheOtherSide() throws Exception {
		User[] cast = cast();
		User doc = cast[0], other = cast[1], b = cast[2], a = cast[3];
		// a applies to both doctors and b to the doctor. a, 甲妈妈, is the one signed in from cast().
		for (User[] pair : new User[][] { { a, doc }, { a, other }, { b, doc } })
			call(RequestInformation.M_APPLY_TRACK, null, "token", pair[0].getToken(), "doctor_id", pair[1].getId(), "intro", "跟踪");
		List<String> mine = rows((ListView) Robolectric.buildActivity(MApplyTrackListActivity.class).setup().get().findViewById(R.id.listview), 2);
		// Rows are newest first: 李医生, applied to second, comes before 张医生. The mother's own name
		// must not appear.
		assertTrue(mine.toString(), mine.get(0).contains("李医生") && mine.get(1).contains("张医生") && !mine.toString().contains("甲妈妈"));
		assertTrue(mine.toString(), mine.get(0).contains("审核中") && mine.get(1).contains("审核中"));
		SysCache.setUser(doc);
		List<String> theirs = rows((ListView) Robolectric.buildActivity(EApplyTrackListActivity.class).setup().get().findViewById(R.id.listview), 2);
		// On the doctor's side, b applied later, so 乙妈妈 comes before 甲妈妈.
		assertTrue(theirs.toString(), theirs.get(0).contains("乙妈妈") && theirs.get(1).contains("甲妈妈"));
	}

	@Test
	public void patientPagesSeparateRunningAndEndedServices() throws Exception {
		User a = name(signIn("1"), "甲妈妈"), b = name(signIn("1"), "乙妈妈"), doc = signIn("2");
		pay(a, doc);
		pay(b, doc);
		FragmentActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.id_indicator_two).performClick();
		// The answer count opens the service fragment, whose right title button opens the patient
		// fragment.
		shown(home, EInfluenceFragment.class).findViewById(R.id.tv_24).performClick();
		shown(home, EServiceFragment.class).findViewById(R.id.button_title_right).performClick();
		View patients = shown(home, EPatientFragment.class);
		String running = assertPage(patients, 0, "甲妈妈", "乙妈妈");
		ViewPager pager = (ViewPager) patients.findViewById(R.id.viewpager);
		ListView ended = (ListView) pager.getChildAt(1).findViewById(R.id.listview);
		assertTrue(waitFor(() -> ended.getAdapter() != null));
		// Both services are running, so the ended page lists neither mother.
		assertFalse(running + " / " + rows(ended), rows(ended).toString().contains("妈妈"));
	}

	@Test
	public void aMotherSeesHerServicesAndSignedDoctors() throws Exception {
		User[] cast = cast();
		User doc = cast[0], other = cast[1], b = cast[2], a = cast[3];
		pay(a, doc);
		pay(a, other);
		pay(b, doc);
		Intent services = new Intent(app(), MotherBuySeriveListActivity.class).putExtra("client_id", a.getId());
		ListView list = (ListView) Robolectric.buildActivity(MotherBuySeriveListActivity.class, services).setup().get().findViewById(R.id.listview);
		// a signed two doctors, so her service list has 2 rows; b's signing is not among them.
		assertEquals(2, rows(list, 2).size());
		ListView signed = (ListView) Robolectric.buildActivity(MSignDoctorListActivity.class).setup().get().findViewById(R.id.listview);
		List<String> doctors = rows(signed, 2);
		// The signed list, read as a who is signed in, is newest first: 李医生, then 张医生.
		assertTrue(doctors.toString(), doctors.get(0).contains("李医生") && doctors.get(1).contains("张医生"));
		assertFalse(doctors.toString(), doctors.toString().contains("甲妈妈"));
	}

	// ---------------------------------------------------------------- helpers

	/** Two doctors and two mothers, the last signed in on the device: 张医生, 李医生, 乙妈妈, 甲妈妈. */
	private User[] cast() throws Exception {
		// The order matters: the last signIn leaves 甲妈妈 on the device.
		return new User[] { name(signIn("2"), "张医生"), name(signIn("2"), "李医生"), name(signIn("1"), "乙妈妈"), name(signIn("1"), "甲妈妈") };
	}

	/** The user's name, saved as the profile screens save it. */
	private static User name(User user, String nickname) throws Exception {
		// A client type of "2" means a doctor, saved through E_SAVE; any other type uses M_SAVE.
		call("2".equals(user.getClienttype()) ? RequestInformation.E_SAVE : RequestInformation.M_SAVE, null, "token", user.getToken(),
				"nickname", nickname);
		return user;
	}

	/** A doctor of 协和医院 with a 100 yuan package. */
	private User doctor(String name) throws Exception {
		User doc = name(signIn("2"), name);
		call(RequestInformation.E_SAVE, null, "token", doc.getToken(), "doctorhospital", "协和医院");
		// The package fee of 100 matches the needfee that pay() sends and the 100 topUp() adds.
		call(RequestInformation.SAVE_SIGN, null, "token", doc.getToken(), "packtype", "包月", "fee", "100", "content", "随访");
		return doc;
	}

	/**
	 * A mother at that stage who signs the doctor's package on his home page by account payment (when one
	 * is named), then signs in on the device again.
	 */
	private User mother(String name, String stage, User doctor) throws Exception {
		User mum = signIn("1");
		// sectionname is the stage that the same-stage page compares.
		call(RequestInformation.M_SAVE, null, "token", mum.getToken(), "nickname", name, "sectionname", stage);
		if (doctor != null) {
			// The top-up of 100 covers the 100 yuan package, so the account payment passes without
			// the insufficient-balance dialog.
			topUp(mum);
			MPayActivity pay = clickTo(pack(doctor));
			pay.findViewById(R.id.btn_open_vip).performClick();
			confirm(null);
			assertTrue(waitFor(pay::isFinishing));
		}
		// Signing in again through LOGIN gives a cached user that carries the saved profile and
		// signing, which the contacts pages read.
		User me = new User(call(RequestInformation.LOGIN, null, "mobile", mum.getMobile(), "password", "123456").getJSONArray("infor").getJSONObject(0));
		SysCache.setUser(me);
		return me;
	}

	/** A paid Alipay top-up of 100 yuan (the billing stand-in pays only when a test says so). */
	private static void topUp(User mum) throws Exception {
		AliPay.setResultStatus("9000");
		// The Alipay URL from a trade number of 100 is paid directly through the SDK, with no
		// screen involved.
		new AliPay(null, null).pay(call(RequestInformation.GET_TRADE_NO, null, "token", mum.getToken(), "total_fee", "100")
				.getJSONArray("infor").getJSONObject(0).getString("alipay_url"));
		// The status is put back right away, so later screen payments in the same test are not
		// paid by accident.
		AliPay.setResultStatus("6001");
	}

	/**
	 * The mother signs the doctor's package by account payment, with the balance a paid top-up leaves
	 * (the billing stand-in never pays); returns the service's id.
	 */
	private static String pay(User mum, User doc) throws Exception {
		topUp(mum);
		// With the balance exactly 100 after the top-up, a 100 yuan package empties it. id returns
		// the new service's id.
		return id(call(RequestInformation.SIGN_ACCOUNT_PAY, null, "token", mum.getToken(), "doctor_id", doc.getId(),
				"packtype", "包月", "needfee", "100"));
	}

	/** Signs that user in to the chat stand-in, as the app's sign-in does. */
	private static void chatAs(String user) {
		// The callbacks do nothing, and nothing waits for the login to finish.
		EMChatManager.getInstance().login(user, "", new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		});
	}

	/** Opens the page by its tab (or swipe) and waits until its list shows the names; returns its rows. */
	private static String assertPage(Activity activity, int page, String... names) {
		return assertPage(activity.getWindow().getDecorView(), page, names);
	}

	private static String assertPage(View screen, int page, String... names) {
		ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
		pager.setCurrentItem(page);
		ListView list = (ListView) pager.getChildAt(page).findViewById(R.id.listview);
		// Names are matched as substrings of the joined text of all rows. The wait ends once every
		// name appears.
		boolean shown = waitFor(() -> {
			String rows = rows(list).toString();
			for (String name : names)
				if (!rows.contains(name))
					return false;
			return true;
		});
		assertTrue(page + ": " + rows(list), shown);
		// The rows are returned as one string so callers can also check what must be absent.
		return rows(list).toString();
	}

	/** Taps the row that shows that name. */
	private static void tap(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is freshly inflated and clicked, which relies on getView attaching the
			// click handling.
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains(name)) {
				row.performClick();
				return;
			}
		}
		// The failure lists the rows, to show what was there instead.
		throw new AssertionError(name + " not in " + rows(list));
	}

	/** The rows the list shows, once it shows that many. */
	private static List<String> rows(ListView list, int count) {
		// Waits for exactly that many rows, so a list that keeps growing past count fails instead
		// of passing early.
		assertTrue("rows " + rows(list), waitFor(() -> rows(list).size() == count));
		return rows(list);
	}

	/** Each row of the list as the texts it shows. */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// A null adapter, or one that reports isEmpty, yields no rows, even when the list shows a
		// notice row.
		for (int i = 0; adapter != null && !adapter.isEmpty() && i < adapter.getCount(); i++)
			out.add(String.join(" ", texts(adapter.getView(i, null, list))));
		return out;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The view of the fragment the home screen shows, once it shows it. */
	private static View shown(FragmentActivity home, Class<? extends Fragment> cls) {
		// Polls until the fragment is found and visible, then returns its view.
		assertTrue(cls.getSimpleName(), waitFor(() -> fragment(home.getSupportFragmentManager(), cls) != null
				&& fragment(home.getSupportFragmentManager(), cls).isVisible()));
		return fragment(home.getSupportFragmentManager(), cls).getView();
	}

	private static Fragment fragment(FragmentManager fm, Class<? extends Fragment> cls) {
		if (fm.getFragments() != null)
			for (Fragment f : fm.getFragments()) {
				// The search is depth first through child fragment managers and returns the first
				// instance found, visible or not. shown waits for that same instance to become
				// visible.
				Fragment found = f == null ? null : cls.isInstance(f) ? f : fragment(f.getChildFragmentManager(), cls);
				if (found != null)
					return found;
			}
		return null;
	}
}
