/*
 * Tests the key hand-over service: a request refused with an empty reason, a request submitted and
 * shown first in the paged list, and cancelling it from the detail screen. The detail screen is
 * opened for a result, and its result is handed back with giveBack, so the list refreshes the
 * row's state. A one-element Intent array carries the request intent from openForResult to
 * giveBack. The last test drives the list through failed loads with recoversFromFailedLoads and
 * then pages to the end.
 */
package com.selnetor.logistics.callservice.keyescrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnetor.logistics.R;
import com.selnetor.logistics.callservice.CallServiceHomeActivity;
import com.selnetor.logistics.callservice.maintance.RepairSteps;
import com.selnetor.logistics.util.Constants;

import org.junit.Test;

/** Issue 3, job 6: asking for a key hand-over, my hand-overs page by page, and cancelling one. */
public class KeyScrowTest extends RepairSteps {

	/**
	 * Opens the key form from an owner hub and clears the form's queued starts, so later null
	 * checks see only what the test itself triggers.
	 */
	private static KeyScrowAddActivity keyForm() {
		CallServiceHomeActivity hub = ownerHub();
		click(hub, R.id.call_service_key_escrow_rb);
		KeyScrowAddActivity add = follow(hub, KeyScrowAddActivity.class);
		shadowOf(add).clearNextStartedActivities();
		return add;
	}

	private static PullToRefreshListView rows(KeyScrowListActivity list) {
		return (PullToRefreshListView) list.findViewById(R.id.maintancelist);
	}

	/**
	 * Looks up the row index by reason, then reads the state at the same index. An unknown reason
	 * gives -1, and get then throws.
	 */
	private static String stateOf(KeyScrowListActivity list, String reason) {
		int row = texts(rows(list), R.id.key_scrow_list_item_content_tv).indexOf(reason);
		return texts(rows(list), R.id.key_scrow_list_item_state_tv).get(row);
	}

	/** Job 6: an empty reason is refused; the request is listed first, opened and cancelled. */
	@Test
	public void asksForKeyHandOverListsAndCancelsIt() {
		KeyScrowAddActivity add = keyForm();
		assertEquals("业主外出时可把钥匙交给物业服务中心保管，需要时由物业人员陪同开门。", text(add, R.id.key_escrow_add_introduce_tv));
		click(add, R.id.key_escrow_submit_bt);
		assertEquals("托管原因不能为空", toast());
		settle();
		// settle runs all pending work first, so the missing start cannot just be late.
		assertNull(shadowOf(add).getNextStartedActivity());

		type(add, R.id.key_escrow_add_reason_et, "下周出差，请帮忙给家政阿姨开门");
		click(add, R.id.key_escrow_submit_bt);
		waitFor(() -> "钥匙托管申请已提交".equals(toast()));
		// After a successful submit the reason field is emptied, and the form starts the list
		// screen.
		assertEquals("", text(add, R.id.key_escrow_add_reason_et));
		KeyScrowListActivity list = follow(add, KeyScrowListActivity.class);
		// The first page holds ten rows, and the new request sits at index 0.
		waitFor(() -> texts(rows(list), R.id.key_scrow_list_item_content_tv).size() == 10);
		assertEquals("下周出差，请帮忙给家政阿姨开门", texts(rows(list), R.id.key_scrow_list_item_content_tv).get(0));
		assertEquals("等待托管", texts(rows(list), R.id.key_scrow_list_item_state_tv).get(0));
		pullUp(rows(list));
		// Pulling up loads the rest, until the list holds as many rows as the owner has in the
		// server's trusteeships array.
		waitFor(() -> texts(rows(list), R.id.key_scrow_list_item_content_tv).size() == ownerCount("trusteeships"));

		Intent[] request = new Intent[1];
		tapRow(rows(list), R.id.key_scrow_list_item_content_tv, "下周出差，请帮忙给家政阿姨开门");
		KeyScrowDetailActivity detail = openForResult(list, KeyScrowDetailActivity.class, request);
		assertEquals("等待托管", text(detail, R.id.key_escrow_detail_state_tv));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.key_escrow_detail_handler_bt).getVisibility());
		click(detail, R.id.key_escrow_detail_handler_bt);
		// The cancel goes through the server, so the test waits for the bean's status to become 3,
		// which this screen shows as 已取消.
		waitFor(() -> "3".equals(detail.keyScrowBean.getStatus()));
		assertEquals("已取消", text(detail, R.id.key_escrow_detail_state_tv));
		assertEquals(View.GONE, detail.findViewById(R.id.key_escrow_detail_handler_bt).getVisibility());
		assertEquals("3", record("trusteeships", "trusteeship_id", detail.keyScrowBean.getTrusteeship_id())
				.get("status").getAsString());

		click(detail, R.id.btn_title_left);
		// The list only shows the new state after it receives the detail screen's result, so the
		// state is checked after giveBack.
		giveBack(list, request[0], detail);
		assertEquals("已取消", stateOf(list, "下周出差，请帮忙给家政阿姨开门"));
	}

	/** A hand-over whose key the property already holds can no longer be cancelled. */
	@Test
	public void keyAlreadyHeldCannotBeCancelled() {
		KeyScrowAddActivity add = keyForm();
		click(add, R.id.btn_title_right_txt);
		KeyScrowListActivity list = follow(add, KeyScrowListActivity.class);
		waitFor(() -> texts(rows(list), R.id.key_scrow_list_item_content_tv).contains("家里老人看病，托管钥匙三天"));
		assertEquals("托管中", stateOf(list, "家里老人看病，托管钥匙三天"));
		tapRow(rows(list), R.id.key_scrow_list_item_content_tv, "家里老人看病，托管钥匙三天");
		KeyScrowDetailActivity detail = openForResult(list, KeyScrowDetailActivity.class, new Intent[1]);
		assertEquals("托管中", text(detail, R.id.key_escrow_detail_state_tv));
		// A hand-over in the 托管中 state hides the cancel button, so the screen offers no cancel
		// action.
		assertEquals(View.GONE, detail.findViewById(R.id.key_escrow_detail_handler_bt).getVisibility());
	}

	/** A refused or failed load ends its refresh; the next load with rows lets the list page on again. */
	@Test
	public void listRecoversFromFailedLoads() {
		KeyScrowAddActivity add = keyForm();
		click(add, R.id.btn_title_right_txt);
		KeyScrowListActivity list = follow(add, KeyScrowListActivity.class);
		PullToRefreshListView ptr = rows(list);
		// The first page must be loaded before failed loads are simulated, so that paging state
		// exists to recover.
		waitFor(() -> texts(ptr, R.id.key_scrow_list_item_content_tv).size() == 10);
		recoversFromFailedLoads(ptr, Constants.APPLY_KEY_LIST);
		pullUp(ptr);
		waitFor(() -> texts(ptr, R.id.key_scrow_list_item_content_tv).size() == ownerCount("trusteeships"));
	}
}
