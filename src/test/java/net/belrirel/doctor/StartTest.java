/*
 * Checks the splash screen's start: it fetches system info, keeps it in SysCache and in
 * SysInfoDBClient, then starts either the guide or the login. Whether the guide shows depends on
 * the "isShowed" preference, which the guide's button sets to "true".
 */
package net.belrirel.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import net.belrirel.doctor.db.SysInfoDBClient;
import net.belrirel.doctor.model.SysCache;

import org.junit.Test;
import org.robolectric.Robolectric;

import xtom.frame.util.XtomSharedPreferencesUtil;

/** The app's start: the splash, the system info, the guide and the way to the login screen. */
public class StartTest extends AppTest {

	@Test
	public void startStoresSystemInfo() {
		Robolectric.buildActivity(LogoActivity.class).setup();
		Intent next = nextStarted();
		assertNotNull("the splash goes on after GET_INIT", next);
		// The root path from GET_INIT is held in SysCache after the splash.
		assertTrue(SysCache.getSysInfo().getSys_root_path().startsWith("http://203.0.113.10/"));
		// The page size is also written to the local database, read back here as 20.
		assertEquals(20, SysInfoDBClient.get(app()).select().getSys_pagesize());
	}

	@Test
	public void firstStartShowsTheGuideThenTheLogin() {
		Robolectric.buildActivity(LogoActivity.class).setup();
		Intent guide = nextStarted();
		assertEquals(ShowActivity.class.getName(), guide.getComponent().getClassName());
		ShowActivity show = open(guide);
		show.findViewById(R.id.button).performClick();
		// Leaving the guide records "isShowed" as "true", which decides the next start.
		assertEquals("true", XtomSharedPreferencesUtil.get(app(), "isShowed"));
		assertEquals(LoginReplaceActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void laterStartGoesStraightToTheLogin() {
		// Presetting the flag makes the splash skip the guide.
		XtomSharedPreferencesUtil.save(app(), "isShowed", "true");
		Robolectric.buildActivity(LogoActivity.class).setup();
		assertEquals(LoginReplaceActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
