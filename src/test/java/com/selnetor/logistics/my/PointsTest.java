/*
 * Checks the points history screen and the points rules screen, reached from my centre, against
 * the history the server returns when asked directly, and checks their recovery after failed
 * loads. Both screens load when a pull-to-refresh header animation ends, so they are driven
 * through waitAnimating, which advances the main looper and also lets real time pass. history()
 * posts the app's request itself, but with perpage 1000 at offset 0, so one answer holds the whole
 * list that the screen shows over two pages.
 */
package com.selnetor.logistics.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selnetor.logistics.R;
import com.selnetor.logistics.util.CiSharedPreferences;
import com.selnetor.logistics.util.Constants;
import com.selnetor.logistics.util.Utils;
import com.selnetor.logistics.view.ListViewForScrollView;

import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Date;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/** Issue 8, job 6: the points history with paging and the total, and the points rules. */
public class PointsTest extends MyTestBase {

	/** The stand-in's whole history of the logged-in account, as POINT_LIST answers it in one page. */
	private static JsonArray history() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(Constants.POINT_LIST).openConnection();
		// A POST form with source=2 and the token saved at login, so the answer is the logged-in
		// account's history.
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		out.write(("source=2&offset=0&perpage=1000&token=" + CiSharedPreferences.gettoken(app()))
				.getBytes(StandardCharsets.UTF_8));
		out.close();
		InputStream in = conn.getInputStream();
		// With the \A delimiter the Scanner returns the whole stream as one token, the full
		// response body.
		String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		// The rows are the "data" array. The test treats index 0 as the newest entry and the last
		// index as the oldest.
		return JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("data");
	}

	/** What a list row's view shows at the position of the adapter. */
	private static String row(ListView list, int position, int id) {
		// A fresh row view built by the adapter, so the text checked is what that position shows,
		// whether or not the list has been laid out.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/**
	 * Lets time pass until the condition holds: the screens load through setRefreshing(), whose
	 * header animation (timed by the wall clock) calls the refresh listener when it ends.
	 */
	private static void waitAnimating(BooleanSupplier condition) {
		// At most 500 rounds of 20 ms looper time each plus a 10 ms real sleep: about 10 s of
		// looper time and at least 5 s of wall time before the final assert fails. The sleep is
		// needed because the animation is timed by the wall clock.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupted wait becomes a test failure instead of being swallowed.
				throw new AssertionError(e);
			}
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Job 6: my centre's points row, the first page and the total, the next page on pull-up, then the rules. */
	@Test
	public void pointsHistoryPagesAndRules() throws Exception {
		loginAs(OWNER_MOBILE, PASSWORD);
		FragmentActivity[] host = new FragmentActivity[1];
		center(host).getView().findViewById(R.id.my_center_Integral_record_rl).performClick();
		IntegralRecordList records = follow(host[0], IntegralRecordList.class);
		PullToRefreshListView ptr = (PullToRefreshListView) records.findViewById(R.id.integral_record_lv);
		ListView list = ptr.getRefreshableView();
		// The count exceeds the header count only once at least one data row has arrived.
		waitAnimating(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());

		JsonArray all = history();
		// Headers come first in the adapter, so data row i sits at position header + i, and
		// footers are subtracted when counting rows.
		int header = list.getHeaderViewsCount();
		assertEquals(10, list.getAdapter().getCount() - header - list.getFooterViewsCount());
		assertEquals(account(OWNER_MOBILE).get("user_point").getAsString(), text(records, R.id.integral_record_number_tv));
		JsonObject newest = all.get(0).getAsJsonObject();
		assertEquals(newest.get("point_name").getAsString(), row(list, header, R.id.integral_record_lis_item_name_tv));
		// create_time is in seconds; multiplying by 1000 gives the milliseconds Date expects,
		// formatted as the row formats it.
		assertEquals(Utils.DateFormat(new Date(newest.get("create_time").getAsLong() * 1000)),
				row(list, header, R.id.integral_record_lis_item_time_tv));

		pullUp(ptr);
		// After one pull-up every history entry is listed, so the history fits in two pages and
		// the second page brings all.size() - 10 rows.
		waitFor(() -> list.getAdapter().getCount() - header - list.getFooterViewsCount() == all.size());
		JsonObject oldest = all.get(all.size() - 1).getAsJsonObject();
		assertEquals("注册成为业主", oldest.get("point_name").getAsString());
		// The oldest row is the last position, header + all.size() - 1, and shows "+20".
		assertEquals("+20", row(list, header + all.size() - 1, R.id.integral_record_lis_item_number_tv));

		click(records, R.id.integral_record_to_rule_tv);
		IntegralRecordRuleActivity rules = follow(records, IntegralRecordRuleActivity.class);
		ListViewForScrollView table = (ListViewForScrollView) rules.findViewById(R.id.integral_record_rule_info_lv);
		// Eight adapter rows: row 0 is the column heading and rows 1 to 7 are rules, row 7 being
		// the one with "-10".
		waitAnimating(() -> table.getAdapter() != null && table.getAdapter().getCount() == 8);
		assertEquals("积分项", row(table, 0, R.id.integral_record_rule_lis_item_name_tv));
		assertEquals("注册成为业主", row(table, 1, R.id.integral_record_rule_lis_item_name_tv));
		assertEquals("+20", row(table, 1, R.id.integral_record_rule_lis_item_number_tv));
		assertEquals("-10", row(table, 7, R.id.integral_record_rule_lis_item_number_tv));
		assertEquals("积分可用于兑换福利和抵扣物业费，10积分抵1元。同一条广告只计一次积分。",
				text(rules, R.id.integral_record_rule_infotv));
	}

	/** A failed load ends the spinner of both screens; the next pull-down loads, and pull-up is offered again. */
	@Test
	public void pointsScreensRecoverFromFailedLoads() throws Exception {
		loginAs(OWNER_MOBILE, PASSWORD);
		PullToRefreshListView[] records = new PullToRefreshListView[1];
		// The first load fails. Waiting for the empty view shows that the screen handled the
		// failure.
		answering(Constants.POINT_LIST, NETWORK_DOWN, () -> {
			records[0] = (PullToRefreshListView) start(IntegralRecordList.class).findViewById(R.id.integral_record_lv);
			waitAnimating(() -> records[0].getRefreshableView().getEmptyView() != null);
		});
		PullToRefreshListView ptr = records[0];
		assertFalse(ptr.isRefreshing());
		ptr.setRefreshing();
		ListView list = ptr.getRefreshableView();
		waitAnimating(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
		// A successful pull-down sets the mode back to BOTH, so pull-up is offered again.
		assertEquals(PullToRefreshBase.Mode.BOTH, ptr.getMode());

		IntegralRecordRuleActivity[] rules = new IntegralRecordRuleActivity[1];
		answering(Constants.POINT_RULE_LIST, NETWORK_DOWN, () -> {
			rules[0] = start(IntegralRecordRuleActivity.class);
			// The rules screen shows the failure toast, and its scroll view must stop refreshing
			// before the next pull-down loads the eight rows.
			waitAnimating(() -> "请求失败，请稍后重试".equals(toast()));
		});
		PullToRefreshScrollView sv = (PullToRefreshScrollView) rules[0].findViewById(R.id.integral_record_rule_info_sv);
		assertFalse(sv.isRefreshing());
		sv.setRefreshing();
		ListViewForScrollView table = (ListViewForScrollView) rules[0].findViewById(R.id.integral_record_rule_info_lv);
		waitAnimating(() -> table.getAdapter() != null && table.getAdapter().getCount() == 8);
	}
}
