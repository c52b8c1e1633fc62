/*
 * Checks online fees against the server's bills: unpaid property and parking bills with their
 * details and the points discount, paid records in two tabs, and paying through PaymentActivity.
 * It also covers how lists reload after failures, refused access to another account's bill, and
 * bills with bad numbers. setUp saves the owner's points and a deep copy of the bills, pins the
 * default time zone and logs in. restore puts all of these back and resets PaymentActivity's
 * answer, so tests may change bills and points freely. The static helpers find rows by the text of
 * one field, without the pull-to-refresh header, and open a detail once its data has loaded.
 */
package com.selnetor.logistics.onlinepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pingplusplus.android.PaymentActivity;
import com.selnetor.logistics.AppTest;
import com.selnetor.logistics.R;
import com.selnetor.logistics.play.PlayTest;
import com.selnetor.logistics.util.Constants;
import com.selnetor.logistics.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import standin.StandInServer;

/** Issue 5, jobs 5-6: unpaid bills and their details, paid records in two tabs, paying a bill. */
public class OnlinePayTest extends AppTest {
	/**
	 * The owner's point balance as the server held it before the test; the worked amounts below
	 * are derived from it.
	 */
	private String ownerPoints;
	private TimeZone zone;

	/**
	 * A deep copy, so later edits to the live bills (status, a removed amount) do not reach the
	 * saved state.
	 */
	private JsonArray bills;

	/** The owner's points and bills go back as they were, for the other areas' tests. */
	@Before
	public void setUp() {
		ownerPoints = StandInServer.str(owner(), "user_point");
		bills = server.array("bills").deepCopy();
		zone = TimeZone.getDefault();
		// Bill periods are compared as fixed date strings, so the default zone is pinned during a
		// test and put back in restore.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		login(OWNER_MOBILE);
	}

	@After
	public void restore() {
		owner().addProperty("user_point", ownerPoints);
		synchronized (server) {
			// The live array is emptied and refilled rather than replaced, so the server keeps the
			// same JsonArray instance.
			while (server.array("bills").size() > 0) {
				server.array("bills").remove(0);
			}
			server.array("bills").addAll(bills);
		}
		TimeZone.setDefault(zone);
		// Later tests expect the default unpaid answer from PaymentActivity.
		PaymentActivity.setAnswerPaid(false);
	}

	/** Logs in, leaving no started screen behind for the steps that follow. */
	static void login(String mobile) {
		Activity login = loginAs(mobile, PASSWORD);
		// The empty loop takes every intent the login started, so a later follow or
		// getNextStartedActivity only sees the test's own screens.
		while (shadowOf(login).getNextStartedActivity() != null) {
		}
	}

	static JsonObject owner() {
		synchronized (server) {
			// find returns the object inside the server's array, so addProperty on it changes the
			// server's data.
			return StandInServer.find(server.array("users"), "mobile", OWNER_MOBILE);
		}
	}

	static JsonObject bill(String id) {
		synchronized (server) {
			return StandInServer.find(server.array("bills"), "bill_id", id);
		}
	}

	static ListView list(View root, int id) {
		return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
	}

	/** The text of one field of every row, without the pull-to-refresh header. */
	static List<String> rows(ListView list, int field) {
		List<String> rows = new ArrayList<String>();
		// The adapter check sits in the loop condition, so a list that has not loaded yet gives no
		// rows.
		for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getCount() - list.getFooterViewsCount(); i++) {
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(field)).getText().toString());
		}
		return rows;
	}

	static void tapRow(ListView list, int field, String text) {
		// indexOf gives -1 for a title that is not listed, which the assert reports by name.
		int row = rows(list, field).indexOf(text);
		assertTrue(text + " not listed", row >= 0);
		// The header count is added back because ListView positions include the header.
		list.performItemClick(null, row + list.getHeaderViewsCount(), 0);
	}

	/** The unpaid bills of one kind, from the online-fees hub. */
	static FeeNotHandListActivity unpaid(int tile, String waitFor) {
		OnlinePayHomeActivity home = start(OnlinePayHomeActivity.class);
		click(home, tile);
		FeeNotHandListActivity list = follow(home, FeeNotHandListActivity.class);
		// The list fills asynchronously, so this waits until a known bill title shows.
		waitFor(() -> rows(list(list.getWindow().getDecorView(), R.id.propertylist_lv), R.id.item_fee_not_hand_name_tv).contains(waitFor));
		return list;
	}

	static <T extends Activity> T openBill(Activity list, int listId, int field, String name, Class<T> type, int waitId) {
		tapRow(list(list.getWindow().getDecorView(), listId), field, name);
		T detail = follow(list, type);
		// The detail's field stays empty until the detail request answers, so non-empty text marks
		// the load as done.
		waitFor(() -> text(detail, waitId).length() > 0);
		return detail;
	}

	/** Job 5: unpaid property bills, a bill with points deducted or not. */
	@Test
	public void unpaidPropertyBillWithOrWithoutPoints() {
		FeeNotHandListActivity list = unpaid(R.id.property_fee_ll, "2023年第四季度物业费");
		assertEquals("物业费", text(list, R.id.txt_title));
		ListView rows = list(list.getWindow().getDecorView(), R.id.propertylist_lv);
		int first = rows(rows, R.id.item_fee_not_hand_name_tv).indexOf("2023年第四季度物业费");
		assertEquals("账期：2023-10-01 ~2023-12-31 ", rows(rows, R.id.item_fee_not_hand_time_tv).get(first));
		assertEquals("阳光花园1栋1单元101", rows(rows, R.id.item_fee_not_hand_addr_tv).get(first));

		PropertyFeeDetailActivity detail = openBill(list, R.id.propertylist_lv, R.id.item_fee_not_hand_name_tv,
				"2023年第四季度物业费", PropertyFeeDetailActivity.class, R.id.property_detail_community_tv);
		// Ten points are worth one yuan and the division rounds down. With 100 points the label
		// offers ￥10 and the total is 300f - 10, shown as "￥290.0".
		int points = Integer.parseInt(ownerPoints);
		assertEquals("100㎡", text(detail, R.id.property_detail_area_tv));
		assertEquals("￥300.00", text(detail, R.id.property_detail_should_pay_tv));
		assertEquals("可用" + points + "积分抵 ￥" + points / 10, text(detail, R.id.property_fee_is_use_score_tv));
		assertEquals("￥" + (300f - points / 10), text(detail, R.id.property_detail_real_pay_tv));
		// The points box starts ticked; unticking it removes the discount, which gives "￥300.0"
		// and a deduction of "- ￥0.0".
		click(detail, R.id.property_fee_is_use_score_cb);
		assertEquals("￥300.0", text(detail, R.id.property_detail_real_pay_tv));
		assertEquals("- ￥0.0", text(detail, R.id.property_detail_points_for_tv));
	}

	/** Job 5 and the mended slips: a parking bill's points box toggles, and its pay button pays. */
	@Test
	public void parkingBillTogglesPointsAndPays() {
		FeeNotHandListActivity list = unpaid(R.id.stopcar_fee_ll, "2023年12月停车费");
		assertEquals("停车费", text(list, R.id.txt_title));
		StopCarDetailActivity detail = openBill(list, R.id.propertylist_lv, R.id.item_fee_not_hand_name_tv,
				"2023年12月停车费", StopCarDetailActivity.class, R.id.stop_car_detail_community_tv);
		// With the same rate, 100 points make worth 10 and the parking total "￥140.0".
		int worth = Integer.parseInt(ownerPoints) / 10;
		assertEquals("浙A12345", text(detail, R.id.stop_car_detail_car_num_tv));
		assertEquals("150元/车/月", text(detail, R.id.stop_car_detail_price_tv));
		assertEquals("￥" + (150f - worth), text(detail, R.id.stop_car_detail_real_pay_tv));
		click(detail, R.id.stop_care_is_use_score_cb);
		assertEquals("￥150.0", text(detail, R.id.stop_car_detail_real_pay_tv));

		click(detail, R.id.stop_car_detail_pay_now_bt);
		PlayTest.payThroughBilling(detail);
		// PaymentActivity answers unpaid by default, so the payment fails and the bill stays
		// unpaid.
		assertTrue(PlayTest.resultDialog().startsWith("fail\nunpaid"));
		// The points box was unticked, so the charge is the full ￥150, sent as 15000 (hundredths
		// of a yuan).
		assertEquals(15000, charge().get("amount").getAsInt());
		assertEquals("0", StandInServer.str(bill("803"), "status"));
	}

	/** Job 5: paid records in two tabs, and a paid bill's detail with the points it used. */
	@Test
	public void paidRecordsInTwoTabs() {
		OnlinePayHomeActivity home = start(OnlinePayHomeActivity.class);
		// The title's right button opens the paid records.
		click(home, R.id.btn_title_right);
		FeeHandHomeActivity records = follow(home, FeeHandHomeActivity.class);
		View property = records.feeHandPropertyListFragment.getView();
		waitFor(() -> rows(list(property, R.id.maintancelist), R.id.item_fee_hand_title_tv).contains("2023年第三季度物业费"));
		ListView rows = list(property, R.id.maintancelist);
		int row = rows(rows, R.id.item_fee_hand_title_tv).indexOf("2023年第三季度物业费");
		assertEquals("应付:￥300.00", rows(rows, R.id.item_fee_hand_price_tv).get(row));
		// This paid bill used 100 points, so 300.00 - 10 leaves 290.00.
		assertEquals("￥290.00", rows(rows, R.id.item_fee_hand_real_price_tv).get(row));
		tapRow(rows, R.id.item_fee_hand_title_tv, "2023年第三季度物业费");
		PropertyFeeDetailActivity paid = follow(records, PropertyFeeDetailActivity.class);
		waitFor(() -> text(paid, R.id.property_detail_pay_time_tv).length() > 0);
		assertEquals(View.VISIBLE, paid.findViewById(R.id.property_pay_result_ll).getVisibility());
		assertEquals(View.GONE, paid.findViewById(R.id.property_detail_pay_now_bt).getVisibility());
		assertEquals("100积分抵 ￥10", text(paid, R.id.property_detail_score_for_tv));
		assertEquals("￥290.0", text(paid, R.id.property_detail_real_pay_tv));

		click(records, R.id.fee_hand_home_stopcar_rb);
		// The parking tab's fragment has no view until it is first shown, so the wait checks for
		// null first.
		waitFor(() -> records.feeHandStopCarListFragment.getView() != null && rows(list(records.feeHandStopCarListFragment.getView(), R.id.maintancelist), R.id.item_fee_hand_title_tv)
				.contains("2023年11月停车费"));
		assertFalse(rows(list(records.feeHandStopCarListFragment.getView(), R.id.maintancelist), R.id.item_fee_hand_title_tv)
				.contains("2023年第三季度物业费"));
		// Switching tabs hides the property fragment instead of removing it.
		assertTrue(records.feeHandPropertyListFragment.isHidden());
	}

	/** Job 6: a property bill paid unpaid first, then paid with points: it moves from unpaid to paid. */
	@Test
	public void payingBillMovesItToPaid() {
		// This bill is 802 on the server; it is paid twice, first with the unpaid answer and then
		// with the paid one.
		FeeNotHandListActivity list = unpaid(R.id.property_fee_ll, "2024年第一季度物业费");
		PropertyFeeDetailActivity detail = openBill(list, R.id.propertylist_lv, R.id.item_fee_not_hand_name_tv,
				"2024年第一季度物业费", PropertyFeeDetailActivity.class, R.id.property_detail_community_tv);
		click(detail, R.id.property_detail_pay_now_bt);
		PlayTest.payThroughBilling(detail);
		assertTrue(PlayTest.resultDialog().startsWith("fail\nunpaid"));
		assertEquals("0", StandInServer.str(bill("802"), "status"));

		int points = Integer.parseInt(ownerPoints);
		// From here PaymentActivity answers paid, so the second attempt succeeds and the result
		// section appears.
		PaymentActivity.setAnswerPaid(true);
		click(detail, R.id.property_detail_pay_now_bt);
		PlayTest.payThroughBilling(detail);
		assertEquals("success", PlayTest.resultDialog());
		waitFor(() -> detail.findViewById(R.id.property_pay_result_ll).getVisibility() == View.VISIBLE);
		assertEquals("1", StandInServer.str(bill("802"), "status"));
		// All points are used: with 100 points the bill records paid as "290.00" and used_point as
		// 100, and the owner is left with 0.
		assertEquals(String.format("%.2f", 300f - points / 10), StandInServer.str(bill("802"), "paid"));
		assertEquals(String.valueOf(points), StandInServer.str(bill("802"), "used_point"));
		assertEquals("0", StandInServer.str(owner(), "user_point"));

		// The wait uses a bill that stays unpaid, because the one just paid must no longer be
		// listed.
		FeeNotHandListActivity again = unpaid(R.id.property_fee_ll, "2023年第四季度物业费");
		assertFalse(rows(list(again.getWindow().getDecorView(), R.id.propertylist_lv), R.id.item_fee_not_hand_name_tv)
				.contains("2024年第一季度物业费"));
	}

	/** Someone else's bill is not shown: the server answers a parameter error. */
	@Test
	public void anotherAccountsBillIsRefused() {
		login(VISITOR_MOBILE);
		// Only a bill_id is passed, so the detail has to fetch the bill, and the server refuses
		// the visitor.
		Intent intent = new Intent().putExtra("feeBean", new Gson().fromJson("{\"bill_id\":\"801\"}", FeeBean.class));
		PropertyFeeDetailActivity detail = start(PropertyFeeDetailActivity.class, intent);
		waitFor(() -> toast() != null);
		assertEquals(Utils.getcontentByCode(detail, StandInServer.PARAM_ERROR), toast());
		// After the refusal no field of the detail is filled.
		assertEquals("", text(detail, R.id.property_detail_community_tv));
	}

	/** Reloads the list while the server answers the fee list through the route, until the answer is taken in. */
	static void reloadAnswering(PullToRefreshListView list, StandInServer.Route route) {
		answering(Constants.JIAOFEI_LIST, route, () -> {
			list.setRefreshing();
			// NETWORK_DOWN leaves only pull-down; the other routes are taken in once a toast
			// shows.
			waitFor(() -> route == NETWORK_DOWN ? list.getMode() == Mode.PULL_FROM_START : toast() != null);
		});
	}

	/** Unpaid bills: a failed or refused reload ends its refresh, a reload with rows allows pull-up again, and paid bills leave the list. */
	@Test
	public void unpaidListReloadsAfterFailures() {
		FeeNotHandListActivity list = unpaid(R.id.property_fee_ll, "2023年第四季度物业费");
		PullToRefreshListView ptr = (PullToRefreshListView) list.findViewById(R.id.propertylist_lv);
		reloadAnswering(ptr, NETWORK_DOWN);
		assertFalse(ptr.isRefreshing());
		reloadAnswering(ptr, EXPIRED_TOKEN);
		assertEquals(Utils.getcontentByCode(list, StandInServer.TOKEN_INVALID), toast());
		assertFalse(ptr.isRefreshing());
		// A normal reload that brings rows brings back pulling both ways.
		ptr.setRefreshing();
		waitFor(() -> ptr.getMode() == Mode.BOTH);

		// With both bills marked paid, the property list must reload empty.
		bill("801").addProperty("status", "1");
		bill("802").addProperty("status", "1");
		ptr.setRefreshing();
		waitFor(() -> rows(ptr.getRefreshableView(), R.id.item_fee_not_hand_name_tv).isEmpty());
	}

	/** Paid records: a failed or refused reload ends its refresh, and a reload with rows allows pull-up again. */
	@Test
	public void paidRecordsReloadAfterFailures() {
		FeeHandHomeActivity records = start(FeeHandHomeActivity.class);
		PullToRefreshListView ptr = (PullToRefreshListView) records.feeHandPropertyListFragment.getView().findViewById(R.id.maintancelist);
		waitFor(() -> rows(ptr.getRefreshableView(), R.id.item_fee_hand_title_tv).contains("2023年第三季度物业费"));
		reloadAnswering(ptr, NETWORK_DOWN);
		assertFalse(ptr.isRefreshing());
		reloadAnswering(ptr, EXPIRED_TOKEN);
		assertFalse(ptr.isRefreshing());
		ptr.setRefreshing();
		waitFor(() -> ptr.getMode() == Mode.BOTH);
	}

	/** Paid records re-created (as on rotation) list the same kind again; an answer after leaving them is dropped. */
	@Test
	public void paidRecordsRecreatedOrLeft() {
		ActivityController<FeeHandHomeActivity> records = Robolectric.buildActivity(FeeHandHomeActivity.class).setup();
		records.recreate();
		// The restored property fragment is found by its tag "0" after the rebuild.
		View restored = records.get().getSupportFragmentManager().findFragmentByTag("0").getView();
		waitFor(() -> rows(list(restored, R.id.maintancelist), R.id.item_fee_hand_title_tv).contains("2023年第三季度物业费"));

		// A records screen is set up and destroyed with the fee list answering NETWORK_DOWN, which
		// covers an answer that arrives after the screen is gone.
		answeringAfter(Constants.JIAOFEI_LIST, NETWORK_DOWN,
				() -> Robolectric.buildActivity(FeeHandHomeActivity.class).setup().pause().stop().destroy());
	}

	/** A bill with an amount missing or a point balance with a decimal point, or whose detail failed: the loading dialog closes, and the points box can be tapped. */
	@Test
	public void billWithBadNumbersOrNoDetail() {
		// A bill with no amount must still close the loading dialog and leave the points box
		// usable.
		bill("801").remove("amount");
		PropertyFeeDetailActivity property = openBill(unpaid(R.id.property_fee_ll, "2023年第四季度物业费"), R.id.propertylist_lv,
				R.id.item_fee_not_hand_name_tv, "2023年第四季度物业费", PropertyFeeDetailActivity.class, R.id.property_detail_community_tv);
		assertFalse(dialog().isShowing());
		click(property, R.id.property_fee_is_use_score_cb);

		// A point balance with a decimal part must not keep the parking detail from loading or its
		// box from being tapped.
		owner().addProperty("user_point", "12.5");
		FeeNotHandListActivity parking = unpaid(R.id.stopcar_fee_ll, "2023年12月停车费");
		StopCarDetailActivity stopCar = openBill(parking, R.id.propertylist_lv, R.id.item_fee_not_hand_name_tv, "2023年12月停车费",
				StopCarDetailActivity.class, R.id.stop_car_detail_community_tv);
		assertFalse(dialog().isShowing());
		click(stopCar, R.id.stop_care_is_use_score_cb);

		// Here the detail request fails, and the dialog must still close with the box still taking
		// taps.
		answering(Constants.JIAOFEI_DETAIL, NETWORK_DOWN, () -> {
			tapRow(list(parking.getWindow().getDecorView(), R.id.propertylist_lv), R.id.item_fee_not_hand_name_tv, "2023年12月停车费");
			StopCarDetailActivity failed = follow(parking, StopCarDetailActivity.class);
			waitFor(() -> !dialog().isShowing());
			click(failed, R.id.stop_care_is_use_score_cb);
		});
	}

	static JsonObject charge() {
		synchronized (server) {
			// The last entry in charges is the most recent one, made by the payment just tried.
			return server.array("charges").get(server.array("charges").size() - 1).getAsJsonObject();
		}
	}
}
