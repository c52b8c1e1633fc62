/*
 * Stores login data, profile fields, search history, the notification switch and push-server
 * settings in one private SharedPreferences file. Every public method opens that file through
 * getSp and writes through the putString/getString helpers or a direct editor. All values
 * therefore share one namespace keyed by the literal strings below. Writes commit synchronously
 * before returning, so a read right after a set sees the new value.
 */
package com.selnetor.logistics.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.selnetor.logistics.model.MessageConfig;

/**
 * 本地保存的登录信息和设置，全部存在同一个 SharedPreferences 文件里。
 * 字符串默认返回 ""。
 */
public class CiSharedPreferences {

	private static final String NAME = "ci_shared_preferences";

	/**
	 * The platform returns the same SharedPreferences instance for a given name within a process,
	 * so calling this on every access reads cached values rather than reloading the file.
	 */
	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	private static void putString(Context context, String key, String value) {
		// commit writes to disk on the calling thread, and its boolean result is ignored. Passing
		// a null value removes the key, after which getString returns the default.
		getSp(context).edit().putString(key, value).commit();
	}

	private static String getString(Context context, String key) {
		// A missing key reads back as the empty string, never null, so callers test with
		// Utils.StringIsNull or compare against literals.
		return getSp(context).getString(key, "");
	}

	public static void settoken(Context context, String token) {
		putString(context, "token", token);
	}

	public static String gettoken(Context context) {
		return getString(context, "token");
	}

	/**
	 * Keys are case-sensitive and spelled exactly as written, including capitals as in
	 * "LoginPassword", "Gender" and "Id". Renaming a key makes previously saved values
	 * unreachable.
	 */
	public static void setLoginPassword(Context context, String loginPassword) {
		putString(context, "LoginPassword", loginPassword);
	}

	public static String getLoginPassword(Context context) {
		return getString(context, "LoginPassword");
	}

	public static void setmobile(Context context, String mobile) {
		putString(context, "mobile", mobile);
	}

	public static String getmobile(Context context) {
		return getString(context, "mobile");
	}

	public static void setuser_name(Context context, String user_name) {
		putString(context, "user_name", user_name);
	}

	public static String getuser_name(Context context) {
		return getString(context, "user_name");
	}

	public static void setGender(Context context, String gender) {
		putString(context, "Gender", gender);
	}

	public static String getGender(Context context) {
		return getString(context, "Gender");
	}

	public static void setuser_id(Context context, String user_id) {
		putString(context, "user_id", user_id);
	}

	public static String getuser_id(Context context) {
		return getString(context, "user_id");
	}

	public static void setcommunity_id(Context context, String community_id) {
		putString(context, "community_id", community_id);
	}

	public static String getcommunity_id(Context context) {
		return getString(context, "community_id");
	}

	public static void setbuilding_id(Context context, String building_id) {
		putString(context, "building_id", building_id);
	}

	public static String getbuilding_id(Context context) {
		return getString(context, "building_id");
	}

	public static void setunit(Context context, String unit) {
		putString(context, "unit", unit);
	}

	public static String getunit(Context context) {
		return getString(context, "unit");
	}

	public static void setbirthday(Context context, String birthday) {
		putString(context, "birthday", birthday);
	}

	public static String getbirthday(Context context) {
		return getString(context, "birthday");
	}

	public static void setfamily_id(Context context, String family_id) {
		putString(context, "family_id", family_id);
	}

	public static String getfamily_id(Context context) {
		return getString(context, "family_id");
	}

	public static void setuser_point(Context context, String user_point) {
		putString(context, "user_point", user_point);
	}

	public static String getuser_point(Context context) {
		return getString(context, "user_point");
	}

	public static void setcom_name(Context context, String com_name) {
		putString(context, "com_name", com_name);
	}

	public static String getcom_name(Context context) {
		return getString(context, "com_name");
	}

	public static void setbuilding(Context context, String building) {
		putString(context, "building", building);
	}

	public static String getbuilding(Context context) {
		return getString(context, "building");
	}

	public static void setroom_no(Context context, String room_no) {
		putString(context, "room_no", room_no);
	}

	public static String getroom_no(Context context) {
		return getString(context, "room_no");
	}

	public static void setavatar(Context context, String avatar) {
		putString(context, "avatar", avatar);
	}

	public static String getavatar(Context context) {
		return getString(context, "avatar");
	}

	public static void setId(Context context, String id) {
		putString(context, "Id", id);
	}

	public static void setcreate_time(Context context, String create_time) {
		putString(context, "create_time", create_time);
	}

	public static void setupdate_time(Context context, String update_time) {
		putString(context, "update_time", update_time);
	}

	public static void setversion(Context context, String version) {
		putString(context, "version", version);
	}

	/**
	 * 角色："1" 业主，"2" 访客（Utils.isOwner 读取）
	 */
	public static void setrole(Context context, String role) {
		putString(context, "role", role);
	}

	public static String getrole(Context context) {
		return getString(context, "role");
	}

	/**
	 * 搜索历史，逗号分隔，最新的在前
	 */
	public static void sethistoryRecord(Context context, String historyRecord) {
		putString(context, "historyRecord", historyRecord);
	}

	public static String gethistoryRecord(Context context) {
		return getString(context, "historyRecord");
	}

	/**
	 * 消息通知开关，默认打开
	 */
	public static void setIsNotify(Context context, boolean isNotify) {
		// Stored as a boolean under IsNotify. Reading that key with getString would throw
		// ClassCastException, so it is accessed only through these two methods.
		getSp(context).edit().putBoolean("IsNotify", isNotify).commit();
	}

	public static boolean getIsNotify(Context context) {
		return getSp(context).getBoolean("IsNotify", true);
	}

	/**
	 * 推送服务配置（host、port、message_channel）
	 */
	public static void setPushConfig(Context context, MessageConfig config) {
		// All three values go through one editor and one commit, so they are written together;
		// config must be non-null.
		getSp(context).edit().putString("host", config.getHost())
				.putString("port", config.getPort())
				.putString("message_channel", config.getMessage_channel())
				.commit();
	}

	/**
	 * 没有保存过配置时返回 null
	 */
	public static MessageConfig getPushConfig(Context context) {
		String host = getString(context, "host");
		// Only host decides whether a config exists. If host is saved but port or message_channel
		// are missing, those come back as empty strings.
		if (Utils.StringIsNull(host)) {
			return null;
		}
		return new MessageConfig(host, getString(context, "port"),
				getString(context, "message_channel"));
	}
}
