/*
 * Checks the benefits list in both of its hosts: an AffordableListFragment added to a plain
 * FragmentActivity, standing for the home tab, and AffordableListActivity on its own. Every test
 * logs in first, because owners and visitors are treated differently. Failed loads are produced
 * with answering, and afterwards the list must still be able to load. Destroying the home must
 * shut the banner's executor, and answers that arrive late must do nothing.
 */
package com.selnetor.logistics.affordable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selnetor.logistics.R;
import com.selnetor.logistics.homepage.ChildViewPager;
import com.selnetor.logistics.homepage.HomePageWebViewDetailActivity;
import com.selnetor.logistics.util.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicBoolean;

/** Issue 6, job 1: the benefits under their banner, page by page; visitors are asked to register as owners. */
public class AffordableListTest extends BenefitTestBase {

	/** Opens the benefits tab on a home screen; its loads start. */
	private static AffordableListFragment homeTab(FragmentActivity home) {
		AffordableListFragment tab = new AffordableListFragment();
		// The fragment goes into the activity's content view; executePendingTransactions attaches
		// it now instead of on a later loop.
		home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commit();
		home.getSupportFragmentManager().executePendingTransactions();
		// Setting the visible hint is what starts the tab's loads here.
		tab.setUserVisibleHint(true);
		return tab;
	}

	/** A pull-down that fails or is refused ends; a next page that fails comes on the next pull-up. */
	private static void pagesThroughFailures(Activity screen) {
		PullToRefreshScrollView scroll = (PullToRefreshScrollView) screen.findViewById(R.id.affordable_scroll_views);
		ListView list = (ListView) screen.findViewById(R.id.affordable_list);
		// 10 rows is the first page.
		waitFor(() -> count(list) == 10);
		pullDownThroughFailures(Constants.BENEFIT_LIST, scroll);
		answering(Constants.BENEFIT_LIST, NETWORK_DOWN, () -> {
			// A tap on more while the list request fails; waitLoaded lets the failed load end
			// before the list is paged again.
			screen.findViewById(R.id.affordable_list_ad_more_tv).performClick();
			waitLoaded();
		});
		pullUp(scroll);
		// The page that failed now loads: 10 rows plus the 3 that come next make 13.
		waitFor(() -> count(list) == 13);
	}

	/** The home's benefits tab: banner of position 2, ten benefits, the next page, a tap on the banner. */
	@Test
	public void browsesBenefitsUnderTheBannerOnTheHomeTab() {
		logIn(OWNER_MOBILE);
		FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		homeTab(home);

		ListView list = (ListView) home.findViewById(R.id.affordable_list);
		ViewGroup dots = (ViewGroup) home.findViewById(R.id.affordable_list_viewGroup);
		// There is one dot per banner page, so 2 dots agree with the pager's 2 pages.
		waitFor(() -> count(list) == 10 && dots.getChildCount() == 2);
		ChildViewPager banner = (ChildViewPager) home.findViewById(R.id.affordable_list_pager);
		assertEquals(2, banner.getAdapter().getCount());
		View wash = row(list, 0);
		assertEquals("免费精洗一次", rowText(wash, R.id.affordable_list_item_name_tv));
		assertEquals("￥58", rowText(wash, R.id.affordable_list_item_monty_tv));
		assertEquals("马上参与", rowText(wash, R.id.affordable_list_item_join_bt));
		assertTrue(rowText(wash, R.id.affordable_list_item_time_tv).matches("还有\\d+天\\d+小时\\d+分结束"));
		assertEquals("马上去摇", rowText(row(list, find(list, ROW_NAME, "拿铁咖啡一杯")), R.id.affordable_list_item_join_bt));
		assertEquals("已抢光", rowText(row(list, find(list, ROW_NAME, "进口水果篮")), R.id.affordable_list_item_join_bt));
		assertEquals("已过期", rowText(row(list, find(list, ROW_NAME, "理发八折券")), R.id.affordable_list_item_time_tv));

		// the "more" text brings the next page below, then there is no more
		TextView more = (TextView) home.findViewById(R.id.affordable_list_ad_more_tv);
		assertTrue(shown(more));
		more.performClick();
		waitFor(() -> count(list) > 10);
		assertEquals("全麦面包券", rowText(row(list, count(list) - 1), ROW_NAME));
		int all = count(list);
		// A second tap finds no further page: the loading dialog shows and closes, and the row
		// count stays the same.
		more.performClick();
		Dialog loading = dialog();
		waitFor(() -> !loading.isShowing());
		assertEquals(all, count(list));

		// a tap on the banner opens its ad
		long t = SystemClock.uptimeMillis();
		// A DOWN and an UP at the same point, 50 ms apart, count as a tap on the pager.
		banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
		Intent ad = shadowOf(home).getNextStartedActivity();
		assertEquals(HomePageWebViewDetailActivity.class.getName(), ad.getComponent().getClassName());
		String[] ads = { "超市满百减二十", "免费体检福利" };
		// The banner may have turned by itself, so the expected name and ad_id come from the
		// current item: item 0 is ad_id 3, item 1 is ad_id 4.
		assertEquals(ads[banner.getCurrentItem()], ad.getStringExtra("ad_name"));
		assertTrue(ad.getStringExtra("url").endsWith("/ad/page?ad_id=" + (3 + banner.getCurrentItem())));
	}

	/** The tab and the standalone list go on after failed loads. */
	@Test
	public void pagesOnAfterFailedLoads() {
		logIn(OWNER_MOBILE);
		FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		homeTab(home);
		pagesThroughFailures(home);
		pagesThroughFailures(start(AffordableListActivity.class));
	}

	/** Leaving the home stops the banner's turning, and answers that come after do nothing. */
	@Test
	public void leavingTheHomeStopsTheTab() {
		logIn(OWNER_MOBILE);
		ActivityController<FragmentActivity> home = Robolectric.buildActivity(FragmentActivity.class).setup();
		AffordableListFragment tab = homeTab(home.get());
		ViewGroup dots = (ViewGroup) home.get().findViewById(R.id.affordable_list_viewGroup);
		waitFor(() -> dots.getChildCount() == 2);
		// This executor turns the banner; it must keep running until the host is destroyed.
		assertFalse(tab.scheduledExecutorService.isShutdown());
		home.destroy();
		assertTrue(tab.scheduledExecutorService.isShutdown());

		// A second home is destroyed right after its tab starts loading; the image request then
		// fails, and settle runs whatever that answer posted, so a late answer that touched the
		// gone tab would show here.
		AtomicBoolean asked = new AtomicBoolean();
		answering(Constants.HOMEPAGE_IMAGE, request -> {
			asked.set(true);
			return NETWORK_DOWN.handle(request);
		}, () -> {
			ActivityController<FragmentActivity> left = Robolectric.buildActivity(FragmentActivity.class).setup();
			homeTab(left.get());
			left.destroy();
			waitFor(asked::get);
			settle();
		});
	}

	/** The standalone list: a visitor who taps a benefit or "我的福利" is asked to register as owner. */
	@Test
	public void asksAVisitorToRegisterAsOwner() {
		logIn(VISITOR_MOBILE);
		AffordableListActivity screen = start(AffordableListActivity.class);
		assertEquals("免费福利", text(screen, R.id.txt_title));
		ListView list = (ListView) screen.findViewById(R.id.affordable_list);
		waitFor(() -> count(list) == 10);

		// A visitor's tap opens the owner-only dialog and starts no screen.
		tapRow(list, 0);
		assertEquals("该功能仅对业主开放，是否注册成为业主？",
				((TextView) dialog().findViewById(R.id.tdialog_str)).getText().toString());
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
		dialog().dismiss();

		click(screen, R.id.btn_title_right_txt);
		assertTrue(dialog().isShowing());
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
		// Runs whatever the dismiss and the click posted before the test ends.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
