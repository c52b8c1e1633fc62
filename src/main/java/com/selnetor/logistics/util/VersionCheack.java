/*
 * Compares the installed versionCode with the latest one the server's version endpoint reports,
 * and when the server's is higher offers a dialog whose download button starts UpdateService with
 * the APK URL. One shared instance keeps the last version code read. cheackVersion posts the
 * platform and stored token, parses the reply in the callback, and saves the server version to
 * CiSharedPreferences before deciding whether to prompt.
 */
package com.selnetor.logistics.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.example.androidwidgetlibrary.dialog.M_Dialog;
import com.selnetor.logistics.R;
import com.selnetor.logistics.service.UpdateService;
import com.selnetor.logistics.view.CIToast;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionCheack {

	private static VersionCheack instance = null;
	/**
	 * Fallback that getCurrentVersion returns when the package lookup fails; after one successful
	 * lookup, a later failure returns that earlier code instead.
	 */
	private int version = 100;
	private String download_url = "";

	private VersionCheack() {

	}

	public static VersionCheack getInstance() {
		// Checking and creating inside the lock ensures concurrent first calls share one instance.
		synchronized (VersionCheack.class) {
			if (instance == null) {
				instance = new VersionCheack();
			}
		}
		return instance;
	}

	/**
	 * 获取当前版本号
	 */
	public int getCurrentVersion(Context context) {
		PackageManager pm = context.getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (packInfo != null) {
			version = packInfo.versionCode;
		}
		return version;
	}

	/**
	 * 获取当前版本名
	 */
	public String getCurrentVersionName(Context context) {
		String version_name = "";
		PackageManager pm = context.getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (packInfo != null) {
			version_name = packInfo.versionName;
		}
		return version_name;
	}

	/**
	 * 检查版本更新
	 * 
	 * @param DownLoadFrom
	 *            ==1手动点击更新,0表示系统自动更新
	 */
	public void cheackVersion(final Context context, final int DownLoadFrom) {
		// This local shadows the field; getCurrentVersion also updates the field as a side effect.
		final int version = getCurrentVersion(context);
		RequestParams params = new RequestParams();
		params.addBodyParameter("platform", Constants.PLATFORM);
		params.addBodyParameter("token", CiSharedPreferences.gettoken(context));
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, Constants.VERSION, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Network failures always toast, even for automatic checks where
						// DownLoadFrom is 0.
						CIToast.makeText(context,context.getString(R.string.request_fail),Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						System.out.println("VERSION:"+result);
						// An empty reply is reported with a toast regardless of DownLoadFrom.
						if (Utils.StringIsNull(result)) {
							CIToast.makeText(context,context.getString(R.string.request_null),Toast.LENGTH_SHORT);
						} else {
							try {
								JSONObject jsonObject = null;
								try {
									// If this parse fails, the retry drops the first character. If
									// that also fails, the JSONException reaches the outer
									// handler, which only prints the trace and shows the user
									// nothing.
									jsonObject = new JSONObject(result);
								} catch (JSONException e) {
									// 跳过首字符后重新解析
									jsonObject = new JSONObject(result.substring(1));
								}
								int code=jsonObject.getInt("code");
								if (code==0) {
									JSONObject data = jsonObject.getJSONObject("data");
									// version_id arrives as a string. A non-numeric value throws
									// NumberFormatException, which the JSONException handler does
									// not catch.
									int lastCode = Integer.parseInt(data
											.getString("version_id"));
									// Saved before the comparison, so the server's version is
									// stored even when no dialog follows.
									CiSharedPreferences.setversion(context,
											lastCode + "");
									String apk_url = data.getString("apk_url");
									// Example: installed 12 and server 13 opens the dialog with
									// upgrade_point as its text, while server 12 or 11 only toasts
									// that the app is current, and only on a manual check
									// (DownLoadFrom 1). A newer version with an empty apk_url
									// shows nothing at all.
									if (version < lastCode) {
										if (!Utils.StringIsNull(apk_url))
											showDialog(true,context,apk_url,data.getString("upgrade_point"));
									} else {
										if (DownLoadFrom == 1) {
											CIToast.makeText(context,context.getString(R.string.toast_version_prompt_1),Toast.LENGTH_SHORT);
										}
									}

								} 
								else {
									// A non-zero code is handled like being up to date.
									if (DownLoadFrom == 1) {
										CIToast.makeText(context,context.getString(R.string.toast_version_prompt_1),Toast.LENGTH_SHORT);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}
				});
	}

	/**
	 * The message turns escaped sequences into real ones by replacing every backslash with q, then
	 * qn with a newline and qt with a tab. For example, the text a\nb becomes aqnb and then a,
	 * newline, b. Text that already contains qn or qt is converted the same way.
	 */
	public void showDialog(boolean isUninstall,final Context context,final String url,String content){
		final M_Dialog dialog=new M_Dialog(context);
		dialog.setTitle(context.getString(R.string.toast_version_prompt_2));
		dialog.setMessage(content
				.replace("\\", "q")
				.replace("qn", "\n")
				.replace("qt", "\t"));
		dialog.setOK(R.string.main_set_version_download, new M_Dialog.M_DialogClick() {
			@Override
			public void click(Dialog d, View v) {
				d.dismiss();
				// UpdateService receives the app name resource as titleId and the APK address as
				// url.
				Intent updateIntent = new Intent(context,
						UpdateService.class);
				updateIntent.putExtra("titleId",
						R.string.app_name);
				updateIntent.putExtra("url", url);
				context.startService(updateIntent);
			}
		});
		dialog.setCancel(R.string.main_set_version_cancel, new M_Dialog.M_DialogClick() {
			@Override
			public void click(Dialog d, View v) {
				d.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Scans installed packages for the first whose name starts with the given prefix, logs its
	 * version name and code, and stops. It returns nothing and changes no state.
	 */
	public void checkPluginVersion(Context context){
		PackageManager manager = context.getPackageManager();  
		List<PackageInfo> packs = manager.getInstalledPackages(0);  
		for (int i = 0, l = packs.size(); i < l; i++) {  
		    PackageInfo packageInfo = packs.get(i);  
		    if (packageInfo.applicationInfo.packageName.startsWith("cn.com.bc.pk.sd")) {  
		      Log.e("=================",packageInfo.versionName+"   "+packageInfo.versionCode);
		       break;
		    }  
		}  	
	}
	/**
	 * Returns the code last stored by getCurrentVersion or setVersion, or 100 if neither has
	 * stored one.
	 */
	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getDownload_url() {
		return download_url;
	}

	public void setDownload_url(String download_url) {
		this.download_url = download_url;
	}
}
