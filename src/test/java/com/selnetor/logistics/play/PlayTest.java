/*
 * Robolectric tests drive the trip list, the trips tab, trip detail, payment and my-trips screens
 * against a shared in-process server whose JSON arrays (users, play_joins, pay_records, ad_points,
 * charges) they read and edit. Each test logs in, starts a screen, then waits with waitFor or
 * settle for the answers to arrive. Started activities are followed by hand with follow,
 * waitForStart or getNextStartedActivity. keepPoints snapshots the points and array sizes before
 * each test, and restore puts them back afterwards. Every read or edit of the server's arrays
 * holds the server's monitor.
 */
package com.selnetor.logistics.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.pingplusplus.android.PaymentActivity;
import com.selnetor.logistics.AppTest;
import com.selnetor.logistics.R;
import com.selnetor.logistics.homepage.ChildViewPager;
import com.selnetor.logistics.homepage.HomePageWebViewDetailActivity;
import com.selnetor.logistics.util.Constants;
import com.selnetor.logistics.util.Utils;
import com.selnetor.logistics.view.TextDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;


import standin.StandInServer;

/** Issue 5, jobs 1-4: browse trips and their banner, open a trip and sign up, pay for it, my trips. */
public class PlayTest extends AppTest {
	/**
	 * The user_point strings as they stood before the test; restore writes them back unchanged.
	 */
	private String ownerPoints, visitorPoints;

	/**
	 * Array sizes before the test. restore cuts each array back to this length, so it relies on
	 * the tests only appending to pay_records and ad_points.
	 */
	private int payments, adPoints;

	/** The accounts' points, ad points and payments go back as they were, for the other areas' tests. */
	@Before
	public void keepPoints() {
		// account takes the server lock itself, so these reads need no block of their own.
		ownerPoints = StandInServer.str(account(OWNER_MOBILE), "user_point");
		visitorPoints = StandInServer.str(account(VISITOR_MOBILE), "user_point");
		payments = server.array("pay_records").size();
		adPoints = server.array("ad_points").size();
	}

	/**
	 * restore writes through the objects that account returns, so those must be the users array's
	 * own elements; addProperty replaces the existing user_point value.
	 */
	@After
	public void restore() {
		account(OWNER_MOBILE).addProperty("user_point", ownerPoints);
		account(VISITOR_MOBILE).addProperty("user_point", visitorPoints);
		synchronized (server) {
			// This removes at the fixed index each time, which drops the first appended record
			// until the length matches again. Example: with payments = 3 and two records added,
			// size 5 becomes 4 and then 3.
			while (server.array("pay_records").size() > payments) {
				server.array("pay_records").remove(payments);
			}
			while (server.array("ad_points").size() > adPoints) {
				server.array("ad_points").remove(adPoints);
			}
		}
		// Puts PaymentActivity back to answering unpaid, so the paid answer set in paysForTrip
		// cannot make a later test's payment succeed.
		PaymentActivity.setAnswerPaid(false);
	}

	/** Logs in, leaving no started screen behind for the steps that follow. */
	static void login(String mobile) {
		Activity login = loginAs(mobile, PASSWORD);
		// The empty body is meant: each call pops one queued intent, and the loop ends when none
		// are left. This way later follow and getNextStartedActivity calls see only what the
		// test's own steps started.
		while (shadowOf(login).getNextStartedActivity() != null) {
		}
	}

	/**
	 * Returns the user whose mobile matches, as found by StandInServer.find in the users array.
	 */
	static JsonObject account(String mobile) {
		synchronized (server) {
			return StandInServer.find(server.array("users"), "mobile", mobile);
		}
	}

	static int rows(ListView list) {
		// Returns 0 while no adapter is set, so waitFor can poll before the first list answer has
		// arrived.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	static String rowTitle(ListView list, int i) {
		// The row is built through the adapter with no recycled view, so its title can be read
		// even when the row is not laid out on screen. i is a position in the list, so callers add
		// getHeaderViewsCount when the list has headers.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.play_list_item_title_tv)).getText()
				.toString();
	}

	/** A tap on the banner: down and up at one spot. */
	static void tapBanner(ChildViewPager pager) {
		// Both events share one down time and one spot (20, 20), and the up comes 50 ms later, so
		// the pager takes them as a tap rather than a swipe.
		long now = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, 20, 0));
	}

	static PlayListActivity tripList() {
		PlayListActivity list = start(PlayListActivity.class);
		// The first page holds ten trips, so a count of exactly 10 means the first answer has been
		// shown.
		waitFor(() -> rows((ListView) list.findViewById(R.id.play_list)) == 10);
		return list;
	}

	static PlayDetailPayActivity openTrip(PlayListActivity list, int row) {
		ListView rows = (ListView) list.findViewById(R.id.play_list);
		// The trip list has no header here, so the position is the trip's index.
		rows.performItemClick(null, row, 0);
		PlayDetailPayActivity detail = follow(list, PlayDetailPayActivity.class);
		// The name field is empty until the trip's details have come back.
		waitFor(() -> text(detail, R.id.play_detail_pay_name_tv).length() > 0);
		return detail;
	}

	/** Carries the payment the screen started through the billing stand-in and its answer back. */
	public static void payThroughBilling(Activity screen) {
		// The screen must have started PaymentActivity; that request intent is then reused to
		// start it here.
		Intent request = waitForStart(screen);
		assertEquals(PaymentActivity.class.getName(), request.getComponent().getClassName());
		PaymentActivity billing = start(PaymentActivity.class, request);
		// Feeding back the result code and intent that PaymentActivity set runs the screen's
		// result handling. settle then lets the dialog and any follow-up requests run.
		shadowOf(screen).receiveResult(request, shadowOf(billing).getResultCode(), shadowOf(billing).getResultIntent());
		settle();
	}

	public static String resultDialog() {
		// The payment result shows up as the message of the newest alert dialog.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The trips tab shown in the host, once its first ten trips are listed. */
	static PlayListFragment tripTab(FragmentActivity host) {
		PlayListFragment tab = new PlayListFragment();
		// The tab is marked as shown to the user before it is added.
		tab.setUserVisibleHint(true);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commit();
		settle();
		// play_list stays null until the fragment's view is inflated, so that is checked before
		// the rows are counted.
		waitFor(() -> host.findViewById(R.id.play_list) != null && rows((ListView) host.findViewById(R.id.play_list)) == 10);
		return tab;
	}

	/** Reloads the trips while the server refuses them (expired token): the refresh ends with the code's message. */
	static void refusedReload(Activity screen) {
		PullToRefreshScrollView scroll = (PullToRefreshScrollView) screen.findViewById(R.id.play_scroll_views);
		// The PLAY_LIST route answers EXPIRED_TOKEN while the block runs.
		answering(Constants.PLAY_LIST, EXPIRED_TOKEN, () -> {
			scroll.setRefreshing();
			// The toast must be exactly the message that Utils.getcontentByCode gives for
			// TOKEN_INVALID.
			waitFor(() -> Utils.getcontentByCode(screen, StandInServer.TOKEN_INVALID).equals(toast()));
		});
		// Even though the answer was refused, the pull-to-refresh must have stopped spinning.
		assertFalse(scroll.isRefreshing());
	}

	/** Job 1, the home tab: trips and the position-3 banner load; a banner tap opens its page and earns points. */
	@Test
	public void homeTabShowsTripsAndBannerOpensAd() {
		// The visitor logs in, so the banner's points are checked against visitorPoints.
		login(VISITOR_MOBILE);
		// A bare FragmentActivity hosts the tab on its own, without the app's home screen.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		PlayListFragment tab = tripTab(host);
		ChildViewPager banner = (ChildViewPager) host.findViewById(R.id.play_list_pager);
		waitFor(() -> banner.getAdapter() != null);
		// Two banner pages, matched by two indicator children in play_list_viewGroup.
		assertEquals(2, banner.getAdapter().getCount());
		assertEquals(2, ((ViewGroup) host.findViewById(R.id.play_list_viewGroup)).getChildCount());
		assertEquals("千岛湖两日游", rowTitle((ListView) host.findViewById(R.id.play_list), 0));

		// Page 0 is shown without animation so the tap lands on it.
		banner.setCurrentItem(0, false);
		tapBanner(banner);
		HomePageWebViewDetailActivity ad = follow(host, HomePageWebViewDetailActivity.class);
		assertEquals("千岛湖两日游报名中", text(ad, R.id.txt_title));
		assertEquals(server.base() + "/ad/page?ad_id=5",
				shadowOf((WebView) ad.findViewById(R.id.homepage_detail_wv)).getLastLoadedUrl());
		// The points must rise by 10 over the snapshot, for example "40" becoming "50"; parseInt
		// needs the stored value to be numeric.
		waitFor(() -> StandInServer.str(account(VISITOR_MOBILE), "user_point")
				.equals(String.valueOf(Integer.parseInt(visitorPoints) + 10)));
		// Stops the tab's banner scheduler so it does not keep running after the test.
		tab.scheduledExecutorService.shutdownNow();
	}

	/** Job 1, the trip list screen: ten trips, then the rest on "more", also after a refused reload and a failed "more"; an empty page keeps them. */
	@Test
	public void tripListPagesOnMore() {
		login(OWNER_MOBILE);
		PlayListActivity list = tripList();
		ListView rows = (ListView) list.findViewById(R.id.play_list);
		// The refused reload comes first, so the "more" paging is checked after a failure.
		refusedReload(list);
		// A "more" while the network is down is only allowed to run; the next "more" must still
		// load the second page.
		answering(Constants.PLAY_LIST, NETWORK_DOWN, () -> {
			click(list, R.id.play_list_ad_more_tv);
			settle();
		});
		click(list, R.id.play_list_ad_more_tv);
		// The second page adds two trips, making 12, with the last at index 11.
		waitFor(() -> rows(rows) == 12);
		assertEquals("中秋游园会", rowTitle(rows, 11));
		// The third page comes back empty, and the count must stay at 12.
		click(list, R.id.play_list_ad_more_tv);
		settle();
		assertEquals(12, rows(rows));
	}

	/** The trips tab: a refused reload ends its refresh, a failed or refused page is asked for again; leaving stops the banner and drops late answers. */
	@Test
	public void tripTabRecoversAndStopsWithItsScreen() {
		login(OWNER_MOBILE);
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		PlayListFragment tab = tripTab(host.get());
		PullToRefreshScrollView scroll = (PullToRefreshScrollView) host.get().findViewById(R.id.play_scroll_views);
		refusedReload(host.get());
		// This waits until the scheduler exists, so the final isShutdown check looks at a real
		// executor.
		waitFor(() -> tab.scheduledExecutorService != null);
		// Each failing route answers one pull-up in turn: first the network failure, then the
		// expired token.
		for (StandInServer.Route failing : new StandInServer.Route[] { NETWORK_DOWN, EXPIRED_TOKEN }) {
			answeringAfter(Constants.PLAY_LIST, failing, () -> pullUp(scroll));
		}
		// A normal pull-up then loads the second page, bringing the count to 12.
		pullUp(scroll);
		waitFor(() -> rows((ListView) host.get().findViewById(R.id.play_list)) == 12);

		// The banner request fails while the screen is paused, stopped and destroyed. That late
		// answer must not touch the torn-down tab.
		answeringAfter(Constants.HOMEPAGE_IMAGE, NETWORK_DOWN, () -> {
			scroll.setRefreshing();
			host.pause().stop().destroy();
		});
		// Destroying the host must have shut the banner scheduler down.
		assertTrue(tab.scheduledExecutorService.isShutdown());
	}

	/** Job 2: a trip's detail and gallery, dialling its contact, and signing up through the sign-up button. */
	@Test
	public void tripDetailDialsAndSignsUp() {
		login(OWNER_MOBILE);
		// Row 0 is the trip whose contact, intro and two-image gallery are checked below.
		PlayDetailPayActivity detail = openTrip(tripList(), 0);
		assertEquals("千岛湖两日游", text(detail, R.id.play_detail_pay_name_tv));
		assertEquals("刘导:  13600000021", text(detail, R.id.play_detail_pay_phone_tv));
		assertTrue(text(detail, R.id.play_detail_pay_intro_tv).startsWith("集合时间：周六早上7点\n集合地点"));
		assertEquals(2, ((ViewGroup) detail.findViewById(R.id.viewGroup)).getChildCount());

		click(detail, R.id.play_detail_call_bt);
		// The call button starts a dial intent with a tel: URI for the shown number and does not
		// place the call.
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13600000021", dial.getDataString());

		click(detail, R.id.play_detail_pay_bt);
		waitFor(() -> "报名成功".equals(toast()));
		// Signing up leaves a play_joins record for trip 301 and the owner.
		assertNotNull(join("301"));
		// After signing up, the screen moves on to choosing a payment.
		assertEquals(ChoosePayActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	/** Job 3: paying a trip with Alipay answers unpaid; with the stand-in set to paid, WeChat pays and it is recorded. */
	@Test
	public void paysForTrip() {
		login(OWNER_MOBILE);
		// Row 3 is the trip priced at 45.00.
		PlayDetailPayActivity detail = openTrip(tripList(), 3);
		click(detail, R.id.play_detail_pay_bt);
		ChoosePayActivity choose = follow(detail, ChoosePayActivity.class);
		assertEquals("灵隐寺一日游", text(choose, R.id.choose_pay_name_tv));
		assertEquals("￥45.00", text(choose, R.id.choose_pay_amount_tv));

		click(choose, R.id.choose_pay_bt);
		payThroughBilling(choose);
		// restore left PaymentActivity answering unpaid, so the first payment fails.
		assertTrue(resultDialog().startsWith("fail\nunpaid"));
		// The sign-up record exists, but is_pay stays "0" after the failed payment.
		waitFor(() -> join("304") != null);
		assertEquals("0", StandInServer.str(join("304"), "is_pay"));

		PaymentActivity.setAnswerPaid(true);
		click(choose, R.id.choose_pay_wechat_rb);
		click(choose, R.id.choose_pay_bt);
		payThroughBilling(choose);
		assertEquals("success", resultDialog());
		// Only the paid answer flips is_pay to "1".
		waitFor(() -> "1".equals(StandInServer.str(join("304"), "is_pay")));
		JsonObject record = lastPayment();
		assertEquals("灵隐寺一日游", StandInServer.str(record, "pay_name"));
		assertEquals("2", StandInServer.str(record, "pay_type"));
		// The pay record holds the amount as a two-decimal string, while the charge holds whole
		// hundredths: 45.00 × 100 = 4500.
		assertEquals("45.00", StandInServer.str(record, "amount"));
		assertEquals("wx", StandInServer.str(lastCharge(), "channel"));
		assertEquals(4500, lastCharge().get("amount").getAsInt());
	}

	/** Job 4: my trips from the list's "查看记录"; a row opens the trip. A visitor is asked to register instead. */
	@Test
	public void myTripsFromTripList() {
		login(OWNER_MOBILE);
		// The sign-up for trip 312 is added only when it is missing, so reruns do not duplicate
		// it. restore does not remove play_joins, so it stays after the test.
		synchronized (server) {
			if (join("312") == null) {
				JsonObject signUp = new JsonObject();
				signUp.addProperty("play_id", "312");
				signUp.addProperty("mobile", OWNER_MOBILE);
				signUp.addProperty("is_pay", "0");
				signUp.addProperty("create_time", StandInServer.now());
				server.array("play_joins").add(signUp);
			}
		}
		PlayListActivity list = tripList();
		// The title's right button opens my trips.
		click(list, R.id.btn_title_right_txt);
		MyPlayListActivity mine = follow(list, MyPlayListActivity.class);
		ListView rows = ((PullToRefreshListView) mine.findViewById(R.id.my_play_list))
				.getRefreshableView();
		// The count includes the pull-to-refresh header and footer, so this waits for at least one
		// data row.
		waitFor(() -> rows(rows) > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
		// The first data row comes right after the headers.
		assertEquals("中秋游园会", rowTitle(rows, rows.getHeaderViewsCount()));
		rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
		PlayDetailPayActivity detail = follow(mine, PlayDetailPayActivity.class);
		waitFor(() -> "中秋游园会".equals(text(detail, R.id.play_detail_pay_name_tv)));

		// Logging in again also clears any intents still queued from the owner's steps.
		login(VISITOR_MOBILE);
		PlayListActivity visitorList = tripList();
		click(visitorList, R.id.btn_title_right_txt);
		// Instead of my trips, the visitor gets a TextDialog.
		assertTrue(dialog() instanceof TextDialog);
		((ListView) visitorList.findViewById(R.id.play_list)).performItemClick(null, 0, 0);
		// For the visitor, tapping a trip row starts nothing.
		assertNull(shadowOf(visitorList).getNextStartedActivity());
	}

	/** A trip without a phone hides the contact row; a trip without images hides the gallery. */
	@Test
	public void tripWithoutPhoneOrImagesHidesThem() {
		login(OWNER_MOBILE);
		// Row 2 is the trip with neither a phone nor images.
		PlayDetailPayActivity detail = openTrip(tripList(), 2);
		assertEquals(android.view.View.GONE, detail.findViewById(R.id.play_detail_pay_phone_rl).getVisibility());
		assertEquals(android.view.View.GONE, detail.findViewById(R.id.play_detail_image_rl).getVisibility());
	}

	/**
	 * Returns the owner's first sign-up for the trip, or null when there is none; other users'
	 * sign-ups are never matched.
	 */
	static JsonObject join(String playId) {
		synchronized (server) {
			for (JsonElement e : server.array("play_joins")) {
				JsonObject join = e.getAsJsonObject();
				if (StandInServer.str(join, "play_id").equals(playId) && StandInServer.str(join, "mobile").equals(OWNER_MOBILE)) {
					return join;
				}
			}
			return null;
		}
	}

	/**
	 * Returns the last appended pay record. On an empty array, get(-1) throws an
	 * IndexOutOfBoundsException.
	 */
	static JsonObject lastPayment() {
		synchronized (server) {
			JsonArray records = server.array("pay_records");
			return records.get(records.size() - 1).getAsJsonObject();
		}
	}

	/**
	 * Returns the newest charge, read the same way as lastPayment.
	 */
	static JsonObject lastCharge() {
		synchronized (server) {
			JsonArray charges = server.array("charges");
			return charges.get(charges.size() - 1).getAsJsonObject();
		}
	}
}
