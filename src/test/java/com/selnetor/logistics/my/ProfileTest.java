/*
 * Covers the profile screens reached from my centre: owner and visitor details, a new avatar from
 * the camera or the gallery, editing an owner's details through the register pickers, changing the
 * password, and a visitor's three-step mobile change. Each test clones a seeded account with its
 * own mobile through newAccount, so changes land on an object the test holds and checks after the
 * screens have sent them. Robolectric doesn't run activities started for a result; the tests start
 * them from the recorded intent and hand the result back with receiveResult, innermost first when
 * pickers are chained. Gallery answers every media query with one file path.
 */
package com.selnetor.logistics.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnetor.logistics.R;
import com.selnetor.logistics.main.LoginActivity;
import com.selnetor.logistics.my.owner.ChangeMyDetailForOwnerActivity;
import com.selnetor.logistics.my.owner.ChangeOverActivity;
import com.selnetor.logistics.my.owner.ChangePasswordActivity;
import com.selnetor.logistics.my.owner.MyDetailForOwnerActivity;
import com.selnetor.logistics.my.visitor.ChangeMobileInputNewMobileActivity;
import com.selnetor.logistics.my.visitor.ChangeMobileNewInputCodeActivity;
import com.selnetor.logistics.my.visitor.ChangeMobileOldInputCodeActivity;
import com.selnetor.logistics.my.visitor.MyDetailForVisitorActivity;
import com.selnetor.logistics.register.BuildListActivity;
import com.selnetor.logistics.register.CommunityListActivity;
import com.selnetor.logistics.register.RoomListActivity;
import com.selnetor.logistics.register.UnitListActivity;
import com.selnetor.logistics.util.CiSharedPreferences;
import com.selnetor.logistics.util.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.LocalDate;
import java.time.ZoneId;

import standin.AppHost;

/** Issue 8, jobs 2-5: details and avatar, editing an owner's details, the password, a visitor's mobile. */
public class ProfileTest extends MyTestBase {

	/** The gallery's picture: MediaStore's DATA column of any picked uri names this file. */
	public static class Gallery extends AppHost.Phone {
		/**
		 * Static, so the provider instance Robolectric creates and the test share it. It must be
		 * set before the provider is queried.
		 */
		static File picture;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// One row with only the DATA column, whatever uri, projection, selection or order was
			// asked for.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { picture.getPath() });
			return cursor;
		}
	}

	private static String seconds(int year, int month, int day) {
		// Midnight of that date in the JVM's default zone, as epoch seconds, which is the form the
		// birthday takes on the server. seconds(1990, 1, 1) is the start of 1 January 1990 local
		// time.
		return String.valueOf(LocalDate.of(year, month, day).atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
	}

	/** The size of the bitmap an image view shows. */
	private static String shown(ImageView view) {
		Drawable drawable = view.getDrawable();
		// An empty string for no drawable or a non-bitmap drawable, so waitFor keeps polling
		// instead of failing on a cast.
		if (!(drawable instanceof BitmapDrawable)) {
			return "";
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		// For example "120x90".
		return bitmap.getWidth() + "x" + bitmap.getHeight();
	}

	/** The size of the picture the stand-in serves at the path. */
	private static String served(String path) throws IOException {
		// The path is appended to the image server address, and the decoded size is what the tests
		// compare with the view.
		InputStream in = new URL(Constants.getIMageSERVERADDRESS() + path).openStream();
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		in.close();
		return bitmap.getWidth() + "x" + bitmap.getHeight();
	}

	/** Job 2: an owner's details; a new avatar from the camera, which my centre then shows. */
	@Test
	public void ownerDetailsAndCameraAvatarShownInCentre() throws IOException {
		JsonObject user = newAccount("14700000001", true);
		// The birthday is set on the server before login, so the details screen shows
		// "1990-01-01".
		user.addProperty("birthday", seconds(1990, 1, 1));
		loginAs("14700000001", PASSWORD);
		MyDetailForOwnerActivity detail = start(MyDetailForOwnerActivity.class);
		assertEquals("张业主", text(detail, R.id.my_detail_name_tv));
		assertEquals("先生", text(detail, R.id.my_detail_sex_tv));
		assertEquals("1990-01-01", text(detail, R.id.my_detail_birth_tv));
		assertEquals("1幢1单元101", text(detail, R.id.my_detail_build_tv));
		assertEquals("120", text(detail, R.id.my_detail_score_tv));

		click(detail, R.id.my_detail_icon_iv);
		chooseItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera result carries a 120x90 bitmap in the "data" extra. The same size must later
		// come back from the server and show in my centre.
		Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888));
		shadowOf(detail).receiveResult(camera.intent, Activity.RESULT_OK, photo);
		// The screen's static flag is polled until the upload has answered.
		waitFor(() -> MyDetailForOwnerActivity.Ischange);

		String avatar = CiSharedPreferences.getavatar(app());
		// The avatar is passed as the message, so a failure shows the stored value.
		assertTrue(avatar, avatar.startsWith("/uploads/"));
		assertEquals(avatar, user.get("avatar").getAsString());
		FragmentActivity[] host = new FragmentActivity[1];
		ImageView icon = (ImageView) center(host).getView().findViewById(R.id.my_center_icon_iv);
		// The served picture keeps the camera bitmap's 120x90, and the centre's icon must show
		// that same size.
		assertEquals("120x90", served(avatar));
		waitFor(() -> shown(icon).equals("120x90"));
	}

	/** Job 2: a visitor's details; a new avatar picked from the gallery, shown when the details open again. */
	@Test
	public void visitorPicksAvatarFromGallery() throws Exception {
		JsonObject user = newAccount("14700000002", false);
		// A 400x300 JPEG in the cache directory is the file Gallery names for any picked uri.
		Gallery.picture = new File(app().getCacheDir(), "picked.jpg");
		FileOutputStream out = new FileOutputStream(Gallery.picture);
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// Registered under "media", the MediaStore authority, so resolving the picked uri reaches
		// Gallery.
		Robolectric.setupContentProvider(Gallery.class, "media");
		loginAs("14700000002", PASSWORD);
		MyDetailForVisitorActivity detail = start(MyDetailForVisitorActivity.class);
		assertEquals("14700000002", text(detail, R.id.my_detail_visitor_tel_tv));

		click(detail, R.id.my_detail_for_visitor_icon_iv);
		chooseItem(1);
		ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Gallery ignores the id in the uri and returns the same file for any id.
		Intent picked = new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7"));
		shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK, picked);
		waitFor(() -> MyDetailForVisitorActivity.Ischange);
		assertEquals(CiSharedPreferences.getavatar(app()), user.get("avatar").getAsString());

		MyDetailForVisitorActivity again = start(MyDetailForVisitorActivity.class);
		ImageView icon = (ImageView) again.findViewById(R.id.my_detail_for_visitor_icon_iv);
		// The expected size is read from the server's copy, so the check doesn't depend on the
		// size the app uploads.
		String uploaded = served(user.get("avatar").getAsString());
		waitFor(() -> shown(icon).equals(uploaded));
	}

	/**
	 * Job 3: an owner edits name, mobile, birthday, community and room with the register pickers;
	 * an empty name or a mobile another account has is refused.
	 */
	@Test
	public void ownerEditsDetailsWithThePickers() {
		JsonObject user = newAccount("14700000003", true);
		loginAs("14700000003", PASSWORD);
		MyDetailForOwnerActivity detail = start(MyDetailForOwnerActivity.class);
		click(detail, R.id.btn_title_right);
		ChangeMyDetailForOwnerActivity change = follow(detail, ChangeMyDetailForOwnerActivity.class);
		assertEquals("阳光花园", text(change, R.id.change_my_detail_for_owner_community_et));
		// An empty name is refused on the phone, so the toast is read at once without waiting.
		type(change, R.id.change_my_detail_for_owner_name_et, "");
		click(change, R.id.change_my_detail_for_owner_submit_bt);
		assertEquals("姓名不能为空", toast());
		type(change, R.id.change_my_detail_for_owner_name_et, "张新名");
		click(change, R.id.change_my_detail_for_owner_woman_rb);
		click(change, R.id.change_my_detail_for_owner_birth_rl);
		Dialog date = dialog();
		((DatePicker) date.findViewById(R.id.datePicker)).updateDate(1985, 6, 15);
		date.findViewById(R.id.btn_positive).performClick();

		click(change, R.id.change_my_detail_for_owner_community_et);
		ShadowActivity.IntentForResult request = shadowOf(change).getNextStartedActivityForResult();
		CommunityListActivity community = start(CommunityListActivity.class, request.intent);
		// Row 1 of the community picker is chosen; the field then shows that community's name.
		pickRow(community, R.id.communitylist, 1);
		shadowOf(change).receiveResult(request.intent, shadowOf(community).getResultCode(),
				shadowOf(community).getResultIntent());
		assertEquals("绿城桂花园", text(change, R.id.change_my_detail_for_owner_community_et));

		click(change, R.id.change_my_detail_for_owner_build_et);
		request = shadowOf(change).getNextStartedActivityForResult();
		// The pickers are chained: building starts unit and unit starts room. Results go back
		// innermost first, room to unit, unit to building, building to the form, so each step
		// finishes with the choices below it included.
		BuildListActivity build = start(BuildListActivity.class, request.intent);
		pickRow(build, R.id.buildlist, 0);
		ShadowActivity.IntentForResult unitRequest = shadowOf(build).getNextStartedActivityForResult();
		UnitListActivity unit = start(UnitListActivity.class, unitRequest.intent);
		pickRow(unit, R.id.buildlist, 0);
		ShadowActivity.IntentForResult roomRequest = shadowOf(unit).getNextStartedActivityForResult();
		RoomListActivity room = start(RoomListActivity.class, roomRequest.intent);
		pickRow(room, R.id.buildlist, 1);
		shadowOf(unit).receiveResult(roomRequest.intent, shadowOf(room).getResultCode(), shadowOf(room).getResultIntent());
		shadowOf(build).receiveResult(unitRequest.intent, shadowOf(unit).getResultCode(), shadowOf(unit).getResultIntent());
		shadowOf(change).receiveResult(request.intent, shadowOf(build).getResultCode(), shadowOf(build).getResultIntent());
		assertEquals("1-1单元-102", text(change, R.id.change_my_detail_for_owner_build_et));

		// Drains the starts the pickers left on the form's shadow, so waitForStart below sees the
		// ChangeOverActivity start and not an older one.
		while (shadowOf(change).getNextStartedActivity() != null) {
			// the pickers' starts
		}
		type(change, R.id.change_my_detail_for_owner_tel_et, VISITOR_MOBILE);
		click(change, R.id.change_my_detail_for_owner_submit_bt);
		// A mobile another account already has is refused by the server, and the form stays open.
		waitFor(() -> "手机号已存在".equals(toast()));
		type(change, R.id.change_my_detail_for_owner_tel_et, "14700000013");
		click(change, R.id.change_my_detail_for_owner_submit_bt);
		assertEquals(ChangeOverActivity.class.getName(), waitForStart(change).getComponent().getClassName());
		assertEquals("张新名", user.get("username").getAsString());
		assertEquals("女士", user.get("gender").getAsString());
		// The chosen 15 July 1985 is stored on the server as that day's start in seconds.
		assertEquals(seconds(1985, 7, 15), user.get("birthday").getAsString());
		assertEquals("绿城桂花园", user.get("com_name").getAsString());
		assertEquals("2002", user.get("family_id").getAsString());
		assertEquals("14700000013", user.get("mobile").getAsString());
	}

	/** A woman who changes only her name stays 女士; a gallery picture that can't be read leaves the avatar. */
	@Test
	public void ownerKeepsGenderAndAvatarOnUnreadablePicture() {
		JsonObject user = newAccount("14700000006", true);
		// The gender is set before login, so the edit form starts from 女士 and a name-only change
		// must keep it.
		user.addProperty("gender", "女士");
		loginAs("14700000006", PASSWORD);
		MyDetailForOwnerActivity detail = start(MyDetailForOwnerActivity.class);
		click(detail, R.id.btn_title_right);
		ChangeMyDetailForOwnerActivity change = follow(detail, ChangeMyDetailForOwnerActivity.class);
		type(change, R.id.change_my_detail_for_owner_name_et, "张女士");
		click(change, R.id.change_my_detail_for_owner_submit_bt);
		waitFor(() -> change.isFinishing());
		assertEquals("张女士", user.get("username").getAsString());
		assertEquals("女士", user.get("gender").getAsString());

		// a photo kept in the cloud: the media store names a file that isn't on the phone
		Gallery.picture = new File(app().getCacheDir(), "cloud.jpg");
		// With invalid image data disallowed, decoding the missing file gives no bitmap, which
		// leads to the read-failure toast.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		Robolectric.setupContentProvider(Gallery.class, "media");
		click(detail, R.id.my_detail_icon_iv);
		chooseItem(1);
		ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
		Intent picked = new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "8"));
		shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK, picked);
		assertEquals("图片读取失败", toast());
		// No avatar is stored after the failed pick.
		assertEquals("", CiSharedPreferences.getavatar(app()));
	}

	/** Waits for the picker's list and taps its row. */
	private static void pickRow(Activity picker, int listId, int row) {
		ListView list = ((PullToRefreshListView) picker.findViewById(listId)).getRefreshableView();
		// Waits until the adapter reaches the wanted row past the headers. Positions in the list
		// include the headers, so row + header count is clicked.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > row + list.getHeaderViewsCount());
		list.performItemClick(null, row + list.getHeaderViewsCount(), 0);
		settle();
	}

	/** Job 4: the new password, typed twice, is kept and then logs in; the two fields must match. */
	@Test
	public void changesPasswordThatThenLogsIn() {
		newAccount("14700000004", true);
		loginAs("14700000004", PASSWORD);
		ChangePasswordActivity change = start(ChangePasswordActivity.class);
		// Three characters are refused for being under six; the next try fails because the two
		// fields differ.
		type(change, R.id.changepassword_et, "abc");
		type(change, R.id.changepassword1_et, "abc");
		click(change, R.id.changepassword_sure_bt);
		assertEquals("请至少输入6个字符", toast());
		type(change, R.id.changepassword_et, "secret77");
		type(change, R.id.changepassword1_et, "secret78");
		click(change, R.id.changepassword_sure_bt);
		assertEquals("两次密码不一致", toast());

		type(change, R.id.changepassword1_et, "secret77");
		click(change, R.id.changepassword_sure_bt);
		waitFor(() -> "修改成功".equals(toast()));
		assertEquals("secret77", account("14700000004").get("password").getAsString());

		// Clearing the saved password keeps the login screen from logging in by itself, so the old
		// password is typed by hand and refused.
		CiSharedPreferences.setLoginPassword(app(), "");
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.init_login_password, PASSWORD);
		click(login, R.id.init_login_login_bt);
		waitFor(() -> "账号或密码错误".equals(toast()));
		loginAs("14700000004", "secret77");
	}

	/** Job 5: a visitor's mobile in three steps; a wrong code is refused; the new number then logs in. */
	@Test
	public void visitorChangesMobileThatThenLogsIn() {
		newAccount("14700000005", false);
		loginAs("14700000005", PASSWORD);
		MyDetailForVisitorActivity detail = start(MyDetailForVisitorActivity.class);
		click(detail, R.id.my_detail_visitor_tel_rl);
		ChangeMobileOldInputCodeActivity old = follow(detail, ChangeMobileOldInputCodeActivity.class);
		assertEquals("14700000005", text(old, R.id.input_auth_telphone_tv));
		// A wrong code is refused on the phone: the screen compares the input with the code it
		// received, and this test reads that code from the current_auth_code field.
		type(old, R.id.input_code_et, "0000");
		click(old, R.id.input_quth_code_next_bt);
		assertEquals("请输入正确的验证码", toast());
		// the code the stand-in sent to the old number; the phone compares it
		String[] sent = new String[1];
		// Polled until the screen has received its code from the server.
		waitFor(() -> (sent[0] = fieldOf(old)) != null);
		type(old, R.id.input_code_et, sent[0]);
		click(old, R.id.input_quth_code_next_bt);

		ChangeMobileInputNewMobileActivity input = follow(old, ChangeMobileInputNewMobileActivity.class);
		type(input, R.id.input_telphone_et, VISITOR_MOBILE);
		click(input, R.id.find_password_next_bt);
		// A taken number still opens the code screen and the refusal arrives there as a toast, so
		// that screen is finished by hand before the second try.
		ChangeMobileNewInputCodeActivity taken = follow(input, ChangeMobileNewInputCodeActivity.class);
		waitFor(() -> "手机号已存在".equals(toast()));
		taken.finish();

		type(input, R.id.input_telphone_et, "14700000015");
		click(input, R.id.find_password_next_bt);
		ChangeMobileNewInputCodeActivity fresh = follow(input, ChangeMobileNewInputCodeActivity.class);
		waitFor(() -> (sent[0] = fieldOf(fresh)) != null);
		type(fresh, R.id.input_code_et, sent[0]);
		click(fresh, R.id.input_quth_code_next_bt);
		waitFor(() -> "绑定成功".equals(toast()));
		assertEquals("14700000015", CiSharedPreferences.getmobile(app()));
		click(fresh, R.id.btn_title_left);
		// Going back from the last screen finishes all three screens of the flow.
		assertTrue(old.isFinishing() && input.isFinishing() && fresh.isFinishing());

		loginAs("14700000015", PASSWORD);
		// The role stays "2": changing the mobile keeps the account a visitor.
		assertEquals("2", CiSharedPreferences.getrole(app()));
	}

	/** The code a code screen got from the stand-in (its current_auth_code). */
	private static String fieldOf(Activity screen) {
		try {
			// The private field is read by reflection with setAccessible. A missing field fails
			// the test with an AssertionError, and a field not yet set returns null, which keeps
			// waitFor polling.
			java.lang.reflect.Field field = screen.getClass().getDeclaredField("current_auth_code");
			field.setAccessible(true);
			return (String) field.get(screen);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
