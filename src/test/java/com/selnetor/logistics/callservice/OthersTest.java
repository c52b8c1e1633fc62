/*
 * Base for the issue 4 service tests: complaints, mediation, other services and visitor access.
 * Each test logs in, opens the hub, picks a service and follows screen starts one by one through
 * the Robolectric shadows. The list helpers read the pull-to-refresh list's inner ListView and
 * skip its header and footer rows, so texts, rowText and tapRow agree on row numbering. Results of
 * screens opened for a result are handed back by hand with returnTo, and server-side effects are
 * read with record.
 */
package com.selnetor.logistics.callservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnetor.logistics.AppTest;
import com.selnetor.logistics.R;

import org.junit.Before;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** What a user does on the screens of complaints, mediation, other services and visitor access (issue 4). */
public abstract class OthersTest extends AppTest {

	/**
	 * JUnit runs this before each test of every subclass.
	 */
	@Before
	public void mountStorage() {
		// the add-photo tile and the photos are files on the phone's storage
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Logs in and opens the service hub. */
	protected static CallServiceHomeActivity hub(String mobile) {
		// Here the login screen's own queue is drained, not the application's queue.
		Activity login = loginAs(mobile, PASSWORD);
		while (shadowOf(login).getNextStartedActivity() != null) {
			// the screens the log-in started (the home) are not followed here
		}
		return start(CallServiceHomeActivity.class);
	}

	/** Taps a choice of the hub and returns the screen it opens. */
	protected static <T extends Activity> T choose(CallServiceHomeActivity hub, int id, Class<T> screen) {
		click(hub, id);
		return follow(hub, screen);
	}

	/** Waits for the server's answer to start the next screen, then follows it there. */
	protected static <T extends Activity> T followWhenStarted(Activity from, Class<T> screen) {
		// Peeking does not consume the intent, so follow can still start the screen from it. The
		// wait covers a server answer that arrives asynchronously.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return follow(from, screen);
	}

	/** The texts of the view in each row of the pull-to-refresh list, without its header. */
	protected static List<String> texts(Activity screen, int listId, int id) {
		// Rows are read from positions that start after the headers and stop before the footers.
		// For example, with one header, no footers and a count of 11, positions 1 to 10 give ten
		// texts. A null adapter gives an empty list.
		ListView list = ((PullToRefreshListView) screen.findViewById(listId)).getRefreshableView();
		List<String> texts = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); list.getAdapter() != null
				&& i < list.getCount() - list.getFooterViewsCount(); i++) {
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		}
		return texts;
	}

	/** The row text of view id in the row whose keyId view shows key. */
	protected static String rowText(Activity screen, int listId, int keyId, String key, int id) {
		// indexOf takes the first match. texts is built twice, so both calls must see the same
		// rows; a load finishing between them could pair a key with the wrong row.
		int row = texts(screen, listId, keyId).indexOf(key);
		assertTrue(key + " not listed", row >= 0);
		return texts(screen, listId, id).get(row);
	}

	/** Taps the row whose view shows the text. */
	protected static void tapRow(Activity screen, int listId, int id, String text) {
		int row = texts(screen, listId, id).indexOf(text);
		assertTrue(text + " not listed", row >= 0);
		ListView list = ((PullToRefreshListView) screen.findViewById(listId)).getRefreshableView();
		// The tapped position adds the header count back to the text index. The view is null and
		// the id is 0, so the screen's click handling may rely only on the position.
		list.performItemClick(null, row + list.getHeaderViewsCount(), 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pulls up at the end of the list: the screen loads its next page. */
	protected static void pullUp(Activity screen, int listId) {
		pullUp((PullToRefreshListView) screen.findViewById(listId));
	}

	/** Taps an item of the showing ListItemDialog. */
	protected static void pickFromDialog(int item) {
		// Items are clicked at their own index with a freshly built view. No header offset is
		// added.
		ListView items = (ListView) dialog().findViewById(R.id.pub_dialog_listitem);
		items.performItemClick(items.getAdapter().getView(item, null, items), item, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands the result of a finished screen back to the screen that started it. */
	protected static void returnTo(Activity caller, Activity finished) {
		// The finished screen must have called finish. receiveResult then feeds its request
		// intent, result code and result data to the caller's onActivityResult.
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		// Idling runs the work the caller posted while handling the result, before the test checks
		// it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Answers the camera the screen started with a small photo, as the camera app does. */
	protected static void takePhoto(Activity screen) {
		// The camera intent must be the next screen the caller started, or the assertion on its
		// action fails.
		Intent camera = shadowOf(screen).getNextStartedActivity();
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A 40×30 bitmap is returned under the "data" extra, the thumbnail form that
		// ACTION_IMAGE_CAPTURE uses when no output file is given.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
	}

	/** The server's record of the array whose field has the value. */
	protected static JsonObject record(String array, String field, String value) {
		// The server object's monitor is held while searching, so any writer that also locks the
		// server cannot change the array in the middle of the search.
		synchronized (server) {
			return StandInServer.find(server.array(array), field, value);
		}
	}
}
