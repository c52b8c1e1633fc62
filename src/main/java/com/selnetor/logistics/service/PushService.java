/*
 * Keeps a socket.io connection to the push server described by a MessageConfig and turns each
 * event on the configured message channel into a status-bar notification. onStartCommand takes the
 * config from the start intent or falls back to the saved one, then connect posts the connection
 * onto the async client's server thread. The connect callback stores the client and registers one
 * MessagePushCallBack per channel, tracked in mPushCallBackMap so that disconnect can remove them
 * in onDestroy. A broadcast with the stopself action stops the service, and START_STICKY makes the
 * system restart it with a null intent, which takes the saved-config path.
 */
package com.selnetor.logistics.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.selnetor.logistics.R;
import com.selnetor.logistics.messagecenter.MessageCenterListActivity;
import com.selnetor.logistics.model.MessageConfig;
import com.selnetor.logistics.util.CiSharedPreferences;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.socketio.Acknowledge;
import com.koushikdutta.async.http.socketio.ConnectCallback;
import com.koushikdutta.async.http.socketio.EventCallback;
import com.koushikdutta.async.http.socketio.JSONCallback;
import com.koushikdutta.async.http.socketio.SocketIOClient;
import com.koushikdutta.async.http.socketio.SocketIORequest;
import com.koushikdutta.async.http.socketio.StringCallback;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PushService extends Service
{
	/**
	 * Gates only debug(); the direct Log.i calls in the callbacks log regardless.
	 */
	private static final boolean DEBUG = true;
	private static final String TAG = "zj";
	private static final int NOTIFY_ID = 2;
	private SocketIOClient mClient;
	private boolean isConnecting = false;
	private StopReceiver mStopReceiver;
	private SwitchReceiver mSwitchReceiver;
	private MessageConfig messageConfig;
	/**
	 * Maps a channel name to the listener added for it; filled in the connect callback and walked
	 * by disconnect to detach each listener.
	 */
	private HashMap<String,EventCallback> mPushCallBackMap = new HashMap<String,EventCallback>();

	@Override
	public void onCreate()
	{
		super.onCreate();
		debug("onCreate");
		mStopReceiver = new StopReceiver();
		mSwitchReceiver = new SwitchReceiver();
		// StopReceiver checks for this same action string before stopping the service.
		registerReceiver(mStopReceiver, new IntentFilter("android.intent.action.stopself"));
		registerReceiver(mSwitchReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		debug("onStartCommand");
		if (intent != null)
		{
			Bundle extras = intent.getExtras();
			try
			{
				// extras can be null
				messageConfig = extras.getParcelable("message_config");
				
			} 
			catch (NullPointerException e)
			{
				e.printStackTrace();
				this.messageConfig = CiSharedPreferences.getPushConfig(this);
			}
		} 
		else
		{
			this.messageConfig = CiSharedPreferences.getPushConfig(this);
		}
		connect();
		// Sticky, so after the process is killed the system recreates the service with a null
		// intent and it reconnects using the saved config.
		return START_STICKY;
	}

	void connect()
	{
		debug("connect");
		// A live client is left as it is, so repeated start commands do not open a second
		// connection once one is up.
		if (mClient == null || !mClient.isConnected())
		{
			if (messageConfig != null)
			{
				final SocketIORequest request = new SocketIORequest(messageConfig.getHost() + ":" + messageConfig.getPort());
				// The token travels as a header on the connection request.
				request.setHeader("token",  CiSharedPreferences.gettoken(this));
				final ConnectCallback connectCallback = new ConnectCallback()
						{
							@Override
							public void onConnectCompleted(Exception ex,
									SocketIOClient client)
							{
								// A failed connect is only logged; nothing here retries, so the
								// next start command is what tries again.
								if (ex != null)
								{
									ex.printStackTrace();
									debug("ex = " + ex.getMessage());
								} else
								{
									debug("onConnectCompleted callback isConnected = "
											+ client.isConnected());
									mClient = client;
									// the map holds the listeners of the client before it, if any
									mPushCallBackMap.clear();

									client.setStringCallback(new StringCallback() {
										
										@Override
										public void onString(String string, Acknowledge acknowledge) {
											Log.i(TAG,"onstring = "+string);
										}
									});
									
									client.setJSONCallback(new JSONCallback() {
										
										@Override
										public void onJSON(JSONObject json, Acknowledge acknowledge) {
											Log.i(TAG,"json = "+json.toString());
										}
									});
									
									// Because the map was just cleared, the lookup always comes
									// back null here, so only a non-empty channel decides whether
									// a listener is added.
									if (messageConfig.getMessage_channel() != null
											&& !"".equals(messageConfig
													.getMessage_channel())
											&& mPushCallBackMap.get(
													messageConfig.getMessage_channel()) == null)
									{
										MessagePushCallBack messagePushCallBack = new MessagePushCallBack();
										client.addListener(
												messageConfig
														.getMessage_channel(),
														messagePushCallBack);
										mPushCallBackMap
												.put(messageConfig
														.getMessage_channel(),
														messagePushCallBack);
									}
	
								}
							}

						};
				// The socket.io client ties the steps of a connection together on the thread that calls it, and
				// its answers come on its own server's thread: called there, no answer (such as the server's
				// connect) can come before the step that reads it is tied.
				AsyncHttpClient.getDefaultInstance().getServer().post(new Runnable()
				{
					@Override
					public void run()
					{
						SocketIOClient.connect(AsyncHttpClient.getDefaultInstance(), request, connectCallback);
					}
				});

			}

		}
	}

	@Override
	public void onDestroy()
	{
		debug("onDestroy");
		super.onDestroy();
		unregisterReceiver(mStopReceiver);
		unregisterReceiver(mSwitchReceiver);
		disconnect();
	}

	private void disconnect()
	{
		if(mClient != null && mClient.isConnected()){
			mClient.disconnect();
			// Listeners are detached by the same name and object they were added with; the map
			// itself is kept.
			Iterator<String> i = mPushCallBackMap.keySet().iterator();
			String eventName;
			while(i.hasNext()){
				eventName = i.next();
				mClient.removeListener(eventName, mPushCallBackMap.get(eventName));
				debug("removeListener pushCallBack " + eventName);
			}
		}

	}

	@Override
	public boolean onUnbind(Intent intent) {
		debug("PushServiceRemote onUnbind");
		return super.onUnbind(intent);
	}

	void debug(String msg)
	{
		if (DEBUG)
		{
			if (msg != null)
			{
				Log.i(TAG, msg);
			}
		}

	}

	/**
	 * Returning null means the service can only be started, not bound.
	 */
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	class SwitchReceiver extends BroadcastReceiver
	{
		private long lastTime;

		@Override
		public void onReceive(Context context, Intent intent)
		{

		}
	}

	class StopReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals("android.intent.action.stopself"))
			{
				stopSelf();
			}
		}
	}

	class MessagePushCallBack implements EventCallback
	{

	    @SuppressLint("NewApi")
	    @Override
		public void onEvent(org.json.JSONArray jsonArray, Acknowledge acknowledge) {
			try{
				// Only the first argument of the event is read; an empty array makes get throw
				// JSONException, which is only logged, and no notification is shown.
				String json = jsonArray.get(0).toString();
				debug("-----------MessagePushCallBack json = "+json);
				
				System.out.println("json:" + json);

				String mNotificationText = PushService.this.getString(R.string.you_new_message);
				// Tapping the notification opens the message centre.
				Intent intent = new Intent(PushService.this, MessageCenterListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Every message uses the same NOTIFY_ID, so a new message replaces the previous
				// notification instead of stacking; auto-cancel removes it once tapped.
				Notification notification = new Notification(R.drawable.ic_launcher, mNotificationText, System.currentTimeMillis());
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notification.setLatestEventInfo(PushService.this, getString(R.string.app_name), mNotificationText,
						PendingIntent.getActivity(PushService.this, 0, intent, 0));
				NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				// shown only while 消息通知 is switched on in the settings
				if (CiSharedPreferences.getIsNotify(PushService.this)) {
					nm.notify(NOTIFY_ID, notification);
				}
				
			} catch (JSONException e) {				
				e.printStackTrace();
			}
    		
			
		}
		
		
	}
}
