/*
 * Helpers that the benefit screen tests share, all driving Robolectric's main looper and shadows
 * directly. The list helpers strip the pull-to-refresh wrapper so that indexes count data rows
 * only, and tapRow adds the header count back when it clicks. shake and hasAccelerometer work as a
 * pair: the sensor must be added before shake looks it up. pullDownThroughFailures chains three
 * pullDown calls and checks that the list's paging mode survives failed loads.
 */
package com.selnetor.logistics.affordable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selnetor.logistics.AppTest;
import com.selnetor.logistics.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

/** The steps the benefit tests share: find a list's rows, tap them, shake the phone, pull a list down. */
abstract class BenefitTestBase extends AppTest {

	/** Logs in (the seeded password) and forgets the screens the log-in started. */
	static void logIn(String mobile) {
		loginAs(mobile, PASSWORD);
		// Each call pops one intent from the application's queue of started screens. The loop
		// stops at the first null, so later follow calls see only screens that the test itself
		// starts.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	/** The list's own rows, without a pull-to-refresh header or footer. */
	static ListAdapter items(AdapterView<?> list) {
		Object adapter = list.getAdapter();
		// A ListView wraps its adapter in HeaderViewListAdapter once headers or footers are added.
		// Unwrapping it makes index 0 the first data row rather than the pull-to-refresh header.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter()
				: (ListAdapter) adapter;
	}

	static int count(AdapterView<?> list) {
		// Before the first load the adapter can still be null, so this returns 0 and lets waitFor
		// conditions such as count >= 3 poll without throwing.
		return items(list) == null ? 0 : items(list).getCount();
	}

	/** The row at the index (without the header) as the list draws it. */
	static View row(AdapterView<?> list, int index) {
		// This builds a new view (convertView null) rather than reading an on-screen child, so it
		// also works for rows that are not laid out or are scrolled away.
		return items(list).getView(index, null, list);
	}

	static String rowText(View row, int id) {
		// The id must name a TextView inside the row. Otherwise the cast or findViewById fails
		// with an exception instead of a test message.
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Taps the row at the index (without the header). */
	static void tapRow(AdapterView<?> list, int index) {
		// Item click listeners receive list positions, which include headers. For example, with
		// one header, data index 2 is clicked as position 3, while the index itself is passed as
		// the id.
		int headers = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
		list.performItemClick(row(list, index), index + headers, index);
		// Idling runs the work the click posted, such as starting the next screen, before the
		// caller looks for it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The index of the row whose view with the id shows the text. */
	static int find(AdapterView<?> list, int id, String text) {
		// The scan is linear and the first match wins, so rows with duplicate texts always resolve
		// to the lowest index.
		for (int i = 0; i < count(list); i++) {
			if (rowText(row(list, i), id).equals(text)) {
				return i;
			}
		}
		throw new AssertionError("no row " + text);
	}

	static SensorManager sensors() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	/** The phone's accelerometer (a sensor the shake screen listens to). */
	static void hasAccelerometer() {
		// shake finds the sensor through getDefaultSensor, so this must run before any shake.
		shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	/** A hard shake: about three times gravity, then the hand's animation runs out. */
	static void shake() {
		// Pending main-looper work, such as a screen registering its listener, has to run before
		// the event is sent, or the event reaches no one.
		shadowOf(Looper.getMainLooper()).idle();
		Sensor accelerometer = sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// The magnitude is sqrt(22² + 14² + 9.8²) ≈ 27.9 m/s², which is about 2.8 g. The timestamp
		// comes from Robolectric's controlled clock.
		shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 22f, 14f, 9.8f }).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
		// Two seconds of fake time pass, so delayed posts scheduled in reaction to the shake also
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** Waits until the loading dialog showing now has been closed. */
	static void waitLoaded() {
		// The dialog is captured before waiting, so this must be called while the loading dialog
		// is still showing.
		Dialog loading = dialog();
		waitFor(() -> !loading.isShowing());
	}

	/** Pulls the list down; it must stop refreshing once the answer is in. */
	static void pullDown(PullToRefreshBase<?> list) {
		list.setRefreshing();
		waitFor(() -> !list.isRefreshing());
	}

	/** Pulls down while the server at the URL is down, then while it refuses the token, then as it answers again: each pull ends, and the list pages as it did. */
	static void pullDownThroughFailures(String url, PullToRefreshBase<?> list) {
		// The mode is saved first so that, after two failing pulls and one good pull, it can be
		// compared with the mode the list had before.
		PullToRefreshBase.Mode mode = list.getMode();
		answering(url, NETWORK_DOWN, () -> pullDown(list));
		answering(url, EXPIRED_TOKEN, () -> pullDown(list));
		pullDown(list);
		assertEquals(mode, list.getMode());
	}

	static boolean shown(View view) {
		// INVISIBLE and GONE both count as not shown.
		return view.getVisibility() == View.VISIBLE;
	}

	static final int ROW_NAME = R.id.affordable_list_item_name_tv;
}
