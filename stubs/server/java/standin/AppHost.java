// Stand-in for the device, written for this project: runs the app in Robolectric for the README's start command.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;

/**
 * Stand-in for the device: runs the app in Robolectric the way a phone would. It starts the server
 * stand-in, mounts the phone's storage, launches the manifest's launcher activity, carries out the
 * user's steps given in the system property app.steps (separated by ';'; "@FILE" reads them from
 * FILE, a line each, waiting for each next line until one says "end"), starts each screen the app
 * asks for and pauses the one it covers, hands a finished screen's result to the one below and
 * resumes it, runs the services the app starts until they stop, and after each step writes what the
 * screen shows: its texts, the latest toast, the outside screens asked for, the services started and
 * stopped and the notifications posted on the console, and a PNG under target/. It plays the phone's
 * own parts too: an accelerometer, two camera pictures in DCIM/Camera, the media store and contacts
 * (content providers), the gallery, the push server's news and the browser engine's page requests.
 * A view is looked up in the showing dialog first, an android id such as button1 where the app has
 * none; where several share the id, the one on screen is taken.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
	private final StandInServer server = StandInServer.start();
	private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<ActivityController<? extends Activity>>();
	private Toast toastShown;
	private Intent launch;
	/** The last request of each kind (camera, gallery, contact): hands its result to the screen that made it. */
	private final Map<String, Consumer<Intent>> asked = new HashMap<String, Consumer<Intent>>();
	/** The running services, by class name; startId counts their start commands. */
	private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<String, ServiceController<? extends Service>>();
	private int startId;
	/** What each notification showed when last printed, and the one posted or updated last. */
	private final Map<Integer, String> notified = new HashMap<Integer, String>();
	private StatusBarNotification latest;
	/** The pictures a phone's camera left in DCIM/Camera, and the numbers of the phone's contacts (ids from 1). */
	private static final List<File> pictures = new ArrayList<File>();
	private static final List<String> contacts = new ArrayList<String>();
	private final Map<WebView, String> pages = new WeakHashMap<WebView, String>();
	/** What the phone showed outside the app's screens during a step: other apps' screens, pages, services, notifications. */
	private final List<String> outside = new ArrayList<String>();

	@Test
	public void run() throws Exception {
		System.out.println("server stand-in: " + server.base());
		// the device's clock shows the real date, not the start of Robolectric's own clock
		SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		cameraPicture("IMG_20261201_093000.jpg", Color.rgb(200, 60, 60), 1796088600000L);
		cameraPicture("IMG_20261202_171500.jpg", Color.rgb(60, 150, 80), 1796202900000L);
		shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		Robolectric.setupContentProvider(Phone.class, MediaStore.AUTHORITY);
		Robolectric.setupContentProvider(Phone.class, ContactsContract.AUTHORITY);
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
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
			answer("camera", new Intent().putExtra("data", picture));
		} else if (step.startsWith("gallery:")) {
			answer("gallery", new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Integer.parseInt(idText[0]))));
		} else if (step.startsWith("contact:")) {
			contacts.add(idText[0]);
			answer("contact", new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contacts.size())));
		} else if (step.equals("notification")) {
			// the user taps it: its content intent is sent, and one that cancels itself goes
			latest.getNotification().contentIntent.send();
			if ((latest.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
				notifications().cancel(latest.getTag(), latest.getId());
			}
		} else if (step.startsWith("push:")) {
			PushServer.start().push(StandInServer.str(server.data.getAsJsonObject("push"), "message_channel"), step.substring(5));
		} else if (step.equals("shake")) {
			shake();
		} else if (step.equals("restart")) {
			restart();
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

	/** Answers the last request of that kind with the result, as the outside screen asked for does. */
	private void answer(String kind, Intent result) {
		asked.remove(kind).accept(result);
	}

	private static SensorManager sensors() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** A hand shakes the phone to and fro for a second: across, up to three times gravity; down, gravity. */
	private static void shake() {
		Sensor accelerometer = sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		for (int i = 0; i < 20; i++) {
			float across = (float) (3 * SensorManager.GRAVITY_EARTH * Math.sin(i * Math.PI / 4));
			// The accelerometer sends only these twenty events, one every 50 ms of device time. A
			// real sensor keeps reporting at the rate the listener registered for, and sends
			// nothing between steps here.
			shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { across, across / 4, SensorManager.GRAVITY_EARTH })
					.setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** A plain picture of one colour, as the phone's camera leaves it in DCIM/Camera, taken at that time. */
	private static void cameraPicture(String name, int colour, long taken) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
		file.getParentFile().mkdirs();
		Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		picture.eraseColor(colour);
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		file.setLastModified(taken);
		pictures.add(file);
	}

	/** The phone ends the app and the user opens it again: screens and services end, stored data stays. */
	private void restart() throws ClassNotFoundException {
		screens.peek().pause();
		for (ActivityController<? extends Activity> screen : screens) {
			screen.get().finish();
			screen.stop().destroy();
		}
		screens.clear();
		ShadowDialog.reset();
		asked.clear();
		for (String name : new ArrayList<String>(services.keySet())) {
			stopService(name);
		}
		open(launch);
	}

	/** Runs a started service as Android does: created once, then its start command with each intent. */
	private void startService(Intent intent) throws ClassNotFoundException {
		String name = intent.getComponent().getClassName();
		if (!services.containsKey(name)) {
			@SuppressWarnings("unchecked")
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
			// A service's onBind is never called. Only services started through startService are
			// run; services bound through bindService are not, whereas Android would bind them.
			services.put(name, Robolectric.buildService(type, intent).create());
			outside.add("service: " + type.getSimpleName() + " started");
		}
		services.get(name).withIntent(intent).startCommand(0, ++startId);
	}

	private void stopService(String name) {
		ServiceController<? extends Service> service = services.remove(name);
		if (service != null) {
			service.destroy();
			outside.add("service: " + service.get().getClass().getSimpleName() + " stopped");
		}
	}

	/** Notes each notification posted or updated since it was last looked at. */
	private void notificationsPosted() {
		for (StatusBarNotification posted : notifications().getActiveNotifications()) {
			Notification notification = posted.getNotification();
			CharSequence title = notification.extras.getCharSequence(Notification.EXTRA_TITLE);
			CharSequence text = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
			String shown = title != null ? title + (text != null ? " " + text : "")
					: texts(notification.contentView.apply(RuntimeEnvironment.getApplication(), null));
			if (!(notification.when + shown).equals(notified.put(posted.getId(), notification.when + shown))) {
				outside.add("notification: " + shown);
				latest = posted;
			}
		}
	}

	private void open(Intent intent) throws ClassNotFoundException {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup takes the new screen through create, start and resume at once. A real device does
		// this after pausing the screen below, which show only does just before calling open.
		screens.push(Robolectric.buildActivity(type, intent).setup());
	}

	/** Lets the app and the server answer, follows the screens started and left, and writes the screen. */
	private void show(int n, String step) throws Exception {
		for (int round = 0; round < 100; round++) {
			// the device's time goes on as the real time does, so delayed work and animations run
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
			for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
				startService(started);
			}
			for (Intent stopped; (stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null;) {
				stopService(stopped.getComponent().getClassName());
			}
			for (String name : new ArrayList<String>(services.keySet())) {
				if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
					stopService(name);
				}
			}
			notificationsPosted();
			Activity top = screens.peek().get();
			pagesLoaded(top.getWindow().getDecorView());
			Intent next = shadowOf(top).getNextStartedActivity();
			if (next != null && next.getComponent() != null
					&& next.getComponent().getPackageName().equals(top.getPackageName())) {
				screens.peek().pause();
				open(next);
			} else if (next != null) {
				outside.add("outside screen: " + next.getAction() + " " + next.getDataString() + (next.getType() != null ? " " + next.getType() : ""));
				String kind = MediaStore.ACTION_IMAGE_CAPTURE.equals(next.getAction()) ? "camera"
						: !Intent.ACTION_PICK.equals(next.getAction()) ? null
						: MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(next.getData()) ? "gallery"
						: ContactsContract.Contacts.CONTENT_URI.equals(next.getData()) ? "contact" : null;
				if (kind != null) {
					asked.put(kind, result -> shadowOf(top).receiveResult(next, Activity.RESULT_OK, result));
				}
			} else if (top.isFinishing() && screens.size() > 1) {
				screens.pop();
				Activity below = screens.peek().get();
				if (!below.isFinishing()) {
					// The result goes to the screen below even if the finished screen was opened
					// with startActivity and not startActivityForResult. Android only delivers a
					// result to a screen that asked for one.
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

	/**
	 * The phone's browser engine is not rebuilt: a page a WebView is asked for is requested from its
	 * server, as the engine does, and then told loaded to its client.
	 */
	private void pagesLoaded(View view) {
		if (view instanceof WebView) {
			ShadowWebView web = shadowOf((WebView) view);
			if (web.getLastLoadedUrl() != null && !web.getLastLoadedUrl().equals(pages.put((WebView) view, web.getLastLoadedUrl()))) {
				outside.add("page: " + web.getLastLoadedUrl() + " " + request(web.getLastLoadedUrl()));
				if (web.getWebViewClient() != null) {
					// Only onPageFinished reaches the client. A real WebView calls onPageStarted
					// first, and calls onReceivedError when the request fails. Here onPageFinished
					// is sent even when request returned "not loaded".
					web.getWebViewClient().onPageFinished((WebView) view, web.getLastLoadedUrl());
				}
			}
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			pagesLoaded(((ViewGroup) view).getChildAt(i));
		}
	}

	/** Requests the page over HTTP; the answer's status, or why there is none. */
	private static String request(String url) {
		try {
			HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
			page.setConnectTimeout(5000);
			page.setReadTimeout(5000);
			int status = page.getResponseCode();
			page.disconnect();
			return String.valueOf(status);
		} catch (IOException | ClassCastException e) {
			return "not loaded: " + e;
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
			all.append(' ').append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return all.toString().trim();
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

	/** The phone's media store (a picture's file path) and contacts (a contact's id, then its numbers). */
	public static class Phone extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * The query ignores the projection, the sort order and, apart from its first argument, the
		 * selection, and always returns one row. Android's media store and contacts providers
		 * instead return the columns asked for and only the rows the selection matches.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			if (MediaStore.AUTHORITY.equals(uri.getAuthority())) {
				MatrixCursor picture = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
				// The id at the end of the URI is used as a 0-based index into pictures, so ids 0
				// and 1 are the two camera files and a larger id throws IndexOutOfBoundsException.
				// In Android's media store, that id is the row's _ID.
				picture.addRow(new Object[] { pictures.get(Integer.parseInt(uri.getLastPathSegment())).getPath() });
				return picture;
			}
			if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
				MatrixCursor phones = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
				// The selection text is never read: the first argument is taken as a 1-based index
				// into contacts. So a contact picked as id 1 gets the first number added by a
				// contact step. Android's contacts provider evaluates the selection, so an id that
				// matches nothing gives an empty cursor, not an exception.
				phones.addRow(new Object[] { contacts.get(Integer.parseInt(args[0]) - 1) });
				return phones;
			}
			// Any other URI gives a single row whose _ID is the URI's last segment, whether or not
			// such a contact exists. Android's contacts provider returns an empty cursor for an
			// unknown id.
			MatrixCursor contact = new MatrixCursor(new String[] { ContactsContract.Contacts._ID });
			contact.addRow(new Object[] { uri.getLastPathSegment() });
			return contact;
		}

		@Override
		public String getType(Uri uri) {
			// Gives no MIME type for any URI, whereas Android's media and contacts providers
			// report the type of the rows a URI names.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Stores nothing and returns null, whereas Android's media store adds the row and
			// returns its new URI.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Removes nothing and always reports 0 rows, whatever the URI and selection.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Changes nothing and always reports 0 rows, whatever the values and selection.
			return 0;
		}
	}
}
