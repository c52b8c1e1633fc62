/*
 * Drives the owner's repair-record screens end to end against the local server. records() goes
 * from the service hub through the repair form's title-bar button into the list, then waits for
 * the first page. Each test finds a row by its description, opens its detail screen, acts on it,
 * and hands the detail's result back to the list to check the row's new state. Screen text is
 * checked against the server's stored repair read through record() and ownerCount(). The bean and
 * the server record show status "2" after marking finished, "3" after rating and "4" after
 * cancelling.
 */
package com.selnetor.logistics.callservice.maintance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.RatingBar;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnetor.logistics.R;
import com.selnetor.logistics.callservice.CallServiceHomeActivity;
import com.selnetor.logistics.util.Constants;
import com.selnetor.logistics.view.TouchImageView;

import org.junit.Test;

/** Issue 3, job 4: my repairs, page by page; one finished and rated with a photo, one cancelled. */
public class MaintanceRecordTest extends RepairSteps {

	/** The hub's repair form, then its 记录: my repairs, the first page loaded. */
	private static MaintanceListActivity records(Intent[] request) {
		CallServiceHomeActivity hub = ownerHub();
		click(hub, R.id.call_service_maintence_rb);
		MaintanceAddActivity add = follow(hub, MaintanceAddActivity.class);
		// Emptying the form's queue of started screens makes the next start that openForResult
		// reads the list opened by the title button.
		shadowOf(add).clearNextStartedActivities();
		click(add, R.id.btn_title_right_txt);
		MaintanceListActivity list = openForResult(add, MaintanceListActivity.class, request);
		// The wait needs exactly ten rows, not just any rows, so the first page has fully arrived.
		// The owner must have at least ten repairs or this never ends.
		waitFor(() -> texts(rows(list), R.id.maintance_list_item_content_tv).size() == 10);
		return list;
	}

	private static PullToRefreshListView rows(MaintanceListActivity list) {
		// The list is looked up on each call, so callers never hold a view from an earlier layout.
		return (PullToRefreshListView) list.findViewById(R.id.maintancelist);
	}

	/** The state the list shows for the repair with the description. */
	private static String stateOf(MaintanceListActivity list, String description) {
		// The row index comes from the description column and is reused on the state column. If
		// the description is absent, indexOf gives -1 and get(-1) throws, which fails the test.
		int row = texts(rows(list), R.id.maintance_list_item_content_tv).indexOf(description);
		return texts(rows(list), R.id.maintance_list_item_state_tv).get(row);
	}

	/** Job 4: paging, then an order in progress is marked finished and rated with a photo; the list shows it rated. */
	@Test
	public void pagesThenFinishesAndRatesRepair() {
		// The list's own request intent is dropped, because no test hands the list's result back
		// to the form.
		MaintanceListActivity list = records(new Intent[1]);
		pullUp(rows(list));
		// Pulling up loads the remaining pages. The wait compares with the server's count of the
		// owner's repairs, so it ends only when every page is shown.
		waitFor(() -> texts(rows(list), R.id.maintance_list_item_content_tv).size() == ownerCount("repairs"));
		assertEquals("正在处理", stateOf(list, "卫生间水龙头漏水"));
		// The owner's last repair must be the last row, which checks that the pages were appended
		// in order.
		assertEquals("马桶水箱漏水", texts(rows(list), R.id.maintance_list_item_content_tv).get(ownerCount("repairs") - 1));

		// Holds the intent the list used to start the detail, so the detail's result can be handed
		// back to the list at the end.
		Intent[] request = new Intent[1];
		tapRow(rows(list), R.id.maintance_list_item_content_tv, "卫生间水龙头漏水");
		MaintanceDetailActivity detail = openForResult(list, MaintanceDetailActivity.class, request);
		waitFor(() -> detail.maintanceBean != null);
		assertEquals("正在处理", text(detail, R.id.maintance_detail_state_tv));
		assertEquals("王师傅", text(detail, R.id.maintance_detail_man_name_tv));
		assertEquals("标记为已完成", text(detail, R.id.maintance_detai_bt));
		click(detail, R.id.maintance_detai_bt);
		// Marking finished completes asynchronously, so the bean's status is polled before the new
		// state text and button are read.
		waitFor(() -> "2".equals(detail.maintanceBean.getStatus()));
		assertEquals("已完成", text(detail, R.id.maintance_detail_state_tv));

		assertEquals("我要评价", text(detail, R.id.maintance_detai_bt));
		click(detail, R.id.maintance_detai_bt);
		// Kept apart from request because the evaluation's result goes back to the detail, not to
		// the list.
		Intent[] rating = new Intent[1];
		MaintanceEvaluationActivity evaluation = openForResult(detail, MaintanceEvaluationActivity.class, rating);
		((RatingBar) evaluation.findViewById(R.id.evaluation_maintance_attitude_rb)).setRating(4);
		((RatingBar) evaluation.findViewById(R.id.evaluation_maintance_speed_rb)).setRating(3);
		((RatingBar) evaluation.findViewById(R.id.evaluation_maintance_quality_rb)).setRating(5);
		type(evaluation, R.id.evaluation_content_et, "师傅来得快，修得好");
		takePhoto(evaluation, R.id.evaluation_gridview_gv);
		click(evaluation, R.id.evaluation_sure_bt);
		waitFor(() -> evaluation.isFinishing());
		assertEquals("评价成功", toast());
		// The server record is read as soon as the evaluation closes. Status "3" and the attitude
		// and speed values 4 and 3 match the ratings set above, and one image shows the photo was
		// stored once.
		JsonObject kept = record("repairs", "repair_id", detail.repaire_id);
		assertEquals("3", kept.get("status").getAsString());
		assertEquals("4", kept.get("evalue_attitude").getAsString());
		assertEquals("3", kept.get("evalue_speed").getAsString());
		assertEquals(1, kept.getAsJsonArray("comment_images").size());

		// Returning the evaluation's result makes the detail show status "3". It then shows the
		// comment, the quality rating of 5, and no action button.
		giveBack(detail, rating[0], evaluation);
		waitFor(() -> "3".equals(detail.maintanceBean.getStatus()));
		assertEquals("已评价", text(detail, R.id.maintance_detail_state_tv));
		assertEquals("师傅来得快，修得好", text(detail, R.id.maintance_detai_evalu_content_tv));
		assertEquals(5f, ((RatingBar) detail.findViewById(R.id.maintance_detai_quality_rb)).getRating(), 0f);
		assertEquals(View.GONE, detail.findViewById(R.id.maintance_detai_bt).getVisibility());

		// the rating's photo, full size
		GridView photos = (GridView) detail.findViewById(R.id.maintance_detai_evalution_gv);
		// The first cell's view is built through the adapter and its inner image is clicked, which
		// opens the full-size viewer. A non-null drawable shows the photo was loaded there.
		photos.getAdapter().getView(0, null, photos).findViewById(R.id.maintance_detail_item_gv).performClick();
		ShowImageViewActivity image = follow(detail, ShowImageViewActivity.class);
		TouchImageView full = (TouchImageView) image.findViewById(R.id.touch_imageview);
		waitFor(() -> full.getDrawable() != null);

		click(detail, R.id.btn_title_left);
		// Giving the detail's result back with the list's own request intent is what lets the list
		// redraw this row as rated.
		giveBack(list, request[0], detail);
		assertEquals("已评价", stateOf(list, "卫生间水龙头漏水"));
	}

	/** Job 4: a waiting order is cancelled after the question; the list shows it cancelled. */
	@Test
	public void cancelsWaitingRepair() {
		MaintanceListActivity list = records(new Intent[1]);
		// The cancel path starts from a repair that is still waiting, which is the state that
		// offers the cancel button.
		assertEquals("等待维修", stateOf(list, "3号楼楼道灯不亮"));
		Intent[] request = new Intent[1];
		tapRow(rows(list), R.id.maintance_list_item_content_tv, "3号楼楼道灯不亮");
		MaintanceDetailActivity detail = openForResult(list, MaintanceDetailActivity.class, request);
		waitFor(() -> detail.maintanceBean != null);
		assertEquals("公共维修", text(detail, R.id.maintance_detail_type_tv));
		assertEquals(View.GONE, detail.findViewById(R.id.maintance_detail_time_rl).getVisibility());

		assertEquals("取消", text(detail, R.id.maintance_detai_bt));
		click(detail, R.id.maintance_detai_bt);
		// Cancelling needs the confirmation dialog. Only its sure button goes on to the server
		// call, whose new status "4" is then polled.
		android.app.Dialog ask = dialog();
		assertEquals("是否确定取消维修申请？",
				((android.widget.TextView) ask.findViewById(R.id.tdialog_str)).getText().toString());
		ask.findViewById(R.id.tdialog_btn_sure).performClick();
		waitFor(() -> "4".equals(detail.maintanceBean.getStatus()));
		assertEquals("维修申请已取消", toast());
		assertEquals("已取消", text(detail, R.id.maintance_detail_state_tv));
		assertEquals(View.GONE, detail.findViewById(R.id.maintance_detai_bt).getVisibility());
		// Reads the server's record as well as the screen, so a cancel shown only on the screen
		// would fail here.
		assertEquals("4", record("repairs", "repair_id", detail.repaire_id).get("status").getAsString());

		click(detail, R.id.btn_title_left);
		giveBack(list, request[0], detail);
		assertEquals("已取消", stateOf(list, "3号楼楼道灯不亮"));
	}

	/** Job 4: a rating whose photo or form the server refused or failed closes its progress, then is sent with the photo once. */
	@Test
	public void failedRatingIsSentAgainWithEachPhotoOnce() {
		MaintanceListActivity list = records(new Intent[1]);
		tapRow(rows(list), R.id.maintance_list_item_content_tv, "厨房下水道堵塞");
		MaintanceDetailActivity detail = openForResult(list, MaintanceDetailActivity.class, new Intent[1]);
		waitFor(() -> detail.maintanceBean != null);
		assertEquals("我要评价", text(detail, R.id.maintance_detai_bt));
		click(detail, R.id.maintance_detai_bt);
		MaintanceEvaluationActivity evaluation = openForResult(detail, MaintanceEvaluationActivity.class, new Intent[1]);
		takePhoto(evaluation, R.id.evaluation_gridview_gv);
		// One failed submit: it clicks send and waits until the progress dialog has closed again.
		// It runs once with the upload refused and once with the rating call failing.
		Runnable failedTry = () -> {
			click(evaluation, R.id.evaluation_sure_bt);
			waitFor(() -> !dialog().isShowing());
		};
		answering(Constants.FILE_UPLOAD, EXPIRED_TOKEN, failedTry);
		answering(Constants.REPIURE_EVALUE_DO, NETWORK_DOWN, failedTry);
		// The third send goes through the normal server. Exactly one stored image shows that
		// photos sent in the failed tries were not added again.
		click(evaluation, R.id.evaluation_sure_bt);
		waitFor(() -> evaluation.isFinishing());
		assertEquals(1, record("repairs", "repair_id", detail.repaire_id).getAsJsonArray("comment_images").size());
	}

	/** Job 4: failed and refused loads end the list's refresh; the next page with rows lets it page on again. */
	@Test
	public void recordsRecoverFromFailedLoads() {
		MaintanceListActivity list = records(new Intent[1]);
		// After the refused and failed refreshes and a good one, pulling up must still reach the
		// owner's full count.
		recoversFromFailedLoads(rows(list), Constants.REPIRE_INDEX);
		pullUp(rows(list));
		waitFor(() -> texts(rows(list), R.id.maintance_list_item_content_tv).size() == ownerCount("repairs"));
	}
}
