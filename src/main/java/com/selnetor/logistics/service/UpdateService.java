/*
 * Downloads an APK from the url in the start intent to external storage, shows progress in an
 * ongoing notification, then launches the package installer. The xUtils download callbacks post
 * messages to progressHandler. A message with what 1 carries a percent in arg1: below 100 it
 * updates the progress view, and at 100 it starts installation and turns the notification into a
 * tap-to-install one. A message with what 0 removes the notification after a failure, and what 2
 * stops the service when isDownloading is false. beforeStart runs from onStart and must come
 * first, because it creates nm and notification, which the handler uses.
 */
package com.selnetor.logistics.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.selnetor.logistics.R;
import com.selnetor.logistics.util.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class UpdateService extends Service {
	private String apkPath;
	private Notification notification;
	private NotificationManager nm;
	private static final int NOTIFY_ID = 1;
	String url;
	private boolean isDownloading = false;
	String appName;

	private HttpHandler<File> httpHandler;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent is read without a null check; START_NOT_STICKY below keeps the system from
		// restarting the service with a null intent.
		url = intent.getStringExtra("url");
		appName = getResources().getString(R.string.app_name);
		// The file is named after the app, e.g. app name X gives X.apk in the storage root;
		// logistics.apk is used when Utils.StringIsNull reports the name as empty.
		if (!Utils.StringIsNull(appName)) {
			apkPath = Environment.getExternalStorageDirectory() + "/"
					+ appName + ".apk";
		} else {
			apkPath = Environment.getExternalStorageDirectory()
					+ "/logistics.apk";
		}
		File apkFile = new File(apkPath);
		// Clears any earlier file at this path before the new download writes there.
		if (apkFile.exists()) {
			apkFile.delete();
		}
		downloadApk(url);
		return START_NOT_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void stopService() {
		this.stopSelf();
	}

	@SuppressLint("HandlerLeak")
	private Handler progressHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int rate = msg.arg1;
				System.out.println("rate:" + rate);
				// Values below 100 only move the bar, whose maximum is 100, so arg1 is read
				// directly as a percentage.
				if (rate < 100) {
					RemoteViews contentview = notification.contentView;
					contentview.setTextViewText(R.id.rate, rate + "%");
					contentview.setProgressBar(R.id.progress, 100, rate, false);
				} else {
					// installApk starts the installer and stops the service, or returns at once if
					// the file is missing; either way the notification below is still rebuilt and
					// posted.
					installApk();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(new File(apkPath)),
							"application/vnd.android.package-archive");
					PendingIntent contentIntent = PendingIntent.getActivity(
							UpdateService.this, 0, intent, 0);
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					// Dropping the custom view makes the notification use the standard title
					// layout set just after, and auto-cancel replaces the ongoing flag so the user
					// can dismiss it.
					notification.contentView = null;
					notification.setLatestEventInfo(UpdateService.this, "下载完成",
							null, contentIntent);

				}
				// Posted for both branches, reusing NOTIFY_ID so the progress notification is
				// updated in place.
				nm.notify(NOTIFY_ID, notification);

				break;
			case 0:
				// After a failure the progress notification is removed, but the service itself is
				// not stopped here.
				nm.cancel(NOTIFY_ID);
				break;
			case 2:
				if (!isDownloading) {
					stopService();
				}
			}

		};

	};

	private void downloadApk(String url) {
		HttpUtils http = new HttpUtils();
		httpHandler = http.download(url, apkPath, true, false,
				new RequestCallBack<File>() {

					@Override
					public void onStart() {
						super.onStart();
						beforeStart();
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						Message msg = progressHandler.obtainMessage();
						msg.what = 1;
						msg.arg1 = 100;
						progressHandler.sendMessage(msg);
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
						// The percentage is truncated, e.g. 512 of 2048 bytes gives 25; a total of
						// 0 gives Infinity or NaN, which cast to Integer.MAX_VALUE or 0 and are
						// then held to at most 99.
						int rate = (int) ((current * 1.0 / total) * 100);
						Message msg = progressHandler.obtainMessage();
						msg.what = 1;
						// Capped at 99 so that only onSuccess sends 100, and installation never
						// starts before the whole file has arrived.
						msg.arg1 = Math.min(rate, 99);
						progressHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Message message = progressHandler.obtainMessage();
						message.what = 0;
						progressHandler.sendMessage(message);
						System.out.println("失败");
					}
				});

	}

	private void beforeStart() {
		nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.ic_launcher;
		CharSequence tickerText = "开始下载";
		long when = System.currentTimeMillis();
		notification = new Notification(icon, tickerText, when);
		// Ongoing, so the user cannot swipe the notification away while the download runs.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		// 设置显示的View
		RemoteViews contentview = new RemoteViews(getPackageName(),
				R.layout.download_progress);
		contentview.setTextViewText(R.id.fileName, appName + ".apk");
		contentview.setImageViewResource(R.id.imageView,R.drawable.ic_launcher);
		notification.contentView = contentview;
		nm.notify(NOTIFY_ID, notification);
	}



	private void installApk() {
		File apkfile = new File(apkPath);
		if (!apkfile.exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		// The service stops as soon as the installer is launched, since it has no further work.
		stopService();
	}
}
