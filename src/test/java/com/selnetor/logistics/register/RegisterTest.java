/*
 * Robolectric tests walk the owner and visitor registration and the password recovery screens
 * against the shared in-process server, checking both what the screens show and what the server
 * stores. Screens are followed by hand. Pickers that a screen starts for a result are opened with
 * openPicker, and their result is fed back with pickBack. The community, building, unit and room
 * pickers chain, with each one starting the next for a result, so results have to be handed back
 * innermost first. Rows are read through the adapter, skipping the pull-to-refresh header and
 * footer. Users added here stay on the server after the tests.
 */
package com.selnetor.logistics.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnetor.logistics.AppTest;
import com.selnetor.logistics.R;
import com.selnetor.logistics.main.LoadingActivity;
import com.selnetor.logistics.main.LoginActivity;
import com.selnetor.logistics.util.CiSharedPreferences;
import com.selnetor.logistics.util.Constants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** Issue 2, jobs 4-6: register as owner, register as visitor, recover a password; and their rules. */
public class RegisterTest extends AppTest {

	/** The rows a list screen shows, without the pull-to-refresh header. */
	private static List<String> rows(Activity activity, int listId) {
		// getRefreshableView gives the inner ListView, whose count includes the header and footer
		// views.
		ListView list = ((PullToRefreshListView) activity.findViewById(listId)).getRefreshableView();
		List<String> rows = new ArrayList<String>();
		// Only data rows are read. Example: 1 header, 3 trips and no footer give a count of 4, so
		// i runs from 1 to 3.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.register_list_item_tv))
					.getText().toString());
		}
		return rows;
	}

	/** Taps the row showing the text. */
	private static void tapRow(Activity activity, int listId, String text) {
		ListView list = ((PullToRefreshListView) activity.findViewById(listId)).getRefreshableView();
		// indexOf gives the data index, or -1 when the text is absent; the assertion rejects -1.
		int row = rows(activity, listId).indexOf(text);
		assertTrue(text + " not listed", row >= 0);
		// The header count is added back to turn the data index into a list position.
		list.performItemClick(null, row + list.getHeaderViewsCount(), 0);
		settle();
	}

	/** Opens the picker that the caller started for a result, waiting for its list when it loads one. */
	private static <T extends Activity> T openPicker(Activity caller, Class<T> type, Intent[] request) {
		// The for-result start is also queued as a plain start. Both are popped so that later
		// getNextStartedActivity calls do not return this picker.
		ShadowActivity.IntentForResult next = shadowOf(caller).getNextStartedActivityForResult();
		shadowOf(caller).getNextStartedActivity();
		assertEquals(type.getName(), next.intent.getComponent().getClassName());
		// The request is handed out through the array because the caller needs it later for
		// pickBack, while the picker is what gets returned.
		request[0] = next.intent;
		T picker = start(type, next.intent);
		// The community picker uses communitylist and the others use buildlist. The wait lasts
		// until the picker's first answer has filled at least one row.
		waitFor(() -> rows(picker, type == CommunityListActivity.class ? R.id.communitylist : R.id.buildlist).size() > 0);
		return picker;
	}

	/** Hands the finished picker's result back to its caller, as the system does. */
	private static void pickBack(Activity caller, Intent request, Activity picker) {
		// The picker must already have set its result and finished before that result is passed
		// back.
		assertTrue(picker.isFinishing());
		shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/**
	 * Registration is reached the way a user reaches it, through the login screen's new-user link.
	 */
	private static RegisterHomeActivity registerHome() {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.init_login_new_user_tv);
		return follow(login, RegisterHomeActivity.class);
	}

	private static JsonObject account(String mobile) {
		synchronized (server) {
			return StandInServer.find(server.array("users"), "mobile", mobile);
		}
	}

	/** Job 4: the owner's form with birthday, community (filtered), building, unit and room; then the owner logs in. */
	@Test
	public void registersOwnerWhoThenLogsIn() {
		RegisterHomeActivity home = registerHome();
		click(home, R.id.owner_ll);
		RegisterOwnerActivity owner = follow(home, RegisterOwnerActivity.class);
		type(owner, R.id.owner_registor_name_et, "王业主");
		type(owner, R.id.owner_registor_tel_et, "13700000003");
		click(owner, R.id.owner_register_woman_rb);

		click(owner, R.id.owner_registor_birth_rl);
		Dialog picker = dialog();
		((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(1990, 4, 20);
		// DatePicker months count from 0, so updateDate(1990, 4, 20) is shown as 1990-05-20.
		picker.findViewById(R.id.btn_positive).performClick();
		assertEquals("1990-05-20", text(owner, R.id.owner_registor_birth_tv));

		// One request slot is used for the community picker and then reused for the building
		// picker, since the first one is handed back before the second opens.
		Intent[] request = new Intent[1];
		click(owner, R.id.owner_registor_community_rl);
		CommunityListActivity community = openPicker(owner, CommunityListActivity.class, request);
		type(community, R.id.community_cet, "绿城");
		tapRow(community, R.id.communitylist, "绿城桂花园");
		pickBack(owner, request[0], community);
		assertEquals("绿城桂花园", text(owner, R.id.owner_registor_community_et));

		click(owner, R.id.owner_registor_build_rl);
		BuildListActivity build = openPicker(owner, BuildListActivity.class, request);
		Intent[] unitRequest = new Intent[1];
		// Tapping a building starts the unit picker from the building screen, so that request is
		// popped from build rather than from owner.
		tapRow(build, R.id.buildlist, "1幢");
		UnitListActivity unit = openPicker(build, UnitListActivity.class, unitRequest);
		Intent[] roomRequest = new Intent[1];
		tapRow(unit, R.id.buildlist, "1单元");
		RoomListActivity room = openPicker(unit, RoomListActivity.class, roomRequest);
		// Only the rooms for the chosen building and unit are listed.
		assertEquals("[101, 102]", rows(room, R.id.buildlist).toString());
		tapRow(room, R.id.buildlist, "102");
		// Results go back room to unit, unit to building, and building to owner. The owner screen
		// then shows the combined building-unit-room text.
		pickBack(unit, roomRequest[0], room);
		pickBack(build, unitRequest[0], unit);
		pickBack(owner, request[0], build);
		assertEquals("1幢-1单元-102", text(owner, R.id.owner_registor_build_et));

		type(owner, R.id.owner_registor_input_password_et, "abc123");
		click(owner, R.id.owner_registor_next_bt);
		assertEquals(RegisterOverActivity.class.getName(), waitForStart(owner).getComponent().getClassName());
		// The account is stored on the server with the chosen gender and family.
		JsonObject kept = account("13700000003");
		assertEquals("女士", kept.get("gender").getAsString());
		assertEquals("2002", kept.get("family_id").getAsString());

		// Logging in with the new password fills the preferences with the user's name and role
		// "1".
		loginAs("13700000003", "abc123");
		assertEquals("王业主", CiSharedPreferences.getuser_name(RuntimeEnvironment.getApplication()));
		assertEquals("1", CiSharedPreferences.getrole(RuntimeEnvironment.getApplication()));
	}

	/** Job 5: mobile, the SMS code with its countdown, a password, then the automatic login. */
	@Test
	public void registersVisitorAndLogsIn() {
		RegisterHomeActivity home = registerHome();
		click(home, R.id.visitor_ll);
		RegisterVisitorInputTelphoneActivity phone = follow(home, RegisterVisitorInputTelphoneActivity.class);
		type(phone, R.id.input_telphone_et, "13600000004");
		click(phone, R.id.find_password_next_bt);
		// The code screen is started by hand from the intent the phone screen sent.
		Intent codeIntent = waitForStart(phone);
		RegisterVisitorInputAuthCodeActivity code = start(RegisterVisitorInputAuthCodeActivity.class, codeIntent);
		// The countdown label reads a number of seconds followed by its fixed suffix, which shows
		// the timer is running.
		waitFor(() -> text(code, R.id.input_auth_time_tv).matches("\\d+秒后重新发送"));
		assertEquals("13600000004", text(code, R.id.input_auth_telphone_tv));

		// The code is taken from the start intent's current_auth_code extra, so no SMS is needed.
		type(code, R.id.input_code_et, codeIntent.getStringExtra("current_auth_code"));
		click(code, R.id.input_quth_code_next_bt);
		RegisterVisitorSetNewPasswordActivity password = follow(code, RegisterVisitorSetNewPasswordActivity.class);
		type(password, R.id.setpassword_et, "visit88");
		click(password, R.id.input_quth_code_next_bt);

		// The last step starts LoadingActivity, which is the automatic login.
		assertEquals(LoadingActivity.class.getName(), waitForStart(password).getComponent().getClassName());
		assertEquals("13600000004", CiSharedPreferences.getmobile(RuntimeEnvironment.getApplication()));
		assertEquals("2", CiSharedPreferences.getrole(RuntimeEnvironment.getApplication()));
		// The visitor's role "2" is stored both in the preferences and on the server.
		assertEquals("2", account("13600000004").get("role").getAsString());
	}

	/** Job 6: mobile, code, new password; the new password then logs in. */
	@Test
	public void recoversPasswordThatThenLogsIn() {
		// A user with the old password is added for this test and is not removed afterwards.
		synchronized (server) {
			JsonObject user = new JsonObject();
			user.addProperty("mobile", "13500000005");
			user.addProperty("password", "old111");
			user.addProperty("role", "2");
			server.array("users").add(user);
		}
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.init_login_forget_password_tv);
		InputTelphoneActivity phone = follow(login, InputTelphoneActivity.class);
		type(phone, R.id.input_telphone_et, "13500000005");
		click(phone, R.id.find_password_next_bt);
		Intent codeIntent = waitForStart(phone);
		InputAuthCodeActivity code = start(InputAuthCodeActivity.class, codeIntent);
		// The recovery flow passes its code in the "code" extra, unlike the visitor flow.
		type(code, R.id.input_code_et, codeIntent.getStringExtra("code"));
		click(code, R.id.input_quth_code_next_bt);
		// follow consumes the password screen's start, while the code screen stays alive for the
		// taps below.
		SetNewPasswordActivity password = follow(code, SetNewPasswordActivity.class);
		// back on the code screen, a second tap on 重新发送 while it counts down keeps one countdown
		click(code, R.id.input_auth_time_tv);
		click(code, R.id.input_auth_time_tv);
		int first = countdown(code);
		long tapped = System.currentTimeMillis();
		// This waits three seconds of real time. With one countdown the label drops about 3; two
		// countdowns would drop about 6, so the bound of 4 leaves one second of slack.
		waitFor(() -> System.currentTimeMillis() - tapped > 3000);
		int drop = first - countdown(code);
		assertTrue("counted " + drop + " in 3 s", drop <= 4);
		type(password, R.id.setpassword_et, "new222");
		click(password, R.id.input_quth_code_next_bt);
		// A successful change shows the toast and finishes the password screen.
		waitFor(() -> "修改成功".equals(toast()));
		assertTrue(password.isFinishing());

		loginAs("13500000005", "new222");
		assertEquals("13500000005", CiSharedPreferences.getmobile(RuntimeEnvironment.getApplication()));
	}

	/** The seconds the code screen's countdown shows. */
	private static int countdown(Activity code) {
		settle();
		// Strips everything but digits, so "57秒后重新发送" gives 57. The parse throws when the label
		// has no digits.
		return Integer.parseInt(text(code, R.id.input_auth_time_tv).replaceAll("\\D", ""));
	}

	/** Empty fields of the owner's form; a code for a mobile already registered, or for an unknown one. */
	@Test
	public void refusesEmptyFieldsAndWrongMobiles() {
		// The owner screen is started directly, with no login in between.
		RegisterOwnerActivity owner = start(RegisterOwnerActivity.class);
		// The empty form is refused at its first empty field, and after the name and mobile are
		// typed, at the birthday.
		click(owner, R.id.owner_registor_next_bt);
		assertEquals("姓名不能为空", toast());
		type(owner, R.id.owner_registor_name_et, "赵");
		type(owner, R.id.owner_registor_tel_et, "13700000009");
		click(owner, R.id.owner_registor_next_bt);
		assertEquals("生日不能为空", toast());
		// The building picker is refused until a community has been chosen.
		click(owner, R.id.owner_registor_build_rl);
		assertEquals("请先选择小区", toast());

		RegisterVisitorInputTelphoneActivity visitor = start(RegisterVisitorInputTelphoneActivity.class);
		// VISITOR_MOBILE is already registered, so no code screen may start.
		type(visitor, R.id.input_telphone_et, VISITOR_MOBILE);
		click(visitor, R.id.find_password_next_bt);
		waitFor(() -> "手机号已存在".equals(toast()));
		assertNull(shadowOf(visitor).getNextStartedActivity());

		InputTelphoneActivity find = start(InputTelphoneActivity.class);
		// An unknown mobile cannot recover a password, so no code screen may start.
		type(find, R.id.input_telphone_et, "13100000000");
		click(find, R.id.find_password_next_bt);
		waitFor(() -> "手机号不存在".equals(toast()));
		assertNull(shadowOf(find).getNextStartedActivity());
	}

	/** A wrong code is refused; after a resend only the new code is taken. */
	@Test
	public void refusesWrongCodeAndTakesResentOne() {
		RegisterVisitorInputTelphoneActivity phone = start(RegisterVisitorInputTelphoneActivity.class);
		type(phone, R.id.input_telphone_et, "13600000006");
		click(phone, R.id.find_password_next_bt);
		Intent codeIntent = waitForStart(phone);
		String first = codeIntent.getStringExtra("current_auth_code");
		RegisterVisitorInputAuthCodeActivity code = start(RegisterVisitorInputAuthCodeActivity.class, codeIntent);
		// The wrong code is always different from the real one: "111111" when the real code is
		// "000000", otherwise "000000".
		type(code, R.id.input_code_et, first.equals("000000") ? "111111" : "000000");
		click(code, R.id.input_quth_code_next_bt);
		assertEquals("请输入正确的验证码", toast());
		assertNull(shadowOf(code).getNextStartedActivity());

		type(code, R.id.input_code_et, first);
		click(code, R.id.input_quth_code_next_bt);
		follow(code, RegisterVisitorSetNewPasswordActivity.class);
		// Once the check succeeds the label reads 重新发送, and tapping it asks for a new code.
		assertEquals("重新发送", text(code, R.id.input_auth_time_tv));
		click(code, R.id.input_auth_time_tv);
		// The screen's current_auth_code field is read directly, and the wait lasts until the new
		// code differs from the first.
		waitFor(() -> !first.equals(code.current_auth_code));
		// The old code must now be refused, and only the new one taken.
		type(code, R.id.input_code_et, first);
		click(code, R.id.input_quth_code_next_bt);
		assertEquals("请输入正确的验证码", toast());
		type(code, R.id.input_code_et, code.current_auth_code);
		click(code, R.id.input_quth_code_next_bt);
		follow(code, RegisterVisitorSetNewPasswordActivity.class);
	}

	/** The filter box narrows the communities, and the tapped row is the community that comes back. */
	@Test
	public void filteredCommunityIsTheOneReturned() {
		CommunityListActivity community = start(CommunityListActivity.class);
		// The unfiltered list holds three communities.
		waitFor(() -> rows(community, R.id.communitylist).size() == 3);
		type(community, R.id.community_cet, "阳光");
		assertEquals("[阳光花园, 阳光新城]", rows(community, R.id.communitylist).toString());
		// Typing replaces the filter text, so only the matching community is left to tap.
		type(community, R.id.community_cet, "新城");
		tapRow(community, R.id.communitylist, "阳光新城");
		// The result carries the tapped community's id and name as extras.
		assertEquals("3", shadowOf(community).getResultIntent().getStringExtra("community_id"));
		assertEquals("阳光新城", shadowOf(community).getResultIntent().getStringExtra("community_name"));

		// typing while no list has come in (here the network is down) leaves the screen as it is
		CommunityListActivity[] empty = new CommunityListActivity[1];
		// With the network down the list never arrives, and the wait lasts until the list's empty
		// view has been set.
		answering(Constants.COMMUNITY, NETWORK_DOWN, () -> {
			empty[0] = start(CommunityListActivity.class);
			waitFor(() -> ((PullToRefreshListView) empty[0].findViewById(R.id.communitylist)).getRefreshableView().getEmptyView() != null);
		});
		type(empty[0], R.id.community_cet, "阳光");
		// Filtering with no list loaded still shows no rows.
		assertEquals("[]", rows(empty[0], R.id.communitylist).toString());
	}
}
