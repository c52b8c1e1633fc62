/*
 * Shared Robolectric steps for the service-hub screen tests. A @Before step mounts external
 * storage, and ownerHub logs the owner in and opens the hub with its community data loaded. Static
 * helpers tap lists, grids and dialogs, feed a camera picture, and pass screens and results
 * between activities. A screen started for a result is read from the caller's shadow by
 * openForResult and later returned by giveBack with the same intent, pairing request and result as
 * the system does. Each tapping helper idles the main looper, so click handlers and posted work
 * have run before the caller continues.
 */
package com.selnetor.logistics.callservice.maintance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnetor.logistics.AppTest;
import com.selnetor.logistics.R;
import com.selnetor.logistics.callservice.CallServiceHomeActivity;

import org.junit.Before;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** The steps of the service hub's screens (repairs, key hand-over) that their tests share. */
public abstract class RepairSteps extends AppTest {

	/** The phone has a memory card, where the screens keep their photos. */
	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The owner logs in and opens the service hub, which loads the community's service information. */
	public static CallServiceHomeActivity ownerHub() {
		loginAs(OWNER_MOBILE, PASSWORD);
		// Clearing the static bean first means the wait ends only when this hub's own load sets
		// it, not on a value left from an earlier test.
		CallServiceHomeActivity.communityInfoBean = null;
		CallServiceHomeActivity hub = start(CallServiceHomeActivity.class);
		waitFor(() -> CallServiceHomeActivity.communityInfoBean != null);
		// Drops starts made while the hub opened, so later helpers read only screens the test
		// itself causes.
		shadowOf(hub).clearNextStartedActivities();
		return hub;
	}

	/** Taps the row with the text in the list dialog showing. */
	public static void tapDialogItem(String text) {
		Dialog dialog = dialog();
		assertTrue(dialog.isShowing());
		ListView list = (ListView) dialog.findViewById(R.id.pub_dialog_listitem);
		// Matches adapter items by equals, so the dialog's items must be the strings themselves.
		// The first match is clicked. With no match, an AssertionError names the missing text.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Opens the screen that the caller started for a result; request[0] gets its intent. */
	public static <T extends Activity> T openForResult(Activity caller, Class<T> type, Intent[] request) {
		ShadowActivity.IntentForResult next = shadowOf(caller).getNextStartedActivityForResult();
		// A start for a result is also recorded in the plain started queue, so this pops the same
		// start there. Otherwise a later getNextStartedActivity would see it again.
		shadowOf(caller).getNextStartedActivity();
		// Fails at once if the caller started some other screen than the one expected.
		assertEquals(type.getName(), next.intent.getComponent().getClassName());
		request[0] = next.intent;
		return start(type, next.intent);
	}

	/** Hands the finished screen's result back to its caller, as the system does. */
	public static void giveBack(Activity caller, Intent request, Activity finished) {
		assertTrue(finished.isFinishing());
		// Result code and data come from the finished screen's shadow, so whatever it set before
		// finishing is delivered unchanged to the caller's result handler.
		shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the grid cell at position. */
	public static void tapCell(GridView grid, int position) {
		// The cell view is built fresh from the adapter, and its position is passed as both
		// position and id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the photo grid's add tile, chooses the camera and takes a picture. */
	public static void takePhoto(Activity screen, int gridId) {
		GridView grid = (GridView) screen.findViewById(gridId);
		// The grid's last cell is taken as the add tile, so the grid must end with it.
		tapCell(grid, grid.getAdapter().getCount() - 1);
		tapDialogItem("拍照");
		ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
		shadowOf(screen).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// ACTION_IMAGE_CAPTURE with no output file returns its picture as the "data" extra. A
		// small solid bitmap is enough for the screen to keep and upload.
		Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.rgb(200, 120, 40));
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the view in each row of the list, without the pull-to-refresh header. */
	public static List<String> texts(PullToRefreshListView ptr, int id) {
		ListView list = ptr.getRefreshableView();
		List<String> texts = new ArrayList<String>();
		// A list with no adapter yet reads as empty, so size-based waits simply keep polling until
		// the first load binds one.
		if (list.getAdapter() == null) {
			return texts;
		}
		// Positions run over the wrapped adapter. Skipping header and footer views makes index 0
		// the first data row, which is the index that tapRow and stateOf use.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		}
		return texts;
	}

	/** Taps the row whose view shows the text. */
	public static void tapRow(PullToRefreshListView ptr, int id, String text) {
		int row = texts(ptr, id).indexOf(text);
		assertTrue(text + " not listed", row >= 0);
		ListView list = ptr.getRefreshableView();
		// Header views are added back to reach the list position. The view and id are passed as
		// null and 0, so the screens' item handlers must work from the position alone.
		list.performItemClick(null, row + list.getHeaderViewsCount(), 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pulls the list down, as its screen starts it, and waits until its refresh ends. */
	public static void refresh(PullToRefreshListView ptr) {
		// setRefreshing fires the list's refresh listener as a user's pull-down would, starting
		// the screen's reload.
		ptr.setRefreshing();
		waitFor(() -> !ptr.isRefreshing());
	}

	/** Pulls the list down while the server answers the Constants URL through the route; its refresh must end. */
	public static void refresh(PullToRefreshListView ptr, String url, StandInServer.Route route) {
		answering(url, route, () -> refresh(ptr));
	}

	/** A refused and a failed pull-down end the list's refresh; the next pull-down with rows lets it page on again. */
	public static void recoversFromFailedLoads(PullToRefreshListView ptr, String url) {
		refresh(ptr, url, EXPIRED_TOKEN);
		refresh(ptr, url, NETWORK_DOWN);
		// After failed loads the list allows only pull-down, and a refresh that brings rows
		// restores paging by pull-up.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ptr.getMode());
		refresh(ptr);
		assertEquals(PullToRefreshBase.Mode.BOTH, ptr.getMode());
	}

	/** The server's record of the array whose field has the value. */
	public static JsonObject record(String array, String field, String value) {
		// The server's arrays are read while holding its monitor, so the read cannot overlap other
		// code that locks the server.
		synchronized (server) {
			return StandInServer.find(server.array(array), field, value);
		}
	}

	/** How many records of the array the owner has on the server. */
	public static int ownerCount(String array) {
		synchronized (server) {
			int count = 0;
			for (int i = 0; i < server.array(array).size(); i++) {
				// Counts records whose user_id equals "101". The array is fetched afresh on each
				// pass while the lock is held.
				if ("101".equals(StandInServer.str(server.array(array).get(i).getAsJsonObject(), "user_id"))) {
					count++;
				}
			}
			return count;
		}
	}
}
