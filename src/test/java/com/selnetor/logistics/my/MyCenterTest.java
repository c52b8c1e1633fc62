/*
 * Checks the my-centre tab for an owner and for a visitor, and the service-record menu, by tapping
 * rows and reading which activity class each tap started. MyTestBase.center hosts the tab and
 * fills the one-element host array, so opens() can read that host's next started activity. A
 * visitor's owner-only rows start no screen at first: each shows a TextDialog whose confirm button
 * leads to RegisterOwnerActivity.
 */
package com.selnetor.logistics.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.selnetor.logistics.R;
import com.selnetor.logistics.affordable.MyWelfareListActivity;
import com.selnetor.logistics.callservice.keyescrow.KeyScrowListActivity;
import com.selnetor.logistics.callservice.maintance.MaintanceListActivity;
import com.selnetor.logistics.callservice.neighborhelp.NeighborListActivity;
import com.selnetor.logistics.callservice.suggesstion.SuggesstionListActivity;
import com.selnetor.logistics.callservice.visitoraccess.VisitAccessByOwnerActivity;
import com.selnetor.logistics.callservice.visitoraccess.VisitAccessByOwnerAuthListActivity2;
import com.selnetor.logistics.callservice.visitoraccess.VisitorAccessByVisitorActivity;
import com.selnetor.logistics.messagecenter.MessageCenterListActivity;
import com.selnetor.logistics.my.owner.MyDetailForOwnerActivity;
import com.selnetor.logistics.my.owner.ServiceRecordActivity;
import com.selnetor.logistics.my.visitor.MyDetailForVisitorActivity;
import com.selnetor.logistics.play.MyPlayListActivity;
import com.selnetor.logistics.register.RegisterOwnerActivity;
import com.selnetor.logistics.view.TextDialog;

import org.junit.Test;

/** Issue 8, jobs 1 and 7: the my-centre tab and the service-record menu. */
public class MyCenterTest extends MyTestBase {

	/** Taps the row and returns the class of the screen it started. */
	private static String opens(Activity host, View root, int row) {
		// performClick runs the listener at once and Robolectric's shadow records the start.
		// getNextStartedActivity takes that start off the queue, so each call sees only its own
		// row's start. A row that starts nothing fails with a NullPointerException.
		root.findViewById(row).performClick();
		return shadowOf(host).getNextStartedActivity().getComponent().getClassName();
	}

	/** Job 1: an owner's centre shows what login kept, and each row opens its screen. */
	@Test
	public void ownerCentreShowsProfileAndOpensEachRow() {
		loginAs(OWNER_MOBILE, PASSWORD);
		// Filled by center() with the activity the fragment is added to.
		FragmentActivity[] host = new FragmentActivity[1];
		View root = center(host).getView();

		assertEquals("张业主", ((TextView) root.findViewById(R.id.my_center_name_tv)).getText().toString());
		assertEquals(OWNER_MOBILE, ((TextView) root.findViewById(R.id.my_center_tel_tv)).getText().toString());
		// The address joins the community name and the building, unit and room, ending in the room
		// "101" that login stored.
		assertEquals("阳光花园1幢1单元101", ((TextView) root.findViewById(R.id.my_center_addr_tv)).getText().toString());
		// The expected points text is a fixed prefix plus the account's user_point on the server,
		// so it follows whatever value that account holds.
		assertEquals("积分：" + account(OWNER_MOBILE).get("user_point").getAsString(),
				((TextView) root.findViewById(R.id.my_center_integral_tv)).getText().toString());

		assertEquals(MyDetailForOwnerActivity.class.getName(), opens(host[0], root, R.id.my_center_to_my_detail_rl));
		assertEquals(MessageCenterListActivity.class.getName(), opens(host[0], root, R.id.my_center_my_message_rl));
		assertEquals(MyWelfareListActivity.class.getName(), opens(host[0], root, R.id.my_center_my_welfare_rl));
		assertEquals(MyPlayListActivity.class.getName(), opens(host[0], root, R.id.my_center_my_activity_rl));
		assertEquals(IntegralRecordList.class.getName(), opens(host[0], root, R.id.my_center_Integral_record_rl));
		// For an owner the service-record row opens VisitAccessByOwnerAuthListActivity2, a
		// different screen from the visitor's below.
		assertEquals(VisitAccessByOwnerAuthListActivity2.class.getName(),
				opens(host[0], root, R.id.my_center_service_record_rl));
		assertEquals(SettingActivity.class.getName(), opens(host[0], root, R.id.my_center_my_setting_rl));
	}

	/** Job 1: a visitor's centre hides name, address and points; owners' rows ask to register as owner. */
	@Test
	public void visitorCentreAsksToRegisterAsOwner() {
		loginAs(VISITOR_MOBILE, PASSWORD);
		FragmentActivity[] host = new FragmentActivity[1];
		View root = center(host).getView();

		// GONE rather than INVISIBLE, so these rows take no space in a visitor's layout.
		assertEquals(View.GONE, root.findViewById(R.id.my_center_name_tv).getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.my_center_addr_rl).getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.my_center_integral_rl).getVisibility());
		assertEquals(VISITOR_MOBILE, ((TextView) root.findViewById(R.id.my_center_tel_tv)).getText().toString());
		assertEquals(MyDetailForVisitorActivity.class.getName(), opens(host[0], root, R.id.my_center_to_my_detail_rl));
		assertEquals(VisitorAccessByVisitorActivity.class.getName(),
				opens(host[0], root, R.id.my_center_service_record_rl));

		// The three owner-only rows each show the same question. Each confirm starts
		// RegisterOwnerActivity, and reading it off the queue clears that start before the next
		// row is tapped.
		for (int row : new int[] { R.id.my_center_my_welfare_rl, R.id.my_center_my_activity_rl,
				R.id.my_center_Integral_record_rl }) {
			root.findViewById(row).performClick();
			TextDialog ask = (TextDialog) dialog();
			assertEquals("该功能仅对业主开放，是否注册成为业主？",
					((TextView) ask.findViewById(R.id.tdialog_str)).getText().toString());
			ask.findViewById(R.id.tdialog_btn_sure).performClick();
			assertEquals(RegisterOwnerActivity.class.getName(),
					shadowOf(host[0]).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/** Job 7: the service-record menu opens the lists of repairs, keys, visits, mediation and complaints. */
	@Test
	public void serviceRecordRowsOpenTheirLists() {
		loginAs(OWNER_MOBILE, PASSWORD);
		ServiceRecordActivity records = start(ServiceRecordActivity.class);
		// The window's decor view lets opens() find rows of a whole activity in the same way it
		// finds them in the fragment's view.
		View root = records.getWindow().getDecorView();

		assertEquals(MaintanceListActivity.class.getName(), opens(records, root, R.id.servie_record_maintenance_record_rl));
		assertEquals(KeyScrowListActivity.class.getName(), opens(records, root, R.id.servie_record_key_escrow_record_rl));
		assertEquals(VisitAccessByOwnerActivity.class.getName(),
				opens(records, root, R.id.servie_record_visitor_access_record_rl));
		assertEquals(NeighborListActivity.class.getName(), opens(records, root, R.id.servie_record_help_record_rl));
		assertEquals(SuggesstionListActivity.class.getName(), opens(records, root, R.id.servie_record_my_suggesstion_rl));
	}
}
