/*
 * Drives the settings screen reached from the personal center and checks what it does: the
 * notification toggle, clearing the cache, sending feedback, the about page and logging out. It
 * also checks the update flow, where an offered version starts UpdateService, which downloads the
 * package with a progress notification and hands it to the installer. The helpers open
 * SettingActivity by tapping the center's row, read the toggle's drawable resource and confirm a
 * TextDialog. Every test logs in first. The last test changes the server's version entry under its
 * lock and puts it back in a finally block, so later tests see the original offer.
 */
package com.selnetor.logistics.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selnetor.logistics.R;
import com.selnetor.logistics.main.LoginActivity;
import com.selnetor.logistics.service.UpdateService;
import com.selnetor.logistics.util.CiSharedPreferences;
import com.selnetor.logistics.util.Constants;
import com.selnetor.logistics.view.TextDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.StandInServer;

/** Issue 8, jobs 8 and 9: settings, and the check for an update with its download. */
public class SettingTest extends MyTestBase {

	private static SettingActivity settings() {
		// The one-element array is filled by center with the activity that hosts the center
		// fragment; follow then takes the SettingActivity started from that activity.
		FragmentActivity[] host = new FragmentActivity[1];
		center(host).getView().findViewById(R.id.my_center_my_setting_rl).performClick();
		return follow(host[0], SettingActivity.class);
	}

	private static int toggle(SettingActivity settings) {
		// Compares by the resource id the drawable was created from, so callers can check against
		// R.drawable.toggle_button_on or toggle_button_off instead of comparing drawable objects.
		return shadowOf(((ImageView) settings.findViewById(R.id.setting_msg_notify_iv)).getDrawable())
				.getCreatedFromResId();
	}

	/** Taps the sure button of the showing TextDialog, after checking what it asks. */
	private static void confirm(String question) {
		// The cast throws ClassCastException if the latest dialog is some other kind, which fails
		// the test before any click happens.
		TextDialog dialog = (TextDialog) dialog();
		assertEquals(question, ((TextView) dialog.findViewById(R.id.tdialog_str)).getText().toString());
		dialog.findViewById(R.id.tdialog_btn_sure).performClick();
		// Runs the work the sure button posts before the caller's asserts look at the screen.
		settle();
	}

	/** Job 8: the switch keeps its state; the cache empties; feedback; about; log out to LoginActivity. */
	@Test
	public void settingsSwitchCacheFeedbackAboutAndLogout() throws Exception {
		loginAs(OWNER_MOBILE, PASSWORD);
		// FileOutputStream does not create missing directories, so the cache directory is made
		// first; the 3000-byte file keeps the shown cache size from being 0B until it is cleared.
		new File(Constants.fileName).mkdirs();
		FileOutputStream cached = new FileOutputStream(new File(Constants.fileName, "cached.jpg"));
		cached.write(new byte[3000]);
		cached.close();
		Files.write(Paths.get(Constants.mainPath, "photo.jpg"), new byte[780]); // a repair's photo, outside the cache
		SettingActivity settings = settings();
		assertEquals("V1.0", text(settings, R.id.setting_check_update_tv));
		assertEquals(R.drawable.toggle_button_on, toggle(settings));
		click(settings, R.id.setting_msg_notify_iv);
		assertEquals(R.drawable.toggle_button_off, toggle(settings));
		// A freshly started SettingActivity still shows the off drawable, so the toggle's state
		// outlives the screen that changed it.
		assertEquals(R.drawable.toggle_button_off, toggle(start(SettingActivity.class)));

		assertNotEquals("0B", text(settings, R.id.setting_clean_cache_tv));
		click(settings, R.id.setting_clean_cache_rl);
		confirm("是否清空缓存");
		assertEquals("0B", text(settings, R.id.setting_clean_cache_tv));
		// The directory itself stays and only its entries go; list() would return null, not an
		// empty array, if the directory had been deleted.
		assertEquals(0, new File(Constants.fileName).list().length);
		// A new screen works out the size again and must also read 0B, so the empty result comes
		// from the files on disk and not only from the old screen's label.
		assertEquals("0B", text(start(SettingActivity.class), R.id.setting_clean_cache_tv));

		click(settings, R.id.setting_advice_feedback_rl);
		AddFeedbackActivity feedback = follow(settings, AddFeedbackActivity.class);
		// The first submit has no text, so it must be refused with a toast and leave the screen
		// open.
		click(feedback, R.id.feedback_add_submit_bt);
		assertEquals("请填写内容", toast());
		type(feedback, R.id.feedback_add_content_et, "电梯按钮不灵");
		click(feedback, R.id.feedback_add_submit_bt);
		// The screen finishes only after the server has answered the submit, so the success toast
		// can be read after this wait.
		waitFor(() -> feedback.isFinishing());
		assertEquals("提交成功", toast());
		JsonObject kept;
		// The server's data is read under the server's lock, as in the other tests, while its
		// handlers may be writing.
		synchronized (server) {
			kept = StandInServer.find(server.array("feedback"), "content", "电梯按钮不灵");
		}
		// The stored feedback must carry the logged-in owner's user_id, so the submit sends the
		// account's identity along with the text.
		assertEquals(account(OWNER_MOBILE).get("user_id").getAsString(), kept.get("user_id").getAsString());

		click(settings, R.id.setting_my_about_us_rl);
		assertEquals("版本  V1.0", text(follow(settings, AboutUsActivity.class), R.id.about_us_tv));

		click(settings, R.id.setting_login_out_bt);
		confirm("确定退出？");
		// getNextStartedActivity removes the intent it returns, so this reads the screen started
		// by the log-out confirm.
		assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		// Logging out clears the saved password to the empty string.
		assertEquals("", CiSharedPreferences.getLoginPassword(app()));
	}

	/** Job 9: a newer version's notes, then UpdateService downloads it with its notification and offers it to install, once. */
	@Test
	public void newerVersionDownloadsAndOffersToInstall() {
		loginAs(OWNER_MOBILE, PASSWORD);
		SettingActivity settings = settings();
		click(settings, R.id.setting_check_update_rl);
		// The version check answers asynchronously, so the test waits until the offer dialog
		// exists and is showing.
		waitFor(() -> dialog() instanceof AlertDialog && dialog().isShowing());
		AlertDialog offer = (AlertDialog) dialog();
		assertEquals("1. 新增积分记录和积分规则\n2. 修复已知问题", shadowOf(offer).getMessage().toString());
		assertEquals("发现新版本", shadowOf(offer).getTitle().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button starts the service instead of an activity; its url extra must point
		// at the package under the server's base address.
		Intent started = shadowOf(settings).getNextStartedService();
		assertEquals(server.base() + "/download/logistics.apk", started.getStringExtra("url"));

		// onStartCommand itself: the controller's startCommand would also run what the download posts
		Robolectric.buildService(UpdateService.class, started).create().get().onStartCommand(started, 0, 1);
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 1 carries the download notification; the same id is read again at the end, where it
		// has been replaced by the finished one.
		Notification progress = shadowOf(manager).getNotification(1);
		assertEquals(R.layout.download_progress, progress.contentView.getLayoutId());
		// apply inflates the RemoteViews into real views, which is how the file name shown in the
		// notification can be read.
		View shown = progress.contentView.apply(app(), null);
		assertEquals("智慧社区.apk", ((TextView) shown.findViewById(R.id.fileName)).getText().toString());

		Intent install = waitForStart(settings);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded file must be exactly 262144 bytes (256 × 1024), the whole package with
		// nothing cut off or added.
		assertEquals(256 * 1024, new File(install.getData().getPath()).length());
		Notification done = shadowOf(manager).getNotification(1);
		assertEquals("下载完成", done.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// FLAG_AUTO_CANCEL makes the finished notification go away when the user taps it.
		assertTrue((done.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		// settle runs any work still posted; the loop then takes every remaining started intent to
		// prove that no second install offer follows.
		settle();
		for (Intent next; (next = shadowOf(settings).getNextStartedActivity()) != null;) {
			assertNotEquals("the installer is offered once", Intent.ACTION_VIEW, next.getAction());
		}
	}

	/** Job 9: when the stand-in offers no newer version, the up-to-date message shows. */
	@Test
	public void sameVersionIsUpToDate() {
		loginAs(OWNER_MOBILE, PASSWORD);
		// The version object is the live entry in server.data, so the current id is kept before it
		// is changed.
		JsonObject version = server.data.getAsJsonObject("version");
		String offered = version.get("version_id").getAsString();
		synchronized (server) {
			// With version_id 1 the check finds no newer version and must show the up-to-date
			// toast.
			version.addProperty("version_id", "1");
		}
		try {
			click(settings(), R.id.setting_check_update_rl);
			waitFor(() -> "当前已是最新版本".equals(toast()));
		} finally {
			// The finally block restores the offered id even if the wait fails, so the update test
			// still sees a newer version.
			synchronized (server) {
				version.addProperty("version_id", offered);
			}
		}
	}
}
