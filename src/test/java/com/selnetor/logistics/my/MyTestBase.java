/*
 * Shared helpers for the my-centre tests: reading and cloning accounts in the server's users
 * array, hosting MyCenterFragment in a plain FragmentActivity, and tapping an entry of a
 * ListItemDialog. Every access to the server's arrays is made under synchronized(server).
 */
package com.selnetor.logistics.my;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.selnetor.logistics.AppTest;
import com.selnetor.logistics.R;
import com.selnetor.logistics.view.ListItemDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** What the tests of my centre share: accounts of their own on the stand-in, the centre on a host. */
public abstract class MyTestBase extends AppTest {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static JsonObject account(String mobile) {
		synchronized (server) {
			return StandInServer.find(server.array("users"), "mobile", mobile);
		}
	}

	/** A new account on the stand-in like the seeded owner or visitor, for tests that change it. */
	static JsonObject newAccount(String mobile, boolean owner) {
		synchronized (server) {
			// The clone keeps every seeded field, including the password. Only user_id and mobile
			// change, so tests log in with PASSWORD and the seed's profile values.
			JsonObject user = account(owner ? OWNER_MOBILE : VISITOR_MOBILE).deepCopy();
			user.addProperty("user_id", server.newId());
			user.addProperty("mobile", mobile);
			server.array("users").add(user);
			// The returned object is the one added to users, so a test reads the server's later
			// edits of the account through it.
			return user;
		}
	}

	/** The my-centre tab on a plain host, made visible as a ViewPager host does. */
	static MyCenterFragment center(FragmentActivity[] host) {
		host[0] = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		MyCenterFragment center = new MyCenterFragment();
		// executePendingTransactions applies the commit now, so the fragment's view exists before
		// the visible hint and the assertions that follow.
		host[0].getSupportFragmentManager().beginTransaction().add(android.R.id.content, center).commit();
		host[0].getSupportFragmentManager().executePendingTransactions();
		// Setting the hint to true is what a pager does for its shown page. settle() then lets the
		// work this triggers run.
		center.setUserVisibleHint(true);
		settle();
		return center;
	}

	/** Taps the item at position of the showing ListItemDialog. */
	static void chooseItem(int position) {
		ListItemDialog dialog = (ListItemDialog) dialog();
		ListView list = (ListView) dialog.findViewById(R.id.pub_dialog_listitem);
		// The row view is built through the adapter and passed in, so the click listener receives
		// a view even when the dialog's list isn't laid out.
		View item = list.getAdapter().getView(position, null, list);
		list.performItemClick(item, position, position);
		settle();
	}
}
