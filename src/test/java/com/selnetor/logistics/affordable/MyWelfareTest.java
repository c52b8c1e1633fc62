package com.selnetor.logistics.affordable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnetor.logistics.R;
import com.selnetor.logistics.play.PlayBean;
import com.selnetor.logistics.play.PlayDetailPayActivity;
import com.selnetor.logistics.util.Constants;

import org.junit.Before;
import org.junit.Test;

import standin.StandInServer;

/** Issue 6, jobs 6 and 7: my benefits (open one, delete some) and my payments. */
public class MyWelfareTest extends BenefitTestBase {
	/**
	 * The title text view in each my-benefits row. find and tapRow use it as the key for locating
	 * rows by name.
	 */
	private static final int TITLE = R.id.my_welfare_list_item_title_tv;
	private MyWelfareListActivity mine;
	private ListView list;

	@Before
	public void openMyBenefits() {
		logIn(OWNER_MOBILE);
		AffordableListActivity benefits = start(AffordableListActivity.class);
		click(benefits, R.id.btn_title_right_txt);
		mine = follow(benefits, MyWelfareListActivity.class);
		// getRefreshableView returns the inner ListView that the pull-to-refresh widget wraps. The
		// base helpers work on that inner list.
		list = ((PullToRefreshListView) mine.findViewById(R.id.my_welfare_list)).getRefreshableView();
		// The list loads asynchronously, so the test waits until at least three rows have arrived
		// before any test looks rows up.
		waitFor(() -> count(list) >= 3);
	}

	/** Job 6: a redeem code with its QR code, copied and dialled; a thing sent by courier. */
	@Test
	public void opensMyBenefits() {
		// Looks up the cake's data index by title and taps that row. tapRow adds the header offset
		// when it clicks.
		tapRow(list, find(list, TITLE, "手工蛋糕一块"));
		MyWelfareDetailActivity cake = follow(mine, MyWelfareDetailActivity.class);
		assertEquals("手工蛋糕一块", text(cake, R.id.my_welfare_detail_name_tv));
		assertEquals("兑换码：20260007", text(cake, R.id.my_welfare_detail_code_tv));
		assertTrue(text(cake, R.id.my_welfare_detail_time_tv).startsWith("有效期至 ： 20"));
		assertEquals("当日手工蛋糕一块。", text(cake, R.id.my_welfare_detail_detail_tv));
		BitmapDrawable qr = (BitmapDrawable) ((ImageView) cake.findViewById(R.id.my_welfare_detail_iv)).getDrawable();
		// The width of the bitmap that backs the QR code image is checked, which proves an image
		// was actually generated.
		assertEquals(500, qr.getBitmap().getWidth());

		click(cake, R.id.my_welfare_detail_copy_tv);
		assertEquals("已复制到剪切板", toast());
		ClipboardManager clipboard = (ClipboardManager) cake.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clipboard receives the bare code, without the 兑换码： prefix shown on the screen.
		assertEquals("20260007", clipboard.getText().toString());

		click(cake, R.id.my_welfare_detail_call_iv);
		// getNextStartedActivity pops the dial intent from the detail screen's queue.
		Intent dial = shadowOf(cake).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:057188880002", dial.getDataString());

		// The list screen stays alive under the detail screen, so the same list can be tapped
		// again to open a second item.
		tapRow(list, find(list, TITLE, "草莓一盒"));
		MyWelfareDetailActivity berries = follow(mine, MyWelfareDetailActivity.class);
		// For the courier item, the time field shows the payment state and the code field shows
		// the tracking number. The copy button is hidden.
		assertEquals("已支付", text(berries, R.id.my_welfare_detail_time_tv));
		assertEquals("快递单号：SF1234567890", text(berries, R.id.my_welfare_detail_code_tv));
		assertFalse(shown(berries.findViewById(R.id.my_welfare_detail_copy_tv)));
	}

	/** Job 6: edit mode deletes the ticked benefits, here and on the server. */
	@Test
	public void deletesTickedBenefits() {
		// The title's right button switches edit mode on. Its label then changes to 取消, and the
		// delete button appears.
		click(mine, R.id.btn_title_right_cancle_txt);
		assertEquals("取消", text(mine, R.id.btn_title_right_cancle_txt));
		assertTrue(shown(mine.findViewById(R.id.my_welfare_list_delete_bt)));
		int before = count(list);
		// Ticks the checkbox in the view built by the adapter for that row.
		row(list, find(list, TITLE, "理发八折券")).findViewById(R.id.my_welfare_list_item_cb).performClick();

		click(mine, R.id.my_welfare_list_delete_bt);
		// Deleting goes through the server, so the test waits until exactly one row has gone.
		waitFor(() -> count(list) == before - 1);
		assertEquals("编辑", text(mine, R.id.btn_title_right_cancle_txt));
		assertFalse(shown(mine.findViewById(R.id.my_welfare_list_delete_bt)));
		// No record may remain on the server that pairs the owner's mobile with benefit_id 5.
		for (JsonElement e : server.array("my_benefits")) {
			assertFalse(OWNER_MOBILE.equals(StandInServer.str(e.getAsJsonObject(), "mobile"))
					&& "5".equals(StandInServer.str(e.getAsJsonObject(), "benefit_id")));
		}
		// nothing ticked, nothing sent
		click(mine, R.id.btn_title_right_cancle_txt);
		// Clicking delete in edit mode with nothing ticked must change nothing. settle runs any
		// pending work before the count is compared.
		click(mine, R.id.my_welfare_list_delete_bt);
		settle();
		assertEquals(before - 1, count(list));
	}

	/** Jobs 6 and 7: my benefits and my payments reload after failed loads and page on. */
	@Test
	public void reloadsAfterFailedLoads() {
		pullDownThroughFailures(Constants.MY_BENEFIT_LIST, (PullToRefreshListView) mine.findViewById(R.id.my_welfare_list));
		click(mine, R.id.btn_title_right_txt);
		PayListActivity payments = follow(mine, PayListActivity.class);
		PullToRefreshListView records = (PullToRefreshListView) payments.findViewById(R.id.my_pay_list);
		// The payment list has exactly two rows, and they must be loaded before paging is tested
		// through failures.
		waitFor(() -> count(records.getRefreshableView()) == 2);
		pullDownThroughFailures(Constants.BENEFIT_PAY_LIST, records);
	}

	/** Job 7: my payments; a payment for a trip opens that trip. */
	@Test
	public void showsMyPaymentsAndTheirTrips() {
		click(mine, R.id.btn_title_right_txt);
		PayListActivity payments = follow(mine, PayListActivity.class);
		assertEquals("支付记录", text(payments, R.id.txt_title));
		ListView records = ((PullToRefreshListView) payments.findViewById(R.id.my_pay_list)).getRefreshableView();
		waitFor(() -> count(records) == 2);
		int trip = find(records, R.id.pay_list_item_type_title_tv, "千岛湖两日游");
		assertEquals("支付宝支付", rowText(row(records, trip), R.id.pay_list_item_type_name_tv));
		assertEquals("支付单号:17900000001001", rowText(row(records, trip), R.id.pay_list_item_type_number_tv));
		assertEquals("支付金额:￥30.00", rowText(row(records, trip), R.id.pay_list_item_type_price_tv));
		// Only the year and month are checked, so the day and time of the record do not matter.
		assertTrue(rowText(row(records, trip), R.id.pay_list_item_type_time_tv).startsWith("2026-09-"));
		int other = find(records, R.id.pay_list_item_type_title_tv, "周末草莓采摘");
		assertEquals("微信支付", rowText(row(records, other), R.id.pay_list_item_type_name_tv));

		tapRow(records, trip);
		// peekNextStartedActivity leaves the intent in the queue, so follow on the next line can
		// still start the detail screen from it.
		Intent opened = shadowOf(payments).peekNextStartedActivity();
		assertEquals("301", ((PlayBean) opened.getSerializableExtra("playBean")).getPlay_id());
		PlayDetailPayActivity detail = follow(payments, PlayDetailPayActivity.class);
		// The trip detail fills its name asynchronously, so the test waits for it instead of
		// asserting at once.
		waitFor(() -> "千岛湖两日游".equals(text(detail, R.id.play_detail_pay_name_tv)));
	}
}
