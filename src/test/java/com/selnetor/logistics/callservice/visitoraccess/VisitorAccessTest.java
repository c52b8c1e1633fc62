/*
 * Tests the visitor-access screens against the test server from both sides. On one side, a visitor
 * fills the form naming an owner; on the other are the owner's request list, own applications,
 * tabbed screen and help page, and the authorise, refuse and cancel actions on a visit's detail.
 * Contacts plays the contacts provider so the form's contact pick resolves to a phone number.
 * pickDate and applyAsOwner drive the form, and open starts a detail from a parcelled copy of the
 * tapped row's intent. loadsAfterFailures is run on every visit list to check the same paging
 * recovery, and it needs the list to be showing rows already.
 */
package com.selnetor.logistics.callservice.visitoraccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Parcel;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.RadioButton;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnetor.logistics.R;
import com.selnetor.logistics.callservice.CallServiceHomeActivity;
import com.selnetor.logistics.callservice.OthersTest;
import com.selnetor.logistics.notification.Lists;
import com.selnetor.logistics.util.Constants;
import com.selnetor.logistics.view.DateTimePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.AppHost;
import standin.StandInServer;

/** Issue 4, jobs 5-7: apply for a visit, the owner's lists and help, authorise, refuse or cancel a visit. */
public class VisitorAccessTest extends OthersTest {

	/** The phone's contacts as the form reads them: contact 7 has the owner's number. */
	public static class Contacts extends AppHost.Phone {
		/**
		 * Answers two kinds of query: a URI under /contacts/ returns one row whose _ID is the
		 * URI's last segment; any other query returns a phone-number cursor, holding one number
		 * only for the Phone content URI with first selection argument 7.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			if (uri.getPath().startsWith("/contacts/")) {
				MatrixCursor contact = new MatrixCursor(new String[] { ContactsContract.Contacts._ID });
				contact.addRow(new Object[] { uri.getLastPathSegment() });
				return contact;
			}
			MatrixCursor phones = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
			// args[0] is read without a length check, so any query reaching this line must pass at
			// least one selection argument.
			if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI) && "7".equals(args[0])) {
				phones.addRow(new Object[] { "+86 138 0000 0001" });
			}
			return phones;
		}
	}

	/**
	 * Opens the form's date dialog, sets the date and confirms with the positive button, so the
	 * form's time field is filled as a user would fill it.
	 */
	static void pickDate(Activity form, int year, int month, int day) {
		click(form, R.id.visitor_access_byvisitor_visit_time_rl);
		DateTimePicker picker = (DateTimePicker) dialog();
		// month is taken from 1 and passed to the picker from 0: month 1 passes 0, and the form
		// then shows the month as 01.
		picker.setDatePicker(year, month - 1, day);
		picker.findViewById(R.id.btn_positive).performClick();
	}

	/** The owner applies for a guest of his own, naming himself; the form closes. */
	static void applyAsOwner(VisitorAccessByVisitorActivity form, String name) {
		// Typing OWNER_MOBILE as the authoriser makes the owner both the applicant and the one
		// named.
		type(form, R.id.visitor_access_byvisitor_auth_man_et, OWNER_MOBILE);
		type(form, R.id.visitor_access_byvisitor_visitor_name_et, name);
		pickDate(form, 2031, 2, 1);
		click(form, R.id.visitor_access_byvisitor_sure_bt);
		// The caller then resumes its list screen to see the new row.
		waitFor(form::isFinishing);
	}

	/**
	 * On a visit list showing rows: a refresh the server refuses ends; a refused pull-up leaves its page to be asked
	 * again; after a failure, rows bring load-more back; an empty first page leaves no rows.
	 */
	static void loadsAfterFailures(PullToRefreshListView list) {
		// Collects the offset parameter of every list request made in the first block, in order.
		List<String> asked = new ArrayList<String>();
		// Inside this block every visit-list request is refused as an expired token.
		answering(Constants.APPLY_LIST, request -> {
			asked.add(request.param("offset"));
			return EXPIRED_TOKEN.handle(request);
		}, () -> {
			// A refresh from the start asks for offset 0 and must end even though it is refused.
			list.setRefreshing();
			waitFor(() -> !list.isRefreshing());
			// Both pull-ups ask for offset 10: a refused load-more does not move the page on, so
			// the same page is asked for again; the toast is reset before each, so each wait sees
			// its own toast.
			for (int i = 0; i < 2; i++) {
				ShadowToast.reset();
				pullUp(list);
				waitFor(() -> toast() != null);
			}
		});
		// Expected offsets: 0 from the refresh, then 10 and 10 from the two pull-ups.
		assertEquals(Arrays.asList("0", "10", "10"), asked);
		answering(Constants.APPLY_LIST, NETWORK_DOWN, () -> {
			list.setRefreshing();
			waitFor(() -> !list.isRefreshing());
		});
		// After a failed refresh only pull-from-start remains, so load-more is off until rows
		// arrive.
		assertEquals(Mode.PULL_FROM_START, list.getMode());
		list.setRefreshing();
		// A refresh answered with the normal rows turns load-more back on.
		waitFor(() -> list.getMode() == Mode.BOTH);
		// An empty JSON array as the first page must clear the old rows rather than keep them.
		answering(Constants.APPLY_LIST, request -> StandInServer.ok(new JsonArray()), () -> {
			list.setRefreshing();
			waitFor(() -> Lists.rows(list).isEmpty());
		});
		// Outside the block the normal rows return, leaving the list as the caller had it.
		list.setRefreshing();
		waitFor(() -> !Lists.rows(list).isEmpty());
	}

	/** Job 5: the owner's mobile typed or picked from contacts, the form's rules, and the visitor's record. */
	@Test
	public void visitorAppliesNamingTheOwner() {
		// Registers Contacts under the contacts authority, so the form's lookups go to it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		VisitorAccessByVisitorActivity form = choose(hub(VISITOR_MOBILE), R.id.call_service_visitor_access_rb,
				VisitorAccessByVisitorActivity.class);
		type(form, R.id.visitor_access_byvisitor_auth_man_et, "13700000000");
		// A mobile the server does not know is looked up as typed and reported below the field.
		waitFor(() -> "授权人不存在".equals(text(form, R.id.visitor_access_byvisitor_auth_judge_tv)));
		click(form, R.id.visitor_access_byvisitor_to_all_contacters_iv);
		// The contact button starts a pick intent; its result is delivered by hand with contact
		// 7's URI, which Contacts resolves to a number.
		Intent pick = shadowOf(form).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		assertEquals(OWNER_MOBILE, text(form, R.id.visitor_access_byvisitor_auth_man_et));
		// The line under the field shows the owner's name and estate, three spaces apart, once the
		// lookup answers.
		waitFor(() -> "张业主   阳光花园".equals(text(form, R.id.visitor_access_byvisitor_auth_judge_tv)));

		// Validation runs in order: visitor name, visit time, then plate number once the car
		// toggle is on.
		click(form, R.id.visitor_access_byvisitor_sure_bt);
		assertEquals("访客姓名不能为空", toast());
		type(form, R.id.visitor_access_byvisitor_visitor_name_et, "周八");
		click(form, R.id.visitor_access_byvisitor_woman_rb);
		click(form, R.id.visitor_access_byvisitor_sure_bt);
		assertEquals("到访时间不能为空", toast());
		pickDate(form, 2031, 1, 15);
		assertEquals("2031-01-15", text(form, R.id.visitor_access_byvisitor_visitor_time_tv));
		click(form, R.id.visitor_access_byvisitor_is_with_car_iv);
		assertEquals(View.VISIBLE, form.findViewById(R.id.visitor_access_byvisitor_car_number_rl).getVisibility());
		click(form, R.id.visitor_access_byvisitor_sure_bt);
		assertEquals("车牌号不能为空", toast());
		type(form, R.id.visitor_access_byvisitor_car_number_et, "浙B54321");
		click(form, R.id.visitor_access_byvisitor_sure_bt);

		VisitorAccessListByVisitorActivity mine = followWhenStarted(form, VisitorAccessListByVisitorActivity.class);
		assertEquals("提交成功", toast());
		// A successful submit clears the form instead of closing it.
		assertEquals("", text(form, R.id.visitor_access_byvisitor_auth_man_et));
		// the cleared form is as a new one: no car, 男; a tap on the car toggle shows the plate row again
		assertEquals(View.GONE, form.findViewById(R.id.visitor_access_byvisitor_car_number_rl).getVisibility());
		assertTrue(((RadioButton) form.findViewById(R.id.visitor_access_byvisitor_man_rb)).isChecked());
		click(form, R.id.visitor_access_byvisitor_is_with_car_iv);
		assertEquals(View.VISIBLE, form.findViewById(R.id.visitor_access_byvisitor_car_number_rl).getVisibility());
		// The stored record keeps the chosen gender, the plate and the owner's mobile as
		// accredit_mobile.
		JsonObject stored = record("visitors", "visitor_name", "周八");
		assertEquals("女", stored.get("gender").getAsString());
		assertEquals("浙B54321", stored.get("car_number").getAsString());
		assertEquals(OWNER_MOBILE, stored.get("accredit_mobile").getAsString());
		// The new row waits for authorisation and carries the owner's name line.
		waitFor(() -> texts(mine, R.id.maintancelist, R.id.visit_item_by_visit_visitor_name_tv).contains("访客姓名：周八"));
		assertEquals("等待授权", rowText(mine, R.id.maintancelist, R.id.visit_item_by_visit_visitor_name_tv, "访客姓名：周八",
				R.id.visit_item_by_visit_step_tv));
		assertEquals("张业主   阳光花园", rowText(mine, R.id.maintancelist, R.id.visit_item_by_visit_visitor_name_tv,
				"访客姓名：周八", R.id.visit_item_by_visit_name_tv));
		loadsAfterFailures((PullToRefreshListView) mine.findViewById(R.id.maintancelist));
	}

	/** Job 6: the requests that name the owner, his own applications, the tabbed screen and the help page. */
	@Test
	public void ownerSeesRequestsAndOwnApplications() {
		CallServiceHomeActivity hub = hub(OWNER_MOBILE);
		click(hub, R.id.call_service_visitor_access_rb);
		// The hub's started intent is built into a controller rather than followed, so the test
		// can pause and resume this screen later.
		ActivityController<VisitAccessByOwnerAuthListActivity2> screen = Robolectric
				.buildActivity(VisitAccessByOwnerAuthListActivity2.class, shadowOf(hub).getNextStartedActivity()).setup();
		VisitAccessByOwnerAuthListActivity2 requests = screen.get();
		waitFor(() -> texts(requests, R.id.visit_access_by_owner_lv, R.id.visit_item_by_owner_visit_name_tv).contains("访客姓名：王五"));
		loadsAfterFailures((PullToRefreshListView) requests.findViewById(R.id.visit_access_by_owner_lv));
		click(requests, R.id.btn_title_right_txt);
		assertEquals("帮助", text(follow(requests, VisitAccessHelpActivity.class), R.id.txt_title));

		// the owner registers a guest of his own; his list has it when he comes back
		click(requests, R.id.apply_list_bt);
		VisitorAccessByVisitorActivity form = follow(requests, VisitorAccessByVisitorActivity.class);
		// On the owner's path the form's right title button is invisible.
		assertEquals(View.INVISIBLE, form.findViewById(R.id.btn_title_right).getVisibility());
		applyAsOwner(form, "吴九");
		// Pause then resume makes the request list reload; the owner's new guest appears there
		// because he named himself.
		screen.pause().resume();
		waitFor(() -> texts(requests, R.id.visit_access_by_owner_lv, R.id.visit_item_by_owner_visit_name_tv).contains("访客姓名：吴九"));

		click(requests, R.id.apply_bt);
		VisitAccessByOwnerApplyListActivity applications = follow(requests, VisitAccessByOwnerApplyListActivity.class);
		waitFor(() -> texts(applications, R.id.maintancelist, R.id.visit_item_by_visit_visitor_name_tv).contains("访客姓名：吴九"));
		// The applications list holds only what the owner applied for, not the visitor's request
		// naming him.
		assertFalse(texts(applications, R.id.maintancelist, R.id.visit_item_by_visit_visitor_name_tv).contains("访客姓名：王五"));
		loadsAfterFailures((PullToRefreshListView) applications.findViewById(R.id.maintancelist));

		// The tabbed screen is built with no intent, as a launcher would build it.
		ActivityController<VisitAccessByOwnerActivity> tabsScreen = Robolectric.buildActivity(VisitAccessByOwnerActivity.class).setup();
		VisitAccessByOwnerActivity tabs = tabsScreen.get();
		waitFor(() -> texts(tabs, R.id.visit_access_by_owner_lv, R.id.visit_item_by_owner_visit_name_tv).contains("访客姓名：王五"));
		loadsAfterFailures((PullToRefreshListView) tabs.findViewById(R.id.visit_access_by_owner_lv));
		click(tabs, R.id.visit_access_bt_owner_apply_rb);
		waitFor(() -> texts(tabs, R.id.maintancelist, R.id.visit_item_by_visit_visitor_name_tv).contains("访客姓名：吴九"));
		// Switching to the applications tab hides the request list.
		assertFalse(tabs.findViewById(R.id.visit_access_by_owner_lv).isShown());
		PullToRefreshListView mine = (PullToRefreshListView) tabs.findViewById(R.id.maintancelist);
		loadsAfterFailures(mine);

		// past the last page, the owner applies again: back on the tabs his list starts over and has it, once
		pullUp(mine);
		waitFor(() -> mine.getMode() == Mode.PULL_FROM_START);
		click(tabs, R.id.visit_access_bt_owner_bt);
		applyAsOwner(follow(tabs, VisitorAccessByVisitorActivity.class), "冯十");
		// On resume the applications list starts over from the first page, so the new row is found
		// without a manual refresh.
		tabsScreen.pause().resume();
		waitFor(() -> texts(tabs, R.id.maintancelist, R.id.visit_item_by_visit_visitor_name_tv).contains("访客姓名：冯十"));
		// The form's static ischange flag must be false once the tabs have reloaded.
		assertFalse(VisitorAccessByVisitorActivity.ischange);
	}

	/** The tabs' lists are left while they load; the answers, failed or refused, come to the closed screen. */
	@Test
	public void ownerLeavesTheTabsWhileTheyLoad() {
		// For each failure kind the tabs are built, switched to the applications tab and destroyed
		// while the list request is still open; the answer comes after the block to a destroyed
		// screen, and the test passes if nothing throws.
		for (StandInServer.Route answer : new StandInServer.Route[] { NETWORK_DOWN, EXPIRED_TOKEN }) {
			answeringAfter(Constants.APPLY_LIST, answer, () -> {
				ActivityController<VisitAccessByOwnerActivity> tabs = Robolectric.buildActivity(VisitAccessByOwnerActivity.class).setup();
				click(tabs.get(), R.id.visit_access_bt_owner_apply_rb);
				tabs.pause().stop().destroy();
			});
		}
	}

	/**
	 * Waits for the named row, taps it and starts the detail from the intent the tap started.
	 */
	static VisitorAccessDetailActivity open(Activity list, int listId, int nameId, String name) {
		waitFor(() -> texts(list, listId, nameId).contains(name));
		tapRow(list, listId, nameId, name);
		// the detail gets its own copy of the row, as the system's parcelled intent gives it
		Parcel parcel = Parcel.obtain();
		shadowOf(list).getNextStartedActivity().writeToParcel(parcel, 0);
		// The parcel must be rewound before reading, or createFromParcel would start reading past
		// the written data.
		parcel.setDataPosition(0);
		return start(VisitorAccessDetailActivity.class, Intent.CREATOR.createFromParcel(parcel));
	}

	/** Job 7: the owner named authorises one request and refuses another; the applicant cancels his own. */
	@Test
	public void ownerAuthorisesOrRefusesAndVisitorCancels() {
		VisitAccessByOwnerAuthListActivity2 requests = choose(hub(OWNER_MOBILE), R.id.call_service_visitor_access_rb,
				VisitAccessByOwnerAuthListActivity2.class);
		VisitorAccessDetailActivity detail = open(requests, R.id.visit_access_by_owner_lv,
				R.id.visit_item_by_owner_visit_name_tv, "访客姓名：王五");
		// For the owner named, a waiting request shows the authoriser line, and the cancel button
		// is hidden.
		assertEquals("等待授权", text(detail, R.id.visitor_access_detail_step_tv));
		assertEquals("张业主   阳光花园", text(detail, R.id.visitor_access_detail_accredit_tv));
		assertEquals(View.GONE, detail.findViewById(R.id.visitor_access_detail_cancel_bt).getVisibility());
		click(detail, R.id.visitor_access_detail_auth_bt);
		waitFor(() -> "已授权".equals(text(detail, R.id.visitor_access_detail_step_tv)));
		// Authorising stores status 1 on visitor 701 and hides the authorise button.
		assertEquals("1", record("visitors", "visitor_id", "701").get("status").getAsString());
		assertEquals(View.GONE, detail.findViewById(R.id.visitor_access_detail_auth_bt).getVisibility());
		click(detail, R.id.btn_title_left);
		// Back on the list, the row shows the new state without a manual refresh.
		returnTo(requests, detail);
		assertEquals("已授权", rowText(requests, R.id.visit_access_by_owner_lv, R.id.visit_item_by_owner_visit_name_tv,
				"访客姓名：王五", R.id.visit_item_by_owner_step_tv));

		VisitorAccessDetailActivity withCar = open(requests, R.id.visit_access_by_owner_lv,
				R.id.visit_item_by_owner_visit_name_tv, "访客姓名：赵六");
		assertEquals("浙A12345", text(withCar, R.id.visitor_access_detail_car_number_tv));
		click(withCar, R.id.visitor_access_detail_refuse_bt);
		waitFor(() -> "未授权".equals(text(withCar, R.id.visitor_access_detail_step_tv)));
		// Refusing stores status 2 on visitor 702.
		assertEquals("2", record("visitors", "visitor_id", "702").get("status").getAsString());
		click(withCar, R.id.btn_title_left);
		returnTo(requests, withCar);
		assertEquals("未授权", rowText(requests, R.id.visit_access_by_owner_lv, R.id.visit_item_by_owner_visit_name_tv,
				"访客姓名：赵六", R.id.visit_item_by_owner_step_tv));

		// the visitor, from his records
		VisitorAccessByVisitorActivity form = choose(hub(VISITOR_MOBILE), R.id.call_service_visitor_access_rb,
				VisitorAccessByVisitorActivity.class);
		click(form, R.id.btn_title_right_txt);
		VisitorAccessListByVisitorActivity mine = follow(form, VisitorAccessListByVisitorActivity.class);
		VisitorAccessDetailActivity own = open(mine, R.id.maintancelist, R.id.visit_item_by_visit_visitor_name_tv, "访客姓名：孙七");
		// On the visitor's own request the authorise button is hidden and cancel is offered.
		assertEquals(View.GONE, own.findViewById(R.id.visitor_access_detail_auth_bt).getVisibility());
		click(own, R.id.visitor_access_detail_cancel_bt);
		waitFor(() -> "已取消".equals(text(own, R.id.visitor_access_detail_step_tv)));
		assertEquals("取消成功", toast());
		// Cancelling stores status 3 on visitor 703.
		assertEquals("3", record("visitors", "visitor_id", "703").get("status").getAsString());
		click(own, R.id.btn_title_left);
		returnTo(mine, own);
		assertEquals("已取消", rowText(mine, R.id.maintancelist, R.id.visit_item_by_visit_visitor_name_tv, "访客姓名：孙七",
				R.id.visit_item_by_visit_step_tv));
	}
}
