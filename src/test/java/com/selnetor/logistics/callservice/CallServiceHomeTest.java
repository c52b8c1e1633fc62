/*
 * Tests the service hub: loading the community's service information for an owner, refusing a
 * visitor, and opening the repair, key and mediation forms with their phone lines. The loaded
 * information lives in the static CallServiceHomeActivity.communityInfoBean, which the forms read,
 * so tests can change or clear it directly. Some tests open a second form from the same hub,
 * showing that a choice can be tapped again after returning.
 */
package com.selnetor.logistics.callservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.selnetor.logistics.R;
import com.selnetor.logistics.callservice.keyescrow.KeyScrowAddActivity;
import com.selnetor.logistics.callservice.maintance.MaintanceAddActivity;
import com.selnetor.logistics.callservice.maintance.RepairSteps;
import com.selnetor.logistics.callservice.neighborhelp.NeighborHelpAddActivity;
import com.selnetor.logistics.register.RegisterOwnerActivity;

import org.junit.Test;

/** Issue 3, jobs 1 and 5: the service hub with its community information, and the two service lines. */
public class CallServiceHomeTest extends RepairSteps {

	/** Job 1: the owner's hub loads the community's service information; 维修 and 钥匙托管 open their forms. */
	@Test
	public void ownerHubLoadsInfoAndOpensRepairsAndKeys() {
		CallServiceHomeActivity hub = ownerHub();
		assertEquals("叫服务", text(hub, R.id.txt_title));
		// The hub stores what it loaded in a static field, so the test reads the two phone numbers
		// directly from there.
		assertEquals("0571-88886666", CallServiceHomeActivity.communityInfoBean.getRepair_phone());
		assertEquals("0571-88887777", CallServiceHomeActivity.communityInfoBean.getKey_service_phone());

		click(hub, R.id.call_service_maintence_rb);
		MaintanceAddActivity repair = follow(hub, MaintanceAddActivity.class);
		assertEquals("报修电话：0571-88886666", text(repair, R.id.maintence_tel_tv));
		// The contact name on the repair form comes from the logged-in owner, not from the hub's
		// phone data.
		assertEquals("张业主", text(repair, R.id.maintence_name_tv));

		click(hub, R.id.call_service_key_escrow_rb);
		KeyScrowAddActivity keys = follow(hub, KeyScrowAddActivity.class);
		assertEquals("每天 8:00-20:00", text(keys, R.id.key_escrow_add_service_time_tv));
		// the choice is cleared, so the same one can be tapped again
		click(hub, R.id.call_service_maintence_rb);
		follow(hub, MaintanceAddActivity.class);
	}

	/** Job 1: a visitor has no community information, gets no repair form and is asked to register as owner. */
	@Test
	public void visitorIsAskedToRegisterAsOwner() {
		// The visitor test logs in itself instead of calling ownerHub.
		loginAs(VISITOR_MOBILE, PASSWORD);
		// The field is static and may still hold a value from an earlier test, so it is reset. The
		// check a few steps later then proves that the visitor's hub loaded nothing into it.
		CallServiceHomeActivity.communityInfoBean = null;
		CallServiceHomeActivity hub = start(CallServiceHomeActivity.class);
		settle();
		assertNull(CallServiceHomeActivity.communityInfoBean);
		// Clears queued starts, such as screens the log-in started, so the null checks below refer
		// only to the hub's taps.
		shadowOf(hub).clearNextStartedActivities();

		click(hub, R.id.call_service_maintence_rb);
		assertNull(shadowOf(hub).getNextStartedActivity());

		click(hub, R.id.call_service_key_escrow_rb);
		assertNull(shadowOf(hub).getNextStartedActivity());
		// The prompt is checked after the key-escrow tap. The dialog shown by the earlier repair
		// tap is not inspected.
		Dialog ask = dialog();
		assertEquals("该功能仅对业主开放，是否注册成为业主？", ((TextView) ask.findViewById(R.id.tdialog_str)).getText().toString());
		// Confirming the prompt makes the hub itself start the owner registration screen.
		ask.findViewById(R.id.tdialog_btn_sure).performClick();
		assertEquals(RegisterOwnerActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
	}

	/** Job 5: the repair line and the key-service line loaded by the hub are dialled. */
	@Test
	public void dialsRepairAndKeyServiceLines() {
		CallServiceHomeActivity hub = ownerHub();
		click(hub, R.id.call_service_maintence_rb);
		MaintanceAddActivity repair = follow(hub, MaintanceAddActivity.class);
		click(repair, R.id.maintence_call_tv);
		Intent dial = shadowOf(repair).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The repair line is dialled exactly as loaded, hyphen included.
		assertEquals("tel:0571-88886666", dial.getData().toString());

		click(hub, R.id.call_service_key_escrow_rb);
		KeyScrowAddActivity keys = follow(hub, KeyScrowAddActivity.class);
		assertEquals("0571-88887777", text(keys, R.id.key_escrow_add_contact_phone_tv));
		click(keys, R.id.key_escrow_add_contact_phone_call_tv);
		dial = shadowOf(keys).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The key line is displayed with its hyphen but dialled with a space in that place, and
		// both forms are asserted here.
		assertEquals("tel:0571 88887777", dial.getData().toString());
	}

	/** An estate without a repair line still shows its key-service and mediation lines, and dials the mediation line. */
	@Test
	public void linesShowWithoutRepairPhone() {
		CallServiceHomeActivity hub = ownerHub();
		// The repair phone is blanked on the shared static bean after the hub has loaded. The
		// other service lines must not depend on it.
		CallServiceHomeActivity.communityInfoBean.setRepair_phone("");
		click(hub, R.id.call_service_key_escrow_rb);
		KeyScrowAddActivity keys = follow(hub, KeyScrowAddActivity.class);
		assertEquals("0571-88887777", text(keys, R.id.key_escrow_add_contact_phone_tv));
		click(hub, R.id.call_service_neighbor_help_rb);
		NeighborHelpAddActivity neighbors = follow(hub, NeighborHelpAddActivity.class);
		assertEquals("周一至周五 9:00-17:00", text(neighbors, R.id.neighbor_help_add_service_time_tv));
		click(neighbors, R.id.neighbor_help_add_contact_phone_call_tv);
		// The mediation line is dialled as a tel: URI built from the number the hub loaded.
		assertEquals("tel:0571-88885555", shadowOf(neighbors).getNextStartedActivity().getDataString());
	}
}
