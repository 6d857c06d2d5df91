/*
 * Exercises topics, blogs, follows, join applications and notices by creating data directly
 * through call with each user's token, then opening the screens and reading what their lists show.
 * The device's current user is whatever use last put in SysCache, and again signs a user in afresh
 * so the server's latest state reaches them. The reading helpers walk visible views only: lists
 * finds ListViews, rows builds each row from the unwrapped adapter and gathers its texts, row
 * finds one to click, and shows waits until every wanted text appears. tab keeps clicking a tab
 * until the home screen shows the wanted fragment.
 */
package net.belrirel.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.expert.MainActivity;
import net.belrirel.doctor.expert.fragment.ECreateTopicFragment;
import net.belrirel.doctor.expert.fragment.ECreateTopicSucessFragment;
import net.belrirel.doctor.expert.fragment.EMyTopicFragment;
import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.model.entity.User;
import net.belrirel.doctor.mother.BothMainActivity;
import net.belrirel.doctor.mother.fragment.MTopicFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Topics, blogs, followed dynamics and system notices, from a sign-in through the screens. */
public class TopicsTest extends AppTest {

	@Test
	public void aBlogOpenedFromATopicShowsItsReplies() throws Exception {
		// signIn makes and signs in a user; the last call leaves mum as the device's user.
		User doc = signIn("2"), other = signIn("1"), mum = signIn("1");
		String topic = id(call(RequestInformation.SAVE_ADD_TOPIC, null, "token", doc.getToken(), "title", "孕期营养", "content", "吃什么"));
		String blog = id(call(RequestInformation.SAVE_BLOG, null, "token", other.getToken(), "topic_id", topic, "headline", "补钙", "content", "喝牛奶"));
		call(RequestInformation.SAVE_BLOG, null, "token", other.getToken(), "topic_id", topic, "headline", "补铁", "content", "吃红肉");
		call(RequestInformation.SAVE_REPLY, null, "token", doc.getToken(), "blog_id", blog, "content", "每天两杯");
		call(RequestInformation.SAVE_REPLY, null, "token", mum.getToken(), "blog_id", blog, "content", "我也在喝");
		// The topic's blog list is opened directly with the topic's id and name.
		Activity topicBlogs = open(new Intent(app(), BlogNewReplaceActivity.class).putExtra("topic_id", topic).putExtra("topic_name", "孕期营养"));
		row(topicBlogs, "补钙").performClick();
		Activity info = open(nextStarted());
		// The blog screen must show the body and both replies.
		assertTrue(shows(info, "喝牛奶", "每天两杯", "我也在喝"));
	}

	@Test
	public void aNewTopicIsUnderReviewUntilItsOwnerSignsInAgain() throws Exception {
		User doc = signIn("2");
		FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		// tab waits for the create fragment before its button is clicked.
		tab(main, R.id.id_indicator_three, ECreateTopicFragment.class).findViewById(R.id.btn_create_topic).performClick();
		Activity create = open(nextStarted());
		((EditText) create.findViewById(R.id.t_edit_title)).setText("早产预防");
		((EditText) create.findViewById(R.id.t_edit_content)).setText("医生答疑");
		create.findViewById(R.id.button_title_right).performClick();
		settle();
		// After the topic is saved, the same tab switches to the success fragment.
		tab(main, R.id.id_indicator_three, ECreateTopicSucessFragment.class);

		// Signing in again is what moves the topic out of review on the home screen.
		again(doc);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		View mine = tab(main, R.id.id_indicator_three, EMyTopicFragment.class);
		assertTrue(shows(mine, "早产预防"));
		// No row of the doctor's own topics may still carry the under-review text.
		assertFalse(rows(mine).toString().contains("审核中"));
	}

	@Test
	public void joinedTopicsAreTheAcceptedOnesOfOthers() throws Exception {
		User owner = signIn("2"), doc = signIn("2");
		// doc's own topic, listed under the created heading.
		call(RequestInformation.SAVE_ADD_TOPIC, null, "token", doc.getToken(), "title", "我的专题", "content", "内容");
		String[] topics = { "专题甲", "专题乙", "专题丙" };
		for (int i = 0; i < 3; i++) {
			String t = id(call(RequestInformation.SAVE_ADD_TOPIC, null, "token", owner.getToken(), "title", topics[i], "content", "内容"));
			call(RequestInformation.JOIN_TOPIC, null, "token", doc.getToken(), "topic_id", t);
			if (i < 2)
				call(RequestInformation.CHECK_JOIN, null, "token", owner.getToken(), "topic_id", t, "client_id", doc.getId(), "checktype", i == 0 ? "2" : "3");
		}
		again(doc);
		FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		View mine = tab(main, R.id.id_indicator_three, EMyTopicFragment.class);
		assertTrue(shows(mine, "我的专题", "专题甲"));
		// Only the accepted topic lists under the joined heading; the refused and pending ones are
		// absent.
		assertEquals("[[我创建的专题], [我的专题], [我加入的专题], [专题甲]]", titles(mine).toString());
	}

	@Test
	public void anAcceptedMotherIsAMemberAndARefusedOneIsNot() throws Exception {
		User accepted = signIn("1"), refused = signIn("1"), owner = signIn("2");
		String topic = id(call(RequestInformation.SAVE_ADD_TOPIC, null, "token", owner.getToken(), "title", "二胎妈妈", "content", "交流"));
		// The owner signs in again after creating the topic.
		owner = again(owner);
		for (User mum : new User[] { accepted, refused }) {
			// Each mother applies from her own session.
			use(mum);
			Activity info = open(new Intent(app(), TopicInfoActivity.class).putExtra("topic_id", topic));
			assertTrue(shows(info, "加入专题"));
			info.findViewById(R.id.t_join).performClick();
			settle();
		}
		use(owner);
		FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		tab(main, R.id.id_indicator_three, EMyTopicFragment.class).findViewById(R.id.button_title_left).performClick();
		Intent review = nextStarted();
		// The owner's review list opens with keytype "2", the applications to his topics.
		assertEquals("2", review.getStringExtra("keytype"));
		Activity apply = open(review);
		assertTrue(shows(apply, accepted.getNickname(), refused.getNickname()));
		// The accept button on the first mother's row marks her accepted.
		row(apply, accepted.getNickname()).findViewById(R.id.button).performClick();
		assertTrue(shows(apply, "已同意"));
		// Clicking the row itself opens a dialog whose first item refuses.
		row(apply, refused.getNickname()).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(shows(apply, "已拒绝"));

		use(refused);
		Activity info = open(new Intent(app(), TopicInfoActivity.class).putExtra("topic_id", topic));
		assertTrue(shows(info, "加入专题"));
		use(accepted);
		info = open(new Intent(app(), TopicInfoActivity.class).putExtra("topic_id", topic));
		assertTrue(shows(info, "退出专题"));
		// The member gallery holds exactly one member after the refusal.
		assertEquals(1, ((ViewGroup) info.findViewById(R.id.t_gallery)).getChildCount());
		// The same button, when she is a member, leaves the topic.
		info.findViewById(R.id.t_join).performClick();
		assertTrue(shows(info, "加入专题"));
	}

	@Test
	public void anAuthorsRepliedAndSavedBlogsAreOthersPosts() throws Exception {
		User other = signIn("1"), mum = signIn("1");
		// mum's own blog, the one row the author screen shows unfiltered.
		call(RequestInformation.SAVE_BLOG, null, "token", mum.getToken(), "headline", "自己发的", "content", "内容");
		String[] titles = { "帖子一", "帖子二", "帖子三" };
		for (int i = 0; i < 3; i++) {
			String b = id(call(RequestInformation.SAVE_BLOG, null, "token", other.getToken(), "headline", titles[i], "content", "内容"));
			// Replies go to the second and third blogs and favorites to the first and second, so
			// the two filters below show different pairs.
			if (i > 0)
				call(RequestInformation.SAVE_REPLY, null, "token", mum.getToken(), "blog_id", b, "content", "回复");
			if (i < 2)
				call(RequestInformation.SAVE_FAVORITE, null, "token", mum.getToken(), "blog_id", b);
		}
		Activity blogs = open(new Intent(app(), BlogByAuthorActivity.class).putExtra("client_id", mum.getId()));
		assertTrue(shows(blogs, "自己发的"));
		assertEquals(1, rows(blogs).size());
		blogs.findViewById(R.id.text_title).performClick();
		Dialog filters = ShadowDialog.getLatestDialog();
		// The second filter shows the blogs mum replied to.
		filters.findViewById(R.id.radiobutton_2).performClick();
		assertTrue(shows(blogs, "帖子二", "帖子三"));
		assertEquals(2, rows(blogs).size());
		blogs.findViewById(R.id.text_title).performClick();
		// The third filter shows her saved blogs, so the third post, only replied to, is absent.
		filters.findViewById(R.id.radiobutton_3).performClick();
		assertTrue(shows(blogs, "帖子一", "帖子二"));
		assertFalse(rows(blogs).toString().contains("帖子三"));
	}

	@Test
	public void aFailedLoadMoreAsksForThatPageAgainAndAReturnRefreshesFromTheTop() throws Exception {
		User mum = signIn("1");
		String blog = null;
		// 21 blogs, 100 to 120, so the first page of 20 leaves one for page two.
		for (int i = 100; i <= 120; i++)
			blog = id(call(RequestInformation.SAVE_BLOG, null, "token", mum.getToken(), "headline", "第" + i + "帖", "content", "内容"));
		for (int i = 100; i <= 120; i++)
			call(RequestInformation.SAVE_REPLY, null, "token", mum.getToken(), "blog_id", blog, "keytype", "1", "content", "第" + i + "楼");
		// 作者的帖子：没有网络时加载更多失败，再加载仍取第二页；从帖子回来从第一页刷新
		Activity blogs = open(new Intent(app(), BlogByAuthorActivity.class).putExtra("client_id", mum.getId()));
		assertTrue(waitFor(() -> rows(blogs).size() == 20));
		network(false);
		// pull with true loads more; with the network off it fails.
		pull(blogs, true);
		network(true);
		pull(blogs, true);
		// The retry, with the network back, must fetch page two, which holds the 100th blog.
		assertTrue(shows(blogs, "第100帖"));
		row(blogs, "第120帖").performClick();
		// Answering the blog screen OK makes the list reload from page one.
		shadowOf(blogs).receiveResult(shadowOf(blogs).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		// After the reload the list has 20 rows again, starting from the newest.
		assertTrue(waitFor(() -> rows(blogs).size() == 20 && rows(blogs).toString().contains("第120帖")));
		// 帖子的回复也一样
		Activity info = open(new Intent(app(), BlogInfoActivity.class).putExtra("blog_id", blog));
		assertTrue(shows(info, "第119楼"));
		network(false);
		pull(info, true);
		network(true);
		pull(info, true);
		assertTrue(shows(info, "第120楼"));
	}

	@Test
	public void followedDynamicsShowTheFollowedAndOpenTheirRecords() throws Exception {
		User doc = signIn("2"), mother = signIn("1"), stranger = signIn("1"), mum = signIn("1");
		// friendtype "1" follows; mum follows the doctor and one mother, not the stranger.
		call(RequestInformation.SAVE_FRIEND, null, "token", mum.getToken(), "friendid", doc.getId(), "friendtype", "1");
		call(RequestInformation.SAVE_FRIEND, null, "token", mum.getToken(), "friendid", mother.getId(), "friendtype", "1");
		String blog = id(call(RequestInformation.SAVE_BLOG, null, "token", doc.getToken(), "headline", "医生的帖子", "content", "孕检时间表"));
		String topic = id(call(RequestInformation.SAVE_ADD_TOPIC, null, "token", doc.getToken(), "title", "医生的专题", "content", "内容"));
		// The doctor signs in again after the topic is made.
		again(doc);
		call(RequestInformation.SAVE_BLOG, null, "token", mother.getToken(), "headline", "妈妈的帖子", "content", "内容");
		call(RequestInformation.SAVE_BLOG, null, "token", stranger.getToken(), "headline", "路人的帖子", "content", "内容");
		use(mum);
		Activity dynamics = open(new Intent(app(), GuanzhuDyActivity.class));
		assertTrue(shows(dynamics, "医生的帖子", "医生的专题"));
		// This button shows the followed mothers' dynamics.
		dynamics.findViewById(R.id.radiobutton_02).performClick();
		assertTrue(shows(dynamics, "妈妈的帖子"));
		assertFalse(rows(dynamics).toString().contains("路人的帖子"));
		// Counts rows across every visible list on the screen.
		assertEquals(3, rows(dynamics).size());

		ListView doctors = lists(dynamics).get(0);
		// The body text's view opens the blog, the layout of the topic row opens the topic.
		row(doctors, "孕检时间表").findViewById(R.id.m_textview_4).performClick();
		assertEquals(blog, nextStarted().getStringExtra("blog_id"));
		row(doctors, "医生的专题").findViewById(R.id.layout).performClick();
		assertEquals(topic, nextStarted().getStringExtra("topic_id"));
	}

	@Test
	public void followedDynamicsFillTheListShownEmpty() throws Exception {
		User doc = signIn("2"), mum = signIn("1");
		call(RequestInformation.SAVE_FRIEND, null, "token", mum.getToken(), "friendid", doc.getId(), "friendtype", "1");
		Activity dynamics = open(new Intent(app(), GuanzhuDyActivity.class));
		// With nothing yet posted, the list shows the empty message.
		assertTrue(shows(dynamics, "您还没有\n关注的动态哦"));
		call(RequestInformation.SAVE_BLOG, null, "token", doc.getToken(), "headline", "医生的帖子", "content", "孕检时间表");
		// refresh must bring the new blog into the list that was shown empty.
		refresh(lists(dynamics).get(0), "医生的帖子");
	}

	@Test
	public void aNewApplicationTakesTheRowOfADecidedOne() throws Exception {
		User doc = signIn("2"), mum = signIn("1");
		String[] t = new String[2];
		for (int i = 0; i < 2; i++)
			t[i] = id(call(RequestInformation.SAVE_ADD_TOPIC, null, "token", doc.getToken(), "title", "专题" + i, "content", "内容"));
		call(RequestInformation.JOIN_TOPIC, null, "token", mum.getToken(), "topic_id", t[0]);
		// The first application is refused, so both sides first see a refused row.
		call(RequestInformation.CHECK_JOIN, null, "token", doc.getToken(), "topic_id", t[0], "client_id", mum.getId(), "checktype", "3");
		ListView hers = applications(mum, "1", "拒绝"), his = applications(doc, "2", "已拒绝");
		call(RequestInformation.JOIN_TOPIC, null, "token", mum.getToken(), "topic_id", t[1]);
		use(mum);
		refresh(hers, "专题1");
		// Her newest row is the new application, which carries no refusal text.
		assertFalse(texts(hers.getChildAt(0)).contains("拒绝"));
		use(doc);
		refresh(his, "专题1");
		// On the owner's side the new application's row shows the decision button again.
		assertEquals(View.VISIBLE, his.getChildAt(0).findViewById(R.id.button).getVisibility());
	}

	@Test
	public void systemNoticesTellOfJoinsAndOpenTheNotice() throws Exception {
		User owner = signIn("2"), mum = signIn("1");
		for (String title : new String[] { "专题一", "专题二" }) {
			String t = id(call(RequestInformation.SAVE_ADD_TOPIC, null, "token", owner.getToken(), "title", title, "content", "内容"));
			call(RequestInformation.JOIN_TOPIC, null, "token", mum.getToken(), "topic_id", t);
			// The first topic accepts and the second refuses, giving one notice of each kind.
			call(RequestInformation.CHECK_JOIN, null, "token", owner.getToken(), "topic_id", t, "client_id", mum.getId(), "checktype",
					title.equals("专题一") ? "2" : "3");
		}
		// keytype "1" lists the notices to mum.
		Activity notices = open(new Intent(app(), NoticeActivity.class).putExtra("keytype", "1"));
		assertTrue(shows(notices, "“专题一”同意了您的加入申请", "“专题二”拒绝了您的加入申请"));
		assertEquals(2, rows(notices).size());
		row(notices, "专题二").performClick();
		Intent notice = nextStarted();
		// The notice screen gets the notice text through the "content" extra.
		assertEquals("“专题二”拒绝了您的加入申请", notice.getStringExtra("content"));
		assertTrue(shows(open(notice), "“专题二”拒绝了您的加入申请"));
	}

	@Test
	public void aDoctorAtTheTopicLimitIsToldSo() throws Exception {
		User doc = signIn("2");
		FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		// The create tab is opened before the topics exist, so its screen has not seen them.
		View create = tab(main, R.id.id_indicator_three, ECreateTopicFragment.class);
		// 另一台设备上建满了专题
		for (int i = 0; i < 10; i++)
			call(RequestInformation.SAVE_ADD_TOPIC, null, "token", doc.getToken(), "title", "专题" + i, "content", "内容");
		create.findViewById(R.id.btn_create_topic).performClick();
		assertTrue(waitFor(() -> "创建话题数已达上限".equals(ShadowToast.getTextOfLatestToast())));
		// At the limit nothing is started, so the queue of started screens is empty.
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void theNearTopicsPageClosesItsLocatingDialog() throws Exception {
		User doc = signIn("2");
		call(RequestInformation.SAVE_ADD_TOPIC, null, "token", doc.getToken(), "title", "附近的专题", "content", "内容");
		again(doc);
		// A mother signs in to see the near topics.
		signIn("1");
		FragmentActivity home = Robolectric.buildActivity(BothMainActivity.class).setup().get();
		settle();
		tab(home, R.id.id_indicator_two, MTopicFragment.class).findViewById(R.id.radiobutton_3).performClick();
		// The near filter opens a progress dialog while locating.
		ProgressDialog locating = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("正在定位...", shadowOf(locating).getMessage().toString());
		// The dialog must close once the near topic's row is shown.
		assertTrue(waitFor(() -> rows(home).toString().contains("附近的专题") && !locating.isShowing()));
	}

	// ---------------------------------------------------------------- helpers

	/** The device's user becomes u (its token stays valid). */
	private static User use(User u) {
		// Only SysCache's user changes; nothing is sent to the server.
		SysCache.setUser(u);
		return u;
	}

	/** The topic applications u sees (keytype 1 his own, 2 those to his topics), once they show the text. */
	private ListView applications(User u, String keytype, String text) {
		// Switches the device's user before the screen opens, so the list is that user's.
		use(u);
		ListView list = (ListView) open(new Intent(app(), ApplyMyTopicActivity.class).putExtra("keytype", keytype)).findViewById(R.id.listview);
		assertTrue(waitFor(() -> texts(list).contains(text)));
		return list;
	}

	/** u signs in again on the device. */
	private static User again(User u) throws Exception {
		// Signs in with the password 123456, so it works only for users that have it.
		return use(new User(call(RequestInformation.LOGIN, null, "mobile", u.getMobile(), "password", "123456")
				.getJSONArray("infor").getJSONObject(0)));
	}

	/** Taps the tab until it shows that fragment (the home picks it by replies that may still be on their way); its view. */
	private static View tab(FragmentActivity home, int tab, Class<? extends Fragment> cls) {
		// Clicking inside waitFor repeats the tap until the fragment exists and is visible, since
		// the home screen may replace it while replies arrive.
		assertTrue(cls.getSimpleName(), waitFor(() -> {
			home.findViewById(tab).performClick();
			return fragment(home, cls) != null && fragment(home, cls).isVisible();
		}));
		// Lets the fragment's own requests finish before its view is returned.
		settle();
		return fragment(home, cls).getView();
	}

	private static Fragment fragment(FragmentActivity home, Class<? extends Fragment> cls) {
		// Finds the fragment by the tag of its class name; null if absent.
		return home.getSupportFragmentManager().findFragmentByTag(cls.getName());
	}

	private static View root(Object o) {
		// An Activity is read through its window's decor view; anything else must already be a
		// View.
		return o instanceof Activity ? ((Activity) o).getWindow().getDecorView() : (View) o;
	}

	/** The list views shown under the screen or view. */
	private static List<ListView> lists(Object o) {
		List<ListView> out = new ArrayList<ListView>();
		collect(root(o), out);
		return out;
	}

	private static void collect(View v, List<ListView> out) {
		// An invisible view is skipped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE)
			return;
		// A ListView's children are not searched further; its rows come from its adapter.
		if (v instanceof ListView)
			out.add((ListView) v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	private static Adapter adapter(ListView l) {
		Adapter a = l.getAdapter();
		// Unwrapping drops header and footer rows that a wrapper adds, so counts and positions are
		// those of the data.
		return a instanceof WrapperListAdapter ? ((WrapperListAdapter) a).getWrappedAdapter() : a;
	}

	/** The texts of each filled row of the lists shown (empty rows left out). */
	private static List<List<String>> rows(Object o) {
		List<List<String>> out = new ArrayList<List<String>>();
		for (ListView l : lists(o))
			if (adapter(l) != null && !adapter(l).isEmpty())
				for (int i = 0; i < adapter(l).getCount(); i++)
					out.add(texts(adapter(l).getView(i, null, l)));
		return out;
	}

	/** The row titles of EMyTopicFragment's list (title rows, then each topic's first text). */
	private static List<List<String>> titles(View v) {
		List<List<String>> out = new ArrayList<List<String>>();
		for (List<String> row : rows(v))
			out.add(row.subList(0, 1));
		return out;
	}

	/** The first row (built as the list builds it) that shows the text, once the lists show it. */
	private static View row(Object o, String text) {
		// Waits for the text first; its result is ignored, and the search below gives the failure.
		shows(o, text);
		// A ListView argument searches only itself; anything else searches every visible list.
		for (ListView l : o instanceof ListView ? List.of((ListView) o) : lists(o))
			for (int i = 0; i < adapter(l).getCount(); i++) {
				// The built row, not a view on screen, is returned; its clicks run the adapter's
				// listeners.
				View r = adapter(l).getView(i, null, l);
				if (texts(r).toString().contains(text))
					return r;
			}
		throw new AssertionError("no row shows " + text + ": " + rows(o));
	}

	/** Waits until the screen's lists or texts show every text. */
	private static boolean shows(Object o, String... wanted) {
		return waitFor(() -> {
			// The root's texts and the rows are joined, so a text may match in either.
			String all = texts(root(o)).toString() + rows(o);
			for (String w : wanted)
				if (!all.contains(w))
					return false;
			return true;
		});
	}
}
