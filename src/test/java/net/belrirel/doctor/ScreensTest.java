/*
 * Opens every activity in the app's manifest under Robolectric, once signed in as a mother and
 * once as a doctor, and checks that no View field of the screen or of its fragments stayed null.
 * everyScreenOpens first creates real records through call: a topic with an image, a post in it, a
 * service pack and a follow-up application. It maps placeholder names such as TOPIC or ME to their
 * ids, and EXTRAS turns each activity's caller extras into Intent extras through that map. The two
 * home screens first have their tabs walked by showTabs, then missingViews checks the activity's
 * fields and, recursively, every fragment's. Failures are collected per activity, so one broken
 * screen does not hide the others.
 */
package net.belrirel.doctor;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.expert.fragment.EInfluenceFragment;
import net.belrirel.doctor.expert.fragment.EServiceFragment;
import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.model.entity.User;
import net.belrirel.doctor.mother.fragment.MTopicFragment;
import net.belrirel.doctor.mother.model.entity.MImageParcelable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Every activity of the manifest opens with its callers' extras, and shows every view its code looks up. */
public class ScreensTest extends AppTest {
	/** Extras as the callers pass them (key=value, key:int); upper-case values name the users and records made in everyScreenOpens. */
	private static final String[] EXTRAS = { "ApplyMyTopicActivity keytype=1", "BlogByAuthorActivity client_id=ME",
			"BlogInfoActivity blog_id=BLOG position:0 flag0=1", "ContactsActivity keytype=2 keyid=ME",
			"BlogNewReplaceActivity topic_id=TOPIC topic_name=话题 topic_avatar=", "TopicInfoActivity topic_id=TOPIC",
			"ChangeLoginPwdActivity token=TOKEN password=123456 keytype=1 title=修改登录密码",
			"ChatSiliaoActivity client_id=OTHER nickname=对方 mobile=OTHER avatar=", "DoctorHomePage_24hActivity client_id=1 keytype=1",
			"GetPassActivity type=找回密码", "GetPassInputActivity keytype=1 type=找回密码", "HealthRecordsActivity mother_id=MUM",
			"VerifyActivity keyid=MOBILE client_id=ME keytype=1 type=找回密码 mobile=MOBILE",
			"MotherBuySeriveListActivity client_id=MUM", "MotherServiceDetailActivity packshow_id=SHOW client_id=DOC mother_id=MUM",
			"NoticeActivity keytype=1", "ReSetPassActivity temp_token=TOKEN", "RegisterReplaceActivity kind=1 type=注册",
			"SendCommentActivity blog_id=BLOG reply_id=BLOG name=作者 id=ME flag=1", "ShowLargePicActivity imagelist=IMG position:0",
			"SystemNoticeActivity content=通知 keyid=BLOG time=2015-01-01", "TopicNewBlogActivity client_id=ME",
			"ChatActivity client_id=OTHER tonickname=对方 toAvatar= chatservice_type=1 packdetail_id=SHOW",
			"EAddDiplomaActivity token=TOKEN mobile=MOBILE password=123456", "EExpertInfoActivity token=TOKEN client_id=DOC keytype=1",
			"EMotherPingJiaActivity client_id=DOC", "ERegisterReplaceActivity kind=2 type=注册",
			"ESelectWorkTimeActivity client_id=DOC doctorserv=10101010101010 flag=1", "EServiceForMotherActivity doctor_id=DOC",
			"EShowDiplomaActivity client_id=ME token=TOKEN name=LoginActivity", "ETrackDetailActivity track_id=TRACK client_id=MUM",
			"MDoctorHomePageActivity client_id=DOC keytype=1", "MDoctorListActivity keytype=25 keyid=0 name=科室", "MMotherHomePageActivity client_id=MUM keytype=1",
			"MMotherInfoActivity client_id=MUM keytype=1", "MPayActivity fee=100 doctor_id=DOC packtype=包月",
			"MRegisterStepOneActivity token=TOKEN linkmobile=MOBILE password=123456", "MSetInfoInputActivity name=昵称 token=TOKEN requestCode:1",
			"MRegisterStepTwoActivity token=TOKEN mother_avator=FILE linkmoblie=MOBILE nickname=妈妈 birthday=2015-01-01 district=东城区 city_id=1 password=123456",
			"MVIPActivity membership=0 member_start= member_end=", "SelectAreaActivity titlename=地区 grouptype_name=地区" };

	@Test
	public void everyScreenOpensForAMother() throws Exception {
		// Kind "1" runs as the mother, with the doctor as the other account.
		everyScreenOpens("1");
	}

	@Test
	public void everyScreenOpensForADoctor() throws Exception {
		everyScreenOpens("2");
	}

	private void everyScreenOpens(String kind) throws Exception {
		// The counterpart gets the opposite kind: a "2" run signs in a kind "1" account first,
		// then me as kind "2".
		User other = signIn("1".equals(kind) ? "2" : "1"), me = signIn(kind);
		// doc and mum point at whichever of the two has kind "2" and kind "1"; with kind "1", mum
		// is me and doc is other.
		User doc = "2".equals(kind) ? me : other, mum = "1".equals(kind) ? me : other;
		Map<String, String> ids = new HashMap<String, String>();
		ids.put("ME", me.getId());
		ids.put("OTHER", other.getId());
		ids.put("DOC", doc.getId());
		ids.put("MUM", mum.getId());
		// TOKEN is replaced below when me is the doctor who signs in again.
		ids.put("TOKEN", me.getToken());
		ids.put("MOBILE", me.getMobile());
		// 医生的话题（已审核，带图）、妈妈在其中的帖子、医生的服务包、妈妈的随访申请
		HashMap<String, String> files = new HashMap<String, String>();
		// The temporary file is the topic's image upload and, as FILE, also the avatar path given
		// to MRegisterStepTwoActivity.
		files.put("temp_file", File.createTempFile("topic", ".jpg").getPath());
		// The first infor entry of the response is the new topic, whose id and imgurl are read
		// below.
		JSONObject topic = call(RequestInformation.SAVE_ADD_TOPIC, files, "token", doc.getToken(), "title", "话题", "content", "内容")
				.getJSONArray("infor").getJSONObject(0);
		// 专题在作者下次登录时通过审核
		User approved = new User(call(RequestInformation.LOGIN, null, "mobile", doc.getMobile(), "password", "123456").getJSONArray("infor").getJSONObject(0));
		// The new login also replaces the device's token, so when the doctor is me, the cache and
		// TOKEN move to the approved user.
		if (doc == me) {
			SysCache.setUser(me = approved);
			ids.put("TOKEN", me.getToken());
		}
		// Later calls made as the doctor use the approved login's token.
		doc = approved;
		ids.put("TOPIC", topic.getString("id"));
		ids.put("IMG", topic.getString("imgurl"));
		ids.put("FILE", files.get("temp_file"));
		// The mother posts in the doctor's topic; BLOG serves as blog_id, reply_id and the
		// notice's keyid.
		ids.put("BLOG", id(call(RequestInformation.SAVE_BLOG, null, "token", mum.getToken(), "topic_id", ids.get("TOPIC"), "headline", "帖子", "content", "内容")));
		ids.put("SHOW", id(call(RequestInformation.SAVE_SIGN, null, "token", doc.getToken(), "packtype", "包月", "fee", "100", "content", "内容")));
		ids.put("TRACK", id(call(RequestInformation.M_APPLY_TRACK, null, "token", mum.getToken(), "doctor_id", doc.getId())));
		Map<String, String> extras = new HashMap<String, String>();
		// Each entry splits at its first space, e.g. "GetPassActivity type=找回密码" gives the key
		// GetPassActivity and the pairs "type=找回密码"; a repeated name keeps only its last entry.
		for (String e : EXTRAS)
			extras.put(e.substring(0, e.indexOf(' ')), e.substring(e.indexOf(' ') + 1));
		List<String> failures = new ArrayList<String>();
		// Every declared activity is tried, and one absent from EXTRAS starts with an empty
		// intent.
		for (ActivityInfo info : app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
			Intent intent = new Intent().setClassName(app(), info.name);
			// Lookup uses the simple name after the last dot, so same-named activities in
			// different packages would share one entry.
			String table = extras.get(info.name.substring(info.name.lastIndexOf('.') + 1));
			for (String pair : table == null ? new String[0] : table.split(" ")) {
				// The limit of 2 splits only at the first = or :, keeping later separators in the
				// value, e.g. "time=2015-01-01" gives time and 2015-01-01.
				String[] kv = pair.split("[=:]", 2);
				// Placeholders become the ids gathered above; any other value, such as 1 or 话题,
				// passes through as written.
				String value = ids.getOrDefault(kv[1], kv[1]);
				// A colon marks an int extra ("position:0" puts the int 0); imagelist and
				// mother_avator need list types, and everything else goes in as a String.
				if (pair.contains(":"))
					intent.putExtra(kv[0], Integer.parseInt(value));
				else if (kv[0].equals("imagelist"))
					intent.putStringArrayListExtra(kv[0], new ArrayList<String>(List.of(value)));
				else if (kv[0].equals("mother_avator"))
					intent.putParcelableArrayListExtra(kv[0], new ArrayList<MImageParcelable>(List.of(new MImageParcelable(value, "1", "1"))));
				else
					intent.putExtra(kv[0], value);
			}
			try {
				// setup takes the activity through create, start and resume; any throw from here
				// on is recorded against this activity rather than ending the loop.
				ActivityController<? extends Activity> screen = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup();
				Activity activity = screen.get();
				settle();
				// Only the two home activities get their tabs clicked, so fragments behind the
				// other tabs are created and checked too.
				if (activity instanceof net.belrirel.doctor.mother.BothMainActivity || activity instanceof net.belrirel.doctor.expert.MainActivity)
					showTabs((FragmentActivity) activity);
				List<String> missing = missingViews(activity, activity.getClass());
				// For FragmentActivity screens, the support fragments and their children are
				// checked as well.
				if (activity instanceof FragmentActivity)
					missing.addAll(missingViews(((FragmentActivity) activity).getSupportFragmentManager()));
				if (!missing.isEmpty())
					failures.add(info.name + " lacks views " + missing);
				screen.pause().stop().destroy();
				settle();
			} catch (Throwable t) {
				t.printStackTrace();
				// Throwable is caught rather than Exception, so errors such as a missing class are
				// also reported per activity.
				failures.add(info.name + ": " + t);
			}
		}
		// The message lists every failing activity on its own line.
		assertTrue(String.join("\n", failures), failures.isEmpty());
	}

	/** The home screens' tabs, the topic pages, the doctor's service page behind the influence counters and its patient page. */
	private static void showTabs(FragmentActivity home) {
		// After each tab click, the inner pages open only if their fragment is the visible one, so
		// every click lands on the tab that hosts it.
		for (int tab : new int[] { R.id.id_indicator_one, R.id.id_indicator_two, R.id.id_indicator_three, R.id.id_indicator_four }) {
			home.findViewById(tab).performClick();
			settle();
			click(home, MTopicFragment.class, R.id.radiobutton_2);
			click(home, MTopicFragment.class, R.id.radiobutton_3);
			click(home, EInfluenceFragment.class, R.id.tv_24);
			click(home, EServiceFragment.class, R.id.button_title_right);
		}
	}

	private static void click(FragmentActivity home, Class<? extends Fragment> shown, int id) {
		// Fragments are found by their class name used as tag; a fragment that is absent or hidden
		// is skipped without a failure.
		Fragment f = home.getSupportFragmentManager().findFragmentByTag(shown.getName());
		if (f != null && f.isVisible()) {
			f.getView().findViewById(id).performClick();
			settle();
		}
	}

	/**
	 * The View fields a screen left null (not the Base* classes' title views, looked up when a title is set,
	 * nor BothMainActivity.targetView, the topic pager while that tab shows).
	 */
	private static List<String> missingViews(Object owner, Class<?> cls) throws Exception {
		List<String> missing = new ArrayList<String>();
		// The walk climbs superclasses while they stay in the app's package, and stops at the
		// first class whose simple name starts with Base, so Base* and framework fields are never
		// checked.
		for (; cls.getName().startsWith("net.belrirel.doctor.") && !cls.getSimpleName().startsWith("Base"); cls = cls.getSuperclass())
			for (Field f : cls.getDeclaredFields())
				if (View.class.isAssignableFrom(f.getType()) && !Modifier.isStatic(f.getModifiers()) && !f.getName().equals("targetView")) {
					// setAccessible lets private fields be read.
					f.setAccessible(true);
					if (f.get(owner) == null)
						missing.add(cls.getSimpleName() + "." + f.getName());
				}
		return missing;
	}

	private static List<String> missingViews(FragmentManager fm) throws Exception {
		List<String> missing = new ArrayList<String>();
		// The null checks cover a manager with no fragment list and empty slots in the list.
		if (fm.getFragments() != null)
			for (Fragment f : fm.getFragments())
				if (f != null) {
					missing.addAll(missingViews(f, f.getClass()));
					// Recursing into each child manager reaches nested fragments at any depth.
					missing.addAll(missingViews(f.getChildFragmentManager()));
				}
		return missing;
	}
}
