/*
 * Checks PushService's socket connection against standin.PushServer. The loading screen starts the
 * service, the service registers the account's token with the push server, and pushed events show
 * up as a log line under tag "zj". Unless notifications are switched off in settings, they also
 * show up as a notification. connectAndPush is the shared setup, and received reads ShadowLog, so
 * delivery is confirmed through the service's log output.
 */
package com.selnetor.logistics.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.selnetor.logistics.AppTest;
import com.selnetor.logistics.R;
import com.selnetor.logistics.main.LoadingActivity;
import com.selnetor.logistics.messagecenter.MessageCenterListActivity;
import com.selnetor.logistics.my.SettingActivity;
import com.selnetor.logistics.util.CiSharedPreferences;
import com.koushikdutta.async.http.socketio.SocketIOClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

import standin.PushServer;

public class PushServiceTest extends AppTest {

	/** Logs in, runs PushService as the loading screen starts it, and pushes the message until it arrives. */
	private static ServiceController<PushService> connectAndPush(String message) throws Exception {
		start(LoadingActivity.class);
		Intent[] started = new Intent[1];
		// getNextStartedService pops the intent it returns, so the one-element array keeps what
		// the lambda took.
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
		// Robolectric does not run started services, so the service is built with the same intent,
		// created, then given start id 1.
		ServiceController<PushService> service = Robolectric.buildService(PushService.class, started[0]).create()
				.startCommand(0, 1);

		String token = CiSharedPreferences.gettoken(RuntimeEnvironment.getApplication());
		PushServer push = PushServer.start();
		// The push server lists the token once the client has connected with it.
		waitFor(() -> push.tokens().contains(token));
		pushUntilReceived(message);
		return service;
	}

	/** The client adds its channel listener just after connecting: pushes until the event arrives. */
	private static void pushUntilReceived(String message) throws InterruptedException {
		// Up to 50 pushes, 100 ms apart, about five seconds in all. An event pushed before the
		// listener is added is not logged.
		for (int i = 0; i < 50 && !received(message); i++) {
			PushServer.start().push("message", message);
			Thread.sleep(100);
		}
		assertTrue(received(message));
	}

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Job 4: after login the loading screen starts PushService with the push configuration; it connects
	 * to the push server named there with the account's token, and an event pushed on its channel
	 * reaches its handler, which shows a notification that opens the message centre. Stopping it
	 * unregisters its receivers without throwing.
	 */
	@Test
	public void connectsWithTheConfigurationAndReceivesItsChannel() throws Exception {
		loginAs(OWNER_MOBILE, PASSWORD);
		ServiceController<PushService> service = connectAndPush("您的报修已受理");
		NotificationManager manager = notifications();
		waitFor(() -> shadowOf(manager).size() == 1);
		Notification shown = shadowOf(manager).getAllNotifications().get(0);
		// The title and text are fixed and do not depend on the pushed message.
		assertEquals("智慧社区", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("您有一条新消息", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(MessageCenterListActivity.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

		String token = CiSharedPreferences.gettoken(RuntimeEnvironment.getApplication());
		// Destroying the service must disconnect it, which takes the token off the server's list.
		service.destroy();
		waitFor(() -> !PushServer.start().tokens().contains(token));
		assertFalse(PushServer.start().tokens().contains(token));
	}

	/** Issue 18, item 10: with 消息通知 switched off in the settings, a pushed message posts no notification. */
	@Test
	public void switchedOffPostsNoNotification() throws Exception {
		loginAs(OWNER_MOBILE, PASSWORD);
		// Tapping the switch on the settings screen turns notifications off before the service
		// connects.
		click(start(SettingActivity.class), R.id.setting_msg_notify_iv);
		ServiceController<PushService> service = connectAndPush("您的投诉已回复");
		// Lets pending work finish before checking that nothing was posted.
		settle();
		assertEquals(0, shadowOf(notifications()).size());
		service.destroy();
	}

	/** When the connection has dropped, starting the service again connects anew with its channel's listener. */
	@Test
	public void connectingAgainAfterADropReceivesItsChannel() throws Exception {
		loginAs(OWNER_MOBILE, PASSWORD);
		ServiceController<PushService> service = connectAndPush("您的报修已派单");
		String token = CiSharedPreferences.gettoken(RuntimeEnvironment.getApplication());
		// Reflection reaches the private mClient to drop the connection from the client side.
		Field client = PushService.class.getDeclaredField("mClient");
		client.setAccessible(true);
		((SocketIOClient) client.get(service.get())).disconnect();
		waitFor(() -> !PushServer.start().tokens().contains(token));

		// A second start command, with start id 2, must connect again and listen on the channel
		// once more.
		service.startCommand(0, 2);
		waitFor(() -> PushServer.start().tokens().contains(token));
		pushUntilReceived("您的报修已完成");
		service.destroy();
	}

	private static boolean received(String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("zj")) {
			// Matches the exact line the push handler logs with the raw pushed text.
			if (item.msg.equals("-----------MessagePushCallBack json = " + message)) {
				return true;
			}
		}
		return false;
	}
}
