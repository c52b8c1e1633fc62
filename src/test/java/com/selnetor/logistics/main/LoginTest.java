/*
 * Drives the login and loading screens under Robolectric and checks what they leave behind: the
 * next started activity, whether the screen finishes, the values in CiSharedPreferences, toasts
 * and the started service. Each test works through the AppTest helpers, so it sees the accounts
 * the shared server holds, including the owner and visitor mobiles. The exit test swaps the JVM's
 * SecurityManager for one key press and restores it in a finally block, so later tests keep the
 * previous manager.
 */
package com.selnetor.logistics.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.InputType;
import android.view.KeyEvent;
import android.widget.EditText;

import com.selnetor.logistics.AppTest;
import com.selnetor.logistics.R;
import com.selnetor.logistics.model.MessageConfig;
import com.selnetor.logistics.service.PushService;
import com.selnetor.logistics.util.CiSharedPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;

/** Issue 2, jobs 1-3 and 7: log in, log in again on start, the password's eye and the exit, the loading screen. */
public class LoginTest extends AppTest {

	/**
	 * Lets the preference getters, which take a Context, read the same application the activities
	 * under test write to.
	 */
	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Job 1: mobile and password, LOGIN, GET_MEMBER_INFO into the preferences, then LoadingActivity. */
	@Test
	public void logsInWithMobileAndPassword() {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.init_login_username, OWNER_MOBILE);
		type(login, R.id.init_login_password, PASSWORD);
		click(login, R.id.init_login_login_bt);

		// The preference asserts come only after the next start is obtained, so they read what
		// login stored before it moved on to LoadingActivity.
		Intent next = waitForStart(login);
		assertEquals(LoadingActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
		// Only non-emptiness is checked, because the token's value comes from the server and
		// differs between runs.
		assertFalse(CiSharedPreferences.gettoken(app()).isEmpty());
		assertEquals(PASSWORD, CiSharedPreferences.getLoginPassword(app()));
		assertEquals("张业主", CiSharedPreferences.getuser_name(app()));
		assertEquals("阳光花园", CiSharedPreferences.getcom_name(app()));
		assertEquals("101", CiSharedPreferences.getroom_no(app()));
		assertEquals("120", CiSharedPreferences.getuser_point(app()));
		assertEquals("1", CiSharedPreferences.getrole(app()));
	}

	/** Job 2: with a saved mobile and password the screen fills them in and logs in by itself. */
	@Test
	public void logsInAgainOnStart() {
		LoginActivity login = loginAs(VISITOR_MOBILE, PASSWORD);

		// The username field holding the visitor's mobile shows that the saved credentials were
		// filled in. Role "2" below tells the visitor apart from the owner's "1" in the first
		// test.
		assertEquals(VISITOR_MOBILE, text(login, R.id.init_login_username));
		assertEquals(LoadingActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("李访客", CiSharedPreferences.getuser_name(app()));
		assertEquals("2", CiSharedPreferences.getrole(app()));
	}

	/** Job 3: the eye shows and hides the password; one back press warns, the second one leaves. */
	@Test
	public void showsPasswordAndLeavesOnTwoBackPresses() {
		LoginActivity login = start(LoginActivity.class);
		EditText password = (EditText) login.findViewById(R.id.init_login_password);
		click(login, R.id.pwd_show_iv);
		// The first tap switches the field to visible-password input and the second restores text
		// plus password, so the eye toggles and its state depends on how many taps came before.
		assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
		click(login, R.id.pwd_show_iv);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());

		// A first back press only toasts a warning and leaves the screen open.
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", toast());
		assertFalse(login.isFinishing());

		// The second back press is expected to call System.exit. The replacement manager turns
		// that exit into a SecurityException, so the test JVM keeps running and the catch can
		// record that the exit was attempted.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// Every other permission check is allowed, so installing the manager and the rest of
			// the key handling run as before; only exit is intercepted.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		boolean exited = false;
		try {
			login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		} catch (SecurityException e) {
			exited = true;
		} finally {
			// Restored in finally, so the exit-blocking manager is never left installed for later
			// tests, whether the press throws or not.
			System.setSecurityManager(before);
		}
		assertTrue(exited);
		// The exception aborts the handler at the exit call, so isFinishing being true shows that
		// finish() ran before the exit was attempted.
		assertTrue(login.isFinishing());
	}

	/** Job 7: the loading screen asks for the push configuration, keeps it and starts PushService with it. */
	@Test
	public void loadingKeepsPushConfigAndStartsPushService() {
		loginAs(OWNER_MOBILE, PASSWORD);
		start(LoadingActivity.class);

		// A one-element array lets the lambda store the intent it polls for, because a lambda can
		// only capture effectively final locals.
		Intent[] service = new Intent[1];
		waitFor(() -> (service[0] = shadowOf(app()).getNextStartedService()) != null);
		assertEquals(PushService.class.getName(), service[0].getComponent().getClassName());
		MessageConfig sent = service[0].getParcelableExtra("message_config");
		assertEquals("http://127.0.0.1", sent.getHost());
		// The expected port follows the standin.push.port system property and falls back to
		// "9092", so the test holds for whatever port the run configures.
		assertEquals(System.getProperty("standin.push.port", "9092"), sent.getPort());
		assertEquals("message", sent.getMessage_channel());
		MessageConfig kept = CiSharedPreferences.getPushConfig(app());
		// Host and port are compared as one "host:port" string, which checks that the kept
		// configuration matches the one handed to PushService.
		assertEquals(sent.getHost() + ":" + sent.getPort(), kept.getHost() + ":" + kept.getPort());
		assertEquals("message", kept.getMessage_channel());
	}

	/** An empty field is refused on the phone; a wrong password gets the server's message and stays. */
	@Test
	public void refusesEmptyFieldsAndWrongPassword() {
		LoginActivity login = start(LoginActivity.class);
		// The username is checked before the password: with both fields empty, only the username
		// toast appears.
		click(login, R.id.init_login_login_bt);
		assertEquals("请填写登录账号名", toast());
		type(login, R.id.init_login_username, OWNER_MOBILE);
		click(login, R.id.init_login_login_bt);
		assertEquals("请填写密码", toast());

		type(login, R.id.init_login_password, "wrong1");
		click(login, R.id.init_login_login_bt);
		// This toast is the server's answer, so it is polled for instead of read at once. After
		// it, no activity has been started and the screen stays open.
		waitFor(() -> "账号或密码错误".equals(toast()));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}
}
