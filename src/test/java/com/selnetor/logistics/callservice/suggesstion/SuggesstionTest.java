/*
 * Drives the complaint screens end to end against the test server: filing a complaint with photos,
 * paging the list, opening details, replying and cancelling, plus a send that fails and a reply
 * list that fails to load. Each test starts from the owner's call-service hub and moves between
 * activities with click and follow. It waits on the asynchronous loads with waitFor, then checks
 * both the screens and the records the server stored. photoOnPhone writes real JPEG files into
 * DCIM so the album picker has pictures to list. The assertions rely on the fixture rows: ten per
 * page, and complaint ids such as 503, 510 and 511.
 */
package com.selnetor.logistics.callservice.suggesstion;

import static com.selnetor.logistics.callservice.maintance.RepairSteps.recoversFromFailedLoads;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnetor.logistics.R;
import com.selnetor.logistics.callservice.CallServiceHomeActivity;
import com.selnetor.logistics.callservice.OthersTest;
import com.selnetor.logistics.callservice.maintance.ImgFileListActivity;
import com.selnetor.logistics.util.Constants;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

/** Issue 4, jobs 1 and 2: file a complaint with photos; list, open, cancel and answer complaints. */
public class SuggesstionTest extends OthersTest {

	/**
	 * Writes a blank 60 by 40 ARGB bitmap as a JPEG at quality 90 and returns its absolute path,
	 * which the picker's items are later compared against; mkdirs creates DCIM on first use, and a
	 * file of the same name is overwritten because the stream is not opened for append.
	 */
	static String photoOnPhone(String name) throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dir.mkdirs();
		File file = new File(dir, name);
		// Try-with-resources closes the stream, so the file is complete before any picker scans
		// the folder.
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file.getAbsolutePath();
	}

	/** Job 1: type and text are required; two photos from the album and one from the camera go up with it. */
	@Test
	public void filesComplaintWithPhotos() throws IOException {
		// Both files exist before the picker opens, so its scan can find them.
		String door = photoOnPhone("door.jpg"), gate = photoOnPhone("gate.jpg");
		CallServiceHomeActivity hub = hub(OWNER_MOBILE);
		SuggesstionAddActivity add = choose(hub, R.id.call_service_suggesstion_rb, SuggesstionAddActivity.class);
		// Submitting the empty form shows the validation order: the type is checked before the
		// content.
		click(add, R.id.suggesstion_add_submit_bt);
		assertEquals("请选择类型", toast());
		click(add, R.id.suggesstion_add_type_rl);
		// Entry 0 of the type dialog is the type the server later stores as cate_id 0.
		pickFromDialog(0);
		assertEquals("投诉", text(add, R.id.suggesstion_add_type_tv));
		click(add, R.id.suggesstion_add_submit_bt);
		assertEquals("内容不能为空", toast());
		type(add, R.id.suggesstion_add_content_et, "单元门禁坏了，陌生人随意进出");

		// album: the picker lists the phone's pictures; tick two and finish
		GridView grid = (GridView) add.findViewById(R.id.suggesstion_add_gridview_gv);
		// Tile 0 is the add-photo tile; in the dialog that follows, entry 1 leads to the album
		// picker and entry 0, further down, to the camera.
		grid.performItemClick(null, 0, 0);
		pickFromDialog(1);
		ImgFileListActivity picker = follow(add, ImgFileListActivity.class);
		GridView pictures = (GridView) picker.findViewById(R.id.img_file_list_gv);
		// The picker fills its grid asynchronously; waiting for at least two items keeps the loop
		// below from running over an empty grid.
		waitFor(() -> pictures.getCount() >= 2);
		for (int i = 0; i < pictures.getCount(); i++) {
			// Items are matched by path rather than by position, so the two ticks do not depend on
			// where the files fall among other pictures on the device.
			if (pictures.getItemAtPosition(i).equals(door) || pictures.getItemAtPosition(i).equals(gate)) {
				pictures.performItemClick(null, i, i);
			}
		}
		click(picker, R.id.btn_title_right_txt);
		returnTo(add, picker);
		// Two chosen photos plus the add tile give three grid items.
		assertEquals(3, grid.getAdapter().getCount());
		// camera
		grid.performItemClick(null, 2, 2);
		pickFromDialog(0);
		takePhoto(add);
		// Three photos plus the add tile give four items.
		assertEquals(4, grid.getAdapter().getCount());
		// Tapping the add tile once three photos are chosen only raises a toast, so the form holds
		// three photos at most.
		grid.performItemClick(null, 3, 3);
		assertEquals("最多选择三张图片", toast());

		click(add, R.id.suggesstion_add_submit_bt);
		SuggesstionListActivity list = followWhenStarted(add, SuggesstionListActivity.class);
		assertEquals("提交成功", toast());
		// The form's grid is back to the lone add tile as soon as the submit succeeds, before the
		// list has loaded.
		assertEquals(1, grid.getAdapter().getCount()); // the add-photo tile is back at once
		// The new complaint is expected at row 0 of the first page of ten, so the list shows the
		// newest first.
		waitFor(() -> texts(list, R.id.maintancelist, R.id.suggesstion_list_item_content_tv).size() >= 10);
		assertEquals("单元门禁坏了，陌生人随意进出", texts(list, R.id.maintancelist, R.id.suggesstion_list_item_content_tv).get(0));
		assertEquals("等待处理", texts(list, R.id.maintancelist, R.id.suggesstion_list_item_state_tv).get(0));

		tapRow(list, R.id.maintancelist, R.id.suggesstion_list_item_content_tv, "单元门禁坏了，陌生人随意进出");
		SuggesstionDetailActivity detail = follow(list, SuggesstionDetailActivity.class);
		waitFor(() -> text(detail, R.id.suggesstion_detail_type_tv).length() > 0);
		assertEquals("投诉", text(detail, R.id.suggesstion_detail_type_tv));
		assertEquals("等待处理", text(detail, R.id.suggesstion_detail_state_tv));
		// The waiting complaint's detail shows all three uploaded images and a visible cancel
		// button; the same button cancels in the next test.
		assertEquals(3, ((GridView) detail.findViewById(R.id.suggesstion_detail_image_gv)).getAdapter().getCount());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.suggesstion_detai_bt).getVisibility());
		// The stored record confirms the type index chosen in the dialog and that all three images
		// reached the server.
		JsonObject stored = record("complaints", "description", "单元门禁坏了，陌生人随意进出");
		assertEquals("0", stored.get("cate_id").getAsString());
		assertEquals(3, stored.getAsJsonArray("images").size());
	}

	/** Job 2: ten records a page; a finished one shows the estate's reply and takes mine; a waiting one cancels. */
	@Test
	public void listsPagesAnswersAndCancels() {
		CallServiceHomeActivity hub = hub(OWNER_MOBILE);
		SuggesstionAddActivity add = choose(hub, R.id.call_service_suggesstion_rb, SuggesstionAddActivity.class);
		click(add, R.id.btn_title_right_txt);
		SuggesstionListActivity list = follow(add, SuggesstionListActivity.class);
		// The first page holds exactly ten rows; the cancelled complaint checked next is on the
		// second page, so it must be absent until the pull-up.
		waitFor(() -> texts(list, R.id.maintancelist, R.id.suggesstion_list_item_content_tv).size() == 10);
		assertTrue(!texts(list, R.id.maintancelist, R.id.suggesstion_list_item_content_tv).contains("楼道灯坏了很久没人修"));
		pullUp(list, R.id.maintancelist);
		waitFor(() -> texts(list, R.id.maintancelist, R.id.suggesstion_list_item_content_tv).contains("楼道灯坏了很久没人修"));
		assertEquals("已取消", rowText(list, R.id.maintancelist, R.id.suggesstion_list_item_content_tv, "楼道灯坏了很久没人修",
				R.id.suggesstion_list_item_state_tv));

		// the finished complaint: the estate's reply, then mine on top
		tapRow(list, R.id.maintancelist, R.id.suggesstion_list_item_content_tv, "小区门口车辆乱停，影响通行");
		SuggesstionDetailActivity done = follow(list, SuggesstionDetailActivity.class);
		// The state text and the reply list load separately, so each gets its own wait.
		waitFor(() -> "已完成".equals(text(done, R.id.suggesstion_detail_state_tv)));
		waitFor(() -> texts(done, R.id.suggesstion_detail_list, R.id.feedback_item_content_tv).size() > 0);
		// Before the owner replies, row 0 is the estate's reply; after the owner replies, that
		// reply takes row 0.
		assertEquals("物业回复", texts(done, R.id.suggesstion_detail_list, R.id.feedback_item_type_str_tv).get(0));
		assertTrue(((PullToRefreshListView) done.findViewById(R.id.suggesstion_detail_list)).getRefreshableView().isShown());
		// A finished complaint hides the cancel button.
		assertEquals(View.GONE, done.findViewById(R.id.suggesstion_detai_bt).getVisibility());
		click(done, R.id.suggesstion_detai_to_addmycontent_bt);
		SuggesstionAddMyContentActivity reply = follow(done, SuggesstionAddMyContentActivity.class);
		click(reply, R.id.suggesstion_add_mycontent_bt);
		assertEquals("内容不能为空", toast());
		type(reply, R.id.suggesstion_add_mycontent_et, "谢谢，现在好多了");
		click(reply, R.id.suggesstion_add_mycontent_bt);
		// The reply screen finishes only once the send is done; returnTo then resumes the detail,
		// which must show the new reply at the top.
		waitFor(reply::isFinishing);
		returnTo(done, reply);
		assertEquals("我的回复", texts(done, R.id.suggesstion_detail_list, R.id.feedback_item_type_str_tv).get(0));
		assertEquals("谢谢，现在好多了", texts(done, R.id.suggesstion_detail_list, R.id.feedback_item_content_tv).get(0));
		JsonObject stored = record("complaint_comments", "content", "谢谢，现在好多了");
		// The comment is stored against complaint 510 and the owner's user id 101.
		assertEquals("510", stored.get("complaint_id").getAsString());
		assertEquals("101", stored.get("user_id").getAsString());

		// a waiting complaint: cancel it, and the list shows it cancelled
		tapRow(list, R.id.maintancelist, R.id.suggesstion_list_item_content_tv, "3号楼下水管道堵塞");
		SuggesstionDetailActivity waiting = follow(list, SuggesstionDetailActivity.class);
		waitFor(() -> "等待处理".equals(text(waiting, R.id.suggesstion_detail_state_tv)));
		click(waiting, R.id.suggesstion_detai_bt);
		waitFor(() -> "取消成功".equals(toast()));
		// The cancel writes status 3 to complaint 511, which the detail and the list show as
		// cancelled.
		assertEquals("3", record("complaints", "complaint_id", "511").get("status").getAsString());
		// The detail reloads after the cancel; its progress dialog must close before the state
		// text is read.
		waitFor(() -> !dialog().isShowing()); // the detail loaded again after the cancel
		assertEquals("已取消", text(waiting, R.id.suggesstion_detail_state_tv));
		assertEquals(View.GONE, waiting.findViewById(R.id.suggesstion_detai_bt).getVisibility());
		click(waiting, R.id.btn_title_left);
		// Back on the list, the row shows cancelled without a manual refresh.
		returnTo(list, waiting);
		assertEquals("已取消", rowText(list, R.id.maintancelist, R.id.suggesstion_list_item_content_tv, "3号楼下水管道堵塞",
				R.id.suggesstion_list_item_state_tv));
	}

	/** Two photos: the progress dialog stays up until the form's answer; a failed form is sent again with each photo once. */
	@Test
	public void failedComplaintIsSentAgainWithEachPhotoOnce() {
		SuggesstionAddActivity add = choose(hub(OWNER_MOBILE), R.id.call_service_suggesstion_rb, SuggesstionAddActivity.class);
		click(add, R.id.suggesstion_add_type_rl);
		pickFromDialog(2);
		type(add, R.id.suggesstion_add_content_et, "希望小区增加快递柜");
		GridView grid = (GridView) add.findViewById(R.id.suggesstion_add_gridview_gv);
		// Each pass taps the add tile: with no photos it sits at position 0, and after one photo
		// at position 1, so position photo always hits it.
		for (int photo = 0; photo < 2; photo++) {
			grid.performItemClick(null, photo, photo);
			pickFromDialog(0);
			takePhoto(add);
		}
		// asked signals that the submit reached the server; answer holds the server's reply until
		// the dialog has been checked.
		CountDownLatch asked = new CountDownLatch(1), answer = new CountDownLatch(1);
		// Only while the block below runs, the APPLY_TOUSU route blocks on answer and then fails
		// as a network outage.
		answering(Constants.APPLY_TOUSU, request -> {
			asked.countDown();
			try {
				answer.await();
			} catch (InterruptedException e) {
				// An interrupt fails the test rather than letting the server answer early.
				throw new AssertionError(e);
			}
			return NETWORK_DOWN.handle(request);
		}, () -> {
			click(add, R.id.suggesstion_add_submit_bt);
			waitFor(() -> asked.getCount() == 0);
			settle();
			// The dialog is read while the reply is still held, and the server is released before
			// the assert, so a failing assert cannot leave the server thread blocked.
			boolean showing = dialog().isShowing();
			answer.countDown();
			assertTrue(showing);
			// After the failure the dialog must close, leaving the filled form ready for a second
			// try.
			waitFor(() -> !dialog().isShowing());
		});
		// This second submit uses the normal route; two stored images show that each photo was
		// sent once and was not doubled by the failed first try.
		click(add, R.id.suggesstion_add_submit_bt);
		followWhenStarted(add, SuggesstionListActivity.class);
		assertEquals(2, record("complaints", "description", "希望小区增加快递柜").getAsJsonArray("images").size());
	}

	/** The reply list of a finished complaint fails to load after 我要回复 was tapped: my reply still comes back to the detail. */
	@Test
	public void replyReturnsBeforeRepliesLoaded() {
		SuggesstionAddActivity add = choose(hub(OWNER_MOBILE), R.id.call_service_suggesstion_rb, SuggesstionAddActivity.class);
		click(add, R.id.btn_title_right_txt);
		SuggesstionListActivity list = follow(add, SuggesstionListActivity.class);
		waitFor(() -> texts(list, R.id.maintancelist, R.id.suggesstion_list_item_content_tv).size() == 10);
		pullUp(list, R.id.maintancelist);
		// This finished complaint is on the second page, hence the pull-up.
		waitFor(() -> texts(list, R.id.maintancelist, R.id.suggesstion_list_item_content_tv).contains("保安师傅帮忙搬东西，表扬一下"));
		// Only inside this block does the reply list of the detail fail as a network outage.
		answering(Constants.FEEDBACK_LIST, NETWORK_DOWN, () -> {
			tapRow(list, R.id.maintancelist, R.id.suggesstion_list_item_content_tv, "保安师傅帮忙搬东西，表扬一下");
			SuggesstionDetailActivity done = follow(list, SuggesstionDetailActivity.class);
			waitFor(() -> "已完成".equals(text(done, R.id.suggesstion_detail_state_tv)));
			click(done, R.id.suggesstion_detai_to_addmycontent_bt);
			SuggesstionAddMyContentActivity reply = follow(done, SuggesstionAddMyContentActivity.class);
			type(reply, R.id.suggesstion_add_mycontent_et, "谢谢保安师傅");
			click(reply, R.id.suggesstion_add_mycontent_bt);
			waitFor(reply::isFinishing);
			// Returning to a detail whose replies never loaded must not fail.
			returnTo(done, reply);
		});
		// The reply still reaches the server, stored against complaint 503.
		assertEquals("503", record("complaint_comments", "content", "谢谢保安师傅").get("complaint_id").getAsString());
	}

	/** Failed and refused loads end their refresh; the next page with rows lets the list page on again. */
	@Test
	public void recordsRecoverFromFailedLoads() {
		SuggesstionAddActivity add = choose(hub(OWNER_MOBILE), R.id.call_service_suggesstion_rb, SuggesstionAddActivity.class);
		click(add, R.id.btn_title_right_txt);
		SuggesstionListActivity list = follow(add, SuggesstionListActivity.class);
		PullToRefreshListView ptr = (PullToRefreshListView) list.findViewById(R.id.maintancelist);
		// The first page is allowed to finish loading before failures are injected, so the
		// failures do not overlap it.
		waitFor(() -> !ptr.isRefreshing());
		// After the shared failure sequence on TOUSU_LIST, a pull-up must still reach the second
		// page.
		recoversFromFailedLoads(ptr, Constants.TOUSU_LIST);
		pullUp(list, R.id.maintancelist);
		waitFor(() -> texts(list, R.id.maintancelist, R.id.suggesstion_list_item_content_tv).contains("楼道灯坏了很久没人修"));
	}
}
