/*
 * Helpers that read and work the pull-to-refresh lists of several screens, always counting rows
 * without the list's header and footer views. page finds a list inside a pager fragment. rows and
 * texts build each row through the adapter. tap and longPress turn a row index into a ListView
 * position. pullsBothWaysAgain checks how the list's pull mode recovers after a failed load.
 */
package com.selnetor.logistics.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnetor.logistics.AppTest;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** What a user sees and does on the pull-to-refresh lists of notices, search results, messages and surveys. */
public class Lists {

	/** The list of the pager's page (a fragment of a FragmentPagerAdapter). */
	public static PullToRefreshListView page(FragmentActivity activity, int pagerId, int page, int listId) {
		// FragmentPagerAdapter tags its fragments "android:switcher:<pagerId>:<page>"; a page that
		// has not been created yet gives null and this throws NullPointerException.
		View view = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + page).getView();
		return (PullToRefreshListView) view.findViewById(listId);
	}

	/** The rows shown, without the pull-to-refresh header. */
	public static List<View> rows(PullToRefreshListView ptr) {
		ListView list = ptr.getRefreshableView();
		List<View> rows = new ArrayList<View>();
		// Before the first load sets an adapter there are no rows, so an empty list is returned
		// instead of throwing.
		if (list.getAdapter() == null) {
			return rows;
		}
		// The loop skips the header and footer views. With 1 header, 10 rows and no footer,
		// getCount is 11 and i runs from 1 to 10.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			// Passing null as the convertView makes the adapter build a new view for the row, not
			// hand back the one on screen.
			rows.add(list.getAdapter().getView(i, null, list));
		}
		return rows;
	}

	/** The text of the view in each row. */
	public static List<String> texts(PullToRefreshListView ptr, int id) {
		List<String> texts = new ArrayList<String>();
		for (View row : rows(ptr)) {
			texts.add(((android.widget.TextView) row.findViewById(id)).getText().toString());
		}
		return texts;
	}

	public static boolean shown(View row, int id) {
		return row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Taps the row at index (counted without the header). */
	public static void tap(PullToRefreshListView ptr, int index) {
		ListView list = ptr.getRefreshableView();
		// ListView positions count the header views, so index 0 becomes position 1 when there is
		// one header.
		list.performItemClick(null, index + list.getHeaderViewsCount(), 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Long-presses the row at index (counted without the header). */
	public static void longPress(PullToRefreshListView ptr, int index) {
		ListView list = ptr.getRefreshableView();
		// The long-click listener is called directly, which throws NullPointerException if the
		// list has none.
		list.getOnItemLongClickListener().onItemLongClick(list, null, index + list.getHeaderViewsCount(), 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** After a load that fails through the route only pull-down is left; a pull-down bringing rows pulls both ways again. */
	public static void pullsBothWaysAgain(String url, StandInServer.Route failing, PullToRefreshListView list) {
		AppTest.answering(url, failing, () -> {
			// While the route answers, a refresh must fail and leave only pull-down; afterwards
			// the normal answers apply again, and a reload that brings rows must bring back BOTH.
			list.setRefreshing();
			AppTest.waitFor(() -> list.getMode() == PullToRefreshBase.Mode.PULL_FROM_START);
		});
		list.setRefreshing();
		AppTest.waitFor(() -> !list.isRefreshing());
		assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());
	}

	/** The text of the list's empty view (its placeholder), or null when none is set. */
	public static String placeholder(PullToRefreshListView ptr) {
		View empty = ptr.getRefreshableView().getEmptyView();
		return empty == null ? null : ((android.widget.TextView) empty).getText().toString();
	}
}
