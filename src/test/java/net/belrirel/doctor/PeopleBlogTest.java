/*
 * Tests the find-doctor near list, doctor and mother home pages, a blog's detail actions, floor
 * replies and reply notices. Each test first sets up data through direct API calls with call,
 * usually as another user. It then builds screens as the user left in SysCache and reads their
 * lists. The h2000dp qualifier makes the screen tall enough that every row is a laid-out child,
 * which names() and getChildAt(row) rely on. Success is usually read from the latest toast, and
 * deleted or empty states are read from placeholder texts in the list.
 */
package net.belrirel.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.model.entity.User;
import net.belrirel.doctor.mother.MConsultActivity;
import net.belrirel.doctor.mother.MDoctorActivity;
import net.belrirel.doctor.mother.MDoctorHomePageActivity;
import net.belrirel.doctor.mother.MMotherHomePageActivity;
import net.belrirel.doctor.mother.MPayActivity;
import net.belrirel.doctor.util.XtomLocation;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Finding doctors, home pages, a blog's actions and the replies to me (on a tall screen, where every row is laid out). */
@Config(qualifiers = "h2000dp")
public class PeopleBlogTest extends AppTest {
	@Test
	public void nearDoctorsByLocationOrFallback() throws Exception {
		// far lies nearer the fallback point and near lies nearer the simulated fix at 31.2,
		// 121.5, so the two cases below order them oppositely.
		User near = doctorAt("31.2304", "121.4737"), far = doctorAt("36.7000", "117.0000");
		User mum = signIn("1");
		// 没有定位：8秒后按济南找，济南的医生在前
		List<String> names = names(nearPage());
		assertTrue(names.toString(), names.contains(near.getNickname()) && names.indexOf(far.getNickname()) < names.indexOf(near.getNickname()));
		// The fallback coordinates are kept both in the cached user and, as infor shows, on the
		// server.
		assertEquals(String.valueOf(XtomLocation.JiNan[0]), SysCache.getUser().getLat());
		assertEquals(String.valueOf(XtomLocation.JiNan[1]), infor(mum).getString("lng"));

		// 定位到上海：上海的医生在前，位置存到服务器；点一行进他的主页
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.2);
		here.setLongitude(121.5);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		ListView list = nearPage();
		names = names(list);
		int row = names.indexOf(near.getNickname());
		assertTrue(names.toString(), row >= 0 && row < names.indexOf(far.getNickname()));
		assertEquals("121.5", infor(mum).getString("lng"));
		// Child index equals row index here only because the tall screen lays out every row from
		// the top.
		list.getChildAt(row).performClick();
		Intent home = nextStarted();
		assertEquals(MDoctorHomePageActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(near.getId(), home.getStringExtra("client_id"));
	}

	@Test
	public void nearDoctorsLoadTheNextPageOnceATryFailed() throws Exception {
		// 21 doctors at one point make one row more than a page of 20. Each doctorAt call signs in
		// its own doctor.
		for (int i = 0; i < 21; i++)
			doctorAt("45.75", "126.63");
		signIn("1");
		ListView list = nearPage();
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 20));
		// The first request for more fails offline. The second must still ask for page two, so the
		// count passes 20.
		network(false);
		start(list, false);
		network(true);
		start(list, false);
		assertTrue(waitFor(() -> list.getAdapter().getCount() > 20));
	}

	@Test
	public void homePagesAndAsking() throws Exception {
		User doc = signIn("2");
		// The department and hospital are shown joined by one space, as asserted below.
		call(RequestInformation.E_SAVE, null, "token", doc.getToken(), "doctordept", "妇产科", "doctorhospital", "东城区妇幼保健院");
		for (String[] pack : new String[][] { { "包月", "100" }, { "包年", "999" } })
			call(RequestInformation.SAVE_SIGN, null, "token", doc.getToken(), "packtype", pack[0], "fee", pack[1], "content", pack[0] + "随访");
		User mum = signIn("1");

		// 医生主页：资料、两个服务包(点了去支付签约)、私聊
		MDoctorHomePageActivity page = open(new Intent(app(), MDoctorHomePageActivity.class).putExtra("client_id", doc.getId()).putExtra("keytype", "1"));
		View packs = page.findViewById(R.id.m_layout_pack);
		// Six texts mean two packages with three texts each: type, price and content.
		assertTrue(waitFor(() -> texts(packs).size() == 6));
		List<String> shown = texts(page.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.containsAll(List.of("医生主页", doc.getNickname(), "妇产科 东城区妇幼保健院")));
		// The packages are listed 包年 first, although 包月 was saved first.
		assertEquals(List.of("包年", "￥999", "包年随访", "包月", "￥100", "包月随访"), texts(packs));
		((android.view.ViewGroup) packs).getChildAt(1).performClick();
		Intent pay = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(MPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("100", pay.getStringExtra("fee"));
		page.findViewById(R.id.m_button_2).performClick();
		Intent chat = shadowOf(page).getNextStartedActivity();
		assertEquals(ChatSiliaoActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(doc.getId(), chat.getStringExtra("client_id"));

		// 24小时医生：资料来自系统信息，提问进咨询页
		Activity doctor24 = open(new Intent(app(), DoctorHomePage_24hActivity.class).putExtra("client_id", "1"));
		assertTrue(texts(doctor24.getWindow().getDecorView()).contains(SysCache.getSysInfo().getDoctor_nickname()));
		doctor24.findViewById(R.id.button).performClick();
		assertEquals(MConsultActivity.class.getName(), shadowOf(doctor24).getNextStartedActivity().getComponent().getClassName());

		// 妈妈自己的主页：发帖后只有 isNeedFresh 时回来才重新获取
		ActivityController<MMotherHomePageActivity> own = Robolectric.buildActivity(MMotherHomePageActivity.class,
				new Intent(app(), MMotherHomePageActivity.class).putExtra("client_id", mum.getId()).putExtra("keytype", "1")).setup();
		View counts = own.get().findViewById(R.id.m_textview_2);
		assertTrue(waitFor(() -> texts(counts).equals(List.of("帖子 0   粉丝 0"))));
		assertEquals(View.GONE, own.get().findViewById(R.id.m_button_2).getVisibility());
		call(RequestInformation.SAVE_BLOG, null, "token", mum.getToken(), "headline", "帖子", "content", "内容");
		// A plain pause and resume after a blog saved through the API does not refetch, so the
		// count stays 0.
		own.pause().resume();
		waitFor(() -> true);
		assertEquals(List.of("帖子 0   粉丝 0"), texts(counts));
		// The blogs list is opened and its title tapped. Only after that does the next resume
		// refetch, and the count becomes 1.
		own.get().findViewById(R.id.m_button_0).performClick();
		Activity blogs = open(shadowOf(own.get()).getNextStartedActivity());
		blogs.findViewById(R.id.text_title).performClick();
		own.pause().resume();
		assertTrue(waitFor(() -> texts(counts).equals(List.of("帖子 1   粉丝 0"))));
	}

	@Test
	public void blogLikeReplyFavouriteFloorShareAndDelete() throws Exception {
		User doc = signIn("2"), mum = signIn("1");
		// The blog is the doctor's, with one reply 谢谢医生 from the mother. blogRepliedTo leaves the
		// doctor signed in.
		String blog = blogRepliedTo(doc, mum, "谢谢医生");
		// 作者从回复通知打开帖子(ReplyAdapter 的 extras)
		BlogInfoActivity info = open(new Intent(app(), BlogInfoActivity.class).putExtra("blog_id", blog)
				.putExtra("id", notices(doc).getJSONObject(0).getString("id")));
		ListView list = info.findViewById(R.id.listview);
		// Row 0 of the list is the blog body, and the replies follow it.
		assertTrue(waitFor(() -> texts(list).contains("少吃多餐") && texts(list).contains("谢谢医生")));

		// 赞：第二次被拒
		info.findViewById(R.id.e_layout1).performClick();
		assertTrue(waitFor(() -> "点赞成功!".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(List.of("1"), texts(info.findViewById(R.id.e_textview1)));
		info.findViewById(R.id.e_layout1).performClick();
		assertTrue(waitFor(() -> "已经赞过了".equals(ShadowToast.getTextOfLatestToast())));

		// 回复：空的不发，两条回复列出
		info.findViewById(R.id.e_layout2).performClick();
		EditText input = info.findViewById(R.id.edittext);
		// A reply of only spaces counts as empty.
		input.setText("  ");
		info.findViewById(R.id.button).performClick();
		assertEquals("抱歉,输入的内容不得为空", ShadowToast.getTextOfLatestToast());
		for (String text : new String[] { "多吃蔬菜", "注意补铁" }) {
			input.setText(text);
			info.findViewById(R.id.button).performClick();
			assertTrue(waitFor(() -> texts(list).contains(text)));
		}

		// 收藏：第二次被拒
		list.getChildAt(0).findViewById(R.id.t_favorite).performClick();
		assertTrue(waitFor(() -> "已收藏!".equals(ShadowToast.getTextOfLatestToast())));
		list.getChildAt(0).findViewById(R.id.t_favorite).performClick();
		assertTrue(waitFor(() -> "已收藏过,请勿重复收藏!".equals(ShadowToast.getTextOfLatestToast())));

		// 分享：标题、正文和链接交给分享
		info.findViewById(R.id.button_title_right).performClick();
		// Sharing starts a chooser, whose EXTRA_INTENT holds the ACTION_SEND intent.
		Intent share = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared text is the blog content followed directly by the system web root.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("少吃多餐" + SysCache.getSysInfo().getSys_web_root()));

		// 楼层：点第一条回复，空的不发，回复这一楼
		list.getChildAt(1).performClick();
		Intent floor = shadowOf(info).getNextStartedActivityForResult().intent;
		Activity comment = open(floor);
		EditText floorInput = comment.findViewById(R.id.edittext);
		assertEquals("回复" + mum.getNickname() + ":", floorInput.getText().toString());
		floorInput.setText(" ");
		comment.findViewById(R.id.button).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		floorInput.setText("好的");
		comment.findViewById(R.id.button).performClick();
		ListView floors = comment.findViewById(R.id.listview);
		assertTrue(waitFor(() -> texts(floors).toString().contains("好的")));

		// 删一条回复，再删帖：回到列表并要求刷新
		waitFor(() -> true);
		// Row 3 is 注意补铁: the blog is row 0, 谢谢医生 row 1, 多吃蔬菜 row 2.
		list.getChildAt(3).findViewById(R.id.t_delete).performClick();
		confirm();
		assertTrue(waitFor(() -> !texts(list).contains("注意补铁")));
		assertTrue(texts(list).contains("多吃蔬菜"));
		// The delete button in row 0 deletes the whole blog, which finishes the screen.
		list.getChildAt(0).findViewById(R.id.t_delete).performClick();
		confirm();
		assertTrue(waitFor(info::isFinishing));
		assertTrue(shadowOf(info).getResultIntent().getBooleanExtra("needrefresh", false));
		// After deletion the detail call returns status 0.
		assertEquals(0, call(RequestInformation.GET_BLOG_DETAIL, null, "token", doc.getToken(), "blog_id", blog).getInt("status"));

		// 帖子取不到：分享没有内容可分享
		BlogInfoActivity gone = open(new Intent(app(), BlogInfoActivity.class).putExtra("blog_id", blog));
		assertTrue(waitFor(() -> texts(gone.findViewById(R.id.listview)).contains("获取数据失败啦")));
		// Earlier started activities are drained so that the null below refers only to the share
		// click.
		while (shadowOf(gone).getNextStartedActivity() != null)
			;
		gone.findViewById(R.id.button_title_right).performClick();
		assertEquals(null, shadowOf(gone).getNextStartedActivity());
	}

	@Test
	public void floorRepliesPageOnAfterAFailedLoadAndAfterAPost() throws Exception {
		User mum = signIn("1");
		// id reads the new record's id from the response.
		String blog = id(call(RequestInformation.SAVE_BLOG, null, "token", mum.getToken(), "headline", "孕期饮食", "content", "少吃多餐"));
		// keytype "1" makes a top-level reply, a floor. The 40 replies below use keytype "2" with
		// reply_id to reply to that floor.
		String floor = id(call(RequestInformation.SAVE_REPLY, null, "token", mum.getToken(), "blog_id", blog, "keytype", "1", "content", "一楼"));
		for (int i = 100; i < 140; i++)
			call(RequestInformation.SAVE_REPLY, null, "token", mum.getToken(), "blog_id", blog, "keytype", "2", "reply_id", floor, "content", "第" + i + "条");
		Activity comment = open(new Intent(app(), SendCommentActivity.class).putExtra("blog_id", blog).putExtra("reply_id", floor).putExtra("flag", "1"));
		ListView floors = comment.findViewById(R.id.listview);
		// 这一楼和满满一页回复：可以加载更多；没有网络时失败，再加载仍取第二页
		assertTrue(waitFor(() -> floors.getCount() == 21));
		network(false);
		pull(comment, true);
		network(true);
		pull(comment, true);
		// After the failed load and the retry there are 1 + 40 rows.
		assertTrue(waitFor(() -> floors.getCount() == 41));
		// 发一条(落在第三页)：从第一页刷新，再逐页加载到它为止
		((EditText) comment.findViewById(R.id.edittext)).setText("好的");
		comment.findViewById(R.id.button).performClick();
		// Posting reloads from page one. The new reply is the 41st reply, so page three holds only
		// it: 21, then 41, then 42.
		assertTrue(waitFor(() -> floors.getCount() == 21));
		pull(comment, true);
		assertTrue(waitFor(() -> floors.getCount() == 41));
		pull(comment, true);
		assertTrue(waitFor(() -> floors.getCount() == 42));
		pull(comment, true);
		// A third load finds nothing more, and settle lets it finish before the count is checked.
		settle();
		assertEquals(42, floors.getCount());
	}

	@Test
	public void repliesToMe() throws Exception {
		User mum = signIn("1"), doc = signIn("2");
		// The mother owns the blog and the doctor replies three times; the mother is left signed
		// in.
		String blog = blogRepliedTo(mum, doc, "多吃蔬菜", "注意补铁", "适量运动");
		ReplyActivity replies = open(new Intent(app(), ReplyActivity.class));
		ListView list = replies.findViewById(R.id.listview);
		// Row 0 is the newest reply, 适量运动, as its deletion below shows. Notice 0 on the server is
		// the same notice.
		assertTrue(waitFor(() -> texts(list).contains("多吃蔬菜") && texts(list).contains("适量运动")));

		// 点一条：打开帖子，这条通知标为已读
		list.getChildAt(0).performClick();
		Intent open = shadowOf(replies).getNextStartedActivity();
		assertEquals(blog, open.getStringExtra("blog_id"));
		open(open);
		assertTrue(waitFor(() -> "1".equals(notices(mum).optJSONObject(0).optString("lookflag"))));
		assertEquals("0", notices(mum).getJSONObject(1).getString("lookflag"));

		// 删一条，再清空
		list.getChildAt(0).findViewById(R.id.e_imageview).performClick();
		assertTrue(waitFor(() -> !texts(list).contains("适量运动")));
		assertEquals(2, notices(mum).length());
		replies.findViewById(R.id.button_title_right).performClick();
		confirm();
		// An empty notice list shows the single row 暂无数据.
		assertTrue(waitFor(() -> texts(list).equals(List.of("暂无数据"))));
		assertEquals(0, notices(mum).length());

		// 又有 21 条：下拉刷新列出一页，上拉加载第 21 条；再删一条仍从头列出
		for (int i = 100; i <= 120; i++)
			call(RequestInformation.SAVE_REPLY, null, "token", doc.getToken(), "blog_id", blog, "keytype", "1", "content", "第" + i + "条");
		// pull with false refreshes from page one; with true it loads the next page.
		pull(replies, false);
		assertTrue(waitFor(() -> list.getCount() == 20));
		pull(replies, true);
		assertTrue(waitFor(() -> list.getCount() == 21));
		list.getChildAt(0).findViewById(R.id.e_imageview).performClick();
		assertTrue(waitFor(() -> list.getCount() == 20));
	}

	/** A blog 少吃多餐 by the author with the other's replies; the author is the one signed in. */
	private static String blogRepliedTo(User author, User other, String... replies) throws Exception {
		// The new blog's id is read from the first element of infor in the save response.
		String blog = call(RequestInformation.SAVE_BLOG, null, "token", author.getToken(), "headline", "孕期饮食", "content", "少吃多餐")
				.getJSONArray("infor").getJSONObject(0).getString("id");
		for (String text : replies)
			call(RequestInformation.SAVE_REPLY, null, "token", other.getToken(), "blog_id", blog, "keytype", "1", "content", text);
		// The author is cached last, since the other user may have signed in after the author.
		// Screens opened next then act as the author.
		SysCache.setUser(author);
		return blog;
	}

	private static JSONArray notices(User user) {
		try {
			// keytype "2" asks for reply notices. Checked exceptions are rethrown as
			// AssertionError so this can be called inside waitFor's lambdas.
			return call(RequestInformation.GET_NOTICE_LIST, null, "token", user.getToken(), "keytype", "2").getJSONArray("infor");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The waitFor result is ignored; it only gives the work the click started a chance to
		// finish.
		waitFor(() -> true);
	}

	/**
	 * Each call leaves this doctor signed in on the device, so tests sign in a mother after
	 * creating doctors.
	 */
	private User doctorAt(String lat, String lng) throws Exception {
		User doc = signIn("2");
		call(RequestInformation.SAVE_POSITION, null, "token", doc.getToken(), "lat", lat, "lng", lng);
		return doc;
	}

	/** The near page of 找医生, once located and listed. */
	private static ListView nearPage() {
		// A new find screen is built on each call. Pager child 0 is the near page.
		MDoctorActivity find = Robolectric.buildActivity(MDoctorActivity.class).setup().get();
		ViewPager pager = find.findViewById(R.id.viewpager);
		ListView list = pager.getChildAt(0).findViewById(R.id.listview);
		// Waiting for more than one child means real rows have come, not only a single
		// placeholder. The result is not asserted here; callers assert what they need.
		waitFor(() -> list.getAdapter() != null && list.getChildCount() > 1);
		return list;
	}

	/**
	 * Only laid-out children are read, which is why the class asks for a tall screen.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			names.addAll(texts(list.getChildAt(i).findViewById(R.id.m_textview_1)));
		return names;
	}
}
