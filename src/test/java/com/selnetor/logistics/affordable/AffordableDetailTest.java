/*
 * Drives the benefit detail screens against the server's data, starting every test from an owner's
 * benefits list. open taps a row by its name, starts the screen that the tap asked for, and waits
 * until the name shows, which means the details have loaded. Shake tests read the outcome from the
 * info text and from the dialogs a shake leaves open. Failing loads are set up with answering,
 * which puts the server's own route back afterwards.
 */
package com.selnetor.logistics.affordable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnetor.logistics.R;
import com.selnetor.logistics.util.Constants;
import com.selnetor.logistics.view.RulesDialog;
import com.selnetor.logistics.view.WinningDialog;
import com.selnetor.logistics.view.WinningNotDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/** Issue 6, jobs 2-5: a join-type benefit, shaking for a prize, the provider, the winners. */
public class AffordableDetailTest extends BenefitTestBase {
	/**
	 * The launching activity for every open, so follow reads the next screen's intent off it.
	 */
	private AffordableListActivity benefits;
	private ListView list;

	@Before
	public void openBenefits() {
		hasAccelerometer();
		logIn(OWNER_MOBILE);
		benefits = start(AffordableListActivity.class);
		list = (ListView) benefits.findViewById(R.id.affordable_list);
		// Ten rows is the first page; waiting for it lets later lookups by name see every row.
		waitFor(() -> count(list) == 10);
	}

	private <T extends Activity> T open(String name, Class<T> screen) {
		// The row is found by its name, so nothing depends on the order of the list.
		tapRow(list, find(list, ROW_NAME, name));
		T detail = follow(benefits, screen);
		// Waits on the name because the screen only fills it from the detail answer, which comes
		// after the screen starts.
		waitFor(() -> name.equals(text(detail, R.id.affordable_detail_name_tv)));
		return detail;
	}

	private static String info(Activity shake) {
		return text(shake, R.id.affordable_shake_detail_info_tv);
	}

	/** The dialog of a shake that won nothing. */
	private static Dialog missed() {
		// Checks both the type and whether it is showing, because the latest dialog may be an
		// older one that is already closed.
		waitFor(() -> dialog() instanceof WinningNotDialog && dialog().isShowing());
		return dialog();
	}

	/** Job 2: the details, rules folded and unfolded and in their dialog, the recommended ones, joining. */
	@Test
	public void joinsABenefit() {
		AffordableDetailActivityActivity detail = open("免费精洗一次", AffordableDetailActivityActivity.class);
		assertEquals("￥58", text(detail, R.id.affordable_detail_money_tv));
		assertEquals("100份", text(detail, R.id.affordable_detail_number_tv));
		assertEquals("1人已参与", text(detail, R.id.affordable_detail_joinnumber_tv));
		assertEquals("阳光洗车行", text(detail, R.id.affordable_detail_provider_name_tv));
		assertEquals("到店出示兑换码", text(detail, R.id.affordable_detail_get_ways_tv));
		// Two date-times joined by a spaced 至, with minutes and no seconds.
		assertTrue(text(detail, R.id.affordable_detail_time_tv).matches("\\d{4}(-\\d\\d){2} \\d\\d:\\d\\d  至  \\d{4}(-\\d\\d){2} \\d\\d:\\d\\d"));
		assertTrue(text(detail, R.id.affordable_activity_detail_time_tv).matches("还有\\d+天\\d+小时\\d+分结束"));

		TextView rules = (TextView) detail.findViewById(R.id.affordable_detail_rules_tv);
		// Folded rules are capped at 2 lines; unfolding raises the cap to 100, and the label
		// switches between 收起 and 查看全部.
		assertEquals(2, rules.getMaxLines());
		click(detail, R.id.affordable_detail_rules_show_all_ll);
		assertEquals("收起", text(detail, R.id.affordable_detail_rules_show_all_tv));
		assertEquals(100, rules.getMaxLines());
		click(detail, R.id.affordable_detail_rules_show_all_ll);
		assertEquals("查看全部", text(detail, R.id.affordable_detail_rules_show_all_tv));
		assertEquals(2, rules.getMaxLines());
		click(detail, R.id.affordable_detail_prize_introduce_show_all_ll);
		assertEquals("收起", text(detail, R.id.affordable_detail_prize_introduce_show_all_tv));

		// The title's right text opens the rules in a RulesDialog holding the same text as the
		// page.
		click(detail, R.id.btn_title_right_txt);
		Dialog rulesDialog = dialog();
		assertTrue(rulesDialog instanceof RulesDialog);
		assertEquals(rules.getText().toString(),
				((TextView) rulesDialog.findViewById(R.id.dialog_of_rules_content_tv)).getText().toString());
		rulesDialog.findViewById(R.id.dialog_of_rules_close_iv).performClick();
		assertFalse(rulesDialog.isShowing());

		ListView recommended = (ListView) detail.findViewById(R.id.affordable_detail_list);
		assertEquals(3, count(recommended));
		assertEquals("电影兑换券", rowText(row(recommended, 0), R.id.provider_detail_item_name_tv));
		assertTrue(shown(row(recommended, 0).findViewById(R.id.provider_detail_item_is_shake_tv)));

		Button join = (Button) detail.findViewById(R.id.affordable_activity_detail_join_bt);
		assertEquals("我要参加", join.getText().toString());
		// The join goes to the server; once the toast shows, the answer has been handled, the
		// button is disabled and the count goes from 1 to 2.
		join.performClick();
		waitFor(() -> "参加成功".equals(toast()));
		assertEquals("已参加", join.getText().toString());
		assertFalse(join.isClickable());
		assertEquals("2人已参与", text(detail, R.id.affordable_detail_joinnumber_tv));
		// The join is stored in the server's my_benefits array with benefit_id "1" and the owner's
		// mobile.
		JsonObject mine = StandInServer.find(server.array("my_benefits"), "benefit_id", "1");
		assertEquals(OWNER_MOBILE, StandInServer.str(mine, "mobile"));

		// back on the list the row shows it joined
		Intent request = shadowOf(benefits).getNextStartedActivityForResult().intent;
		click(detail, R.id.btn_title_left);
		// Robolectric does not pass a finished activity's result to the one that started it, so
		// the request captured above is used to deliver it by hand; the list then updates the row.
		shadowOf(benefits).receiveResult(request, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		int at = find(list, ROW_NAME, "免费精洗一次");
		assertEquals("已参与", rowText(row(list, at), R.id.affordable_list_item_join_bt));
		assertEquals("共100份/2人已参与", rowText(row(list, at), R.id.affordable_list_item_join_tv));
	}

	/** Job 3: a shake wins (probability 100), the prize is claimed and is among my benefits. */
	@Test
	public void shakesAndClaimsAPrize() {
		AffordableDetailShakeActivity shake = open("电影兑换券", AffordableDetailShakeActivity.class);
		assertEquals("马上摇一摇", info(shake));
		assertEquals("0人已领取", text(shake, R.id.affordable_detail_joinnumber_tv));
		assertEquals("凭兑换码在影院兑换", text(shake, R.id.affordable_detail_get_ways_tv));

		shake();
		waitFor(() -> dialog() instanceof WinningDialog && dialog().isShowing());
		Dialog won = dialog();
		assertEquals("恭喜中奖", info(shake));
		assertEquals("电影兑换券", ((TextView) won.findViewById(R.id.dialog_of_winning_welfare_name_tv)).getText().toString());
		assertEquals("价值：￥45", ((TextView) won.findViewById(R.id.dialog_of_winning_welfare_price_tv)).getText().toString());
		assertEquals("福利提供方：街角咖啡馆",
				((TextView) won.findViewById(R.id.dialog_of_winning_welfare_provider_tv)).getText().toString());

		won.findViewById(R.id.dialog_of_winning_getWelfare_bt).performClick();
		waitFor(() -> "领取成功".equals(toast()));
		assertEquals("1人已领取", text(shake, R.id.affordable_detail_joinnumber_tv));
		JsonObject prize = StandInServer.find(server.array("my_benefits"), "benefit_id", "2");
		assertEquals(OWNER_MOBILE, StandInServer.str(prize, "mobile"));
		// Claiming stores an 8-character code with the owner's mobile under benefit_id "2".
		assertEquals(8, StandInServer.str(prize, "code").length());

		// the rules are in the title here too
		click(shake, R.id.btn_title_right_txt);
		assertTrue(dialog() instanceof RulesDialog);
	}

	/** Job 3: a shake that misses (probability 0) counts the chances down until none are left. */
	@Test
	public void missesUntilNoChancesAreLeft() {
		AffordableDetailShakeActivity shake = open("拿铁咖啡一杯", AffordableDetailShakeActivity.class);
		assertEquals("马上摇一摇", info(shake));
		shake();
		// Shake again closes the dialog, and the info counts the chances that remain, from three
		// down to two and then one.
		missed().findViewById(R.id.dialog_of_winning_shake_again_bt).performClick();
		assertEquals("还有两次机会", info(shake));
		shake();
		missed().findViewById(R.id.dialog_of_winning_shake_again_bt).performClick();
		assertEquals("还有一次机会", info(shake));
		shake();
		// The third miss leaves its dialog open; its other-benefits button finishes the screen.
		missed();
		assertEquals("机会用光了！ ", text(shake, R.id.affordable_shake_detail_info2_tv));
		assertTrue(shown(shake.findViewById(R.id.shake_hand_no_chase_iv)));

		// opened again, the screen says so and leads to other benefits
		dialog().findViewById(R.id.dialog_of_winning_other_welfare_bt).performClick();
		assertTrue(shake.isFinishing());
		// Reopening reads the used-up state from the server, so it outlasts the screen that used
		// it.
		AffordableDetailShakeActivity again = open("拿铁咖啡一杯", AffordableDetailShakeActivity.class);
		assertEquals("机会用光了！ ", text(again, R.id.affordable_shake_detail_info2_tv));
		assertEquals("查看更多福利", info(again));
		click(again, R.id.affordable_shake_detail_info_tv);
		assertTrue(again.isFinishing());
	}

	/** Job 3: a benefit gone before or while one shakes says it is gone. */
	@Test
	public void saysWhenABenefitIsGone() {
		AffordableDetailShakeActivity fruit = open("进口水果篮", AffordableDetailShakeActivity.class);
		// This benefit is gone before any shake, so the screen says so at once and offers more
		// benefits.
		assertEquals("抢光了！ ", text(fruit, R.id.affordable_shake_detail_info2_tv));
		assertEquals("查看更多福利", info(fruit));

		AffordableDetailShakeActivity milk = open("鲜牛奶一箱", AffordableDetailShakeActivity.class);
		assertEquals("马上摇一摇", info(milk));
		// meanwhile someone else wins the last one
		JsonObject other = new JsonObject();
		// An unclaimed prize under bid "13", taken by the visitor, is added after the screen has
		// loaded, so the shake's answer is the first to find the last one gone.
		other.addProperty("cid", server.newId());
		other.addProperty("bid", "13");
		other.addProperty("mobile", VISITOR_MOBILE);
		other.addProperty("claimed", "0");
		server.array("benefit_prizes").add(other);
		shake();
		waitFor(() -> "精品没有了".equals(text(milk, R.id.affordable_shake_detail_info2_tv)));
	}

	/** Taps each view; none opens a screen or a dialog. */
	private static void tapsDoNothing(Activity screen, int... ids) {
		// dialog() is the latest dialog ever shown, so the same object afterwards means no new
		// dialog opened.
		Dialog before = dialog();
		for (int id : ids) {
			click(screen, id);
		}
		// getNextStartedActivity also consumes starts, so a start from before the taps that was
		// never followed fails this check too.
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
		assertEquals(before, dialog());
	}

	/** Jobs 2-4: while the details have not loaded, the rules, the provider, the winners and the provider's phone do nothing. */
	@Test
	public void ignoresTapsWhileDetailsAreMissing() {
		// open waits for a name that never comes while BENEFIT_DETAIL fails, so the rows are
		// tapped and followed by hand, and both screens' loads fail under the same route.
		answering(Constants.BENEFIT_DETAIL, NETWORK_DOWN, () -> {
			tapRow(list, find(list, ROW_NAME, "免费精洗一次"));
			AffordableDetailActivityActivity detail = follow(benefits, AffordableDetailActivityActivity.class);
			waitLoaded();
			tapsDoNothing(detail, R.id.btn_title_right_txt, R.id.affordable_detail_provider_ll, R.id.affordable_detail_to_all_rl);
			tapRow(list, find(list, ROW_NAME, "电影兑换券"));
			AffordableDetailShakeActivity shake = follow(benefits, AffordableDetailShakeActivity.class);
			waitLoaded();
			tapsDoNothing(shake, R.id.btn_title_right_txt, R.id.affordable_detail_provider_ll, R.id.affordable_detail_to_all_rl);
		});
		AffordableDetailActivityActivity wax = open("汽车打蜡", AffordableDetailActivityActivity.class);
		// The click only records the intent; follow creates the provider screen inside answering
		// below, so its merchant load is the one that fails.
		click(wax, R.id.affordable_detail_provider_ll);
		answering(Constants.MERCHANT_DETAIL, NETWORK_DOWN, () -> {
			ProviderDetailActivity provider = follow(wax, ProviderDetailActivity.class);
			waitLoaded();
			tapsDoNothing(provider, R.id.provider_detail_call_iv);
		});
	}

	/** Job 3: after a failed shake or a win without a prize one shakes again; away from the screen the phone is not listened to. */
	@Test
	public void shakesAgainAfterFailuresAndOnReturn() {
		tapRow(list, find(list, ROW_NAME, "拿铁咖啡一杯"));
		// Built by hand to keep the controller, whose pause, stop, restart and resume are what
		// turn the sensor listening off and on.
		ActivityController<AffordableDetailShakeActivity> screen = Robolectric
				.buildActivity(AffordableDetailShakeActivity.class, waitForStart(benefits)).setup();
		AffordableDetailShakeActivity shake = screen.get();
		waitFor(() -> "马上摇一摇".equals(info(shake)));
		shakeWhileNetworkIsDown(shake);
		// An empty array as the shake answer: a WinningDialog still shows, and its claim button
		// closes it.
		answering(Constants.BENEFIT_SHAKE, request -> StandInServer.ok(new JsonArray()), () -> {
			shake();
			waitFor(() -> dialog() instanceof WinningDialog && dialog().isShowing());
		});
		Dialog won = dialog();
		won.findViewById(R.id.dialog_of_winning_getWelfare_bt).performClick();
		assertFalse(won.isShowing());

		screen.pause().stop();
		// After stop, no listener is left on the sensors.
		assertTrue(shadowOf(sensors()).getListeners().isEmpty());
		screen.restart().resume();
		// Shaking after resume shows that the screen listens again.
		shakeWhileNetworkIsDown(shake);
	}

	/** A shake whose request fails: the screen asks for a shake again. */
	private static void shakeWhileNetworkIsDown(AffordableDetailShakeActivity shake) {
		answering(Constants.BENEFIT_SHAKE, NETWORK_DOWN, () -> {
			shake();
			waitFor(() -> "马上摇一摇".equals(info(shake)));
		});
	}

	/** Job 4: the provider with its benefits; dial it; open one of them. */
	@Test
	public void opensTheProviderAndDialsIt() {
		AffordableDetailActivityActivity detail = open("汽车打蜡", AffordableDetailActivityActivity.class);
		click(detail, R.id.affordable_detail_provider_ll);
		ProviderDetailActivity provider = follow(detail, ProviderDetailActivity.class);
		waitFor(() -> "阳光洗车行".equals(text(provider, R.id.provider_detail_name_tv)));
		assertEquals("商户详情", text(provider, R.id.txt_title));
		assertEquals("阳光花园南门商铺12号", text(provider, R.id.provider_detail_addr_tv));
		assertEquals("营业时间：每天 9:00-21:00", text(provider, R.id.provider_detail_time_tv));
		ListView offers = ((PullToRefreshListView) provider.findViewById(R.id.provider_detail_list)).getRefreshableView();
		// The offers sit in a pull-to-refresh list, so rows are counted on its inner ListView.
		assertEquals(4, count(offers));
		assertEquals("理发八折券", rowText(row(offers, 1), R.id.provider_detail_item_name_tv));

		click(provider, R.id.provider_detail_call_iv);
		Intent dial = shadowOf(provider).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:057188880001", dial.getDataString());

		// an ended benefit can no longer be joined
		tapRow(offers, 1);
		AffordableDetailActivityActivity ended = follow(provider, AffordableDetailActivityActivity.class);
		waitFor(() -> "已抢光".equals(text(ended, R.id.affordable_activity_detail_time_tv)));
		assertFalse(shown(ended.findViewById(R.id.affordable_activity_detail_join_bt)));
	}

	/** Job 5: who won a benefit; reloads that fail end. */
	@Test
	public void showsWhoWon() {
		AffordableDetailShakeActivity fruit = open("进口水果篮", AffordableDetailShakeActivity.class);
		click(fruit, R.id.affordable_detail_to_all_rl);
		WinningMemberListActivity winners = follow(fruit, WinningMemberListActivity.class);
		assertEquals("中奖名单", text(winners, R.id.txt_title));
		assertEquals("鲜果坊", text(winners, R.id.all_winning_member_name_tv));
		assertEquals("提供的进口水果篮", text(winners, R.id.all_winning_member_juan_name_tv));
		PullToRefreshListView members = (PullToRefreshListView) winners.findViewById(R.id.all_winning_member_list);
		ListView rows = members.getRefreshableView();
		// The winners load after the screen opens, so the test waits for the row count.
		waitFor(() -> count(rows) == 1);
		assertEquals("李访客", rowText(row(rows, 0), R.id.winner_member_item_name_tv));
		assertEquals("中奖编号：20260004", rowText(row(rows, 0), R.id.winner_member_item_content_tv));
		assertTrue(rowText(row(rows, 0), R.id.winner_member_item_time_tv).startsWith("2026-01-0"));
		// Pull-downs whose loads fail or are refused must end, leaving the list as it was.
		pullDownThroughFailures(Constants.WINNING_LIST, members);
	}
}
