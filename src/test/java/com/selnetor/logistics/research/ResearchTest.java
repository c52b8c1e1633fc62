/*
 * Drives the survey list and detail screens against the test server. The first test pages through
 * the list and opens one survey. The second empties the server's survey array to reach the
 * placeholder, then puts the rows back.
 */
package com.selnetor.logistics.research;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.google.gson.JsonArray;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnetor.logistics.AppTest;
import com.selnetor.logistics.R;
import com.selnetor.logistics.notification.Lists;

import org.junit.Test;

/** Issue 7, job 5: surveys with paging, one filled in on its page; the placeholder when there are none. */
public class ResearchTest extends AppTest {

	@Test
	public void browsesSurveysAndOpensOne() {
		loginAs(OWNER_MOBILE, PASSWORD);
		ResearchListActivity surveys = start(ResearchListActivity.class);
		assertEquals("有奖调研", text(surveys, R.id.txt_title));
		PullToRefreshListView list = (PullToRefreshListView) surveys.findViewById(R.id.research_list);
		// The first page shows ten rows; pulling up fetches the next page, which brings the list
		// to 11.
		waitFor(() -> Lists.rows(list).size() == 10);
		assertEquals("物业服务满意度调查", Lists.texts(list, R.id.research_list_item_title_tv).get(0));
		assertEquals("请您对本年度物业服务进行评价。", Lists.texts(list, R.id.research_list_item_content_tv).get(0));
		pullUp(list);
		waitFor(() -> Lists.rows(list).size() == 11);

		// Row 10 is the eleventh survey, so its detail page must load id=11 with the account's
		// token.
		Lists.tap(list, 10);
		ResearchDetailActivity detail = follow(surveys, ResearchDetailActivity.class);
		assertEquals("App使用体验调查", text(detail, R.id.txt_title));
		String url = shadowOf((WebView) detail.findViewById(R.id.research_detail_wv)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(server.base() + "/survey/page?id=11&token="));
	}

	@Test
	public void showsPlaceholderWithoutSurveys() {
		JsonArray kept = new JsonArray();
		// The copy and the emptying both happen while holding the server's lock. The finally block
		// puts the same rows back, so later tests still find surveys even when this one fails.
		synchronized (server) {
			kept.addAll(server.array("surveys"));
			while (server.array("surveys").size() > 0) {
				server.array("surveys").remove(0);
			}
		}
		try {
			loginAs(OWNER_MOBILE, PASSWORD);
			ResearchListActivity surveys = start(ResearchListActivity.class);
			PullToRefreshListView list = (PullToRefreshListView) surveys.findViewById(R.id.research_list);
			waitFor(() -> "暂无调研".equals(Lists.placeholder(list)));
		} finally {
			synchronized (server) {
				server.array("surveys").addAll(kept);
			}
		}
	}
}
