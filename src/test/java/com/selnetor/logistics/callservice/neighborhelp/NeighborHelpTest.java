/*
 * Tests the neighbour-mediation flow against the local server, using helpers from OthersTest and
 * RepairSteps. The add form shows contact details the hub loaded, checks its fields in a fixed
 * order, takes a photo and submits, which opens the request list. A request is then opened and
 * cancelled, and the list shows the change. Other tests resend a refused request without
 * duplicating its photo. They also check that failed list loads recover and that a refused pull-up
 * asks for the same page offset again.
 */
package com.selnetor.logistics.callservice.neighborhelp;

import static com.selnetor.logistics.callservice.maintance.RepairSteps.recoversFromFailedLoads;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnetor.logistics.R;
import com.selnetor.logistics.callservice.CallServiceHomeActivity;
import com.selnetor.logistics.callservice.OthersTest;
import com.selnetor.logistics.util.Constants;
import com.selnetor.logistics.view.DateTimePicker;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer;

/** Issue 4, job 3: ask for neighbour mediation, list the requests, open one and cancel it. */
public class NeighborHelpTest extends OthersTest {

	@Test
	public void asksForMediationThenCancelsIt() {
		CallServiceHomeActivity hub = hub(OWNER_MOBILE);
		// The form fills its phone, hours and introduction from the hub's static community data,
		// so that data must have loaded before the form opens.
		waitFor(() -> CallServiceHomeActivity.communityInfoBean != null);
		NeighborHelpAddActivity add = choose(hub, R.id.call_service_neighbor_help_rb, NeighborHelpAddActivity.class);
		// the estate's mediation line, hours and text, as the hub loaded them
		assertEquals("0571-88885555", text(add, R.id.neighbor_help_add_contact_phone_tv));
		assertEquals("周一至周五 9:00-17:00", text(add, R.id.neighbor_help_add_service_time_tv));
		assertEquals("邻里之间的噪音、漏水、停车等纠纷，可申请物业出面协调。", text(add, R.id.neighbor_help_add_introduce_tv));
		click(add, R.id.neighbor_help_add_contact_phone_call_tv);
		// ACTION_DIAL with a tel: URI of the shown number only opens the dialler; nothing is
		// called.
		Intent dial = shadowOf(add).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0571-88885555", dial.getDataString());

		// address, reason and time are asked for in turn
		click(add, R.id.neighbor_help_add_sure_bt);
		assertEquals("地址不能为空", toast());
		type(add, R.id.neighbor_help_add_addr_et, "1号楼1单元101与201之间");
		click(add, R.id.neighbor_help_add_sure_bt);
		assertEquals("原因不能为空", toast());
		type(add, R.id.neighbor_help_add_reason_et, "楼上每晚十二点后还在装修");
		click(add, R.id.neighbor_help_add_sure_bt);
		assertEquals("协调时间不能为空", toast());
		click(add, R.id.neighbor_help_add_time_rl);
		DateTimePicker picker = (DateTimePicker) dialog();
		// A month argument of 4 is shown as 05, so the picker counts months from zero, as Calendar
		// does.
		picker.setDatePicker(2031, 4, 6);
		picker.setTimePicker(19, 30);
		picker.findViewById(R.id.btn_positive).performClick();
		assertEquals("2031-05-06 19:30", text(add, R.id.neighbor_help_add_time_tv));
		((GridView) add.findViewById(R.id.neighbor_help_add_gridview_gv)).performItemClick(null, 0, 0);
		// Cell 0 opens the photo-source dialog, its first entry is chosen, and then the picture is
		// supplied.
		pickFromDialog(0);
		takePhoto(add);

		click(add, R.id.neighbor_help_add_sure_bt);
		NeighborListActivity list = followWhenStarted(add, NeighborListActivity.class);
		assertEquals("协调申请已提交", toast());
		// After a successful send the form's photo grid is back to a single cell.
		assertEquals(1, ((GridView) add.findViewById(R.id.neighbor_help_add_gridview_gv)).getAdapter().getCount());
		waitFor(() -> texts(list, R.id.neighborlist, R.id.key_scrow_list_item_content_tv).size() > 0);
		// The request just sent is row 0, so the list shows the newest first.
		assertEquals("楼上每晚十二点后还在装修", texts(list, R.id.neighborlist, R.id.key_scrow_list_item_content_tv).get(0));
		assertEquals("未解决", texts(list, R.id.neighborlist, R.id.key_scrow_list_item_state_tv).get(0));
		assertEquals("已解决", rowText(list, R.id.neighborlist, R.id.key_scrow_list_item_content_tv, "楼上漏水到我家卫生间",
				R.id.key_scrow_list_item_state_tv));

		tapRow(list, R.id.neighborlist, R.id.key_scrow_list_item_content_tv, "楼上每晚十二点后还在装修");
		NeighborHelpDetailActivity detail = follow(list, NeighborHelpDetailActivity.class);
		waitFor(() -> text(detail, R.id.neighbor_help_detail_reason_tv).length() > 0);
		assertEquals("2031-05-06 19:30", text(detail, R.id.neighbor_help_detail_time_tv));
		assertEquals("1号楼1单元101与201之间", text(detail, R.id.neighbor_help_detail_addr_tv));
		assertEquals("未解决", text(detail, R.id.neighbor_help_detail_state_tv));
		assertEquals(1, ((GridView) detail.findViewById(R.id.neighbor_help_detail_image_gv)).getAdapter().getCount());
		JsonObject stored = record("mediations", "description", "楼上每晚十二点后还在装修");
		assertEquals(1, stored.getAsJsonArray("images").size());

		click(detail, R.id.neighbor_help_detail_handler_bt);
		waitFor(() -> "取消成功".equals(toast()));
		// stored was fetched before the cancel, so this check passes only because the server
		// changes that same object in place.
		assertEquals("2", stored.get("status").getAsString());
		waitFor(() -> detail.findViewById(R.id.neighbor_help_detail_handler_bt).getVisibility() == View.GONE
				&& "已取消".equals(text(detail, R.id.neighbor_help_detail_state_tv)));
		// After the cancel the detail reloads, and its bean's status confirms the reload finished
		// before leaving.
		waitFor(() -> "2".equals(detail.neighborBean.getStatus())); // the detail loaded again after the cancel
		click(detail, R.id.btn_title_left);
		returnTo(list, detail);
		assertEquals("已取消", texts(list, R.id.neighborlist, R.id.key_scrow_list_item_state_tv).get(0));
	}

	/** A request the server refused is sent again with its photo once. */
	@Test
	public void refusedRequestIsSentAgainWithEachPhotoOnce() {
		NeighborHelpAddActivity add = choose(hub(OWNER_MOBILE), R.id.call_service_neighbor_help_rb, NeighborHelpAddActivity.class);
		type(add, R.id.neighbor_help_add_addr_et, "2号楼2单元");
		type(add, R.id.neighbor_help_add_reason_et, "楼上深夜拖动家具");
		click(add, R.id.neighbor_help_add_time_rl);
		dialog().findViewById(R.id.btn_positive).performClick();
		((GridView) add.findViewById(R.id.neighbor_help_add_gridview_gv)).performItemClick(null, 0, 0);
		pickFromDialog(0);
		takePhoto(add);
		// The first send is refused with an expired token. The second goes through the normal
		// route, and one stored image proves the photo was not sent twice.
		answering(Constants.APPLY_XIETIAO, EXPIRED_TOKEN, () -> {
			click(add, R.id.neighbor_help_add_sure_bt);
			waitFor(() -> "token失效，请重新登录".equals(toast()));
		});
		click(add, R.id.neighbor_help_add_sure_bt);
		followWhenStarted(add, NeighborListActivity.class);
		assertEquals(1, record("mediations", "description", "楼上深夜拖动家具").getAsJsonArray("images").size());
	}

	/** Failed and refused loads end their refresh; a refused pull-up asks for its page again; a page with rows pages on. */
	@Test
	public void recordsRecoverFromFailedLoads() {
		NeighborHelpAddActivity add = choose(hub(OWNER_MOBILE), R.id.call_service_neighbor_help_rb, NeighborHelpAddActivity.class);
		click(add, R.id.btn_title_right_txt);
		PullToRefreshListView ptr = (PullToRefreshListView) follow(add, NeighborListActivity.class).findViewById(R.id.neighborlist);
		waitFor(() -> !ptr.isRefreshing());
		recoversFromFailedLoads(ptr, Constants.XIETIAO_LIST);

		// A thread-safe list is used because the route adds offsets while the test thread polls
		// its size.
		List<String> offsets = new CopyOnWriteArrayList<String>();
		// The list's normal route is looked up by the URL with the server address cut off, so the
		// wrapper can pass requests on to it.
		StandInServer.Route own = server.route(Constants.XIETIAO_LIST.substring(Constants.getSERVERADDRESS().length()));
		answering(Constants.XIETIAO_LIST, request -> {
			offsets.add(request.param("offset"));
			// Only the first page request is refused; later ones reach the normal route.
			return (offsets.size() == 1 ? EXPIRED_TOKEN : own).handle(request);
		}, () -> {
			// Waiting for a new toast makes sure the refusal was handled before the second pull-up
			// is sent.
			int shown = ShadowToast.shownToastCount();
			pullUp(ptr);
			waitFor(() -> ShadowToast.shownToastCount() > shown);
			pullUp(ptr);
			waitFor(() -> offsets.size() == 2);
		});
		// Both requests ask for offset 10 after the ten-row first page, so the refused page did
		// not move the offset on.
		assertEquals(Arrays.asList("10", "10"), offsets);
	}
}
