/*
 * Collects static helpers used across the app: server-code messages, timestamp and size
 * formatting, the owner role check with its register prompt, file deletion, folder size, image
 * downscaling, and network and version queries. No state is shared between calls; each date
 * formatter is created per call.
 */
package com.selnetor.logistics.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selnetor.logistics.R;
import com.selnetor.logistics.register.RegisterOwnerActivity;
import com.selnetor.logistics.view.TextDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 公共工具方法
 */
public class Utils {

	/**
	 * 字符串是否为空（null 或 ""）
	 */
	public static boolean StringIsNull(String str) {
		// A string made only of spaces does not count as empty here.
		return str == null || str.length() == 0;
	}

	/**
	 * 根据服务器返回的 code 取提示文字
	 * 
	 * <pre>
	 * code  提示
	 * 0     请求成功
	 * 1     参数错误
	 * 2     token失效，请重新登录
	 * 3     账号或密码错误
	 * 4     手机号已存在
	 * 5     验证码错误
	 * 6     手机号不存在
	 * 其他  请求失败（错误码N）
	 * </pre>
	 */
	public static String getcontentByCode(Context context, int code) {
		switch (code) {
		case 0:
			return context.getString(R.string.code_msg_0);
		case 1:
			return context.getString(R.string.code_msg_1);
		case 2:
			return context.getString(R.string.code_msg_2);
		case 3:
			return context.getString(R.string.code_msg_3);
		case 4:
			return context.getString(R.string.code_msg_4);
		case 5:
			return context.getString(R.string.code_msg_5);
		case 6:
			return context.getString(R.string.code_msg_6);
		default:
			// The code is passed as a format argument, so the default message resource shows it in
			// its placeholder.
			return context.getString(R.string.code_msg_default, code);
		}
	}

	/**
	 * 毫秒时间戳（字符串）转 yyyy-MM-dd HH:mm:ss
	 */
	public static String DateFormat(String time) {
		// Expects milliseconds, not seconds; a non-numeric string throws NumberFormatException.
		// The output uses the device's default time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(new Date(Long.parseLong(time)));
	}

	/**
	 * 日期转 yyyy-MM-dd HH:mm:ss
	 */
	public static String DateFormat(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(date);
	}

	/**
	 * 是否业主。登录时保存的 role："1" 业主，"2" 访客
	 */
	public static boolean isOwner(Context context) {
		// Calling equals on the literal means an unsaved role, read as "", returns false rather
		// than throwing.
		return "1".equals(CiSharedPreferences.getrole(context));
	}

	/**
	 * 访客使用业主功能时，提示注册成为业主
	 */
	public static void promptRegisterOwner(final Activity activity) {
		final TextDialog infoDialog = new TextDialog(activity,
				R.style.CustomDialog,
				activity.getString(R.string.register_owner_title),
				activity.getString(R.string.register_owner_tip), false, true,
				activity.getString(R.string.register_owner_ok),
				activity.getString(R.string.register_owner_cancel));
		// Confirm closes the dialog and opens RegisterOwnerActivity on top of the given activity;
		// cancel only closes it.
		infoDialog.setSureButtonListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				infoDialog.dismiss();
				Intent intent = new Intent(activity, RegisterOwnerActivity.class);
				activity.startActivity(intent);
			}
		});
		infoDialog.setCancleButtonListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				infoDialog.dismiss();
			}
		});
		infoDialog.show();
	}

	/**
	 * 删除文件或整个文件夹，之后重新建立该文件夹
	 */
	public static void deleteFile(File file) {
		delete(file);
		// Recreates the path as a directory even if it was a plain file before.
		file.mkdirs();
	}

	private static void delete(File file) {
		if (file.exists()) {
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				// Children are deleted first because File.delete fails on a non-empty directory.
				for (int i = 0; i < files.length; i++) {
					delete(files[i]);
				}
			}
			file.delete();
		}
	}

	/**
	 * 手机号格式验证
	 */
	public static boolean isMobileNO(String mobiles) {
		// Accepts exactly 11 digits that start with 1, followed by a digit from 3 to 9.
		return Pattern.matches("^1[3-9]\\d{9}$", mobiles);
	}

	/**
	 * 是否有可用网络
	 */
	public static boolean isHasNet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 压缩图片（边长不超过 800 像素），返回压缩后的 jpg 文件，放在 Constants.fileName 目录下
	 */
	public static File scaleImage(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// The first pass reads only the dimensions, without allocating pixels.
		BitmapFactory.decodeFile(path, opts);
		int sampleSize = 1;
		// Doubles the sample size until both sides fit in 800 px. A 3000x2000 image tries 2
		// (1500x1000), then 4 (750x500), so it is decoded at a quarter of each side.
		while (opts.outWidth / sampleSize > 800 || opts.outHeight / sampleSize > 800) {
			sampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);

		// The file name is the current time in milliseconds, with a .jpg suffix.
		File file = new File(Constants.fileName, System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, Constants.JPEG_QUALITY, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		bitmap.recycle();
		return file;
	}

	/**
	 * 文件夹大小（字节）
	 */
	public static long getFolderSize(File file) throws Exception {
		long size = 0;
		File[] fileList = file.listFiles();
		// Recurses into subdirectories and adds up the lengths of plain files.
		for (int i = 0; i < fileList.length; i++) {
			if (fileList[i].isDirectory()) {
				size = size + getFolderSize(fileList[i]);
			} else {
				size = size + fileList[i].length();
			}
		}
		return size;
	}

	/**
	 * 字节数转 B/KB/MB/GB
	 */
	public static String getFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		// For example, 1536 returns "1.50KB", while 1023 returns "1023B" with no decimals.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		} else {
			return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
		}
	}

	/**
	 * 当前应用版本名
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 毫秒数转 X天X小时X分
	 */
	public static String formatDuring(long mss) {
		// For example, 90061000 ms is one day, one hour and 61 seconds, giving 1天1小时1分; leftover
		// seconds are dropped.
		long days = mss / (1000 * 60 * 60 * 24);
		long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
		long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
		return days + "天" + hours + "小时" + minutes + "分";
	}

	/**
	 * 只保留字符串中的数字
	 */
	public static String getStringNum(String str) {
		// For example, "a1b-2" becomes "12".
		return str.replaceAll("[^0-9]", "");
	}
}
