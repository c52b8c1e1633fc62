/*
 * Shared helpers that the app's Robolectric tests use to drive screens as a user would. Screens
 * run on the main looper, which the helpers idle by hand so that posted work runs. Server calls
 * run on other threads, so waitFor and settle poll with short sleeps until their effects have been
 * posted back. answering swaps the server's route for one path during a set of steps and always
 * puts the previous route back, even when a step fails.
 */
package com.selnetor.logistics;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selnetor.logistics.main.LoginActivity;
import com.selnetor.logistics.util.CiSharedPreferences;
import com.selnetor.logistics.util.Constants;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Base of the app's tests: starts the server stand-in before the app's Constants are read, and
 * gives the steps a user takes (start a screen, type, tap, wait for the server's answer).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static final String OWNER_MOBILE = "13800000001";
	protected static final String VISITOR_MOBILE = "13900000002";
	protected static final String PASSWORD = "123456";

	protected static final StandInServer server = StandInServer.start();

	/** A stand-in route for answering(): the request fails (HTTP 500), as when the network is down. */
	protected static final StandInServer.Route NETWORK_DOWN = request -> {
		throw new IllegalStateException("network down");
	};
	/** A stand-in route for answering(): a non-zero code, as for an expired token. */
	protected static final StandInServer.Route EXPIRED_TOKEN = request -> {
		throw new StandInServer.Fail(StandInServer.TOKEN_INVALID);
	};

	/** Runs the steps while the server answers the Constants URL through the route, then puts its own work back. */
	public static void answering(String url, StandInServer.Route route, Runnable steps) {
		// Routes are keyed by the path after the server address, so the URL must start with that
		// address, which is cut off here.
		String path = url.substring(Constants.getSERVERADDRESS().length());
		// Kept so that the finally can restore it if a step throws or an assertion fails.
		StandInServer.Route own = server.route(path);
		server.post(path, route);
		try {
			steps.run();
		} finally {
			server.post(path, own);
		}
	}

	/**
	 * Runs the steps (such as leaving a screen) while the server holds its answer on the Constants URL, given
	 * through the route; then lets the answer come and waits until it has been given.
	 */
	public static void answeringAfter(String url, StandInServer.Route route, Runnable steps) {
		CountDownLatch stepped = new CountDownLatch(1), answered = new CountDownLatch(1);
		answering(url, request -> {
			try {
				// Blocks the server's thread until the steps are done, 5 s at most; the result of
				// await is ignored, so after a timeout it answers anyway.
				stepped.await(5, TimeUnit.SECONDS);
				return route.handle(request);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			} finally {
				// Counted down in finally, so a route that throws still releases the wait below.
				answered.countDown();
			}
		}, () -> {
			steps.run();
			stepped.countDown();
			// Waits until the answer has been given, then settle lets the screen handle it, even
			// after the screen has been left.
			waitFor(() -> answered.getCount() == 0);
			settle();
		});
	}

	/** Idles the main looper until the condition holds, letting background calls finish (10 s at most). */
	public static void waitFor(BooleanSupplier condition) {
		// 1000 rounds of 10 ms bound the wait at about 10 s, plus the idling time.
		for (int i = 0; i < 1000; i++) {
			// Idling comes first, so callbacks posted by background threads have run before the
			// condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("condition not reached");
	}

	/** Gives background work a moment and runs what it posted. */
	public static void settle() {
		// About 300 ms in 30 steps, idling in between; meant for answers that nothing visible
		// waits on.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static <T extends Activity> T start(Class<T> type) {
		return start(type, null);
	}

	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = intent == null ? Robolectric.buildActivity(type)
				: Robolectric.buildActivity(type, intent);
		// setup() takes the activity through create, start and resume; the idle then runs what
		// those steps posted.
		T activity = controller.setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Starts the activity that the given one started last, with the intent it was given. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		// getNextStartedActivity removes the intent it returns, so each start can be followed only
		// once.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " to be started, got " + next);
		}
		return start(expected, next);
	}

	/** Waits until the given activity starts another one and returns its intent. */
	public static Intent waitForStart(Activity from) {
		// A one-element array lets the lambda pass the intent out while the variable stays
		// effectively final.
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		if (view == null) {
			// Names the missing view by its resource entry, so the failure can be read.
			throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
		}
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pulls up at the end of the list: the gesture runs the list's refresh listener, and the screen loads its next page. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void pullUp(PullToRefreshBase list) {
		try {
			// The library keeps the listener in a private field, so reflection reads it; if the
			// field is renamed, the test fails here.
			Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
			field.setAccessible(true);
			((PullToRefreshBase.OnRefreshListener2) field.get(list)).onPullUpToRefresh(list);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sets the text directly, with no key events, so only listeners on the text itself see the
	 * change.
	 */
	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The text of the latest toast, also of the app's CIToast with its own view; null when none. */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		// The app's CIToast draws its own view, so its text is read from that view's toast_text.
		if (toast.getView() != null) {
			return ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	public static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Logs in through LoginActivity's own start-up login with saved credentials; returns its screen. */
	public static LoginActivity loginAs(String mobile, String password) {
		// With saved credentials, LoginActivity logs in by itself when it starts.
		CiSharedPreferences.setmobile(RuntimeEnvironment.getApplication(), mobile);
		CiSharedPreferences.setLoginPassword(RuntimeEnvironment.getApplication(), password);
		LoginActivity login = start(LoginActivity.class);
		// The login screen finishing is taken as the end of the login.
		waitFor(() -> login.isFinishing());
		return login;
	}
}
