/*
 * Checks the home screen after a real login through the loading screen. It covers the title's
 * search and message badge, the four bottom tabs, leaving with two backs, the ad banner and the
 * points it earns, the entry buttons, and the update check on opening. home() is the shared way
 * in; the helpers read the next started activity, a view's visibility, a list's item count, and
 * whether the update dialog is up. Tests that change server data put it back in finally, so later
 * tests see the fixtures unchanged.
 */
package com.selnetor.logistics.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selnetor.logistics.AppTest;
import com.selnetor.logistics.R;
import com.selnetor.logistics.callservice.CallServiceHomeActivity;
import com.selnetor.logistics.homepage.ChildViewPager;
import com.selnetor.logistics.homepage.HomePageWebViewDetailActivity;
import com.selnetor.logistics.messagecenter.MessageCenterListActivity;
import com.selnetor.logistics.my.owner.ServiceRecordActivity;
import com.selnetor.logistics.notification.NotificationTabHomeActivity;
import com.selnetor.logistics.onlinepay.OnlinePayHomeActivity;
import com.selnetor.logistics.research.ResearchListActivity;
import com.selnetor.logistics.search.SearchActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

public class HomeActivityTest extends AppTest {

	/** Logs in and follows the loading screen to the home it opens. */
	private static HomeActivity home() {
		LoadingActivity loading = follow(loginAs(OWNER_MOBILE, PASSWORD), LoadingActivity.class);
		// The loading screen must start the home and finish itself.
		Intent next = waitForStart(loading);
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(loading.isFinishing());
		// The home is started with the loading screen's own intent, so any extras it set carry
		// over.
		return start(HomeActivity.class, next);
	}

	private static String started(Activity from) {
		// Each call takes the next started intent, so it checks the activity started since the
		// previous call.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	private static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).isShown();
	}

	private static int count(Activity activity, int listId) {
		ListView list = (ListView) activity.findViewById(listId);
		// A list with no adapter yet counts as zero, so waits on the count can start before the
		// list loads.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/** Whether the update dialog is showing. */
	private static boolean offered() {
		// Scans every dialog shown so far and matches the update dialog by its title, skipping any
		// that are no longer showing.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			if (shown instanceof AlertDialog && shown.isShowing()
					&& "发现新版本".equals(String.valueOf(shadowOf((AlertDialog) shown).getTitle()))) {
				return true;
			}
		}
		return false;
	}

	/** Job 1: the title's search and messages with the unread count, the four tabs, two backs to leave. */
	@Test
	public void titleTabsAndBack() {
		HomeActivity home = home();

		// the badge counts the owner's messages neither read nor deleted
		int unread = 0;
		for (JsonElement e : server.array("messages")) {
			JsonObject m = e.getAsJsonObject();
			String to = StandInServer.str(m, "user_id");
			if ((to.isEmpty() || to.equals("101")) && !m.get("read_by").toString().contains("\"101\"")
					&& !m.get("deleted_by").toString().contains("\"101\"")) {
				unread++;
			}
		}
		String badge = String.valueOf(unread);
		// The badge must be visible and must show exactly that count.
		waitFor(() -> shown(home, R.id.title_right_tv) && text(home, R.id.title_right_tv).equals(badge));

		click(home, R.id.title_search_rl);
		assertEquals(SearchActivity.class.getName(), started(home));
		click(home, R.id.title_msg_iv);
		assertEquals(MessageCenterListActivity.class.getName(), started(home));

		// benefits and trips load their lists once shown; the home page is hidden meanwhile
		click(home, R.id.home_tab_affordable_tv);
		waitFor(() -> count(home, R.id.affordable_list) > 0);
		assertFalse(shown(home, R.id.home_page_sv));
		click(home, R.id.home_tab_play_tv);
		waitFor(() -> count(home, R.id.play_list) > 0);
		assertFalse(shown(home, R.id.affordable_list));

		// my centre has its own title
		click(home, R.id.home_tab_mycenter_tv);
		settle();
		assertEquals(OWNER_MOBILE, text(home, R.id.my_center_tel_tv));
		assertTrue(shown(home, R.id.txt_title_mycenter));
		assertFalse(shown(home, R.id.title_search_rl));
		click(home, R.id.home_tab_home_tv);
		settle();
		assertTrue(shown(home, R.id.home_page_sv));
		assertTrue(shown(home, R.id.title_search_rl));
		assertFalse(shown(home, R.id.txt_title_mycenter));
		assertFalse(shown(home, R.id.my_center_tel_tv));

		// The first back only warns with a toast and keeps the home open; the second finishes it.
		home.onBackPressed();
		assertEquals("再按一次退出程序", toast());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	/** Job 2: the home banner of position 1 opens the ad, which earns its points; the entries open their screens. */
	@Test
	public void bannerAndEntries() {
		// The owner's points and the ad_points count are saved so finally can restore them for
		// later tests.
		JsonObject owner = StandInServer.find(server.array("users"), "mobile", OWNER_MOBILE);
		String points = StandInServer.str(owner, "user_point");
		int given = server.array("ad_points").size();
		try {
			HomeActivity home = home();
			ChildViewPager banner = (ChildViewPager) home.findViewById(R.id.home_page_pager);
			waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 2);
			long t = SystemClock.uptimeMillis();
			// A down and an up 50 ms apart at the same point form a tap, which opens the banner at
			// the current page.
			banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
			banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
			Intent ad = shadowOf(home).getNextStartedActivity();
			assertEquals(HomePageWebViewDetailActivity.class.getName(), ad.getComponent().getClassName());
			assertEquals("社区便民服务上线", ad.getStringExtra("ad_name"));
			assertEquals("1", ad.getStringExtra("ad_id"));
			assertEquals("1", ad.getStringExtra("position_id"));
			assertEquals(server.base() + "/ad/page?ad_id=1", ad.getStringExtra("url"));
			start(HomePageWebViewDetailActivity.class, ad);
			// Opening the ad adds one ad_points entry and 5 points to the owner, so 100 points
			// would become 105.
			waitFor(() -> server.array("ad_points").size() == given + 1);
			assertEquals(String.valueOf(Integer.parseInt(points) + 5), StandInServer.str(owner, "user_point"));

			click(home, R.id.home_page_callservice_tv);
			assertEquals(CallServiceHomeActivity.class.getName(), started(home));
			click(home, R.id.home_page_onlinepay_tv);
			assertEquals(OnlinePayHomeActivity.class.getName(), started(home));
			click(home, R.id.home_page_notification_tv);
			assertEquals(NotificationTabHomeActivity.class.getName(), started(home));
			click(home, R.id.home_page_research_tv);
			assertEquals(ResearchListActivity.class.getName(), started(home));
			click(home, R.id.home_page_service_record_tv);
			assertEquals(ServiceRecordActivity.class.getName(), started(home));
		} finally {
			owner.addProperty("user_point", points);
			// Removes entries from index given onward, keeping only those that existed before the
			// test.
			while (server.array("ad_points").size() > given) {
				server.array("ad_points").remove(given);
			}
		}
	}

	/** Job 3: opening the home checks for an update; a newer one is offered, otherwise nothing is said. */
	@Test
	public void checksForUpdateOnOpening() {
		JsonObject version = server.data.getAsJsonObject("version");
		String newest = StandInServer.str(version, "version_id");
		// Server version 2 must count as newer than the app, so the dialog is offered; version 1
		// must not.
		version.addProperty("version_id", "2");
		try {
			home();
			waitFor(() -> offered());
			// The dialog and toast records are reset, so the second check cannot see the first
			// opening's dialog.
			ShadowDialog.reset();
			ShadowToast.reset();

			version.addProperty("version_id", "1");
			HomeActivity home = home();
			waitFor(() -> ((ChildViewPager) home.findViewById(R.id.home_page_pager)).getAdapter() != null);
			// Waiting for the banner and then settling gives the update check time to answer
			// before asserting that nothing appeared.
			settle();
			assertFalse(offered());
			assertFalse("当前已是最新版本".equals(toast()));
		} finally {
			version.addProperty("version_id", newest);
		}
	}
}
