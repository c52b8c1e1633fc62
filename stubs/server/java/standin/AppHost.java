// Stand-in for the device, written for this project: runs the app in Robolectric for the README's start command.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the device: runs the app in Robolectric the way a phone would. It starts the server
 * stand-in, mounts the phone's storage, launches the manifest's launcher activity, carries out the
 * user's steps given in the system property app.steps (separated by ';'; "@FILE" reads them from
 * FILE, a line each, waiting for each next line until one says "end"), starts each screen the app
 * asks for and pauses the one it covers, hands a finished screen's result to the one below and
 * resumes it, and after each step writes what the screen shows: its texts, the latest toast and the
 * outside screens asked for on the console, and a PNG under target/. A view is looked up in the
 * showing dialog first, an android id such as button1 where the app has none; where several share
 * the id, the one on screen is taken.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
	private final StandInServer server = StandInServer.start();
	private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<ActivityController<? extends Activity>>();
	private Toast toastShown;
	/** The last camera request and the screen that made it. */
	private Intent camera;
	private Activity cameraFor;
	private final Map<WebView, String> pages = new WeakHashMap<WebView, String>();
	/** What the phone showed outside the app's screens during a step: other apps' screens, pages. */
	private final List<String> outside = new ArrayList<String>();

	@Test
	public void run() throws Exception {
		System.out.println("server stand-in: " + server.base());
		// the device's clock shows the real date, not the start of Robolectric's own clock
		SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		open(launch);
		show(0, "start");
		String steps = System.getProperty("app.steps", "");
		if (steps.startsWith("@")) {
			BufferedReader file = new BufferedReader(new InputStreamReader(new FileInputStream(steps.substring(1)), StandardCharsets.UTF_8));
			int n = 0;
			for (String line = file.readLine(); !"end".equals(line); line = file.readLine()) {
				if (line == null) {
					Thread.sleep(200);
				} else if (!line.trim().isEmpty()) {
					step(++n, line.trim());
				}
			}
			file.close();
			return;
		}
		String[] list = steps.split(";");
		for (int i = 0; i < list.length; i++) {
			if (!list[i].trim().isEmpty()) {
				step(i + 1, list[i].trim());
			}
		}
	}

	private void step(int n, String step) throws Exception {
		Activity top = screens.peek().get();
		String[] idText = step.substring(step.indexOf(':') + 1).split("=", 2);
		if (step.startsWith("type:")) {
			((TextView) view(top, idText[0])).setText(idText[1]);
		} else if (step.startsWith("click:")) {
			view(top, idText[0]).performClick();
		} else if (step.startsWith("item:") || step.startsWith("hold:")) {
			View list = view(top, idText[0]);
			AdapterView<?> rows = (AdapterView<?>) (list instanceof PullToRefreshAdapterViewBase
					? ((PullToRefreshAdapterViewBase<?>) list).getRefreshableView() : list);
			int position = Integer.parseInt(idText[1]) + (rows instanceof ListView ? ((ListView) rows).getHeaderViewsCount() : 0);
			View row = rows.getChildAt(position - rows.getFirstVisiblePosition());
			if (row == null) {
				row = rows.getAdapter().getView(position, null, rows);
			}
			if (step.startsWith("item:")) {
				rows.performItemClick(row, position, rows.getAdapter().getItemId(position));
			} else {
				rows.getOnItemLongClickListener().onItemLongClick(rows, row, position, rows.getAdapter().getItemId(position));
			}
		} else if (step.startsWith("touch:")) {
			View view = view(top, idText[0]);
			drag(view, 0);
		} else if (step.startsWith("pull:")) {
			pull((PullToRefreshBase<?>) view(top, idText[0]), idText[1].equals("up"));
		} else if (step.equals("back")) {
			long now = SystemClock.uptimeMillis();
			for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
				KeyEvent key = new KeyEvent(now, now, action, KeyEvent.KEYCODE_BACK, 0);
				if (showingDialog() != null) {
					showingDialog().dispatchKeyEvent(key);
				} else {
					top.dispatchKeyEvent(key);
				}
			}
		} else if (step.equals("camera")) {
			// the camera answers with a plain picture, as the small "data" thumbnail (no screen gives EXTRA_OUTPUT)
			Bitmap picture = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
			picture.eraseColor(Color.rgb(70, 130, 180));
			shadowOf(cameraFor).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
			camera = null;
		} else {
			throw new IllegalArgumentException("no such step: " + step);
		}
		show(n, step);
	}

	/** Drags by touch events from the view's centre by dy pixels (0: a tap), as a finger does. */
	private static void drag(View view, int dy) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		View root = view.getRootView();
		long down = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; dy != 0 && i <= 10; i++) {
			root.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(down, down + 250, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** Pulls the list down at its start, or up at its end, by touch: its release runs the list's refresh listener. */
	private static void pull(PullToRefreshBase<?> list, boolean up) {
		// first scrolled to that end, as a finger would
		View rows = list.getRefreshableView();
		if (rows instanceof AdapterView) {
			((AdapterView<?>) rows).setSelection(up ? ((AdapterView<?>) rows).getCount() - 1 : 0);
		} else if (rows instanceof ScrollView) {
			rows.scrollTo(0, up ? ((ScrollView) rows).getChildAt(0).getHeight() : 0);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		drag(list, (up ? -1 : 1) * list.getHeight() / 2);
	}

	private void open(Intent intent) throws ClassNotFoundException {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		screens.push(Robolectric.buildActivity(type, intent).setup());
	}

	/** Lets the app and the server answer, follows the screens started and left, and writes the screen. */
	private void show(int n, String step) throws Exception {
		for (int round = 0; round < 100; round++) {
			// the device's time goes on as the real time does, so delayed work and animations run
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
			Activity top = screens.peek().get();
			pagesLoaded(top.getWindow().getDecorView());
			Intent next = shadowOf(top).getNextStartedActivity();
			if (next != null && next.getComponent() != null
					&& next.getComponent().getPackageName().equals(top.getPackageName())) {
				screens.peek().pause();
				open(next);
			} else if (next != null) {
				outside.add("outside screen: " + next.getAction() + " " + next.getDataString() + (next.getType() != null ? " " + next.getType() : ""));
				if (MediaStore.ACTION_IMAGE_CAPTURE.equals(next.getAction())) {
					camera = next;
					cameraFor = top;
				}
			} else if (top.isFinishing() && screens.size() > 1) {
				screens.pop();
				Activity below = screens.peek().get();
				if (!below.isFinishing()) {
					shadowOf(below).receiveResult(top.getIntent(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
					screens.peek().resume();
				}
			}
		}
		Activity top = screens.peek().get();
		View root = showingDialog() != null ? showingDialog().getWindow().getDecorView() : top.getWindow().getDecorView();
		System.out.println("== step " + n + " (" + step + "): " + top.getClass().getSimpleName()
				+ (showingDialog() != null ? " with a dialog" : ""));
		texts(root, "  ");
		Toast toast = ShadowToast.getLatestToast();
		if (toast != null && toast != toastShown) {
			toastShown = toast;
			System.out.println("  toast: " + (toast.getView() != null ? texts(toast.getView()) : ShadowToast.getTextOfLatestToast()));
		}
		for (String shown : outside) {
			System.out.println("  " + shown);
		}
		outside.clear();
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			String file = "target/screen-" + n + ".png";
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("  (picture: " + file + ")");
		}
	}

	/** The phone's browser engine is not rebuilt: a page a WebView is asked for is told loaded to its client. */
	private void pagesLoaded(View view) {
		if (view instanceof WebView) {
			ShadowWebView web = shadowOf((WebView) view);
			if (web.getLastLoadedUrl() != null && !web.getLastLoadedUrl().equals(pages.put((WebView) view, web.getLastLoadedUrl()))) {
				outside.add("page: " + web.getLastLoadedUrl());
				if (web.getWebViewClient() != null) {
					web.getWebViewClient().onPageFinished((WebView) view, web.getLastLoadedUrl());
				}
			}
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			pagesLoaded(((ViewGroup) view).getChildAt(i));
		}
	}

	private static Dialog showingDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private static View view(Activity activity, String name) {
		int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
		if (id == 0) {
			id = activity.getResources().getIdentifier(name, "id", "android");
		}
		List<View> found = new ArrayList<View>();
		if (showingDialog() != null) {
			find(showingDialog().getWindow().getDecorView(), id, found);
		}
		find(activity.getWindow().getDecorView(), id, found);
		for (View view : found) {
			if (view.isShown() && view.getGlobalVisibleRect(new Rect())) {
				return view;
			}
		}
		// else one scrolled out of sight; a view not shown can't be reached
		for (View view : found) {
			if (view.isShown()) {
				return view;
			}
		}
		throw new IllegalArgumentException("no view " + name + " shown on " + activity.getClass().getSimpleName());
	}

	private static void find(View view, int id, List<View> found) {
		if (view.getId() == id) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				find(((ViewGroup) view).getChildAt(i), id, found);
			}
		}
	}

	/** The texts a view shows, as they stand in it. */
	private static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder all = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			all.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return all.toString();
	}

	private static void texts(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			String id = "";
			try {
				id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) + ": " : "";
			} catch (android.content.res.Resources.NotFoundException e) {
				// a view id made at run time has no name
			}
			System.out.println(indent + id + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
