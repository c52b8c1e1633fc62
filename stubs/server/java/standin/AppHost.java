// Stand-in for the device, written for this project: runs the app in Robolectric for the README's start command.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Stand-in for the device: runs the app in Robolectric the way a phone would. It starts the server
 * stand-in, launches the manifest's launcher activity, carries out the user's steps given in the
 * system property app.steps ("type:view_id=text;click:view_id;back", a view of the showing dialog
 * first, an android id such as button1 where the app has none), starts each screen the app asks
 * for, hands a finished screen's result to the one below, and after each step writes what the screen shows:
 * its texts on the console and a PNG under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
	private final StandInServer server = StandInServer.start();
	private final Deque<Activity> screens = new ArrayDeque<Activity>();

	@Test
	public void run() throws Exception {
		System.out.println("server stand-in: " + server.base());
		// the device's clock shows the real date, not the start of Robolectric's own clock
		SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli());
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		open(launch);
		show(0, "start");
		String[] steps = System.getProperty("app.steps", "").split(";");
		for (int i = 0; i < steps.length; i++) {
			String step = steps[i].trim();
			if (step.isEmpty()) {
				continue;
			}
			Activity top = screens.peek();
			if (step.startsWith("type:")) {
				String[] idText = step.substring(5).split("=", 2);
				((TextView) view(top, idText[0])).setText(idText[1]);
			} else if (step.startsWith("click:")) {
				view(top, step.substring(6)).performClick();
			} else if (step.equals("back")) {
				top.onBackPressed();
			}
			show(i + 1, step);
		}
	}

	private void open(Intent intent) throws ClassNotFoundException {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		screens.push(Robolectric.buildActivity(type, intent).setup().get());
	}

	/** Lets the app and the server answer, follows the screens started and left, and writes the screen. */
	private void show(int n, String step) throws Exception {
		for (int round = 0; round < 100; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			Activity top = screens.peek();
			Intent next = shadowOf(top).getNextStartedActivity();
			if (next != null && next.getComponent() != null
					&& next.getComponent().getPackageName().equals(top.getPackageName())) {
				open(next);
			} else if (next == null && top.isFinishing() && screens.size() > 1) {
				screens.pop();
				shadowOf(screens.peek()).receiveResult(top.getIntent(), shadowOf(top).getResultCode(),
						shadowOf(top).getResultIntent());
			}
		}
		Activity top = screens.peek();
		View root = showingDialog() != null ? showingDialog().getWindow().getDecorView() : top.getWindow().getDecorView();
		System.out.println("== step " + n + " (" + step + "): " + top.getClass().getSimpleName()
				+ (showingDialog() != null ? " with a dialog" : ""));
		texts(root, "  ");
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

	private static Dialog showingDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private static View view(Activity activity, String name) {
		int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
		if (id == 0) {
			id = activity.getResources().getIdentifier(name, "id", "android");
		}
		View view = showingDialog() != null ? showingDialog().findViewById(id) : null;
		if (view == null) {
			view = activity.findViewById(id);
		}
		if (view == null) {
			throw new IllegalArgumentException("no view " + name + " on " + activity.getClass().getSimpleName());
		}
		return view;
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
