/*
 * Tests the repair form: filing household and public repairs, changing the contact and the address
 * through the register pickers, the back-key prompt, refusing incomplete forms, picking photos
 * from the album, and refiling after a failed upload. Each test opens the form from an owner hub
 * through repairForm. submit waits for the confirmation screen, which only starts after the
 * server's answer, and then captures its request intent so that the new repair can be found in the
 * server's repairs array by its id. The photo grid always ends with an add-photo tile, so its cell
 * count is the number of photos plus one.
 */
package com.selnetor.logistics.callservice.maintance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnetor.logistics.R;
import com.selnetor.logistics.callservice.CallServiceHomeActivity;
import com.selnetor.logistics.register.BuildListActivity;
import com.selnetor.logistics.register.CommunityListActivity;
import com.selnetor.logistics.register.RoomListActivity;
import com.selnetor.logistics.register.UnitListActivity;
import com.selnetor.logistics.util.Constants;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/** Issue 3, jobs 2 and 3: filing a repair, and picking its photos from the album. */
public class MaintanceAddTest extends RepairSteps {

	/**
	 * The form's queued starts are cleared so that null checks later in a test see only starts the
	 * test triggers.
	 */
	private static MaintanceAddActivity repairForm() {
		CallServiceHomeActivity hub = ownerHub();
		click(hub, R.id.call_service_maintence_rb);
		MaintanceAddActivity add = follow(hub, MaintanceAddActivity.class);
		shadowOf(add).clearNextStartedActivities();
		return add;
	}

	/**
	 * The count includes the add-photo tile. An empty form has 1 cell, one photo gives 2, and
	 * three photos give 4.
	 */
	private static int cells(MaintanceAddActivity add) {
		return ((GridView) add.findViewById(R.id.maintence_gridview_gv)).getAdapter().getCount();
	}

	/** Submits the form and opens the confirmation that follows the server's answer. */
	private static MaintanceAddOverActivity submit(MaintanceAddActivity add, Intent[] request) {
		click(add, R.id.maintence_submit_bt);
		// The form uploads first and starts the confirmation for a result only after the answer
		// arrives, so the test polls for that start.
		waitFor(() -> shadowOf(add).peekNextStartedActivityForResult() != null);
		return openForResult(add, MaintanceAddOverActivity.class, request);
	}

	/** Job 2: a household repair with a time and a camera photo; the new order then opens. */
	@Test
	public void filesHouseholdRepairWithPhoto() {
		MaintanceAddActivity add = repairForm();
		// The address is prefilled from the owner's home as community name followed by building,
		// unit and room.
		assertEquals("阳光花园-1幢1单元101", text(add, R.id.maintence_addr_tv));
		type(add, R.id.maintence_content_et, "客厅吊灯不亮了");
		click(add, R.id.maintence_edit_type_rl);
		tapDialogItem("个人居家报修");
		assertEquals("个人居家报修", text(add, R.id.maintence_type_tv));
		click(add, R.id.maintence_edit_time_rl);
		Dialog picker = dialog();
		((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(2030, 5, 1);
		((TimePicker) picker.findViewById(R.id.timePicker)).setHour(9);
		((TimePicker) picker.findViewById(R.id.timePicker)).setMinute(30);
		picker.findViewById(R.id.btn_positive).performClick();
		assertEquals("2030-06-01 09:30", text(add, R.id.maintence_time_tv));
		takePhoto(add, R.id.maintence_gridview_gv);
		assertEquals(2, cells(add));

		Intent[] request = new Intent[1];
		MaintanceAddOverActivity over = submit(add, request);
		// The form resets as soon as it submits, before the confirmation is closed, so only the
		// add-photo tile remains.
		assertEquals(1, cells(add)); // the add-photo tile is back at once
		// The confirmation's intent carries the new repair's id under "repaire_id", and that id is
		// the key for the server lookup.
		JsonObject kept = record("repairs", "repair_id", request[0].getStringExtra("repaire_id"));
		assertEquals("客厅吊灯不亮了", kept.get("description").getAsString());
		// The household type is stored as cate_id 0, while the public type is stored as 1 (see the
		// public repair test).
		assertEquals("0", kept.get("cate_id").getAsString());
		assertEquals("2030-06-01 09:30", kept.get("appointment").getAsString());
		assertEquals("13800000001", kept.get("mobile").getAsString());
		assertEquals(1, kept.getAsJsonArray("images").size());

		click(over, R.id.maintence_add_todetail_bt);
		MaintanceDetailActivity detail = follow(over, MaintanceDetailActivity.class);
		// The detail screen loads the order asynchronously, so the test waits for its bean.
		waitFor(() -> detail.maintanceBean != null);
		assertEquals("等待维修", text(detail, R.id.maintance_detail_state_tv));
		// The detail screen shows the type as 个人居家维修, although the form offered it as 个人居家报修.
		assertEquals("个人居家维修", text(detail, R.id.maintance_detail_type_tv));
		assertEquals("2030-06-01 09:30", text(detail, R.id.maintance_detail_time_tv));
		assertEquals("客厅吊灯不亮了", text(detail, R.id.maintance_detail_content_tv));
		assertEquals(1, ((GridView) detail.findViewById(R.id.maintance_detail_image_gv)).getAdapter().getCount());
		assertEquals("取消", text(detail, R.id.maintance_detai_bt));

		// back from the confirmation, the form starts over
		click(over, R.id.btn_title_left);
		giveBack(add, request[0], over);
		assertEquals("", text(add, R.id.maintence_content_et));
		assertEquals(1, cells(add));
	}

	/** Job 2: a public repair (no time) for another contact and another home picked with the register pickers. */
	@Test
	public void filesPublicRepairForChangedContactAndAddress() {
		MaintanceAddActivity add = repairForm();
		Intent[] request = new Intent[1];
		click(add, R.id.edit_name_tel_rl);
		MaintanceChangeContactorActivity contact = openForResult(add, MaintanceChangeContactorActivity.class, request);
		assertEquals("13800000001", text(contact, R.id.maintence_change_contactor_tel_et));
		// An emptied name is refused by toast, and the contact screen stays open for correction.
		type(contact, R.id.maintence_change_contactor_name_et, "");
		click(contact, R.id.btn_title_right_txt);
		assertEquals("姓名不能为空", toast());
		type(contact, R.id.maintence_change_contactor_name_et, "张太太");
		type(contact, R.id.maintence_change_contactor_tel_et, "13811112222");
		click(contact, R.id.btn_title_right_txt);
		giveBack(add, request[0], contact);
		assertEquals("张太太", text(add, R.id.maintence_name_tv));
		assertEquals("13811112222", text(add, R.id.maintence_phone_tv));

		click(add, R.id.maintence_edit_addr_rl);
		MaintanceChangeAddrActivity addr = openForResult(add, MaintanceChangeAddrActivity.class, request);
		assertEquals("阳光花园", text(addr, R.id.maintence_change_communitytv));
		Intent[] pick = new Intent[1];
		click(addr, R.id.maintence_change_community_rl);
		CommunityListActivity community = openForResult(addr, CommunityListActivity.class, pick);
		PullToRefreshListView communities = (PullToRefreshListView) community.findViewById(R.id.communitylist);
		waitFor(() -> texts(communities, R.id.register_list_item_tv).contains("阳光新城"));
		tapRow(communities, R.id.register_list_item_tv, "阳光新城");
		giveBack(addr, pick[0], community);
		assertEquals("阳光新城", text(addr, R.id.maintence_change_communitytv));
		// After the community changes, saving without a building is refused.
		click(addr, R.id.btn_title_right_txt);
		assertEquals("楼栋地址不能为空", toast());

		// The building picker starts the unit picker, and the unit picker starts the room picker,
		// each for a result. Results are handed back innermost first: room to unit, unit to
		// building, building to address.
		click(addr, R.id.maintence_change_build_rl);
		BuildListActivity build = openForResult(addr, BuildListActivity.class, pick);
		PullToRefreshListView buildings = (PullToRefreshListView) build.findViewById(R.id.buildlist);
		waitFor(() -> texts(buildings, R.id.register_list_item_tv).contains("5幢"));
		tapRow(buildings, R.id.register_list_item_tv, "5幢");
		Intent[] unitPick = new Intent[1];
		UnitListActivity unit = openForResult(build, UnitListActivity.class, unitPick);
		PullToRefreshListView units = (PullToRefreshListView) unit.findViewById(R.id.buildlist);
		waitFor(() -> texts(units, R.id.register_list_item_tv).contains("1单元"));
		tapRow(units, R.id.register_list_item_tv, "1单元");
		Intent[] roomPick = new Intent[1];
		RoomListActivity room = openForResult(unit, RoomListActivity.class, roomPick);
		PullToRefreshListView rooms = (PullToRefreshListView) room.findViewById(R.id.buildlist);
		waitFor(() -> texts(rooms, R.id.register_list_item_tv).contains("301"));
		tapRow(rooms, R.id.register_list_item_tv, "301");
		giveBack(unit, roomPick[0], room);
		giveBack(build, unitPick[0], unit);
		giveBack(addr, pick[0], build);
		// The building is shown without 幢, joined with the unit and room by hyphens.
		assertEquals("5-1单元-301", text(addr, R.id.maintence_change_build_tv));
		click(addr, R.id.btn_title_right_txt);
		giveBack(add, request[0], addr);
		assertEquals("阳光新城5-1单元-301", text(add, R.id.maintence_addr_tv));

		type(add, R.id.maintence_content_et, "单元门口路灯坏了");
		click(add, R.id.maintence_edit_type_rl);
		tapDialogItem("公共报修");
		// Choosing the public type hides the time row, so no appointment is asked for and an empty
		// one is stored.
		assertEquals(View.GONE, add.findViewById(R.id.maintence_edit_time_rl).getVisibility());
		submit(add, request);
		JsonObject kept = record("repairs", "repair_id", request[0].getStringExtra("repaire_id"));
		assertEquals("1", kept.get("cate_id").getAsString());
		assertEquals("", kept.get("appointment").getAsString());
		assertEquals("张太太", kept.get("username").getAsString());
		assertEquals("13811112222", kept.get("mobile").getAsString());
		assertEquals("3", kept.get("community_id").getAsString());
		assertEquals("35", kept.get("building_id").getAsString());
		assertEquals("3001", kept.get("family_id").getAsString());
		assertEquals("阳光新城5-1单元-301", kept.get("address").getAsString());
		// No photo was added, so the images array is empty.
		assertEquals(0, kept.getAsJsonArray("images").size());
	}

	/**
	 * Both the down and the up event are sent so the activity sees a complete back press. settle
	 * then lets the prompt appear.
	 */
	private static void pressBack(MaintanceAddActivity add) {
		add.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		add.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
	}

	/** Issue 19: the back key asks 确定返回？; 取消 stays with the typed text, 确定 leaves. */
	@Test
	public void backKeyAsksBeforeLeaving() {
		MaintanceAddActivity add = repairForm();
		type(add, R.id.maintence_content_et, "厨房水管漏水");
		pressBack(add);
		assertTrue(dialog().isShowing());
		assertEquals("确定返回？", ((TextView) dialog().findViewById(R.id.tdialog_str)).getText().toString());
		assertFalse(add.isFinishing());
		dialog().findViewById(R.id.tdialog_btn_cancle).performClick();
		settle();
		assertFalse(add.isFinishing());
		assertEquals("厨房水管漏水", text(add, R.id.maintence_content_et));
		pressBack(add);
		dialog().findViewById(R.id.tdialog_btn_sure).performClick();
		// Only 确定 finishes the form. 取消 above left it open with the typed text intact.
		assertTrue(add.isFinishing());
	}

	/** An empty description, no type, and a household repair without a time are refused before any upload. */
	@Test
	public void refusesMissingDescriptionTypeAndTime() {
		MaintanceAddActivity add = repairForm();
		int before = ownerCount("repairs");
		// The checks run in a fixed order: description, then type, then time for the household
		// type. Each refusal stops before any upload, so the server's repair count stays the same.
		click(add, R.id.maintence_submit_bt);
		assertEquals("请填写问题描述", toast());
		type(add, R.id.maintence_content_et, "窗户关不上");
		click(add, R.id.maintence_submit_bt);
		assertEquals("请选择预约维修类别", toast());
		click(add, R.id.maintence_edit_type_rl);
		tapDialogItem("个人居家报修");
		click(add, R.id.maintence_submit_bt);
		assertEquals("请选择预约维修时间", toast());
		settle();
		assertNull(shadowOf(add).getNextStartedActivityForResult());
		assertEquals(before, ownerCount("repairs"));
	}

	/** Writes a small picture into the phone's storage, taken at the given time. */
	private static File picture(String path, long taken) throws IOException {
		// Parent folders are created first, because the paths point into folders that do not exist
		// yet on the fresh storage.
		File file = new File(Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(30, 140, 200));
		FileOutputStream out = new FileOutputStream(file);
		// The content is always JPEG, even for the .png name.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The modification time is set after writing, because writing would otherwise overwrite
		// it. The album's order is checked against these times.
		file.setLastModified(taken);
		return file;
	}

	/** Job 3: the album lists the phone's pictures, ticks as many as are left of three, and returns their paths. */
	@Test
	public void picksAlbumPhotosUpToTheLimit() throws IOException {
		// The four pictures are 100 seconds apart. The .thumbnails copy is newer than all of them
		// and the text file is no picture; both must stay out of the album, which must hold
		// exactly four.
		File newest = picture("DCIM/Camera/IMG_04.jpg", 1717000400000L);
		File second = picture("DCIM/Camera/IMG_03.jpg", 1717000300000L);
		File third = picture("Pictures/IMG_02.png", 1717000200000L);
		File oldest = picture("Pictures/IMG_01.jpg", 1717000100000L);
		picture(".thumbnails/IMG_04.jpg", 1717000500000L);
		new File(Environment.getExternalStorageDirectory(), "notes.txt").createNewFile();

		MaintanceAddActivity add = repairForm();
		GridView photos = (GridView) add.findViewById(R.id.maintence_gridview_gv);
		// With no photos, cell 0 is the add-photo tile, and tapping it offers the album.
		tapCell(photos, 0);
		tapDialogItem("从手机相册选择");
		Intent[] request = new Intent[1];
		ImgFileListActivity album = openForResult(add, ImgFileListActivity.class, request);
		// The extra is 1 while the form's grid holds only its add-photo tile, and the album still
		// offers three picks.
		assertEquals(1, request[0].getIntExtra("totalphotos", 0));
		GridView grid = (GridView) album.findViewById(R.id.img_file_list_gv);
		waitFor(() -> grid.getAdapter().getCount() == 4);
		assertEquals(Arrays.asList(newest.getPath(), second.getPath(), third.getPath(), oldest.getPath()), album.imgList);
		assertEquals("完成(0/3)", text(album, R.id.btn_title_right_txt));

		tapCell(grid, 0);
		tapCell(grid, 1);
		tapCell(grid, 2);
		tapCell(grid, 3);
		// Three ticks fill the limit, so the fourth tap is refused with a toast.
		assertEquals("最多还能选择3张图片", toast());
		tapCell(grid, 1);
		// Unticking cell 1 and ticking cell 3 leaves cells 0, 2 and 3 chosen: newest, third and
		// oldest. The title then shows 3/3.
		tapCell(grid, 3);
		assertEquals("完成(3/3)", text(album, R.id.btn_title_right_txt));
		click(album, R.id.btn_title_right_txt);
		assertEquals(Arrays.asList(newest.getPath(), third.getPath(), oldest.getPath()),
				shadowOf(album).getResultIntent().getStringArrayListExtra("filelist"));
		giveBack(add, request[0], album);
		// Three photos plus the add-photo tile make 4 cells. The tile at index 3 now refuses with
		// a toast.
		assertEquals(4, cells(add));
		tapCell(photos, 3);
		assertEquals("最多选择三张图片", toast());

		// the three photos are uploaded with the repair
		type(add, R.id.maintence_content_et, "墙面渗水发霉");
		click(add, R.id.maintence_edit_type_rl);
		tapDialogItem("公共报修");
		submit(add, request);
		JsonObject kept = record("repairs", "repair_id", request[0].getStringExtra("repaire_id"));
		assertEquals(3, kept.getAsJsonArray("images").size());
	}

	/** A repair whose filing failed is filed again with its photo once. */
	@Test
	public void failedRepairIsFiledAgainWithEachPhotoOnce() {
		MaintanceAddActivity add = repairForm();
		type(add, R.id.maintence_content_et, "阳台下水道堵了");
		click(add, R.id.maintence_edit_type_rl);
		tapDialogItem("公共报修");
		takePhoto(add, R.id.maintence_gridview_gv);
		// The first submit fails while the network is down. It ends with the failure toast and
		// leaves the form and its photo in place.
		answering(Constants.REPIRE_APPLY, NETWORK_DOWN, () -> {
			click(add, R.id.maintence_submit_bt);
			waitFor(() -> "请求失败，请稍后重试".equals(toast()));
		});
		Intent[] request = new Intent[1];
		submit(add, request);
		// The second submit stores the one photo once, not once per attempt.
		assertEquals(1, record("repairs", "repair_id", request[0].getStringExtra("repaire_id")).getAsJsonArray("images").size());
	}
}
