/*
 * Tests the estate's other-services list reached from the hub. One test checks that only the
 * owner's estate's three services are listed, that each row hides its contact or time section
 * independently, and that tapping a phone number opens the dialler. The other test makes the
 * list's reload fail twice, once without a network and once with a refused token, and checks that
 * each failure ends the refresh, so a plain pull-down then loads all three rows.
 */
package com.selnetor.logistics.callservice.otherservice;

import static com.selnetor.logistics.callservice.maintance.RepairSteps.refresh;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnetor.logistics.R;
import com.selnetor.logistics.callservice.OthersTest;
import com.selnetor.logistics.util.Constants;

import org.junit.Test;

import java.util.Arrays;

/** Issue 4, job 4: the estate's other services, each with what it has, and dialling one. */
public class OtherServiceTest extends OthersTest {

	@Test
	public void listsTheEstatesServicesAndDials() {
		OtherServiceActivty services = choose(hub(OWNER_MOBILE), R.id.call_service_other_service_rb, OtherServiceActivty.class);
		waitFor(() -> texts(services, R.id.maintancelist, R.id.otherservice_list_item_service_name_tv).size() > 0);
		// only the owner's own estate
		assertEquals(Arrays.asList("家政保洁", "管道疏通", "桶装水配送"),
				texts(services, R.id.maintancelist, R.id.otherservice_list_item_service_name_tv));
		ListView list = ((PullToRefreshListView) services.findViewById(R.id.maintancelist)).getRefreshableView();
		// Rows are built through the adapter past its header views, so index 1 is the second
		// service. Its contact section is hidden and its time section shown.
		View pipes = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
		assertEquals(View.GONE, pipes.findViewById(R.id.otherservice_list_item_service_contact_ll).getVisibility());
		assertEquals(View.VISIBLE, pipes.findViewById(R.id.otherservice_list_item_service_time_ll).getVisibility());
		// The third service hides its time section, which shows the two sections are hidden
		// separately.
		View water = list.getAdapter().getView(list.getHeaderViewsCount() + 2, null, list);
		assertEquals(View.GONE, water.findViewById(R.id.otherservice_list_item_service_time_ll).getVisibility());

		View cleaning = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		// The click is made on the phone text inside the row, not on the row itself, and it starts
		// a dial intent.
		cleaning.findViewById(R.id.otherservice_list_item_service_phone_tv).performClick();
		Intent dial = shadowOf(services).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13600000011", dial.getDataString());
	}

	/** A failed or refused load ends its refresh, so the list can be pulled again, and the next pull loads it. */
	@Test
	public void failedLoadsEndTheirRefresh() {
		OtherServiceActivty services = choose(hub(OWNER_MOBILE), R.id.call_service_other_service_rb, OtherServiceActivty.class);
		PullToRefreshListView ptr = (PullToRefreshListView) services.findViewById(R.id.maintancelist);
		waitFor(() -> !ptr.isRefreshing());
		// Each failed reload must end its refresh, or the next refresh helper would never see it
		// stop.
		refresh(ptr, Constants.XIAOQU_SERVICE_INFO, NETWORK_DOWN);
		refresh(ptr, Constants.XIAOQU_SERVICE_INFO, EXPIRED_TOKEN);
		refresh(ptr);
		// After the failures a normal pull-down reloads the full list of three services.
		assertEquals(3, texts(services, R.id.maintancelist, R.id.otherservice_list_item_service_name_tv).size());
	}
}
