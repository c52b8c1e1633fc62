/*
 * Exercises the message centre list against the shared server's JSON: paging, opening a message,
 * deleting with a long press, the title menu's mark-all-read and clear-all, and recovery after
 * failed loads. The first test creates an account of its own with one extra message, then checks
 * both the screen (rows, unread dots, toasts, placeholder) and the server's records. state() reads
 * those records from the per-message read_by and deleted_by arrays. Every read or change of the
 * server's arrays happens inside synchronized(server), the same object the app's requests change.
 */
package com.selnetor.logistics.messagecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnetor.logistics.AppTest;
import com.selnetor.logistics.R;
import com.selnetor.logistics.notification.Lists;
import com.selnetor.logistics.util.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

/** Issue 7, job 4: my messages with paging; read one, delete one, mark all read, clear all. */
public class MessageCenterTest extends AppTest {
	/**
	 * A mobile and id used only here, so this account's reads and deletes mark none of the seeded
	 * accounts' messages.
	 */
	private static final String MOBILE = "13800000077";
	private static final String USER_ID = "9077";

	/** An owner of its own, so that reading and deleting leave the other accounts' messages as they are. */
	private static void ownAccountWithAMessage() {
		synchronized (server) {
			// deepCopy leaves the seeded owner's record unchanged when id, user_id and mobile are
			// overwritten. The copy keeps the owner's other fields, such as community and
			// password, so loginAs with PASSWORD works.
			JsonObject account = StandInServer.find(server.array("users"), "mobile", OWNER_MOBILE).deepCopy();
			account.addProperty("id", USER_ID);
			account.addProperty("user_id", USER_ID);
			account.addProperty("mobile", MOBILE);
			server.array("users").add(account);
			JsonObject message = new JsonObject();
			// The message id equals USER_ID, so state(USER_ID) later looks up this one message.
			message.addProperty("message_id", USER_ID);
			message.addProperty("user_id", USER_ID);
			message.addProperty("title", "账户已开通");
			message.addProperty("content", "欢迎入住阳光花园。");
			// Created now, so it is the newest message; the test expects it on row 0.
			message.addProperty("create_time", StandInServer.now());
			server.array("messages").add(message);
		}
	}

	/** The account's state of each of its messages: "read", "deleted" or "". */
	private static String state(String messageId) {
		synchronized (server) {
			JsonObject message = StandInServer.find(server.array("messages"), "message_id", messageId);
			// deleted_by is checked before read_by, so a message that is both read and deleted
			// reports "deleted".
			for (String field : new String[] { "deleted_by", "read_by" }) {
				if (message.has(field)) {
					for (JsonElement e : message.getAsJsonArray(field)) {
						if (e.getAsString().equals(USER_ID)) {
							// Stripping "_by" turns the field name into the state: "read_by" gives
							// "read" and "deleted_by" gives "deleted".
							return field.replace("_by", "");
						}
					}
				}
			}
			return "";
		}
	}

	private static boolean unread(PullToRefreshListView list, int row) {
		return Lists.shown(Lists.rows(list).get(row), R.id.message_center_list_item_notread_iv);
	}

	/**
	 * The question text is asserted before sure is pressed, so a different dialog makes the test
	 * fail instead of being confirmed.
	 */
	private static void confirm(String question) {
		Dialog dialog = dialog();
		assertEquals(question, ((TextView) dialog.findViewById(R.id.tdialog_str)).getText().toString());
		dialog.findViewById(R.id.tdialog_btn_sure).performClick();
	}

	@Test
	public void readsDeletesMarksAllReadAndClearsMessages() {
		ownAccountWithAMessage();
		loginAs(MOBILE, PASSWORD);
		MessageCenterListActivity center = start(MessageCenterListActivity.class);
		assertEquals("消息中心", text(center, R.id.txt_title));
		PullToRefreshListView list = (PullToRefreshListView) center.findViewById(R.id.message_center_lv);
		// The first page holds 10 rows. The pull-up below must bring exactly one more, 11, which
		// is this account's message plus the 10 others.
		waitFor(() -> Lists.rows(list).size() == 10);
		assertEquals("账户已开通", Lists.texts(list, R.id.message_center_list_item_title_tv).get(0));
		// A title from another account's message must not appear, so the list is filtered per
		// account.
		assertFalse(Lists.texts(list, R.id.message_center_list_item_title_tv).contains("缴费成功")); // another's
		assertTrue(unread(list, 0) && unread(list, 1));
		pullUp(list);
		waitFor(() -> Lists.rows(list).size() == 11);

		// open one: it is read, also when the list comes again
		Lists.tap(list, 1);
		// Robolectric only records the start, so the detail screen is built from the recorded
		// intent and its result is handed back with receiveResult.
		ShadowActivity.IntentForResult request = shadowOf(center).getNextStartedActivityForResult();
		MessageCenterDetailActivity detail = start(MessageCenterDetailActivity.class, request.intent);
		assertEquals("报修已受理", text(detail, R.id.message_center_detail_title_tv));
		assertEquals(server.base() + "/message/page?id=1",
				shadowOf((WebView) detail.findViewById(R.id.message_center_detail_content_wv)).getLastLoadedUrl());
		// Opening a message marks it read on the server. This is polled because the request
		// answers asynchronously.
		waitFor(() -> state("1").equals("read"));
		click(detail, R.id.btn_title_left);
		shadowOf(center).receiveResult(request.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		// After the result the list is back to 10 rows, one page, so it reloads from the start,
		// and row 1 no longer shows the unread dot.
		waitFor(() -> Lists.rows(list).size() == 10 && !unread(list, 1));

		// a long press deletes one
		Lists.longPress(list, 0);
		confirm("是否确定删除此消息");
		// Deleting row 0, this account's own message, moves the next message to the top.
		waitFor(() -> "报修已受理".equals(Lists.texts(list, R.id.message_center_list_item_title_tv).get(0)));
		assertEquals("删除成功", toast());
		assertEquals("deleted", state(USER_ID));

		// the title menu: mark all read, then clear all
		click(center, R.id.btn_title_right);
		assertTrue(center.popupWindow.isShowing());
		ListView menu = (ListView) center.popupWindow.getContentView().findViewById(R.id.info_details_popup_list);
		// Item 0 is mark-all-read and item 1 is clear-all. The same ListView is reused for the
		// second tap, because the popup's content view is taken once.
		menu.performItemClick(null, 0, 0);
		// Rows 1 and 9 near both ends of the page and message 10 on the server must all be read,
		// so the mark covers the whole first page.
		waitFor(() -> !unread(list, 1) && !unread(list, 9) && state("10").equals("read"));
		click(center, R.id.btn_title_right);
		menu.performItemClick(null, 1, 0);
		confirm("你确定要清空消息吗？");
		waitFor(() -> Lists.rows(list).isEmpty());
		// After clear-all the placeholder text and the empty view are both shown, and message 11,
		// which was only loaded by paging, is deleted on the server too.
		assertEquals("没有更多数据了", Lists.placeholder(list));
		assertEquals(View.VISIBLE, list.getRefreshableView().getEmptyView().getVisibility());
		assertEquals("deleted", state("11"));

		// one message again: deleting it, the last, leaves none listed
		synchronized (server) {
			// Removing deleted_by brings back only this account's own message on the server.
			StandInServer.find(server.array("messages"), "message_id", USER_ID).remove("deleted_by");
		}
		// A new screen is started, so the list loads afresh and shows exactly that one message.
		PullToRefreshListView again = (PullToRefreshListView) start(MessageCenterListActivity.class).findViewById(R.id.message_center_lv);
		waitFor(() -> Lists.rows(again).size() == 1);
		Lists.longPress(again, 0);
		confirm("是否确定删除此消息");
		// Deleting the only row must leave the list empty: the last-item case of the delete path.
		waitFor(() -> Lists.rows(again).isEmpty());
	}

	/** A failed load, or an answer with another code, ends the refresh; a page with rows then pages on again. */
	@Test
	public void failedLoadsEndTheirRefreshAndPagingComesBack() {
		loginAs(OWNER_MOBILE, PASSWORD);
		// A holder the lambda can fill with the list.
		PullToRefreshListView[] list = new PullToRefreshListView[1];
		answering(Constants.MESSAGE_LIST, NETWORK_DOWN, () -> {
			list[0] = (PullToRefreshListView) start(MessageCenterListActivity.class).findViewById(R.id.message_center_lv);
			// After a failed first load the mode is PULL_FROM_START, so pull-up is not offered
			// until a page with rows arrives.
			waitFor(() -> list[0].getMode() == PullToRefreshBase.Mode.PULL_FROM_START);
		});
		assertFalse(list[0].isRefreshing());
		// An answer carrying another code produces the token toast and must also end the refresh.
		answering(Constants.MESSAGE_LIST, EXPIRED_TOKEN, () -> {
			list[0].setRefreshing();
			waitFor(() -> "token失效，请重新登录".equals(toast()));
		});
		assertFalse(list[0].isRefreshing());
		list[0].setRefreshing();
		waitFor(() -> Lists.rows(list[0]).size() == 10);
		// Once a page of 10 rows arrives the mode returns to BOTH, and pull-up loads the 11th row.
		assertEquals(PullToRefreshBase.Mode.BOTH, list[0].getMode());
		pullUp(list[0]);
		waitFor(() -> Lists.rows(list[0]).size() == 11);
	}
}
