/*
 * Exercises the search screen and the two result screens against the test server. It covers an
 * empty and a real keyword, the history list kept in shared preferences, each result tab opening
 * its own detail screen, and result pages recovering from error answers, recreation and
 * destruction. The helpers read the history rows, tap one, wait for a tab's titles and check which
 * activity a screen started. Robolectric only records started activities, so the test starts each
 * result screen itself from the recorded intent and hands the result back with receiveResult.
 */
package com.selnetor.logistics.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnetor.logistics.AppTest;
import com.selnetor.logistics.R;
import com.selnetor.logistics.affordable.AffordableDetailShakeActivity;
import com.selnetor.logistics.notification.EventNotifyDetailActivity;
import com.selnetor.logistics.notification.Lists;
import com.selnetor.logistics.util.CiSharedPreferences;
import com.selnetor.logistics.util.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 7, job 3: search by keyword with its history; owners' results in three tabs, visitors' in two. */
public class SearchTest extends AppTest {

	/**
	 * Reads every adapter item as a string, including the trailing clear row. After one search
	 * this gives ["电影", "清除历史记录"].
	 */
	private static List<String> history(SearchActivity search) {
		ListView list = (ListView) search.findViewById(R.id.search_lv);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			rows.add(String.valueOf(list.getAdapter().getItem(i)));
		}
		return rows;
	}

	private static void tapHistory(SearchActivity search, int row) {
		ListView list = (ListView) search.findViewById(R.id.search_lv);
		// Passes a null view and id 0, so the screen's listener can act only on the position.
		list.performItemClick(null, row, 0);
	}

	/** The titles the result page shows once it has loaded. */
	private static PullToRefreshListView results(FragmentActivity screen, int page, String... titles) {
		// Takes the list inside the page'th tab of the pager. It waits until the row count matches
		// the number of titles, then compares the titles in order.
		PullToRefreshListView list = Lists.page(screen, R.id.search_result_vPager, page, R.id.maintancelist);
		waitFor(() -> Lists.rows(list).size() == titles.length);
		assertEquals(Arrays.asList(titles), Lists.texts(list, R.id.search_item_notification_title_tv));
		return list;
	}

	/**
	 * Pops the next recorded start, so each call checks a different activity.
	 */
	private static Intent started(Activity from, Class<?> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void ownerSearchesKeepsHistoryAndOpensEachKind() {
		loginAs(OWNER_MOBILE, PASSWORD);
		SearchActivity search = start(SearchActivity.class);
		assertEquals("搜索通知、福利、消息", ((EditText) search.findViewById(R.id.search_et)).getHint().toString());
		// An empty keyword only shows a toast; nothing is started.
		click(search, R.id.search_search_tv);
		assertEquals("搜索内容不能为空", toast());

		type(search, R.id.search_et, "电影");
		click(search, R.id.search_search_tv);
		ShadowActivity.IntentForResult request = shadowOf(search).getNextStartedActivityForResult();
		assertEquals("电影", request.intent.getStringExtra("keywords"));
		// History is stored as keywords, each followed by a comma, so one search gives "电影,".
		assertEquals("电影,", CiSharedPreferences.gethistoryRecord(RuntimeEnvironment.getApplication()));
		SearchResultIsOwnerActivity result = start(SearchResultIsOwnerActivity.class, request.intent);

		// Tab 0 holds notices. Tapping the first opens the notice page for id 11.
		Lists.tap(results(result, 0, "周末电影放映"), 0);
		Intent notice = started(result, EventNotifyDetailActivity.class);
		assertTrue(notice.getStringExtra("url").startsWith(server.base() + "/notice/page?id=11&"));

		click(result, R.id.search_result_look_tv);
		Lists.tap(results(result, 1, "电影兑换券"), 0);
		Intent benefit = started(result, AffordableDetailShakeActivity.class);
		assertEquals("2", benefit.getStringExtra("bid"));

		click(result, R.id.search_result_message_center_tv);
		Lists.tap(results(result, 2, "活动报名成功"), 0);
		SearchResultMessageDetailActivity message = follow(result, SearchResultMessageDetailActivity.class);
		assertEquals("活动报名成功", text(message, R.id.message_center_detail_title_tv));
		assertEquals(server.base() + "/message/page?id=9",
				shadowOf((WebView) message.findViewById(R.id.message_center_detail_content_wv)).getLastLoadedUrl());

		// the back key lists the keyword too; searching it again from its row lists it once
		result.onBackPressed();
		// Delivers the result code the result screen set on back. The search screen then reloads
		// its history.
		shadowOf(search).receiveResult(request.intent, shadowOf(result).getResultCode(), null);
		assertEquals(Arrays.asList("电影", "清除历史记录"), history(search));
		tapHistory(search, 0);
		request = shadowOf(search).getNextStartedActivityForResult();
		assertEquals("电影", request.intent.getStringExtra("keywords"));
		// Searching the same keyword again must not add a second row.
		shadowOf(search).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertEquals(Arrays.asList("电影", "清除历史记录"), history(search));

		// next time the keyword is offered again; clearing leaves the clear row alone
		SearchActivity again = start(SearchActivity.class);
		assertEquals(Arrays.asList("电影", "清除历史记录"), history(again));
		// Row 1 is the clear row. Tapping it empties the stored history to "" and leaves only that
		// row.
		tapHistory(again, 1);
		assertEquals("", CiSharedPreferences.gethistoryRecord(RuntimeEnvironment.getApplication()));
		assertEquals(Arrays.asList("清除历史记录"), history(again));
	}

	/**
	 * An answer with another code ends each page's refresh; after a failure a page with rows pages
	 * on again; the screen made anew keeps the keyword; an answer to a screen gone does nothing.
	 */
	@Test
	public void resultPagesRecoverAndOutliveTheirScreen() {
		loginAs(OWNER_MOBILE, PASSWORD);
		Intent keyword = new Intent(RuntimeEnvironment.getApplication(), SearchResultIsOwnerActivity.class).putExtra("keywords", "电影");
		// Built with a controller rather than start(), so that the same screen can later be
		// recreated.
		ActivityController<SearchResultIsOwnerActivity> screen = Robolectric.buildActivity(SearchResultIsOwnerActivity.class, keyword).setup();
		PullToRefreshListView notices = results(screen.get(), 0, "周末电影放映");
		click(screen.get(), R.id.search_result_message_center_tv);
		PullToRefreshListView messages = results(screen.get(), 2, "活动报名成功");
		// While the server gives Constants.SEARCH the expired-token answer, both pages are
		// refreshed at once. Each refresh must end even though the answer is not a success.
		answering(Constants.SEARCH, EXPIRED_TOKEN, () -> {
			notices.setRefreshing();
			messages.setRefreshing();
			waitFor(() -> "token失效，请重新登录".equals(toast()));
			settle();
		});
		assertFalse(notices.isRefreshing() || messages.isRefreshing());

		click(screen.get(), R.id.search_result_look_tv);
		PullToRefreshListView look = results(screen.get(), 1, "电影兑换券");
		// After a network failure, the benefits page must still pull both ways and load again.
		Lists.pullsBothWaysAgain(Constants.SEARCH, NETWORK_DOWN, look);

		// The recreated activity has to search again with the keyword from the same intent.
		screen.recreate();
		click(screen.get(), R.id.search_result_look_tv);
		results(screen.get(), 1, "电影兑换券");

		// The failure answer arrives only after this second screen is destroyed. The test passes
		// if handling it throws nothing.
		answeringAfter(Constants.SEARCH, NETWORK_DOWN, () -> {
			ActivityController<SearchResultIsOwnerActivity> gone = Robolectric.buildActivity(SearchResultIsOwnerActivity.class, keyword).setup();
			click(gone.get(), R.id.search_result_look_tv);
			gone.pause().stop().destroy();
		});
	}

	@Test
	public void visitorSeesNoticesAndMessagesOnly() {
		loginAs(VISITOR_MOBILE, PASSWORD);
		SearchActivity search = start(SearchActivity.class);
		// A visitor's hint leaves out benefits, so messages sit in tab 1 instead of tab 2.
		assertEquals("搜索通知、消息", ((EditText) search.findViewById(R.id.search_et)).getHint().toString());
		type(search, R.id.search_et, "电影");
		click(search, R.id.search_search_tv);
		SearchResultIsNotOwnerActivity result = start(SearchResultIsNotOwnerActivity.class,
				shadowOf(search).getNextStartedActivityForResult().intent);
		assertEquals("搜索结果", text(result, R.id.txt_title));
		results(result, 0, "周末电影放映");
		click(result, R.id.search_result_message_center_tv);
		results(result, 1, "活动报名成功");

		// nothing found: the page says so
		Intent none = new Intent(RuntimeEnvironment.getApplication(), SearchResultIsNotOwnerActivity.class);
		// A keyword that matches nothing must end in the "暂无数据" placeholder.
		SearchResultIsNotOwnerActivity empty = start(SearchResultIsNotOwnerActivity.class, none.putExtra("keywords", "无此内容"));
		PullToRefreshListView list = Lists.page(empty, R.id.search_result_vPager, 0, R.id.maintancelist);
		waitFor(() -> "暂无数据".equals(Lists.placeholder(list)));
	}
}
