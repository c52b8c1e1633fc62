/*
 * Checks the notice tabs: events, service and pay notices, loaded ten to a page, with unread
 * marks. It also covers how a refresh recovers from an expired token or a lost network, that each
 * page keeps its kind when the screen is recreated, signing up for an event, and going to payment
 * from a pay notice. open taps a row, takes the detail request the tab started for a result and
 * starts the detail from it by hand. After the detail closes, the tests pass its result back with
 * receiveResult so the list can refresh its marks.
 */
package com.selnetor.logistics.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnetor.logistics.AppTest;
import com.selnetor.logistics.R;
import com.selnetor.logistics.onlinepay.OnlinePayHomeActivity;
import com.selnetor.logistics.util.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import standin.StandInServer;

/** Issue 7, jobs 1 and 2: notices by kind with paging and read marks; signing up; paying from a pay notice. */
public class NotificationTest extends AppTest {

	private static PullToRefreshListView loadedPage(NotificationTabHomeActivity tab, int page, int rows) {
		PullToRefreshListView list = Lists.page(tab, R.id.notification_tab_home_vPager, page, R.id.maintancelist);
		// Waits for exactly that many rows, since the page loads from the server asynchronously.
		waitFor(() -> Lists.rows(list).size() == rows);
		return list;
	}

	/** Opens the notice at row index; the list's screen started it for a result. */
	private static EventNotifyDetailActivity open(NotificationTabHomeActivity tab, PullToRefreshListView list, int index,
			ShadowActivity.IntentForResult[] request) {
		Lists.tap(list, index);
		// The popped request is kept in the caller's array so its result can be fed back to the
		// tab later.
		request[0] = shadowOf(tab).getNextStartedActivityForResult();
		return start(EventNotifyDetailActivity.class, request[0].intent);
	}

	/** Job 1: three kinds in tabs, ten a page, unread marked; an opened notice counts as read. */
	@Test
	public void readsNoticesByKindWithPaging() {
		loginAs(OWNER_MOBILE, PASSWORD);
		NotificationTabHomeActivity tab = start(NotificationTabHomeActivity.class);
		assertEquals("通知", text(tab, R.id.txt_title));
		PullToRefreshListView events = loadedPage(tab, 0, 10);
		assertEquals("春节联欢晚会报名", Lists.texts(events, R.id.notification_list_item_title_tv).get(0));
		assertTrue(Lists.shown(Lists.rows(events).get(0), R.id.notification_list_item_notread_iv));
		// The first page holds ten notices, so pulling up loads the next page; eleven rows means
		// it added one.
		pullUp(events);
		waitFor(() -> Lists.rows(events).size() == 11);
		assertEquals("周末电影放映", Lists.texts(events, R.id.notification_list_item_title_tv).get(10));

		// the service notices' label shows its own page (the pay notices are listed with them)
		click(tab, R.id.notification_tab_home_service_notify_tv);
		// Page index 2 of the pager is the service notices, which also list the pay notices.
		PullToRefreshListView service = loadedPage(tab, 2, 4);
		assertEquals(tab.getResources().getColor(R.color.title_color),
				((TextView) tab.findViewById(R.id.notification_tab_home_service_notify_tv)).getCurrentTextColor());
		assertEquals(Arrays.asList("1月物业费缴费通知", "停车费续费提醒", "家电清洗服务上线", "快递代收点搬迁"),
				Lists.texts(service, R.id.notification_list_item_title_tv));
		assertTrue(Lists.shown(Lists.rows(service).get(0), R.id.notification_list_item_notread_iv));
		assertFalse(Lists.shown(Lists.rows(service).get(1), R.id.notification_list_item_notread_iv));

		ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
		EventNotifyDetailActivity detail = open(tab, service, 0, request);
		assertEquals("详情", text(detail, R.id.txt_title));
		String url = shadowOf((WebView) detail.findViewById(R.id.event_notify_detail_wv)).getLastLoadedUrl();
		// The notice id comes first in the query and other parameters follow it.
		assertTrue(url, url.startsWith(server.base() + "/notice/page?id=15&"));
		click(detail, R.id.btn_title_left);
		// Feeding the detail's result back to the tab is what clears the first row's unread mark.
		shadowOf(tab).receiveResult(request[0].intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertFalse(Lists.shown(Lists.rows(service).get(0), R.id.notification_list_item_notread_iv));
	}

	/**
	 * Job 1: an answer with another code still ends the refresh; after a failure a page with rows
	 * pages on again; the screen made anew keeps each page's kind; an answer to a screen gone does nothing.
	 */
	@Test
	public void noticePagesRecoverAndOutliveTheirScreen() {
		loginAs(OWNER_MOBILE, PASSWORD);
		ActivityController<NotificationTabHomeActivity> screen = Robolectric.buildActivity(NotificationTabHomeActivity.class).setup();
		PullToRefreshListView events = loadedPage(screen.get(), 0, 10);
		// While the lambda runs, the notice list's URL answers with EXPIRED_TOKEN, so the refresh
		// ends with the token toast.
		answering(Constants.PUBLIC_INFO_LIST, EXPIRED_TOKEN, () -> {
			events.setRefreshing();
			waitFor(() -> "token失效，请重新登录".equals(toast()));
		});
		assertFalse(events.isRefreshing());
		Lists.pullsBothWaysAgain(Constants.PUBLIC_INFO_LIST, NETWORK_DOWN, events);
		pullUp(events);
		waitFor(() -> Lists.rows(events).size() == 11);

		click(screen.get(), R.id.notification_tab_home_service_notify_tv);
		loadedPage(screen.get(), 2, 4);
		// After recreate the screen must again show four rows on page 2 with the pay notice first,
		// so each page keeps its kind through the rebuild.
		screen.recreate();
		PullToRefreshListView service = loadedPage(screen.get(), 2, 4);
		assertEquals("1月物业费缴费通知", Lists.texts(service, R.id.notification_list_item_title_tv).get(0));

		// A second screen is set up and then paused, stopped and destroyed with the notice list
		// answering NETWORK_DOWN, which covers an answer that arrives for a screen already gone.
		answeringAfter(Constants.PUBLIC_INFO_LIST, NETWORK_DOWN,
				() -> Robolectric.buildActivity(NotificationTabHomeActivity.class).setup().pause().stop().destroy());
	}

	/** Job 2: sign up for an event notice (then it reads 已参加, also when opened again); pay from a pay notice. */
	@Test
	public void signsUpForEventAndGoesToPayment() {
		loginAs(OWNER_MOBILE, PASSWORD);
		NotificationTabHomeActivity tab = start(NotificationTabHomeActivity.class);
		ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
		PullToRefreshListView events = loadedPage(tab, 0, 10);
		// Row 1 of the events page is the notice with notice_id 2, whose join record is checked
		// below.
		EventNotifyDetailActivity detail = open(tab, events, 1, request);
		Button button = (Button) detail.findViewById(R.id.event_notify_detail_bt);
		assertEquals(View.VISIBLE, button.getVisibility());
		assertEquals("我要报名", button.getText().toString());
		click(detail, R.id.event_notify_detail_bt);
		waitFor(() -> "已参加".equals(button.getText().toString()));
		assertEquals("报名成功", toast());
		// Once the user has joined, the button stops taking clicks.
		assertFalse(button.isClickable());
		synchronized (server) {
			JsonObject notice = StandInServer.find(server.array("notices"), "notice_id", "2");
			// The join records the user's id, mobile and community name.
			JsonObject join = notice.getAsJsonArray("joins").get(0).getAsJsonObject();
			assertEquals("101", join.get("user_id").getAsString());
			assertEquals(OWNER_MOBILE, join.get("mobile").getAsString());
			assertEquals("阳光花园", join.get("com_name").getAsString());
		}

		// back on the list, which loads again
		click(detail, R.id.btn_title_left);
		shadowOf(tab).receiveResult(request[0].intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		// Each poll taps the row again and opens a new detail, until the reloaded notice shows
		// that the user has joined.
		waitFor(() -> "已参加".equals(text(open(tab, events, 1, request), R.id.event_notify_detail_bt)));

		click(tab, R.id.notification_tab_home_service_notify_tv);
		// Row 0 of the service page is a pay notice; its button must start OnlinePayHomeActivity.
		EventNotifyDetailActivity pay = open(tab, loadedPage(tab, 2, 4), 0, request);
		assertEquals("立即缴费", text(pay, R.id.event_notify_detail_bt));
		click(pay, R.id.event_notify_detail_bt);
		assertEquals(OnlinePayHomeActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
	}
}
